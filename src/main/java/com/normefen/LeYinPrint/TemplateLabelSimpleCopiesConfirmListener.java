package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Confirm handler for the copies dialog on TemplateLabelSimple. Input that is not blank closes the
 * dialog and is parsed into the activity's connectionState field. connectPrinter then runs if
 * Bluetooth is enabled and ensurePrinterConnected succeeds.
 */
class TemplateLabelSimpleCopiesConfirmListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;
    public final EditText editText;

    public TemplateLabelSimpleCopiesConfirmListener(TemplateLabelSimple templateLabelSimple, EditText editText) {
        this.activity = templateLabelSimple;
        this.editText = editText;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            // Blank input does nothing and keeps the dialog open. Input that is not a number
            // throws from parseInt after the dialog has closed and is only logged.
            if (!this.editText.getText().toString().trim().equals("")) {
                dialogInterface.dismiss();
                this.activity.connectionState = Integer.parseInt(this.editText.getText().toString());
                // Because of &&, the printer check runs only after Bluetooth is confirmed enabled.
                if (this.activity.ensureBluetoothEnabled() && TemplateLabelSimple.ensurePrinterConnected(this.activity)) {
                    this.activity.connectPrinter();
                }
            }
        } catch (Exception ex) {
            Log.e("TemplateLabelSimple", classpublic.describeException(ex));
        }
    }
}
