/*
 * Routes clicks on the scan screen's buttons by the type number given at construction: 0 closes
 * the scan activity, 1 to 3 switch its scan mode, and any other number opens a dialog for typing a
 * code by hand. Each instance serves one button, with its activity and type fixed for its
 * lifetime.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * 扫码界面相关点击监听器
 */
public final class BarcodeScanClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; every value outside 0 to 3 falls into the manual input branch.
     */
    public final int action;
    public final BarcodeScanActivity activity;

    // 按钮点击监听器构造函数
    public BarcodeScanClickListener(BarcodeScanActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: // 取消按钮点击
                Log.d("BarcodeScanActivity", "用户取消扫码");
                activity.finish();
                break;

            case 1: // 商品码按钮点击
                activity.setScanMode(BarcodeScanActivity.ScanMode.PRODUCT_CODE);
                break;

            case 2: // 二维码按钮点击
                activity.setScanMode(BarcodeScanActivity.ScanMode.QR_CODE);
                break;

            case 3: // 其他码按钮点击
                activity.setScanMode(BarcodeScanActivity.ScanMode.OTHER_CODE);
                break;

            default: // 手动输入按钮点击
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("手动输入条码");
                EditText input = new EditText(activity);
                input.setHint("请输入条码内容");
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                // The EditText view itself is handed over, not its text, because the field is
                // still empty when the dialog is built.
                builder.setPositiveButton("确认", new ActionDialogListener(activity, input, 2));
                builder.setNegativeButton("取消", DialogClickListener.BARCODE_SCAN_CANCEL);
                builder.create().show();
                break;
        }
    }

}
