/*
 * A dialog button handler that only closes its dialog; the activity passed to the constructor is
 * not kept.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleNewCancelListener implements DialogInterface.OnClickListener {

    public TemplateLabelSimpleNewCancelListener(TemplateLabelSimple templateLabelSimple) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
