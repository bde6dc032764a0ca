/*
 * Dialog click handler for ActivitySetWin that shows a short toast saying camera permission was
 * not granted, so scanning cannot be used, then dismisses the dialog.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

class ActivitySetWinCameraPermissionDeniedListener implements  android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity.activity, "未授予相机权限，无法使用扫描功能", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    public final ActivitySetWin activity;

    public ActivitySetWinCameraPermissionDeniedListener(ActivitySetWin param) {
        activity = param;
    }
}
