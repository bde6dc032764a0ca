package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.io.File;

/**
 * IndustryTemplatesFragment's download callback. The progress dialog is hidden on the calling
 * thread; progress, success (toast and reload) and failure (toast) run on the UI thread.
 */
final class IndustryDownloadCallback implements CloudTemplateManager.CloudTemplateCallback<File> {
    final IndustryTemplatesFragment owner;

    IndustryDownloadCallback(IndustryTemplatesFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(File result) {
        owner.hideProgressDialog();
        owner.postToUi(new DeferredTaskRunnable(this, 1));
    }

    @Override
    public void onError(String error) {
        owner.hideProgressDialog();
        owner.postToUi(new IndustryNotifyTask(this, error, 0));
    }

    @Override
    public void onProgress(int progress) {
        owner.postToUi(new CloudProgressTask(this, progress, 0));
    }
}
