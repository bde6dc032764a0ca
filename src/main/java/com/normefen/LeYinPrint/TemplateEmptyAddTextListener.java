/*
 * Confirm handler for the add-text dialog on the TemplateEmpty screen. Any input that is not empty
 * goes to TemplateEmpty.addText, and failures are logged under the TemplateEmpty tag.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

class TemplateEmptyAddTextListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;
	public final EditText input;

	public TemplateEmptyAddTextListener(TemplateEmpty activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only an exactly empty string is skipped. The text is not trimmed here, so input made
		// only of spaces is still added.
		if (!this.input.getText().toString().equals("")) {
			try {
				TemplateEmpty.addText(this.activity, this.input.getText().toString());
			} catch (Exception e) {
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
		}

	}
}
