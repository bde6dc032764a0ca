package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateLabelSimple$9 implements DialogInterface.OnClickListener {
	public TemplateLabelSimple$9(TemplateLabelSimple activity) {
		this.activity = activity;
	}

	public final TemplateLabelSimple activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
