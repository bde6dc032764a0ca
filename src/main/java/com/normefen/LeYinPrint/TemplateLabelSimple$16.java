package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimple$16 implements DialogInterface.OnClickListener {

    public TemplateLabelSimple$16(TemplateLabelSimple templateLabelSimple) {
    }

    /**
     * Only closes the dialog; the pressed button is ignored.
     */
    public void onClick(DialogInterface dialogInterface, int crap) {
        dialogInterface.dismiss();
    }
}
