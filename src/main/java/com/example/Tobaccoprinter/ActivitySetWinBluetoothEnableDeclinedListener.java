/*
 * Dialog click handler for ActivitySetWin that shows a short toast asking the user to turn
 * Bluetooth on, then dismisses the dialog; it keeps only the owning activity.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

class ActivitySetWinBluetoothEnableDeclinedListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity.activity, "用户拒绝了开启蓝牙。请开启蓝牙！", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinBluetoothEnableDeclinedListener(ActivitySetWin param) {
        activity = param;
    }
}
