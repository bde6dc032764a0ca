/*
 * Handles the buttons of several device discovery dialogs, with one fixed code per instance. Codes
 * 0 and 5 start a scan, and 2, 4 and 7 open Bluetooth settings. Code 1 opens location settings, 3
 * schedules DeviceDiscoveryTask code 3 after a delay, 6 asks for fine location, and any other code
 * closes the screen.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * 来自 DeviceDiscoveryActivity 多处的 AlertDialog 按钮点击回调。
 * 多个回调共用同一类型，其中各回调按 action code 分支。
 */
public final class DeviceDiscoveryDialogListener implements DialogInterface.OnClickListener {

    public final DeviceDiscoveryActivity activity;
    public final int action;

    public DeviceDiscoveryDialogListener(DeviceDiscoveryActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                activity.startScan();
                break;

            case 1:
                // 打开系统位置信息设置，失败时提示手动打开
                try {
                    // The Intent is built from the settings action string. If no activity handles
                    // it, the exception becomes a toast telling the user to open location settings
                    // by hand.
                    activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e) {
                    Toast.makeText(activity, "请手动打开系统设置 > 位置信息", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                activity.openBluetoothSettings();
                break;

            case 3:
                // 延迟 1 秒后在主线程执行
                new Handler(Looper.getMainLooper()).postDelayed(new DeviceDiscoveryTask(activity, 3), 1000L);
                break;

            case 4:
                activity.openBluetoothSettings();
                break;

            case 5:
                activity.startScan();
                break;

            // The grant or denial arrives in the activity's onRequestPermissionsResult under
            // request code 1002.
            case 6:
                // 请求精确定位权限
                ActivityCompat.requestPermissions(
                    activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1002);
                break;

            case 7:
                activity.openBluetoothSettings();
                break;

            default:
                // 关闭设备发现页面
                activity.finish();
                break;
        }
    }
}
