/*
 * Picks between reconnecting and sending the user to printer setup when the connect button is
 * pressed. The fields are public and final because the delayed AutoReconnectTask gets this
 * listener, and TemplateEditorPrintReturnTask reaches the activity through its owner field.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.ProductInfo;

/**
 * 商品打印时"打印机未连接"对话框里的连接按钮：自动重连上次的打印机，3 秒后由 AutoReconnectTask 检查结果并打印；
 * 没有可重连的设备时打开打印机管理。
 */
public final class TemplateEditorReconnectClickListener implements View.OnClickListener {
    public final TemplateEditorActivity owner;
    public final ProductInfo product;
    public final AlertDialog dialog;

    public TemplateEditorReconnectClickListener(TemplateEditorActivity activity, ProductInfo product, AlertDialog dialog) {
        this.owner = activity;
        this.product = product;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        BluetoothConnectionService service = owner.bluetoothService;
        // A null service and a failed autoReconnect both fall through to the printer manager, and
        // && keeps autoReconnect from being called on null.
        if (service != null && service.autoReconnect()) {
            String deviceName = service.getLastDeviceName();
            Toast.makeText(owner, deviceName != null ? "正在连接: " + deviceName + "..." : "正在连接蓝牙设备...",
                    Toast.LENGTH_SHORT).show();
            // The dialog stays open here. The delayed task gets the dialog and the device name,
            // which may be null.
            new Handler().postDelayed(new AutoReconnectTask(this, deviceName, view, product, dialog), 3000L);
            return;
        }
        dialog.dismiss();
        owner.startActivity(new Intent(owner, PrinterManagerActivity.class));
    }
}
