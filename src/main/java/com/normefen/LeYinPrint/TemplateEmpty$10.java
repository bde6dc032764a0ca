package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateEmpty$10 implements DialogInterface.OnClickListener {
    public TemplateEmpty$10(TemplateEmpty activity) {

    }

    /**
     * Closes the dialog and nothing else; the activity argument is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
