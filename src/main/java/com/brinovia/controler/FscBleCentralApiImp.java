package com.brinovia.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The BLE central API that FscBeaconApiImp holds: one per process, and stop() ends the device
 * discovery of its adapter.
 */
public class FscBleCentralApiImp implements FscBleCentralApi {

    public static FscBleCentralApiImp instance;
    public BluetoothAdapter adapter;

    public static FscBleCentralApiImp getInstance(Context context) {
        if (instance == null) {
            instance = new FscBleCentralApiImp();
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            instance.adapter = manager == null ? null : manager.getAdapter();
        }
        return instance;
    }

    public void stop() {
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
