/*
 * Handles the Bluetooth broadcasts that startScan registers for and passes them to the activity:
 * found devices go to processFoundDevice, discovery start and finish switch the scanning state,
 * and any other action is only logged.
 */
package com.example.Tobaccoprinter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class DeviceDiscoveryActivityReceiver extends BroadcastReceiver {
    public final DeviceDiscoveryActivity activity;

    public DeviceDiscoveryActivityReceiver(DeviceDiscoveryActivity deviceDiscoveryActivity) {
        this.activity = deviceDiscoveryActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder sb;
        String action = intent.getAction();
        Log.d("DeviceDiscoveryActivity", "收到蓝牙广播: " + action);
        // These literals are the values of BluetoothDevice.ACTION_FOUND and the adapter's
        // discovery started and finished actions, and the extra key is EXTRA_DEVICE.
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            Log.d("DeviceDiscoveryActivity", "收到设备发现广播");
            BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // A found broadcast without a device is logged and skipped.
            if (bluetoothDevice != null) {
                Log.d("DeviceDiscoveryActivity", "开始处理发现的设备");
                DeviceDiscoveryActivity.processFoundDevice(this.activity, bluetoothDevice);
            } else {
                Log.w("DeviceDiscoveryActivity", "设备发现广播中设备为空");
            }
        } else if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
            Log.d("DeviceDiscoveryActivity", "蓝牙搜索开始广播");
            this.activity.setScanningState(true);
        } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            Log.d("DeviceDiscoveryActivity", "蓝牙搜索结束广播");
            this.activity.setScanningState(false);
            // With an empty list, setScanningState(false) sets "未发现设备", which this line then
            // overwrites with "搜索完成", while the hint text stays as set.
            this.activity.statusText.setText("搜索完成");
        } else {
            sb = new StringBuilder();
            sb.append("收到其他蓝牙广播: ");
            sb.append(action);
            Log.w("DeviceDiscoveryActivity", sb.toString());
        }
    }
}
