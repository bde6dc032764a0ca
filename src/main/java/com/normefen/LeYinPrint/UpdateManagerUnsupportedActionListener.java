package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class UpdateManagerUnsupportedActionListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// this action is not supported and fails
		throw new NullPointerException();
	}
}
