package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Confirm handler for the add-text dialog on the TemplateLabelSimple screen. Entered text that is
 * not exactly empty is passed to TemplateLabelSimple.addText, and any exception that call throws
 * is logged under the TemplateLabelSimple tag.
 */
class TemplateLabelSimpleAddTextListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;
    public final EditText editText;

    public TemplateLabelSimpleAddTextListener(TemplateLabelSimple templateLabelSimple, EditText editText) {
        this.activity = templateLabelSimple;
        this.editText = editText;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The text is not trimmed before this check, so input made only of spaces is still added
        // as text.
        if (!this.editText.getText().toString().equals("")) {
            try {
                TemplateLabelSimple.addText(this.activity, this.editText.getText().toString());
            } catch (Exception e) {
                Log.e("TemplateLabelSimple", classpublic.describeException(e));
            }
        }
    }
}
