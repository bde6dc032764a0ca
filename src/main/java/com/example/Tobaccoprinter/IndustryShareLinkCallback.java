package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

/**
 * IndustryTemplatesFragment's share-link callback: the link opens the share dialog, a failure
 * shows a toast, both on the UI thread.
 */
final class IndustryShareLinkCallback implements CloudTemplateManager.CloudTemplateCallback<String> {
    final IndustryTemplatesFragment owner;
    final TemplateManifestEntry template;

    IndustryShareLinkCallback(IndustryTemplatesFragment fragment, TemplateManifestEntry template) {
        this.owner = fragment;
        this.template = template;
    }

    @Override
    public void onSuccess(String shareLink) {
        owner.hideProgressDialog();
        owner.postToUi(new UiActionRunnable(this, shareLink, template, 0));
    }

    @Override
    public void onError(String error) {
        owner.hideProgressDialog();
        owner.postToUi(new IndustryNotifyTask(this, error, 2));
    }

    @Override
    public void onProgress(int progress) {
        // 分享链接生成通常很快，不需要显示进度
    }
}
