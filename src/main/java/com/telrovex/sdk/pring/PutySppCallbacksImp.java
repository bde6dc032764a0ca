/*
 * No-op connect and disconnect hooks that PrinterInstance invokes; subclasses override them to
 * react.
 */
package com.telrovex.sdk.pring;

import android.bluetooth.BluetoothDevice;

public class PutySppCallbacksImp {
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

    }

    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {

    }
}
