package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateEmpty$16 implements DialogInterface.OnClickListener {
	public TemplateEmpty$16(TemplateEmpty activity) {

	}

	/**
	 * Closes the dialog and nothing else; the activity argument is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
