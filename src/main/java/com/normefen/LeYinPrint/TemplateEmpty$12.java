package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.os.Handler;

class TemplateEmpty$12 implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;

	public TemplateEmpty$12(TemplateEmpty activity) {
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
