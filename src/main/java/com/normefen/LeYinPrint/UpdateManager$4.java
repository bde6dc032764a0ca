package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class UpdateManager$4 implements DialogInterface.OnClickListener {
	public UpdateManager manager;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.manager.cancelled = true;
	}
}
