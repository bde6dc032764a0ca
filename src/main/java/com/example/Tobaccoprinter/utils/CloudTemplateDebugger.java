package com.example.Tobaccoprinter.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudTemplateDebugger {
    public ExecutorService executor;
    public Context appContext;

    /**
     * Holds the application context, so an Activity passed in is not retained. A single worker
     * thread runs tasks in order.
     */
    public CloudTemplateDebugger(Context context) {
        this.appContext = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public interface DebugCallback {
        void onMessage(String message);
    }
}
