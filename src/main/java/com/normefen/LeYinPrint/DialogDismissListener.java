/*
 * Dismisses the print progress dialog when its negative button is pressed; PrintHelper attaches it
 * to the dialog that handler message 1 builds.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * 打印进度对话框按钮：关闭对话框
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
    public final PrintHelper printHelper;

    public DialogDismissListener(PrintHelper printHelper) {
        this.printHelper = printHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
