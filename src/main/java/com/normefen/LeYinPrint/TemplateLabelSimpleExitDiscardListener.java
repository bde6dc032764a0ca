/*
 * Exit-dialog button that closes the dialog and then finishes the activity without saving,
 * whatever button index is passed.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleExitDiscardListener implements DialogInterface.OnClickListener {
	public TemplateLabelSimpleExitDiscardListener(TemplateLabelSimple activity) {
		this.activity = activity;
	}

	public final TemplateLabelSimple activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
