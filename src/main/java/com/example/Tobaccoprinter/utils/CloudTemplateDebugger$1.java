package com.example.Tobaccoprinter.utils;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.util.List;

class CloudTemplateDebugger$1 implements CloudTemplateManager.CloudTemplateCallback {
    @Override
    public void onSuccess(Object result) {
        ((List) result).size();
        throw null;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(String error) {
        final String str = "失败: " + error;
        throw null;
    }
}
