/*
 * Defines the events raised around a BLE GATT connection: device info, connection changes,
 * characteristic reads and notifications, service discovery, received data and disconnection.
 * Because it extends FscCallbacks, an implementation must also provide onReady.
 */
package com.brinovia.controler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.brinovia.bean.BluetoothDeviceWrapper;

import java.util.ArrayList;

public interface  FscBleCentralCallbacks extends FscCallbacks {
    void onDeviceInfo(String source, String deviceInfo, String detail);

    void onConnectionStateChanged(BluetoothGatt gatt, BluetoothDevice device);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, int status, byte[] value);

    void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, ArrayList<BluetoothGattService> services);

    void onCharacteristicNotify(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * This event receives a BluetoothDeviceWrapper instead of the gatt and device pair that the
     * other events take.
     */
    void onDataReceived(BluetoothDeviceWrapper wrapper, int type, byte[] data);

    void onDisconnected(BluetoothGatt gatt, BluetoothDevice device);
}
