/*
 * Gives the cloud-template tests one object that can serve as the callback for
 * CloudTemplateManager, TemplateSyncManager and TemplateShareManager, plus a JUnit rule that runs
 * the test server. Each success or error callback stores its result in a field and counts down a
 * one-shot latch. await blocks on that latch and returns this, so a test reads value, sync, share
 * or error straight after. Start and progress callbacks do nothing. An instance serves a single
 * reply: once counted down, await returns at once.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudTemplateServer;

/** Test helpers: callbacks that wait for the reply, and the stand-in server for one test. */
public final class CloudReplies<T> implements CloudTemplateManager.CloudTemplateCallback<T>, TemplateSyncManager.SyncCallback,
        TemplateShareManager.ShareCallback {
    /**
     * Result of a CloudTemplateCallback success; it stays null when the error callback fires
     * instead.
     */
    T value;
    TemplateSyncManager.SyncResult sync;
    CloudTemplateShareResult share;
    /**
     * Message from whichever error callback fired; it stays null after a success.
     */
    String error;
    /**
     * The count is 1, so the first success or error releases await.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * The stand-in server on a copy of its shipped templates in a folder of the test's own, with the
     * app's setting pointed at it; stopped after the test.
     */
    public static final class Server extends TemporaryFolder {
        public CloudTemplateServer server;
        public File templates;

        @Override
        protected void before() throws Throwable {
            super.before();
            // newFolder places the server's template copies inside this rule's temporary folder,
            // which super.after() deletes.
            templates = newFolder("server");
            server = CloudTemplateServer.startWithShippedTemplates(templates);
            // commit writes synchronously, so the URL is stored before a test's @Before builds its
            // managers.
            RuntimeEnvironment.getApplication().getSharedPreferences("cloud_template_prefs", 0).edit()
                    .putString(CloudTemplateManager.PREF_SERVER_URL, server.baseUrl()).commit();
        }

        @Override
        protected void after() {
            // The server is stopped before super.after deletes the folder it serves from.
            server.stop();
            super.after();
        }

        /** Without its template folder the server answers 500. */
        public void fail() {
            // Files are deleted first because File.delete fails on a non-empty directory.
            for (File f : templates.listFiles()) {
                f.delete();
            }
            templates.delete();
        }
    }

    CloudReplies<T> await() throws InterruptedException {
        // Fails the test with "no reply" if no callback arrives within 60 seconds, instead of
        // hanging.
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
