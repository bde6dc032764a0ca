package com.example.Tobaccoprinter;

import android.Manifest;
import android.content.DialogInterface;

class ActivitySetWinBluetoothPermissionRequestListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Asks for connect and scan together with request code 0, the same code ActivitySetWinBluetoothEnableListener
        // and ActivitySetWinCameraPermissionRequestListener use.
        activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                0);
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinBluetoothPermissionRequestListener(ActivitySetWin param) {
        activity = param;
    }
}
