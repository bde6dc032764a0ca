/*
 * Checks how the application loads its template manifest at start-up, under Robolectric. Each test
 * takes the running application and changes either the manifest file under filesDir or the
 * PresetVersion value in the TemplatePrefs preferences. It then calls onCreate again and reads the
 * static manifestManager that onCreate fills. The tests share that static manager and those files,
 * so each expectation follows from the state the last onCreate left behind.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.Tobaccoprinter.model.TemplateManifestEntry;

@RunWith(RobolectricTestRunner.class)
public class TobaccoPrinterApplicationTest {

    @Test
    public void startLoadsSavedManifestKeyedByTemplateCode() throws Exception {
        TobaccoPrinterApplication app = (TobaccoPrinterApplication) RuntimeEnvironment.getApplication();
        // The manifest's file name is fixed, so writing to this path replaces what the first start
        // wrote.
        File manifest = new File(app.getFilesDir(), "templates_manifest.json");
        // The first start found no manifest: it scanned the presets and recorded version 9.
        assertTrue(manifest.exists());
        assertEquals(9, app.getSharedPreferences("TemplatePrefs", 0).getInt("PresetVersion", 0));

        // Two rows share code T1 and one row has T2, so the list and the by-code map end up with
        // different sizes.
        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("[{\"templateCode\":\"T1\",\"name\":\"old\"},{\"templateCode\":\"T1\",\"name\":\"new\"},"
                    + "{\"templateCode\":\"T2\",\"name\":\"other\"}]");
        }
        // Calling onCreate again reloads the rewritten file rather than rescanning the presets,
        // because the stored version is already 9; the names "old" and "new" only exist in this
        // file.
        app.onCreate();

        // entries keeps every row in file order, duplicates included, so it holds 3.
        assertEquals(3, TobaccoPrinterApplication.manifestManager.entries.size());
        // entriesByCode keeps one entry per code: the later T1 row replaces the earlier one,
        // giving 2 keys with T1 mapped to "new".
        assertEquals(2, TobaccoPrinterApplication.manifestManager.entriesByCode.size());
        assertEquals("new", TobaccoPrinterApplication.manifestManager.entriesByCode.get("T1").getName());
    }

    @Test
    public void aCorruptManifestStartsWithAnEmptyList() throws Exception {
        TobaccoPrinterApplication app = (TobaccoPrinterApplication) RuntimeEnvironment.getApplication();
        // A manifest cut off mid-write is not valid JSON; the start goes on with nothing listed.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "templates_manifest.json"))) {
            writer.write("[{\"templateCode\":");
        }
        app.onCreate();

        // Both the list and the map come out empty, with no exception escaping onCreate.
        assertTrue(TobaccoPrinterApplication.manifestManager.entries.isEmpty());
        assertTrue(TobaccoPrinterApplication.manifestManager.entriesByCode.isEmpty());
        // The version is still 9 and nothing is listed, so a corrupt file is not treated like a
        // missing one, which would have rescanned and listed 3 presets.
        assertEquals(9, app.getSharedPreferences("TemplatePrefs", 0).getInt("PresetVersion", 0));
    }

    @Test
    public void firstStartImportsThePresetsUnderTheirCategories() {
        TobaccoPrinterApplication app = (TobaccoPrinterApplication) RuntimeEnvironment.getApplication();
        // Each preset JSON is copied under filesDir and listed as a cloud preset; the JSON's
        // categoryPath wins over the asset folders it sits in.
        TemplateManifestEntry entry = TobaccoPrinterApplication.manifestManager.entriesByCode.get("P001");
        // The local path is relative to filesDir, so it is joined with filesDir below to find the
        // copied file.
        assertEquals("CloudTemplates/Preset/PriceTags/Supermarket/P001.json", entry.getLocalPath());
        assertEquals("cloud_preset", entry.getOrigin());
        assertEquals("价格标签/超市", entry.getDisplayCategoryPath());
        // The width is read from the preset JSON, and the zero delta demands an exact float match.
        assertEquals(60f, entry.getTemplateWidthMm(), 0f);
        assertTrue(new File(app.getFilesDir(), entry.getLocalPath()).exists());
        assertEquals("物流标签/快递", TobaccoPrinterApplication.manifestManager.entriesByCode.get("P003").getDisplayCategoryPath());
        // Three presets are shipped, so a fresh scan lists exactly 3 entries.
        assertEquals(3, TobaccoPrinterApplication.manifestManager.entries.size());

        // A stored version below 9 rescans the assets and drops what the old manifest held.
        TobaccoPrinterApplication.manifestManager.addOrUpdateEntry(new TemplateManifestEntry("OLD", "old", "x.json",
                "user_created", "", null, "downloaded", null, 10f, 10f));
        // apply updates the in-memory preferences at once, so the onCreate right after it already
        // reads 8.
        app.getSharedPreferences("TemplatePrefs", 0).edit().putInt("PresetVersion", 8).apply();
        app.onCreate();
        // OLD existed only in the in-memory manifest; the rescan rebuilds the list from the
        // assets, so OLD is gone and the count is back to 3.
        assertFalse(TobaccoPrinterApplication.manifestManager.entriesByCode.containsKey("OLD"));
        assertEquals(3, TobaccoPrinterApplication.manifestManager.entries.size());
    }
}
