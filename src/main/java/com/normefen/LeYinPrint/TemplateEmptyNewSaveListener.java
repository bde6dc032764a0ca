package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Save handler. After closing the dialog, it saves to filePath when one is known and then clears
 * the canvas with clearAll. An empty path opens the save-file browser instead, leaving the canvas
 * as it is.
 */
class TemplateEmptyNewSaveListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;

	public TemplateEmptyNewSaveListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!this.activity.filePath.equals("")) {
			this.activity.saveTemplate(this.activity.filePath);
			this.activity.clearAll();
		} else {
			TemplateEmpty.openFileSaveBrowser(this.activity);
		}

	}
}
