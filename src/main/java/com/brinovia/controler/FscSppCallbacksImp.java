package com.brinovia.controler;

import android.bluetooth.BluetoothDevice;

import com.brinovia.bean.BluetoothDeviceWrapper;

/**
 * The SPP events of FscSppApiImp. Every body is empty, so a subclass overrides only the events it
 * handles. FscSppApiImp raises i (connected), j (connect failed or disconnected) and e (bytes
 * received from the device).
 */
public class FscSppCallbacksImp {

    public void c(BluetoothDevice device, int type, byte[] data) {}

    /** Bytes received from the device at {@code address}, named {@code name}. */
    public void e(byte[] data, String address, String name) {}

    public void h(BluetoothDeviceWrapper wrapper, int rssi) {}

    public void n(int current, int total) {}

    public void o() {}

    /** The link to {@code device} failed to open or was closed. */
    public void j(BluetoothDevice device) {}

    /** The link to {@code device} is open. */
    public void i(BluetoothDevice device) {}

    public void m(BluetoothDevice device, int state) {}

    public void a(String address, String name, String info) {}
}
