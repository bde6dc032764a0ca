/*
 * A dialog button handler that only closes its dialog; the activity passed to the constructor is
 * ignored.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleOpenCancelListener implements DialogInterface.OnClickListener {

    public TemplateLabelSimpleOpenCancelListener(TemplateLabelSimple templateLabelSimple) {
    }

    public void onClick(DialogInterface dialogInterface, int crap) {
        dialogInterface.dismiss();
    }
}
