/*
 * Implements every FscBleCentralCallbacks method, including the inherited onReady, with an empty
 * body. A caller can extend it and override only the events it handles, and any event left without
 * an override is dropped without effect.
 */
package com.brinovia.controler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.brinovia.bean.BluetoothDeviceWrapper;

import java.util.ArrayList;

public class FscBleCentralCallbacksImp implements FscBleCentralCallbacks   {

    @Override
    public void onDeviceInfo(String source, String deviceInfo, String detail) {}

    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, BluetoothDevice device) {}

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, int status,
            byte[] value) {}

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, ArrayList<BluetoothGattService> services) {}

    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
            BluetoothGattCharacteristic characteristic) {}

    @Override
    public void onDataReceived(BluetoothDeviceWrapper wrapper, int type, byte[] data) {}

    @Override
    public void onDisconnected(BluetoothGatt gatt, BluetoothDevice device) {}

    /**
     * Required because FscBleCentralCallbacks extends FscCallbacks, and it has the same empty body
     * as the other handlers.
     */
    @Override
    public void onReady() {}
}
