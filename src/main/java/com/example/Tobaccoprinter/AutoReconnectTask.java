/*
 * Runs after an automatic Bluetooth reconnect attempt from the template editor and picks the next
 * step from the editor's Bluetooth service. It reaches the editor through the owning listener's
 * owner field. When the service reports state 3, it announces the device, starts printing, closes
 * the given dialog and schedules a TemplateEditorPrintReturnTask 500 ms later. In every other case
 * it opens the editor's connection dialog, first showing a failure toast if the service exists but
 * is not connected. The no-argument Handler binds to the calling thread's Looper, so run() must
 * execute on a looper thread such as the main thread.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.ProductInfo;

// 自动重连后检查蓝牙连接：已连接则开始打印，否则显示连接对话框
public final class AutoReconnectTask implements Runnable {
    public final TemplateEditorReconnectClickListener owner;
    public final String deviceName;
    /**
     * Only its name is read, for the completion toast once printing has been started.
     */
    public final ProductInfo product;
    public final AlertDialog dialog;
    
    public AutoReconnectTask(TemplateEditorReconnectClickListener owner, String deviceName, View connectView, ProductInfo product, AlertDialog dialog) {
        this.owner = owner;
        this.deviceName = deviceName;
        this.product = product;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        TemplateEditorActivity activity = owner.owner;
        BluetoothConnectionService service = activity.bluetoothService;
        if (service != null) {
            // 状态 3：已连接
            if (service.getState() == 3) {
                // A null deviceName falls back to a generic success message instead of showing
                // "null".
                String message = this.deviceName != null ?
                    "已成功连接到: " + this.deviceName : "蓝牙设备连接成功";
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                
                Log.d("TemplateEditorActivity", "自动重连成功，开始打印流程");
                Log.d("TemplateEditorActivity", "使用对话框设置开始打印流程");
                activity.startPrinting();
                Toast.makeText(activity, "打印完成：" + this.product.getProductName(), Toast.LENGTH_SHORT).show();
                
                // 关闭连接对话框
                this.dialog.dismiss();
                
                // The return step runs 500 ms after the dialog is dismissed, on the Looper of the
                // thread executing run().
                new Handler().postDelayed(new TemplateEditorPrintReturnTask(owner), 500L);
                return;
            }
            Log.d("TemplateEditorActivity", "自动重连失败，显示连接对话框");
            Toast.makeText(activity, "自动重连失败，请手动连接蓝牙打印机", Toast.LENGTH_LONG).show();
        } else {
            Log.w("TemplateEditorActivity", "蓝牙服务已断开，显示连接对话框");
        }
        // Reached both when the service is null and when it exists but is not in state 3.
        activity.showConnectionDialog();
    }
}
