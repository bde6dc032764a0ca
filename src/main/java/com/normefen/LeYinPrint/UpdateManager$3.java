package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class UpdateManager$3 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
