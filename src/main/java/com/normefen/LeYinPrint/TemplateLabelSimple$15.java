package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimple$15 implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimple$15(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    /**
     * Closes this dialog before opening the file browser, whatever button was pressed.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.openFileBrowser();
    }
}
