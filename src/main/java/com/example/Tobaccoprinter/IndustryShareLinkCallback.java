package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

/**
 * IndustryTemplatesFragment's share-link callback: the link opens the share dialog, a failure
 * shows a toast, both on the UI thread.
 */
final class IndustryTemplatesFragment$4 implements CloudTemplateManager.CloudTemplateCallback<String> {
    final IndustryTemplatesFragment this$0;
    final TemplateManifestEntry template;

    IndustryTemplatesFragment$4(IndustryTemplatesFragment fragment, TemplateManifestEntry template) {
        this.this$0 = fragment;
        this.template = template;
    }

    @Override
    public void onSuccess(String shareLink) {
        this$0.hideProgressDialog();
        this$0.postToUi(new UiActionRunnable(this, shareLink, template, 0));
    }

    @Override
    public void onError(String error) {
        this$0.hideProgressDialog();
        this$0.postToUi(new IndustryNotifyTask(this, error, 2));
    }

    @Override
    public void onProgress(int progress) {
        // 分享链接生成通常很快，不需要显示进度
    }
}
