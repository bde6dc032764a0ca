/*
 * Each instance carries one step number and acts on the shared fields of a QuickReprintService:
 * bluetoothService, printRecord, progressDialog, context and handler. Step 2 creates the progress
 * dialog that QuickReprintMessageTask later updates or dismisses. Step 0 leads to printData, and
 * step 1 leads to notifyPrintFinished on success. Steps 0 and 3 and the default case end by
 * calling release, and step 1 also releases when sending fails.
 */
package com.example.Tobaccoprinter;

import android.app.ProgressDialog;
import android.util.Log;

/**
 * QuickReprintService 的各步骤：0 重连后复查，1 后台发送打印数据，2 显示进度框，3 无法重连，4 打印完成。
 */
public final class QuickReprintTask implements Runnable {
    public final QuickReprintService service;
    public final int step;

    public QuickReprintTask(QuickReprintService service, int step) {
        this.service = service;
        this.step = step;
    }

    @Override
    public void run() {
        QuickReprintService s = this.service;
        switch (step) {
            case 0:
                // 3 seconds after autoReconnect: print only if the link is now up.
                if (s.bluetoothService != null && s.bluetoothService.getState() == 3) {
                    s.printData();
                } else {
                    s.showMessage("自动重连失败，请先连接打印机");
                    s.release();
                }
                break;
            case 1:
                // Worker thread: the stored bytes go to the printer unchanged.
                BluetoothConnectionService bt = s.bluetoothService;
                // A null bluetoothService counts as a failed send, just like write returning
                // false.
                if (bt != null && bt.write(s.printRecord.printData)) {
                    s.notifyPrintFinished();
                } else {
                    Log.e("QuickReprintService", "发送打印数据失败");
                    s.showMessage("打印失败，请检查打印机连接");
                    // release is posted to the service handler instead of being called directly
                    // from this worker thread.
                    s.handler.post(s::release);
                }
                break;
            case 2:
                ProgressDialog dialog = new ProgressDialog(s.context);
                dialog.setTitle("重新打印");
                dialog.setMessage("正在准备打印...");
                // setCancelable(false) keeps back presses from closing the dialog.
                // QuickReprintMessageTask dismisses it in any mode other than 1.
                dialog.setCancelable(false);
                s.progressDialog = dialog;
                dialog.show();
                break;
            case 3:
                s.showMessage("无法自动重连，请先在打印机管理中连接打印机");
                s.release();
                break;
            // The default case covers step 4 and any other number, and each is reported as a
            // finished reprint.
            default:
                s.showMessage("重新打印完成");
                s.release();
                break;
        }
    }
}
