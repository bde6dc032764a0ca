/*
 * Exit-dialog button that saves the template to filePath and resets the editor when a path is set,
 * or opens the save browser when filePath is empty. The activity is not finished here, and a null
 * filePath throws.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimpleExitSaveListener implements DialogInterface.OnClickListener {
	public TemplateLabelSimpleExitSaveListener(TemplateLabelSimple activity) {
		this.activity = activity;
	}

	public final TemplateLabelSimple activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!this.activity.filePath.equals("")) {
			this.activity.saveTemplate(this.activity.filePath);
			this.activity.resetEditor();
		} else {
			TemplateLabelSimple.openFileSaveBrowser(this.activity);
		}
	}
}
