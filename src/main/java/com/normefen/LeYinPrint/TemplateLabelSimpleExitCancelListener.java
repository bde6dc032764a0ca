/*
 * Button handler that only dismisses the exit dialog. The button index and the activity passed to
 * the constructor are ignored.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleExitCancelListener implements DialogInterface.OnClickListener {

    public TemplateLabelSimpleExitCancelListener(TemplateLabelSimple templateLabelSimple) {
    }

    public void onClick(DialogInterface dialogInterface, int crap) {
        dialogInterface.dismiss();
    }
}
