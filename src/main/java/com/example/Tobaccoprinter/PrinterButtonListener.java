/*
 * Handles clicks on the printer manager screen's buttons. Type 0 opens device discovery, and any
 * other type shows a help toast.
 */
package com.example.Tobaccoprinter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

// 打印机管理界面的按钮监听器，按 type 区分具体按钮
public final class PrinterButtonListener implements View.OnClickListener {
    public final int type;
    public final PrinterManagerActivity activity;
    
    public PrinterButtonListener(PrinterManagerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // 打开设备搜索页面
                activity.startActivityForResult(new Intent(activity, DeviceDiscoveryActivity.class), 5);
                break;
            default:
                // 帮助按钮
                Toast.makeText(activity, "帮助被点击", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
