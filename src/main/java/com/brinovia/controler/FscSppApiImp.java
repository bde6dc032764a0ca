package com.brinovia.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;

/**
 * Serial-port-profile links to Bluetooth devices: one RFCOMM socket per address, each read by its
 * own thread, with the events going to the one registered FscSppCallbacksImp.
 */
public class FscSppApiImp implements FscSppApi {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The application context, set by getInstance. */
    public static Context A;
    public static FscSppApiImp instance;

    public BluetoothManager i;
    public BluetoothAdapter h;
    public FscSppCallbacksImp callbacks = new FscSppCallbacksImp();
    public final Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();

    public static FscSppApiImp getInstance(Context context) {
        A = context.getApplicationContext();
        if (instance == null) {
            instance = new FscSppApiImp();
        }
        return instance;
    }

    /** Registers the callbacks, in place of those registered before. */
    public void m(FscSppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Opens the link to {@code address} on a thread of its own; i follows when it is open, j when it
     * fails, e for each read and j again when the link drops.
     */
    public void connect(final String address) {
        Thread reader = new Thread("spp-" + address) {
            @Override
            public void run() {
                BluetoothDevice device = h.getRemoteDevice(address);
                BluetoothSocket socket = null;
                InputStream in;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    h.cancelDiscovery();
                    socket.connect();
                    in = socket.getInputStream();
                } catch (IOException | SecurityException e) {
                    Log.e("FscSppApiImp", "connect failed: " + address, e);
                    if (socket != null) {
                        close(socket);
                    }
                    callbacks.j(device);
                    return;
                }
                sockets.put(address, socket);
                callbacks.i(device);
                byte[] buf = new byte[1024];
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        callbacks.e(Arrays.copyOf(buf, n), address, device.getName());
                    }
                } catch (IOException e) {
                    Log.i("FscSppApiImp", "link closed: " + address);
                }
                // d and g report the links they close themselves.
                if (sockets.remove(address, socket)) {
                    close(socket);
                    callbacks.j(device);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the link to {@code address}; false when there is none. */
    public boolean d(String address) {
        BluetoothSocket socket = sockets.remove(address);
        if (socket == null) {
            return false;
        }
        close(socket);
        callbacks.j(socket.getRemoteDevice());
        return true;
    }

    /** Closes every link. */
    public void g() {
        for (String address : new ArrayList<>(sockets.keySet())) {
            d(address);
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.w("FscSppApiImp", "close failed", e);
        }
    }
}
