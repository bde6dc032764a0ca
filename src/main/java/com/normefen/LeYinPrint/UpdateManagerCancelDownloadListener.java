/*
 * Button handler that closes the dialog and sets the manager's cancelled flag; manager must be
 * assigned before the first click.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class UpdateManagerCancelDownloadListener implements DialogInterface.OnClickListener {
	public UpdateManager manager;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.manager.cancelled = true;
	}
}
