/*
 * Holds one RFCOMM link to a printer, both as a started foreground service and as a bound one.
 * connect opens the socket on a worker thread, and that thread installs the result under the
 * service lock only if it is still the current attempt. write sends bytes under its own lock. An
 * ACL disconnect or a failed write goes through connectionLost. state, connectedDevice, socket,
 * outputStream and connectThread are shared under the service monitor. Each change goes out
 * through setState, and a successful connect stores the device so autoReconnect can reach it
 * again.
 */
package com.example.Tobaccoprinter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接服务：持有一条 SPP (RFCOMM) 链路，所有打印字节经 write 发出。
 * 状态：0 未连接，2 连接中，3 已连接。每次状态变化都经 LocalBroadcastManager 广播。
 * 调用方可对本服务加锁 (synchronized) 后读取 state。
 */
public class BluetoothConnectionService extends Service {
    private static final String TAG = "BluetoothService";
    public static final String ACTION_STATE_CHANGED = "com.example.Tobaccoprinter.ACTION_STATE_CHANGED";
    public static final String ACTION_DEVICE_NAME = "com.example.Tobaccoprinter.ACTION_DEVICE_NAME";
    public static final String ACTION_TOAST = "com.example.Tobaccoprinter.ACTION_TOAST";
    public static final String EXTRA_STATE = "com.example.Tobaccoprinter.EXTRA_STATE";
    public static final String EXTRA_DEVICE = "com.example.Tobaccoprinter.EXTRA_DEVICE";
    public static final String EXTRA_DEVICE_NAME = "com.example.Tobaccoprinter.EXTRA_DEVICE_NAME";
    public static final String EXTRA_TOAST_MESSAGE = "com.example.Tobaccoprinter.EXTRA_TOAST_MESSAGE";
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    // 串口服务 (SPP) UUID
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Preferences file holding last_device_address and last_device_name. A successful connect
     * writes both; autoReconnect reads the address and getLastDeviceName reads the name.
     */
    private static final String PREFS = "bluetooth_service";
    private static final String CHANNEL_ID = "bluetooth_connection";

    /**
     * Every write goes through setState, and each setState call runs while holding this service's
     * monitor.
     */
    public int state = STATE_NONE;
    /** The device being connected (state 2) or connected (state 3); null otherwise. */
    public BluetoothDevice connectedDevice;
    /**
     * socket and outputStream are set together when a connect succeeds and are cleared together by
     * closeSocket.
     */
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * The one connect attempt allowed to publish its socket. connect replaces it and
     * stopConnection nulls it, so an older worker finds a mismatch and closes its own socket.
     */
    private Thread connectThread;
    /**
     * Serializes whole writes so that bytes from two callers cannot interleave. It is kept apart
     * from the service monitor so a blocking write never holds that monitor.
     */
    private final Object writeLock = new Object();
    private final IBinder binder = new LocalBinder();

    /**
     * Same-process clients cast the IBinder from onBind to this class and call getService.
     */
    public class LocalBinder extends Binder {
        public BluetoothConnectionService getService() {
            return BluetoothConnectionService.this;
        }
    }

    // 系统报告链路断开时 (打印机关机或走出范围) 视为连接丢失
    private final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The field is read once, so the null check and the address comparison see the same
            // device.
            BluetoothDevice current = connectedDevice;
            // Only a disconnect of our own device counts; disconnects of other devices are
            // ignored.
            if (device != null && current != null && device.getAddress().equals(current.getAddress())) {
                // connectionLost returns unless state is 3, so a disconnect seen while connecting
                // changes nothing here.
                connectionLost();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        ContextCompat.registerReceiver(this, aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started through startForegroundService on Android 8+, so it must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "蓝牙打印机连接",
                    NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("蓝牙打印服务运行中")
                .build());
        // START_STICKY has the system recreate the service after killing it. The intent may then
        // be null, which is harmless because it is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(aclReceiver);
        // Runs after the receiver is removed, and broadcasts a final state 0 to listeners.
        stopConnection();
        super.onDestroy();
    }

    public synchronized int getState() {
        return state;
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** Name of the last device that reached state 3, kept across restarts; null if none. */
    public String getLastDeviceName() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString("last_device_name", null);
    }

    /**
     * Starts a connect to the last connected device. Returns true when a link is up or being made,
     * false when there is no last device or Bluetooth is off.
     */
    public synchronized boolean autoReconnect() {
        // Any state other than 0 returns true without touching the link, so repeated calls never
        // restart a connect in progress.
        if (state != STATE_NONE) {
            return true;
        }
        String address = getSharedPreferences(PREFS, MODE_PRIVATE).getString("last_device_address", null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (address == null || adapter == null || !adapter.isEnabled()) {
            Log.d(TAG, "autoReconnect: no last device or Bluetooth off");
            return false;
        }
        connect(adapter.getRemoteDevice(address));
        return true;
    }

    /** Drops any current link and connects to device on a worker thread (state 2, then 3 or 0). */
    public synchronized void connect(final BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device.getAddress());
        // The old socket is closed first. Any older worker still running will fail its
        // connectThread check and discard its result.
        closeSocket();
        // Set before setState so that the state-2 broadcast carries the device.
        connectedDevice = device;
        setState(STATE_CONNECTING);
        connectThread = new Thread(() -> runConnect(device), "BluetoothConnect");
        connectThread.start();
    }

    private void runConnect(BluetoothDevice device) {
        BluetoothSocket s = null;
        try {
            try {
                // Discovery slows RFCOMM connects. Without the permission this throws, is only
                // logged, and the connect goes ahead.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            } catch (SecurityException e) {
                Log.w(TAG, "cancelDiscovery not permitted: " + e.getMessage());
            }
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails, outside any lock, so stopConnection and
            // connect can still run meanwhile.
            s.connect();
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                // After a blocking connect, check that no stopConnection or newer connect has
                // taken over this attempt.
                if (connectThread != Thread.currentThread()) {
                    // Superseded by stopConnection or a newer connect.
                    s.close();
                    return;
                }
                connectThread = null;
                socket = s;
                outputStream = out;
                String name = nameOf(device);
                getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                        .putString("last_device_address", device.getAddress())
                        .putString("last_device_name", name)
                        .apply();
                // Listeners receive state 3 first and then the device name. nameOf falls back to
                // the address when the name is null.
                setState(STATE_CONNECTED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent(ACTION_DEVICE_NAME).putExtra(EXTRA_DEVICE_NAME, name));
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            synchronized (this) {
                // A superseded attempt fails silently, with no state change and no toast.
                if (connectThread != Thread.currentThread()) {
                    return;
                }
                connectThread = null;
                connectedDevice = null;
                setState(STATE_NONE);
            }
            // Posted outside the lock; the text ends with the device name, or its address when the
            // name is unavailable.
            notifyStatus("无法连接到设备: " + nameOf(device));
        }
    }

    /** Closes the link (or cancels a connect in progress); state 0. */
    public synchronized void stopConnection() {
        // Nulling this cancels a pending attempt. Its blocking connect still finishes, but the
        // worker then closes that socket itself.
        connectThread = null;
        closeSocket();
        connectedDevice = null;
        setState(STATE_NONE);
    }

    /**
     * Writes print bytes to the printer. Returns false when not connected or the write fails; a
     * failed write counts as a lost link.
     */
    public boolean write(byte[] data) {
        // Lock order is writeLock first, then this. connectionLost also follows that order, taking
        // this inside writeLock.
        synchronized (writeLock) {
            OutputStream out;
            synchronized (this) {
                if (state != STATE_CONNECTED || outputStream == null) {
                    return false;
                }
                // The stream is copied under the lock and written outside it. If stopConnection
                // closes the socket mid-write, the resulting IOException reaches connectionLost,
                // which returns because state is already 0.
                out = outputStream;
            }
            try {
                out.write(data);
                out.flush();
                return true;
            } catch (IOException e) {
                Log.e(TAG, "write failed: " + e.getMessage());
                connectionLost();
                return false;
            }
        }
    }

    /** Shows message as a toast in the screens that listen (ACTION_TOAST). */
    public void notifyStatus(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(ACTION_TOAST).putExtra(EXTRA_TOAST_MESSAGE, message));
    }

    private void connectionLost() {
        synchronized (this) {
            // Only a live link counts. An ACL disconnect followed by a failed write therefore
            // yields one toast, not two.
            if (state != STATE_CONNECTED) {
                return;
            }
            closeSocket();
            connectedDevice = null;
            setState(STATE_NONE);
        }
        notifyStatus("蓝牙连接已断开");
    }

    private void setState(int newState) {
        state = newState;
        // Every caller clears connectedDevice before moving to state 0, so EXTRA_DEVICE is null in
        // those broadcasts.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STATE_CHANGED)
                .putExtra(EXTRA_STATE, newState)
                .putExtra(EXTRA_DEVICE, connectedDevice));
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e.getMessage());
            }
        }
        // These are cleared even when close throws, so a later write sees no stream and returns
        // false.
        socket = null;
        outputStream = null;
    }

    /**
     * Without the Bluetooth permission getName throws, and the address is shown instead. For
     * example, a device with a null name appears as its address.
     */
    private static String nameOf(BluetoothDevice device) {
        try {
            String name = device.getName();
            return name != null ? name : device.getAddress();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }
}
