/*
 * Dialog button listener that dismisses the dialog, then either saves the template to the
 * activity's filePath and calls clearAll, or opens the save-file browser when filePath is empty.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {

    private final TemplateEmpty activity;

    public SaveConfirmListener(TemplateEmpty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(!activity.filePath.equals("")){
            activity.saveTemplate(activity.filePath);
            activity.clearAll();
        }else{
            TemplateEmpty.openFileSaveBrowser(activity);
        }

    }
}
