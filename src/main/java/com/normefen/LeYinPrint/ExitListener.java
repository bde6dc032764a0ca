/*
 * Dialog button listener that dismisses the dialog and then finishes the TemplateEmpty activity it
 * was constructed with, closing that screen.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {

    private final TemplateEmpty activity;

    public ExitListener(TemplateEmpty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
