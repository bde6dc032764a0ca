package com.example.Tobaccoprinter.cloudtemplate;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudTemplateServer;

/**
 * Test helpers: the stand-in server on a copy of its shipped templates, with the app's setting
 * pointed at it, and callbacks that wait for the reply.
 */
public final class CloudReplies<T> implements CloudTemplateManager.CloudTemplateCallback<T>, TemplateSyncManager.SyncCallback,
        TemplateShareManager.ShareCallback {
    T value;
    TemplateSyncManager.SyncResult sync;
    CloudTemplateShareResult share;
    String error;
    private final CountDownLatch done = new CountDownLatch(1);

    public static CloudTemplateServer startServer(File folder) throws IOException {
        CloudTemplateServer server = CloudTemplateServer.startWithShippedTemplates(folder);
        RuntimeEnvironment.getApplication().getSharedPreferences("cloud_template_prefs", 0).edit()
                .putString(CloudTemplateManager.PREF_SERVER_URL, server.baseUrl()).commit();
        return server;
    }

    CloudReplies<T> await() throws InterruptedException {
        assertTrue("no reply", done.await(60, TimeUnit.SECONDS));
        return this;
    }

    @Override public void onSuccess(T result) { value = result; done.countDown(); }
    @Override public void onError(String message) { error = message; done.countDown(); }
    @Override public void onProgress(int progress) { }
    @Override public void onSyncStarted() { }
    @Override public void onSyncProgress(int progress, String message) { }
    @Override public void onSyncCompleted(TemplateSyncManager.SyncResult result) { sync = result; done.countDown(); }
    @Override public void onSyncError(String message) { error = message; done.countDown(); }
    @Override public void onShareStarted() { }
    @Override public void onShareProgress(int progress, String message) { }
    @Override public void onShareCompleted(CloudTemplateShareResult result) { share = result; done.countDown(); }
    @Override public void onShareError(String message) { error = message; done.countDown(); }
}
