/*
 * Applies one QuickReprintService message to the service's progress dialog. Mode 1 only changes
 * the dialog text, and any other mode, not just 0, closes the dialog and shows the text as a
 * toast.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.widget.Toast;

/**
 * QuickReprintService 的提示：mode 0 结束进度框并以 toast 提示，mode 1 更新进度框文字。
 */
public final class QuickReprintMessageTask implements Runnable {
    public final QuickReprintService service;
    public final String message;
    public final int mode;
    // Taken now, because release() may clear the service's context before this runs.
    public final Context context;

    public QuickReprintMessageTask(QuickReprintService service, String message, int mode) {
        this.service = service;
        this.message = message;
        this.mode = mode;
        this.context = service.context;
    }

    @Override
    public void run() {
        // Returning here means a progress update never produces a toast.
        if (mode == 1) {
            if (service.progressDialog != null) {
                service.progressDialog.setMessage(message);
            }
            return;
        }
        // isShowing skips dismiss for a dialog that is already closed.
        if (service.progressDialog != null && service.progressDialog.isShowing()) {
            service.progressDialog.dismiss();
        }
        // A null captured context skips the toast instead of failing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
