package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the dialog. The activity passed in is not kept.
 */
class TemplateEmptyOpenCancelListener implements DialogInterface.OnClickListener {
	public TemplateEmptyOpenCancelListener(TemplateEmpty activity) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
