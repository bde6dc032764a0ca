/*
 * Tests CloudTemplateManager against the server that the Server rule starts on a fresh template
 * folder for each test. Every manager call is asynchronous: the test passes a CloudReplies as the
 * callback and awaits it. It then compares downloaded files with the server's copies, or checks
 * the update list built from the server versions.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudTemplateManagerTest {
    @Rule public final CloudReplies.Server cloud = new CloudReplies.Server();
    private Context context;
    private CloudTemplateManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = new CloudTemplateManager(context);
    }

    @Test
    public void downloadSavesTheServersTemplate() throws Exception {
        CloudReplies<File> reply = new CloudReplies<>();
        manager.downloadTemplate("PT001", reply);
        File file = reply.await().value;
        // Downloads are saved under filesDir in CloudTemplates/Downloaded, named by the template
        // id plus .json.
        assertEquals(new File(context.getFilesDir(), "CloudTemplates/Downloaded/PT001.json"), file);
        // Byte equality shows the file is saved exactly as served.
        assertArrayEquals(Files.readAllBytes(new File(cloud.templates, "PT001.json").toPath()), Files.readAllBytes(file.toPath()));

        CloudReplies<File> missing = new CloudReplies<>();
        manager.downloadTemplate("NOPE", missing);
        // An unknown id ends in onError with the not-found message, not in a success carrying
        // null.
        assertEquals("模板不存在或已被删除", missing.await().error);
    }

    @Test
    public void checkUpdatesListsTemplatesWhoseServerVersionMoved() throws Exception {
        // Both templates are downloaded first so that each has a local version to compare against.
        for (String id : new String[] {"PT001", "PT002"}) {
            CloudReplies<File> download = new CloudReplies<>();
            manager.downloadTemplate(id, download);
            download.await();
        }
        File pt001 = new File(cloud.templates, "PT001.json");
        // The replace needs the shipped file's exact spacing; if the text differed nothing would
        // change and no update would be listed.
        Files.write(pt001.toPath(), new String(Files.readAllBytes(pt001.toPath()), StandardCharsets.UTF_8)
                .replace("\"serverVersion\": \"1.0\"", "\"serverVersion\": \"1.1\"").getBytes(StandardCharsets.UTF_8));

        CloudReplies<List<TemplateUpdateInfo>> reply = new CloudReplies<>();
        manager.checkTemplateUpdates(reply);
        List<TemplateUpdateInfo> updates = reply.await().value;
        assertNull(reply.error);
        // Only PT001 is listed, since PT002's version is unchanged; currentVersion is the one
        // downloaded and latestVersion is the server's.
        assertEquals(1, updates.size());
        assertEquals("PT001", updates.get(0).templateId);
        assertEquals("1.0", updates.get(0).currentVersion);
        assertEquals("1.1", updates.get(0).latestVersion);
    }
}
