package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the dialog. The constructor ignores its argument.
 */
class TemplateEmptyNewCancelListener implements DialogInterface.OnClickListener {
	public TemplateEmptyNewCancelListener(TemplateEmpty activity) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
