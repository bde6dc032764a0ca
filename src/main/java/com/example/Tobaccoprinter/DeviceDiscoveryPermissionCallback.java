package com.example.Tobaccoprinter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;

/**
 * DeviceDiscoveryActivity's permission result callback: a grant starts the scan; a denial shows
 * the denial dialog and closes the activity 2 s later (DeferredTaskRunnable kind 0).
 */
final class DeviceDiscoveryPermissionCallback implements BluetoothPermissionManager.PermissionCallback {
    final DeviceDiscoveryActivity owner;

    DeviceDiscoveryPermissionCallback(DeviceDiscoveryActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onGranted() {
        Log.d("DeviceDiscoveryActivity", "权限授予成功，开始设备搜索");
        owner.startScan();
    }

    @Override
    public void onError(String error) {
        Log.w("DeviceDiscoveryActivity", "权限被拒绝: " + error);
        BluetoothPermissionManager.showPermissionDeniedDialog(owner, error);
        // The activity closes 2 s after the denial dialog is shown. This uses its own Handler,
        // not mainHandler.
        new Handler(Looper.getMainLooper()).postDelayed(new DeferredTaskRunnable(this, 0), 2000);
    }

    @Override
    public void onCancelled() {
        // 权限请求被取消，不需要特殊处理
    }
}
