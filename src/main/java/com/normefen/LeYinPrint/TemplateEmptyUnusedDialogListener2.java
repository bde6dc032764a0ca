package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Dialog click listener that holds no state. Every click raises a NullPointerException, which is
 * what throw null throws.
 */
class TemplateEmptyUnusedDialogListener2 implements DialogInterface.OnClickListener {
	TemplateEmptyUnusedDialogListener2() {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		throw null;
	}
}
