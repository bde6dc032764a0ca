package com.example.Tobaccoprinter;

import android.util.Log;

import com.example.Tobaccoprinter.cloudtemplate.TemplateSyncManager;

/**
 * IndustryTemplatesFragment's auto sync callback. Only a sync with changes reaches the user: the
 * update dialog and a reload of the list, on the UI thread. Errors are logged (and, with debug
 * logging on and a network or server error, diagnosed).
 */
final class IndustryAutoSyncCallback implements TemplateSyncManager.SyncCallback {
    private static final String TAG = "IndustryTemplatesFrag";
    final IndustryTemplatesFragment owner;

    IndustryAutoSyncCallback(IndustryTemplatesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSyncStarted() {
        Log.d(TAG, "Auto sync started");
    }

    @Override
    public void onSyncProgress(int progress, String message) {
        Log.d(TAG, "Auto sync progress: " + progress + "% - " + message);
    }

    @Override
    public void onSyncCompleted(TemplateSyncManager.SyncResult result) {
        if (result.hasChanges()) {
            owner.postToUi(new IndustryNotifyTask(this, result, 5));
        } else {
            Log.d(TAG, "Auto sync completed with no changes");
        }
    }

    @Override
    public void onSyncError(String error) {
        Log.w(TAG, "Auto sync failed: " + error);
        if (Log.isLoggable(TAG, Log.DEBUG)
                && (error.contains("网络") || error.contains("连接") || error.contains("服务器"))) {
            owner.performNetworkDiagnostics();
        }
    }
}
