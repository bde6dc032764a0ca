package com.example.Tobaccoprinter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.Tobaccoprinter.cloudtemplate.CloudReplies;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudTemplateDebuggerTest {
    @Rule public final CloudReplies.Server cloud = new CloudReplies.Server();

    @Test
    public void diagnosticsReportNetworkAndTheServersTemplateCount() throws Exception {
        CloudTemplateDebugger debugger = new CloudTemplateDebugger(RuntimeEnvironment.getApplication());
        String[] results = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        debugger.executor.execute(() -> debugger.runFullDiagnostics(r -> {
            results[0] = r;
            done.countDown();
        }));
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals("网络可用: true\n模板列表: 2 个模板\n", results[0]);
    }
}
