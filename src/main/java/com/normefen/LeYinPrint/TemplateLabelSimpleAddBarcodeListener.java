/*
 * Dialog button handler that turns the text in an EditText into a barcode on the label activity by
 * calling addBarcode with fixed numeric arguments. Empty input shows a toast instead.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Tobaccoprinter.MiscUtils;

class TemplateLabelSimpleAddBarcodeListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;
    public final EditText editText;

    public TemplateLabelSimpleAddBarcodeListener(TemplateLabelSimple templateLabelSimple, EditText editText) {
        this.activity = templateLabelSimple;
        this.editText = editText;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Unlike plain text, empty input is reported with a toast instead of being skipped
        // silently.
        if (!MiscUtils.isTextEqual(this.editText, "")) {
            try {
                // Any exception from addBarcode is only logged, so the user gets no message in
                // that case.
                this.activity.addBarcode(4, this.editText.getText().toString(), 384, 120, 0);
            } catch (Exception e) {
                Log.e("TemplateLabelSimple", classpublic.describeException(e));
            }
        } else {
            // The 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.activity, "空内容无法创建条形码！", 1).show();
        }
    }
}
