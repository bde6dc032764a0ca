/*
 * Closes the dialog, then clears the editor through resetEditor and hides the hint, dropping the
 * current work without saving it.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleNewDiscardListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleNewDiscardListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public void onClick(DialogInterface dialogInterface, int crap) {
        dialogInterface.dismiss();
        this.activity.resetEditor();
        this.activity.setHintVisible(false);
    }
}
