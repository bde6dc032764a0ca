package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog. The constructor ignores the activity it is
 * given.
 */
class TemplateEmptyExitCancelListener implements DialogInterface.OnClickListener {
    public TemplateEmptyExitCancelListener(TemplateEmpty activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
