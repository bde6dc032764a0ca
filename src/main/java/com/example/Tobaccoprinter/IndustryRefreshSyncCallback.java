package com.example.Tobaccoprinter;

import android.util.Log;

import com.example.Tobaccoprinter.cloudtemplate.TemplateSyncManager;

/**
 * IndustryTemplatesFragment's pull-to-refresh sync callback. Completion and failure stop the
 * refresh spinner and show a toast on the UI thread; completion reloads the list. With debug
 * logging on, a failure also runs the network diagnostics.
 */
final class IndustryRefreshSyncCallback implements TemplateSyncManager.SyncCallback {
    private static final String TAG = "IndustryTemplatesFrag";
    final IndustryTemplatesFragment owner;

    IndustryRefreshSyncCallback(IndustryTemplatesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSyncStarted() {
        Log.d(TAG, "Cloud template sync started");
    }

    @Override
    public void onSyncProgress(int progress, String message) {
        Log.d(TAG, "Sync progress: " + progress + "% - " + message);
    }

    @Override
    public void onSyncCompleted(TemplateSyncManager.SyncResult result) {
        owner.postToUi(new IndustryNotifyTask(this, result, 4));
    }

    @Override
    public void onSyncError(String error) {
        Log.e(TAG, "Failed to sync templates", new Throwable(error));
        owner.postToUi(new IndustryNotifyTask(this, error, 3));
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            owner.performNetworkDiagnostics();
        }
    }
}
