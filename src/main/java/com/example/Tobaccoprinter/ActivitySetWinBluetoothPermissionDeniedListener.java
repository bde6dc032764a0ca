/*
 * Dialog click handler for ActivitySetWin that shows a short toast saying Bluetooth permission was
 * refused and asking the user to grant it again, then dismisses the dialog.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

class ActivitySetWinBluetoothPermissionDeniedListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity.activity, "用户拒绝了蓝牙权限。请重新授权！", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinBluetoothPermissionDeniedListener(ActivitySetWin param) {
        activity = param;
    }
}
