/*
 * Tests TemplateSyncManager against the test server, working through the application's static
 * manifestManager. forceSync runs a full pass and awaits its reply. The tests then change the
 * server's template folder (a version bump, a new code, the folder removed) or delete a local
 * file, and sync again to check what counts as new, updated or unchanged and how errors are
 * reported. A completed sync also writes templates_manifest.json under filesDir. needsSync and
 * autoSync depend on whether a sync has run recently.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.Tobaccoprinter.TobaccoPrinterApplication;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateSyncManagerTest {
    /**
     * The rule starts the server and stores its URL before setUp builds the manager.
     */
    @Rule public final CloudReplies.Server cloud = new CloudReplies.Server();
    private Context context;
    private TemplateSyncManager sync;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Using the application's manifest manager makes synced entries visible through
        // TobaccoPrinterApplication.
        sync = new TemplateSyncManager(context, TobaccoPrinterApplication.manifestManager);
    }

    @After
    public void tearDown() {
        // Runs before the rule stops the server.
        sync.shutdown();
    }

    /**
     * Starts a sync regardless of timing and blocks until it completes or fails; callers read sync
     * or error on the reply.
     */
    private CloudReplies<Void> forceSync() throws InterruptedException {
        CloudReplies<Void> reply = new CloudReplies<>();
        sync.forceSync(reply);
        return reply.await();
    }

    private static TemplateManifestEntry entry(String code) {
        // Reads the entry from the shared manifest map; it is null for a code that was never
        // synced.
        return TobaccoPrinterApplication.manifestManager.entriesByCode.get(code);
    }

    @Test
    public void syncDownloadsNewTemplatesWithPreviewsIntoTheManifest() throws Exception {
        // No sync has run yet in this test, so one is due.
        assertTrue(sync.needsSync());
        TemplateSyncManager.SyncResult result = forceSync().sync;
        // The server ships PT001 and PT002, and both are new on a first sync.
        assertEquals(2, result.newTemplatesCount);
        assertTrue(new File(context.getFilesDir(), "CloudTemplates/Downloaded/PT001.json").isFile());
        TemplateManifestEntry entry = entry("PT001");
        assertEquals("卷烟价签", entry.getName());
        assertEquals("价格标签/烟草", entry.getDisplayCategoryPath());
        assertEquals("cloud_downloaded", entry.getOrigin());
        // The preview path is relative to filesDir, under CloudTemplates/Previews and named by the
        // code, and the image file is downloaded alongside the template.
        assertEquals("CloudTemplates/Previews/PT001.png", entry.getPreviewImageUrl());
        assertTrue(new File(context.getFilesDir(), entry.getPreviewImageUrl()).isFile());
        // The manifest file on disk, not only the in-memory map, now lists the second template.
        assertTrue(Files.readAllLines(new File(context.getFilesDir(), "templates_manifest.json").toPath())
                .toString().contains("PT002"));

        // Within a day the auto sync is not due and completes at once with nothing new.
        assertFalse(sync.needsSync());
        CloudReplies<Void> auto = new CloudReplies<>();
        sync.autoSync(auto);
        assertEquals("所有模板都是最新的", auto.await().sync.getSummary());
    }

    @Test
    public void resyncDownloadsNewCodesChangedVersionsAndMissingFilesOnly() throws Exception {
        forceSync();
        File pt001 = new File(cloud.templates, "PT001.json");
        String json = new String(Files.readAllBytes(pt001.toPath()), StandardCharsets.UTF_8);
        // Replacing every quoted "1.0" bumps PT001 to 2.0; PT003 below is built from this
        // already-bumped text.
        Files.write(pt001.toPath(), json.replace("\"1.0\"", "\"2.0\"").getBytes(StandardCharsets.UTF_8));
        // PT003 is a code the client has never seen, so it counts as new.
        Files.write(new File(cloud.templates, "PT003.json").toPath(),
                json.replace("PT001", "PT003").getBytes(StandardCharsets.UTF_8));
        // Deleting the local file makes PT002 count as updated even though its version is
        // unchanged.
        assertTrue(new File(context.getFilesDir(), "CloudTemplates/Downloaded/PT002.json").delete());

        TemplateSyncManager.SyncResult result = forceSync().sync;
        // Worked counts: PT003 is new, giving 1; PT001 changed version and PT002 lost its file,
        // giving 2 updated.
        assertEquals(1, result.newTemplatesCount);
        assertEquals(2, result.updatedTemplatesCount);
        assertEquals("2.0", entry("PT001").getServerVersion());
        assertTrue(new File(context.getFilesDir(), "CloudTemplates/Downloaded/PT002.json").isFile());

        // A third sync with nothing changed on either side reports no changes.
        assertFalse(forceSync().sync.hasChanges());
    }

    @Test
    public void aBatchUpdateRecordsTheNewVersionSoTheNextSyncLeavesItAlone() throws Exception {
        forceSync();
        File pt001 = new File(cloud.templates, "PT001.json");
        String json = new String(Files.readAllBytes(pt001.toPath()), StandardCharsets.UTF_8);
        Files.write(pt001.toPath(), json.replace("\"1.0\"", "\"2.0\"").getBytes(StandardCharsets.UTF_8));
        // The update carries just the id and the new version.
        TemplateUpdateInfo update = new TemplateUpdateInfo();
        update.templateId = "PT001";
        update.latestVersion = "2.0";
        CloudReplies<Void> reply = new CloudReplies<>();
        sync.updateTemplates(java.util.Collections.singletonList(update), reply);

        // The batch counts PT001 as updated and writes 2.0 into the manifest.
        assertEquals(1, reply.await().sync.updatedTemplatesCount);
        assertEquals("2.0", entry("PT001").getServerVersion());
        assertFalse(forceSync().sync.hasChanges());
    }

    @Test
    public void serverErrorsAndIncompleteListsEndInASyncError() throws Exception {
        // An item without a required field (here categoryPath) is dropped; a list left empty is an error.
        cloud.fail();
        // fail() removed the folder, so it is created again to hold only the incomplete item.
        cloud.templates.mkdir();
        // X1 is the only file, so dropping it leaves an empty list.
        Files.write(new File(cloud.templates, "X1.json").toPath(),
                "{\"templateCode\":\"X1\",\"templateName\":\"x\",\"serverVersion\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        // The empty list ends in onSyncError rather than a completed sync with zero templates.
        assertEquals("无法获取云模板列表或列表为空", forceSync().error);

        // The server fails (its template folder is gone): shown as a message, nothing thrown.
        cloud.fail();
        // The server's 500 reaches the callback as a readable internal-error message.
        assertEquals("同步失败：服务器内部错误，请稍后重试", forceSync().error);
        // Neither failed run counted as a sync, so one is still due.
        assertTrue(sync.needsSync());
    }
}
