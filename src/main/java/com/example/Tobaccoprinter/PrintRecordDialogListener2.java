/*
 * Dialog button handler bound to one print record. Code 0 reprints it through the fragment, and
 * any other code deletes it. The dialog and the button index are ignored.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;

public final class PrintRecordDialogListener2 implements DialogInterface.OnClickListener {

    public final PrintRecordFragment fragment;
    public final PrintRecord record;
    public final int action;

    public PrintRecordDialogListener2(PrintRecordFragment fragment, PrintRecord record, int action) {
        this.fragment = fragment;
        this.record = record;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
switch (action) {
            case 0:
                fragment.reprintRecord(record);
                break;
            // Any code other than 0 deletes, so the code chosen at construction decides whether
            // the record is removed.
            default:
                fragment.deleteRecord(record);
                break;
        }

    }
}
