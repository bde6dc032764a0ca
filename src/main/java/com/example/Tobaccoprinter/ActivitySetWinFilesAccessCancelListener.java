/*
 * Dialog button listener with no fields; its onClick reads neither the dialog nor the button
 * index.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;

class ActivitySetWinFilesAccessCancelListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
		throw null;
    }
}
