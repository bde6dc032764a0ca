/*
 * Forwards a click on a discovered-device row to the adapter's callback, passing the device bound
 * at construction; nothing happens when no callback was supplied.
 */
package com.example.Tobaccoprinter;

import android.view.View;

// 设备点击监听器
public final class DeviceItemClickListener implements View.OnClickListener {
    public final int type;
    public final DeviceDiscoveryActivity.DiscoveredDevice device;
    public final DiscoveredDeviceAdapter.OnDeviceClickListener listener;
    
    public DeviceItemClickListener(DiscoveredDeviceAdapter.OnDeviceClickListener listener, DeviceDiscoveryActivity.DiscoveredDevice device, int type) {
        this.type = type;
        this.listener = listener;
        this.device = device;
    }
    
    @Override
    public void onClick(View v) {
        // 各 type 的处理相同
        if (listener != null) {
            listener.onDeviceClick(device);
        }
    }
}
