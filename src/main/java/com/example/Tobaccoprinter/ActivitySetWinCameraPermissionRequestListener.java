/*
 * Dialog button behind the camera prompt; the system's answer comes back to ActivitySetWin's
 * onRequestPermissionsResult, where it shares request code 0 with both Bluetooth requests, so the
 * code alone does not tell them apart.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.content.DialogInterface;

class ActivitySetWinCameraPermissionRequestListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Requests only the camera, using request code 0 like the Bluetooth requests.
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                0);
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinCameraPermissionRequestListener(ActivitySetWin param) {
        activity = param;
    }
}
