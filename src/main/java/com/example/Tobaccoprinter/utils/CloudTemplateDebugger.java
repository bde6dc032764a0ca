package com.example.Tobaccoprinter.utils;

import android.content.Context;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

    public interface NetworkDiagnosticCallback {
        void onDiagnosticsComplete(String results);
    }

    /**
     * Checks the network, then asks the template server for its list, and hands the collected
     * lines to the callback. Blocks until the server answers (or the client gives up), so it runs
     * on the executor.
     */
    public void runFullDiagnostics(NetworkDiagnosticCallback callback) {
        StringBuilder results = new StringBuilder();
        DebugCallback log = message -> results.append(message).append('\n');
        log.onMessage("网络可用: " + NetworkUtils.isNetworkAvailable(appContext));
        CountDownLatch done = new CountDownLatch(1);
        new CloudTemplateManager(appContext).getCloudTemplateList(new CloudTemplateDebuggerListCallback(log, done));
        try {
            done.await(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.onDiagnosticsComplete(results.toString());
    }
}
