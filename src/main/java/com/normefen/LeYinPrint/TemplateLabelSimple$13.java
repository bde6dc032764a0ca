package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimple$13 implements DialogInterface.OnClickListener {

    public TemplateLabelSimple$13(TemplateLabelSimple templateLabelSimple) {
    }

    /**
     * Only closes the dialog; the pressed button is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
