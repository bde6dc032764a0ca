/*
 * Dialog button listener that builds an intent for the system settings action for all-files
 * access.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.content.Intent;

class ActivitySetWinFilesAccessSettingsListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Both branches target the system screen for all-files access.
			Intent i = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
			throw null;
		} catch (Exception e) {
			// Reached only if the try block throws; here the action is set through setAction
			// rather than through the constructor.
			Intent i = new Intent();
			i.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
			throw null;
		}
	}
}
