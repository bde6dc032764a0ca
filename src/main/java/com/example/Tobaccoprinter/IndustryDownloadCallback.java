package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.io.File;

/**
 * IndustryTemplatesFragment's download callback. The progress dialog is hidden on the calling
 * thread; progress, success (toast and reload) and failure (toast) run on the UI thread.
 */
final class IndustryTemplatesFragment$2 implements CloudTemplateManager.CloudTemplateCallback<File> {
    final IndustryTemplatesFragment this$0;

    IndustryTemplatesFragment$2(IndustryTemplatesFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onSuccess(File result) {
        this$0.hideProgressDialog();
        this$0.postToUi(new DeferredTaskRunnable(this, 1));
    }

    @Override
    public void onError(String error) {
        this$0.hideProgressDialog();
        this$0.postToUi(new IndustryNotifyTask(this, error, 0));
    }

    @Override
    public void onProgress(int progress) {
        this$0.postToUi(new CloudProgressTask(this, progress, 0));
    }
}
