package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Confirm handler for the copies dialog. Input that is not blank closes the dialog and is stored
 * as copies2. Printing then proceeds through connectPrinter when Bluetooth is enabled and
 * TemplateEmpty.connectPrinter(activity) succeeds.
 */
class TemplateEmptyCopiesConfirmListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;
	public final EditText input;

	public TemplateEmptyCopiesConfirmListener(TemplateEmpty activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Blank input keeps the dialog open. Input that is not a number throws from parseInt
			// after the dialog has closed and is only logged, so nothing prints.
			if (!this.input.getText().toString().trim().equals("")) {
				dialog.dismiss();
				this.activity.copies2 = Integer.parseInt(this.input.getText().toString());
				if (this.activity.ensureBluetoothEnabled() && TemplateEmpty.connectPrinter(this.activity)) {
					this.activity.connectPrinter();
				}
			}

		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
}
