/*
 * Tests uploads through TemplateShareManager against the test server. A JSON template written into
 * the rule's folder is shared with a name and category, and the reply is checked for its id, share
 * link and QR link. The upload is then cross-checked through CloudTemplateManager's list and
 * through getExistingShareLink. Each call answers through a CloudReplies that the test awaits, and
 * the share manager is shut down after each test.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateShareManagerTest {
    @Rule public final CloudReplies.Server cloud = new CloudReplies.Server();
    private Context context;
    private TemplateShareManager share;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        share = new TemplateShareManager(context);
    }

    @After
    public void tearDown() {
        // @After runs before the rule's after(), so the manager is shut down while the server is
        // still running.
        share.shutdown();
    }

    @Test
    public void uploadGivesShareLinkAndQrUrlAndTheTemplateIsListedUnderItsCategory() throws Exception {
        // newFile puts the upload inside the rule's temporary folder, so it is removed with that
        // folder.
        File file = cloud.newFile("mine.json");
        Files.write(file.toPath(), "{\"templateName\":\"local\",\"widthMm\":40,\"heightMm\":30,\"elements\":[]}"
                .getBytes(StandardCharsets.UTF_8));
        CloudReplies<Void> reply = new CloudReplies<>();
        share.shareTemplate(file, "我的价签", "价格标签/食品", reply);
        CloudTemplateShareResult result = reply.await().share;
        // The first upload to a fresh server gets the id U001.
        assertEquals("U001", result.templateId);
        // The share link is the server base URL plus /TemplateCloud/Share/ plus the id.
        assertEquals(cloud.server.baseUrl() + "/TemplateCloud/Share/U001", result.shareUrl);
        assertTrue(result.qrCodeUrl.startsWith(cloud.server.baseUrl() + "/"));
        assertTrue(result.isApproved());

        CloudReplies<List<CloudTemplateInfo>> list = new CloudReplies<>();
        new CloudTemplateManager(context).getCloudTemplateList(list);
        // Index 2 is the upload, because the two shipped templates come first in the list.
        CloudTemplateInfo uploaded = list.await().value.get(2);
        assertEquals("U001", uploaded.templateId);
        assertEquals("我的价签", uploaded.name);
        assertEquals("价格标签/食品", uploaded.category);

        CloudReplies<Void> link = new CloudReplies<>();
        share.getExistingShareLink("U001", link);
        // Asking again for U001 returns the same share URL the upload gave.
        assertEquals(result.shareUrl, link.await().share.shareUrl);
    }

    @Test
    public void onlyJsonFilesAreUploaded() throws Exception {
        CloudReplies<Void> reply = new CloudReplies<>();
        // The file's name ends in .txt, and the reply is the template-format error rather than a
        // share result.
        share.shareTemplate(cloud.newFile("mine.txt"), "x", "其他", reply);
        assertEquals("模板文件格式不正确", reply.await().error);
    }
}
