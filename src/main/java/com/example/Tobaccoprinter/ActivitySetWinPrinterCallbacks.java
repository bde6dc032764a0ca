/*
 * Printer connection callbacks for ActivitySetWin. A success marks the printer busy, closes the
 * progress dialog and sends what 1 to puttyHandler. A disconnect clears the busy flag and offers a
 * retry. The retry either reuses the registered callbacks, after closing any printHelper link and
 * a pause, or first registers new ones and sets printerReady. printerBusy is a static field of
 * ActivitySetWin, so the writes through activity and the reads through the class name touch the
 * same value.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telrovex.sdk.pring.PrinterInstance;
import com.telrovex.sdk.pring.PutySppCallbacksImp;

/**
 * Printer connection callbacks. Both hand their work to runOnUiThread because they dismiss and
 * show dialogs.
 */
class ActivitySetWinPrinterCallbacks extends PutySppCallbacksImp {
    // 打印机连接成功
    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

        // Logged on whatever thread the SDK calls back on; only the block below moves to the main
        // thread.
        Log.i("连接成功","11111111111");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // printerBusy is set before what 1 goes to puttyHandler. The retry path below
                // sends the same what 1 when printerBusy is already true.
                activity.printerBusy = true;
                // Dismissed without the null and showing checks of the failure path, so
                // progressDialog must be non-null whenever a success arrives.
                activity.progressDialog.dismiss();
                Message message = new Message();
                message.what = 1;
                activity.puttyHandler.sendMessage(message);
            }
        });
    }

    // 打印机连接失败或断开，提示后可重试
    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        // Each call builds and shows a new warning, so repeated disconnects stack several dialogs,
        // each with its own retry button.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a retry leads to a new connect unless a success callback sets
                // it again in the meantime.
                activity.printerBusy = false;
                // The progress dialog may be absent or already closed.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }

                // The negative button has a null listener, so it only closes the warning and no
                // reconnect happens.
                new AlertDialog.Builder(activity)
                        .setTitle("警告").setIcon(R.drawable.warning).setMessage(
                                "无法连接打印机。\n请确认打印机蓝牙是否已经配对，并且进入'系统设置'界面，再点击'配置打印机'，查看是否已经将在用打印机蓝牙设为默认")
                        .setPositiveButton("重试",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The warning closes before the reconnect attempt, so it
                                        // stays closed even when the code inside the try throws.
                                        dialog.dismiss();
                                        // 重新连接打印机
                                        try {
                                            // With printerReady set, the existing callbacks are
                                            // kept and only printerMac is connected again.
                                            // Otherwise a new ActivitySetWinPrinterCallbacks is handed to the
                                            // printer instance first.
                                            if (ActivitySetWin.printerReady) {
                                                // With no printHelper the delay stays 0, so the
                                                // check still runs asynchronously, on a later turn
                                                // of the main looper.
                                                long delay = 0;
                                                if (ActivitySetWin.printHelper != null) {
                                                    ActivitySetWin.printHelper.closeConnection2();
                                                    // One-second pause before printerBusy is checked.
                                                    delay = 1000;
                                                }

                                                // Posting to the main looper keeps the busy check
                                                // and any new progress dialog on the UI thread; the
                                                // click handler returns first.
                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // If printerBusy became true, for example through a
                                                            // success callback during the pause, the success
                                                            // message is sent and no new connect starts.
                                                            if (ActivitySetWin.printerBusy)
                                                            {
                                                                ActivitySetWin.printerBusy = true;
                                                                // The progress dialog may be null or closed here if
                                                                // none was opened since the last failure dismissed
                                                                // it.
                                                                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                                                    activity.progressDialog.dismiss();
                                                                }
                                                                Message message = new Message();
                                                                message.what = 1;
                                                                activity.puttyHandler.sendMessage(message);
                                                                return;
                                                            }
                                                            else
                                                            {
                                                                // The field now refers to this new indeterminate
                                                                // dialog, so a later success callback dismisses it.
                                                                activity.progressDialog = ProgressDialog.show(activity, "连接打印机", "请稍侯...", true);
                                                                activity.progressDialog.show();
                                                                // a receives printerMac only after the progress
                                                                // dialog is up, the reverse of the order in the
                                                                // branch taken when printerReady is false.
                                                                PrinterInstance.getInstance().a(ActivitySetWin.printerMac);
                                                            }
                                                        } catch (Exception e) {
                                                            // An exception in the posted block is only printed;
                                                            // no dialog is reopened.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, delay);
                                            } else {
                                                // A new callbacks object for the same activity is
                                                // registered before a is called.
                                                PrinterInstance.getInstance()
                                                        .setCallbacks(new ActivitySetWinPrinterCallbacks(activity));
                                                // Set before connecting, so later retries take the
                                                // first branch.
                                                ActivitySetWin.printerReady = true;
                                                PrinterInstance.getInstance().a(ActivitySetWin.printerMac);
                                                // Here the progress dialog opens after a is called,
                                                // and the field is replaced with it.
                                                activity.progressDialog = ProgressDialog.show(activity, "连接打印机", "请稍侯...", true);
                                                activity.progressDialog.show();
                                            }
                                        } catch (Exception e) {
                                            // Nothing reaches the user here: the warning is
                                            // already closed and no new one is shown.
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * activity must be non-null, because both callbacks dereference it when they run.
     */
    public ActivitySetWinPrinterCallbacks(ActivitySetWin param) {
        activity = param;
    }
    public final ActivitySetWin activity;
}
