/*
 * Button listener for the don't-save choice: it closes the dialog before touching the activity
 * given to its constructor, so the prompt is gone before the canvas resets.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.os.Handler;

class TemplateEmptyNewDiscardListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;

	public TemplateEmptyNewDiscardListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Handler mainHandler = TemplateEmpty.mainHandler;
		// Discards the canvas without saving, then passes false to setHintVisible.
		this.activity.clearAll();
		this.activity.setHintVisible(false);
	}
}
