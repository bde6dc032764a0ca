/*
 * Dialog button handler that only dismisses the dialog and changes nothing else.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class UpdateManagerDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
