/*
 * Handles the confirm button of the print copies dialog. When the field holds non-blank text, it
 * closes the dialog and checks that the text parses as an integer. It then starts a printer
 * connection once Bluetooth is on and a configured, bonded printer is found.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

class CopiesConfirmListener implements DialogInterface.OnClickListener {
    public final EditText copiesInput;
    public final Template_Web owner;

    public CopiesConfirmListener(Template_Web template_Web, EditText editText) {
        this.owner = template_Web;
        this.copiesInput = editText;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Blank or whitespace-only input does nothing, so the dialog stays open.
            if (!this.copiesInput.getText().toString().trim().equals("")) {
                dialog.dismiss();
                // 校验输入的打印张数是否为数字。
                Integer.parseInt(this.copiesInput.getText().toString());
                // findConfiguredPrinter returns true only for an already bonded printer. When it
                // opens the printer list or starts pairing instead, printing continues later
                // through onActivityResult or the bond-state receiver.
                if (Template_Web.enableBluetooth(this.owner) && true == Template_Web.findConfiguredPrinter(this.owner)) {
                    Template_Web.connectPrinter(this.owner);
                }
            }
        } catch (Exception e) {
            // Non-numeric text throws NumberFormatException after the dialog is already dismissed,
            // so only a log line results.
            Log.e("Template_Web", classpublic.describeException(e));
        }
    }
}
