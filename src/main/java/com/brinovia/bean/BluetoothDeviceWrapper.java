package com.brinovia.bean;

/**
 * A Bluetooth device as the BLE-central and beacon callbacks hand it on. No caller reads a member
 * of it.
 */
public class BluetoothDeviceWrapper {
}
