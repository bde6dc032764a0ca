package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Dialog button handler that closes the dialog and then opens the activity's file browser without
 * saving the current canvas first.
 */
class TemplateEmptyOpenDiscardListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;

	public TemplateEmptyOpenDiscardListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Handler mainHandler = TemplateEmpty.mainHandler;
		this.activity.openFileBrowser();
	}
}
