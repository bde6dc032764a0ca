package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimple$10 implements DialogInterface.OnClickListener {

    public TemplateLabelSimple$10(TemplateLabelSimple templateLabelSimple) {
    }

    public void onClick(DialogInterface dialogInterface, int crap) {
        dialogInterface.dismiss();
    }
}
