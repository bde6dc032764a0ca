/*
 * Closes the dialog and opens the file browser straight away, without saving the current template
 * first.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleOpenDiscardListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleOpenDiscardListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.openFileBrowser();
    }
}
