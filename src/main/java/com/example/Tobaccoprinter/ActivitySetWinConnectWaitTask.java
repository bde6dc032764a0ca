package com.example.Tobaccoprinter;

import android.os.Handler;
import android.util.Log;

import com.normefen.LeYinPrint.classpublic;

/**
 * connectPrinter's wait for the printer socket when a PrintHelper already exists. Once it is
 * connected, PrintConnectRunnable opens the screen for pendingAction; after about ten seconds
 * without a connection a smart reconnect is posted.
 */
class ActivitySetWinConnectWaitTask extends Thread {
    public final ActivitySetWin owner;

    ActivitySetWinConnectWaitTask(ActivitySetWin activity) {
        owner = activity;
    }

    @Override
    public void run() {
        int waitedTime = 0;
        while (!ActivitySetWin.printHelper.connected) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                Log.e("CaptureActivity", classpublic.describeException(e));
                return;
            }
            if (++waitedTime >= 10000) {
                Log.w("BluetoothConflict", "旧版蓝牙连接超时(" + place() + ")，尝试智能重连");
                owner.runOnUiThread(() -> new Handler().postDelayed(delayedReconnect(), 1000));
                return;
            }
        }
        owner.runOnUiThread(new PrintConnectRunnable(owner, 0));
    }

    String place() {
        return "第一处";
    }

    Runnable delayedReconnect() {
        return new SetWinDelayTask(this, 0);
    }
}
