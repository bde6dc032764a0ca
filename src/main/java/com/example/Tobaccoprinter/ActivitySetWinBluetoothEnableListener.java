/*
 * Dialog button that leads to Bluetooth being switched on: from API 31 up, while BLUETOOTH_CONNECT
 * is not granted, it requests the connect and scan permissions; otherwise it starts the system
 * enable screen for a result.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

class ActivitySetWinBluetoothEnableListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent requestBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        //判断蓝牙连接的权限
        if (Build.VERSION.SDK_INT >= 31
                && activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Only this request runs on that click; the enable screen opens on a later click, once
            // the permission has been granted.
            activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                    0);
            dialog.dismiss();
        } else {
            // The enable screen's result returns with request code 0.
            activity.startActivityForResult(requestBluetooth, 0);
        }
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinBluetoothEnableListener(ActivitySetWin param) {
        activity = param;
    }
}
