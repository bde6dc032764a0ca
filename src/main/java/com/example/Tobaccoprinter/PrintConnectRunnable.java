/*
 * Acts on the outcome of a printer connection for ActivitySetWin. Kind 0 closes the progress
 * dialog and, if the shared printHelper is connected, marks it as printing. It then opens the
 * screen matching the window's pendingAction, using that value as the request code. Any other kind
 * posts a message to the window's inputHandler instead.
 */
package com.example.Tobaccoprinter;

import android.content.Intent;
import android.os.Message;

import com.normefen.LeYinPrint.CaptureActivity;
import com.normefen.LeYinPrint.PrintHelper;

/**
 * 打印机连接状态可运行项
 */
public final class PrintConnectRunnable implements Runnable {
    public final int kind;
    public final ActivitySetWin window;

    public PrintConnectRunnable(ActivitySetWin window, int kind) {
        this.kind = kind;
        this.window = window;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ActivitySetWin activity = window;
                // The dialog is closed before the connection check, so it goes away even when the
                // method returns early.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                PrintHelper printHelper = ActivitySetWin.printHelper;
                // With no helper or no connection, nothing is launched and the printing flag is
                // left unchanged.
                if (printHelper == null || !printHelper.connected) {
                    return;
                }
                printHelper.printing = true;
                Intent intent;
                // pendingAction 0 opens the scanner, 1 the search screen and 2 bulk print; any
                // other value returns after printing was already set to true.
                switch (activity.pendingAction) {
                    case 0:
                        intent = new Intent(activity, CaptureActivity.class);
                        break;
                    case 1:
                        intent = new Intent(activity, ActivitySearchWin.class);
                        break;
                    case 2:
                        intent = new Intent(activity, ActivitybulkPrint.class);
                        break;

                    default:
                        return;
                }
                // The scanner returns its result (code 500, "str_value") to the grid, which prints it.
                activity.startActivityForResult(intent, activity.pendingAction);
                return;
            }

            default: {
                // what 4 and arg1 -65534 are read by the window's inputHandler; this branch does
                // not touch the dialog or printHelper.
                Message message = new Message();
                message.what = 4;
                message.arg1 = -65534;
                window.inputHandler.sendMessage(message);
            }
        }
    }
}
