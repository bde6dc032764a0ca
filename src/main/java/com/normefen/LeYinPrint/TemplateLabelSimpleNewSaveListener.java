/*
 * Closes the dialog and saves the current template before the editor is reset.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleNewSaveListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;
    public TemplateLabelSimpleNewSaveListener(TemplateLabelSimple templateLabelSimple)
    {
        this.activity = templateLabelSimple;
    }
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // An empty filePath means the template has no file yet, so the save browser is opened and
        // the editor is not reset here.
        if (this.activity.filePath.equals("")) {
            TemplateLabelSimple.openFileSaveBrowser(this.activity);
        } else {
            // Saving comes before resetEditor so the current content is written out before it is
            // cleared.
            this.activity.saveTemplate(this.activity.filePath);
            this.activity.resetEditor();
        }
    }
}
