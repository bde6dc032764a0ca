/*
 * Runs one of three UI jobs for the template editor, chosen by type: 0 settles the outcome of a
 * Bluetooth reconnect, 1 shows the dialog for a barcode with no product found, and any other value
 * shows message as a short toast. What message holds depends on the type: a device name, a barcode
 * or the toast text.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

/**
 * TemplateEditorActivity内部Runnable类
 * 处理蓝牙重连结果、商品未找到对话框及提示信息
 */
public final class TemplateEditorRunnable implements Runnable {
    public final int action;
    public final TemplateEditorActivity activity;
    // 设备名称、条码或提示文本
    public final String message;

    public TemplateEditorRunnable(TemplateEditorActivity activity, String message, int type) {
        this.action = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: // 蓝牙连接UI更新
                // 检查连接状态
                if (activity.bluetoothService != null) {
                    // 状态3表示已连接
                    if (activity.bluetoothService.getState() == 3) {
                        // A null message, meaning no device name was given, falls back to a
                        // generic success text.
                        Toast.makeText(activity, message != null ? "已成功连接到: " + message : "蓝牙设备连接成功",
                                Toast.LENGTH_SHORT).show();
                        Log.d("TemplateEditorActivity", "自动重连成功，继续打印流程");
                        // 继续打印流程
                        activity.resumePrintFlow();
                        // This break sits inside the connected check, so only a connected service
                        // skips the connection dialog below; a null service or any other state
                        // reaches it.
                        break;
                    }
                    Log.d("TemplateEditorActivity", "自动重连失败，显示连接对话框");
                }
                // 显示连接对话框
                activity.showConnectionDialog();
                break;
            case 1: // 产品未找到对话框
                // 检查Activity是否还有效
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
                    mBuilder.setTitle("未找到商品信息");
                    mBuilder.setMessage("条码: " + message +
                            "\n\n本地商品库和服务器均未找到该商品信息。\n" +
                            "您可以手动输入进行添加。对于非烟普通商品数据，建议您使用批量导入excel数据功能进行批量添加。");

                    // 添加调试日志
                    Log.d("TemplateEditorActivity", "准备显示传统按钮对话框");

                    // The barcode string travels as message to ActionDialogListener together with
                    // type 8.
                    mBuilder.setPositiveButton("手动输入", new ActionDialogListener(
                            activity,
                            message,
                            8
                    ));
                    mBuilder.setNeutralButton("批量导入Excel", new TemplateEditorActionListener(activity, 10));
                    mBuilder.setNegativeButton("取消", DialogClickListener.EDITOR_CANCEL);

                    Log.d("TemplateEditorActivity", "准备显示对话框");
                    // Showing is wrapped so a failure is only logged and the runnable returns
                    // normally instead of crashing.
                    try {
                        AlertDialog dialog = mBuilder.create();
                        dialog.show();
                        Log.d("TemplateEditorActivity", "传统按钮对话框显示成功");
                    } catch (Exception e) {
                        Log.e("TemplateEditorActivity", "显示对话框失败: " + e.getMessage(), e);
                    }

                    Log.d("TemplateEditorActivity", "=== showProductNotFoundDialog 执行完毕 ===");
                } else {
                    Log.w("TemplateEditorActivity", "Activity已销毁，取消显示对话框");
                }
                break;
            default: // Toast
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
