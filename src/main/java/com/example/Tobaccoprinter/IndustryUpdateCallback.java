package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.io.File;

/**
 * IndustryTemplatesFragment's update callback (a new download of a listed template). The progress
 * dialog is hidden on the calling thread; progress, success (toast and reload) and failure (toast)
 * run on the UI thread.
 */
final class IndustryUpdateCallback implements CloudTemplateManager.CloudTemplateCallback<File> {
    final IndustryTemplatesFragment owner;

    IndustryUpdateCallback(IndustryTemplatesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(File result) {
        owner.hideProgressDialog();
        owner.postToUi(new DeferredTaskRunnable(this, 2));
    }

    @Override
    public void onError(String error) {
        owner.hideProgressDialog();
        owner.postToUi(new IndustryNotifyTask(this, error, 1));
    }

    @Override
    public void onProgress(int progress) {
        owner.postToUi(new CloudProgressTask(this, progress, 1));
    }
}
