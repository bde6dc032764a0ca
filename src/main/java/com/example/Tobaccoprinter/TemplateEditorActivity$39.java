package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.ProductInfo;

/**
 * "重新连接" in the editor's connect-printer dialog: reconnects to the last printer and, 3 s later,
 * AutoReconnectTask prints if the link is up or shows the dialog again.
 */
class TemplateEditorActivity$39 implements View.OnClickListener {
    public final TemplateEditorActivity this$0;
    public final ProductInfo product;
    public final AlertDialog dialog;

    public TemplateEditorActivity$39(TemplateEditorActivity activity, ProductInfo product, AlertDialog dialog) {
        this.this$0 = activity;
        this.product = product;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BluetoothConnectionService service = this$0.bluetoothService;
        String deviceName = service != null ? service.getLastDeviceName() : null;
        if (deviceName == null || !service.autoReconnect()) {
            Toast.makeText(this$0, "没有可重新连接的打印机，请在打印机管理中连接", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this$0, "正在重新连接: " + deviceName, Toast.LENGTH_SHORT).show();
        v.postDelayed(new AutoReconnectTask(this, deviceName, v, product, dialog), 3000L);
    }
}
