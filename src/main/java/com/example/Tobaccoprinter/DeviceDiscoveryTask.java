/*
 * Runs one of four actions on a DeviceDiscoveryActivity, chosen by an index fixed at construction,
 * so one Runnable class can be posted for a scan timeout, a list refresh after a device is added,
 * stopping the BLE scan or starting a scan. Each branch reads or changes the activity's fields
 * directly.
 */
package com.example.Tobaccoprinter;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public final class DeviceDiscoveryTask implements Runnable {
    public final int caseIndex;
    public final DeviceDiscoveryActivity activity;

    public DeviceDiscoveryTask(DeviceDiscoveryActivity deviceDiscoveryActivity, int i) {
        this.caseIndex = i;
        this.activity = deviceDiscoveryActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceDiscoveryActivity deviceDiscoveryActivity;
        // Index 0 ends a timed search, 1 refreshes the list, 2 stops the BLE scan, and any other
        // index, not only 3, starts a scan.
        switch (this.caseIndex) {
            case 0:
                DeviceDiscoveryActivity scanActivity = this.activity;
                Log.d("DeviceDiscoveryActivity", "搜索超时，停止搜索并禁用自动重启");
                scanActivity.stopScanning();
                scanActivity.setScanningState(false);
                scanActivity.statusText.setText("搜索完成");
                scanActivity.autoRestart = false;
                // The help dialog appears only when the finished search found nothing; its two
                // action buttons pass indexes 4 and 5 to DeviceDiscoveryDialogListener, and the
                // cancel button has no listener, so it only closes the dialog.
                if (scanActivity.discoveredDevices.isEmpty()) {
                    new AlertDialog.Builder(scanActivity)
                            .setTitle("未发现设备")
                            .setMessage("个别手机系统对蓝牙搜索有严格限制，可能无法在此处搜索到蓝牙设备\n\n解决方案：\n\n1. 【推荐】手动配对蓝牙设备：\n   • 打开手机设置 > 蓝牙\n   • 确保打印机蓝牙已开机\n   • 在系统蓝牙设置中搜索并配对\n   • 配对成功后返回本应用\n\n2. 检查打印机状态：\n   • 确保打印机已开启\n   • 确保打印机处于蓝牙配对模式\n   • 打印机距离手机不超过10米\n\n3. 系统设置优化：\n   • 关闭省电模式\n   • 在应用权限中确保蓝牙权限已开启")
                            .setPositiveButton("打开手机蓝牙设置", new DeviceDiscoveryDialogListener(scanActivity, 4))
                            .setNeutralButton("重新搜索", new DeviceDiscoveryDialogListener(scanActivity, 5))
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
            case 1:
                deviceDiscoveryActivity = this.activity;
                // The new device is taken to be the last entry, so its position is size minus one;
                // with 3 devices the adapter is told position 2 was inserted.
                deviceDiscoveryActivity.deviceAdapter.notifyItemInserted(deviceDiscoveryActivity.discoveredDevices.size() - 1);
                deviceDiscoveryActivity.updateDeviceCount();
                deviceDiscoveryActivity.updateEmptyView();
                Log.d("DeviceDiscoveryActivity", "UI已更新，显示设备: ");
                break;
            case 2:
                this.activity.stopBleScan();
                break;
            default:
                this.activity.startScan();
                break;
        }
    }
}
