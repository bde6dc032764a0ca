/*
 * Schedules activity.finish on a single background thread and cancels it whenever onActivity is
 * called again. Only one pending finish exists at a time, held in future. The finish itself is
 * posted to the UI thread.
 */
package com.normefen.LeYinPrint.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanner after five minutes without a scan, so an idle camera does not drain the
 * battery. Each {@link #onActivity()} starts the count again.
 */
public final class InactivityTimer {

    public static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    public final Activity activity;
    /**
     * The thread is a daemon, so a pending countdown does not keep the process from exiting.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * The pending finish, or null while none is scheduled.
     */
    public ScheduledFuture future;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    public void onActivity() {
        if (future != null) {
            // cancel(true) also interrupts the task if it is already running, before the new
            // countdown replaces it.
            future.cancel(true);
            future = null;
        }
        // A shut-down executor would reject the schedule call, so no new countdown is started once
        // it is shut down.
        if (!executor.isShutdown()) {
            future = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // The timer fires on the executor's thread, so finish is handed to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }
}
