/*
 * Runs on a background thread started by connectPrinter. It waits for the owner's PrintHelper to
 * report a connection, then claims the helper's printing flag and sends the captured page bitmap
 * as a raster image. Every outcome goes to the activity's printResultHandler as a what-4 message.
 * arg1 is 0 on success, 81 when the printer returns 81 (shown as out of paper), -65535 for a
 * general error, -65534 when no connection appears in time, and -65533 when the flag was already
 * taken.
 */
package com.normefen.LeYinPrint;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

/**
 * 打印线程，检测是否连接。
 */
class PrintThread extends Thread {
    public final Template_Web owner;

    public PrintThread(Template_Web template_Web) {
        super();
        this.owner = template_Web;
    }
    @Override
    public void run() {
        super.run();
        // i counts 1 ms sleeps, so 10000 of them means at least about ten seconds of waiting.
        int i = 0;
        while (true) {
            if (this.owner.printHelper.connected) {
                break;
            }
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                Log.e("Template_Web", classpublic.describeException(e));
                return;
            }
            // No connection after 10000 polls is reported as -65534, which the handler shows as a
            // cannot-connect warning with a retry button.
            if (++i >= 10000) {
                Message msg4 = new Message();
                msg4.what = 4;
                msg4.arg1 = -65534;
                this.owner.printResultHandler.sendMessage(msg4);
                return;
            }
        }
        boolean claimed;
        // Locking on the class makes the test and set of printing one step across all PrintThread
        // instances, so of two threads started by repeated connect attempts only one can claim it.
        synchronized (PrintThread.class) {
            claimed = !this.owner.printHelper.printing;
            if (claimed) {
                this.owner.printHelper.printing = true;
            }
        }
        if (claimed) {
            // The connecting dialog is closed here because printing shows its own progress through
            // the helper.
            this.owner.progressDialog.dismiss();
            if (this.owner.printBitmap == null) {
                this.owner.sendPrintError();
                return;
            }
            int printResult = 0;
            try {
                this.owner.printHelper.showProgressDialog();
                Bitmap printBitmap2 = Bitmap.createBitmap(this.owner.printBitmap);
                int result = this.owner.printHelper.printRasterImage(printBitmap2, 0, 0, 0);
                // Any non-zero result counts as a failure; it is kept in printResult so the
                // paper-out code can be reported after the try block.
                if (result != 0) {
                    Log.e("Template_Web", "横向打印图片发送失败！" + result);
                    this.owner.printHelper.cancelPrint();
                    this.owner.sendPrintError();
                    printResult = result;
                } else {
                    this.owner.printHelper.cancelPrint();
                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1 = Template_Web.NO_ERROR;
                    this.owner.printResultHandler.sendMessage(msg);
                }
            } catch (Exception e2) {
                Log.e("Template_Web", classpublic.describeException(e2));
                this.owner.sendPrintError();
            }
            // For result 81 the handler gets two messages: first the general -65535 from
            // sendPrintError, then 81, which brings up the reload-paper prompt.
            if (printResult == 81) {
                Message msg2 = new Message();
                msg2.what = 4;
                msg2.arg1 = 81;
                this.owner.printResultHandler.sendMessage(msg2);
            }
            return;
        }
        // Reached when printing was already set by another print; reported as busy (-65533).
        Message msg3 = new Message();
        msg3.what = 4;
        msg3.arg1 = -65533;
        this.owner.printResultHandler.sendMessage(msg3);
    }
}
