/*
 * Runs one step of a printer Bluetooth reconnect on behalf of an ActivitySetWin, chosen by kind.
 * Kind 1 polls the shared printHelper.connected flag for up to eight seconds and then posts the
 * next step to the UI thread: either a success runnable, a fresh smart-reconnect attempt while
 * retries remain, or a failure runnable. Kind 0 starts a legacy connect with one retry fewer, and
 * any other kind starts a smart reconnect.
 */
package com.example.Tobaccoprinter;

import android.util.Log;

/**
 * 可运行接口实现类，用于处理蓝牙重连操作
 */
public final class BluetoothReconnectRunnable implements Runnable {
    public final int kind;
    public final ActivitySetWin window;
    /**
     * Remaining attempt count carried from step to step; kind 0 passes retries - 1, while the
     * smart path passes it unchanged.
     */
    public final int retries;
    public final String deviceName;

    public BluetoothReconnectRunnable(final ActivitySetWin window, final String deviceName, final int retries, final int kind) {
        this.kind = kind;
        this.window = window;
        this.deviceName = deviceName;
        this.retries = retries;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: window.smartReconnect(deviceName, retries);
                break;

            // The loop blocks with sleep, so results go back through runOnUiThread; at 100 ms per
            // sleep the 8000 ms limit allows 80 sleeps before giving up.
            case 1: {
                // 最多等待 8 秒，每 100 毫秒检查一次连接状态
                int waited = 0;
                while (true) {
                    boolean connected = ActivitySetWin.printHelper.connected;
                    if (connected || waited >= 8000) {
                        PrintConnectRunnable next;
                        if (connected) {
                            Log.i("BluetoothConflict", "\u667a\u80fd\u91cd\u8fde\u6210\u529f");
                            next = new PrintConnectRunnable(window, 0);
                        } else {
                            Log.w("BluetoothConflict",
                                    "\u667a\u80fd\u91cd\u8fde\u5931\u8d25\uff0c\u5269\u4f59\u91cd\u8bd5\u6b21\u6570: "
                                    + retries);
                            if (retries > 0) {
                                // Kind 2 has no case of its own and falls to default, so this
                                // posts smartReconnect with the same retries value.
                                window.runOnUiThread(new BluetoothReconnectRunnable(window, deviceName, retries, 2));
                                return;
                            }
                            // Kind 1 of PrintConnectRunnable reports the failure to the window's
                            // input handler, while kind 0 below continues the pending print
                            // action.
                            next = new PrintConnectRunnable(window, 1);
                        }
                        window.runOnUiThread(next);
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                        waited += 100;
                    } catch (InterruptedException e) {
                        // An interrupt ends polling quietly, and no success or failure runnable is
                        // posted.
                        return;
                    }
                }
            }

            case 0:
                window.retryLegacyConnect(deviceName, retries - 1);
        }
    }

    /**
     * Builds the polling step with kind fixed at 1; the parameter order differs from the
     * four-argument constructor.
     */
    public BluetoothReconnectRunnable(ActivitySetWin window, int retries, String deviceName) {
        kind = 1;
        this.window = window;
        this.retries = retries;
        this.deviceName = deviceName;
    }
}
