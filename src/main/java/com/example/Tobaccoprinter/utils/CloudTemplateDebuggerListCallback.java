/*
 * Reports the template-list result of the diagnostics run and releases the latch, so whoever waits
 * on done goes on after success and after error alike.
 */
package com.example.Tobaccoprinter.utils;

import com.example.Tobaccoprinter.cloudtemplate.CloudTemplateManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The template list check of CloudTemplateDebugger.runFullDiagnostics. */
class CloudTemplateDebuggerListCallback implements CloudTemplateManager.CloudTemplateCallback {
    final CloudTemplateDebugger.DebugCallback log;
    final CountDownLatch done;

    CloudTemplateDebuggerListCallback(CloudTemplateDebugger.DebugCallback log, CountDownLatch done) {
        this.log = log;
        this.done = done;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a List, because the cast comes before countDown.
        log.onMessage("模板列表: " + ((List) result).size() + " 个模板");
        done.countDown();
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(String error) {
        // An error counts down the latch the same way, so the wait ends whether or not the list
        // was fetched.
        final String str = "失败: " + error;
        log.onMessage(str);
        done.countDown();
    }
}
