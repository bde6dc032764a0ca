package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TobaccoPrinterApplicationTest {

    @Test
    public void startLoadsSavedManifestKeyedByTemplateCode() throws Exception {
        TobaccoPrinterApplication app = (TobaccoPrinterApplication) RuntimeEnvironment.getApplication();
        File manifest = new File(app.getFilesDir(), "templates_manifest.json");
        // The first start found no manifest: it scanned the presets and recorded version 9.
        assertTrue(manifest.exists());
        assertEquals(9, app.getSharedPreferences("TemplatePrefs", 0).getInt("PresetVersion", 0));

        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("[{\"templateCode\":\"T1\",\"name\":\"old\"},{\"templateCode\":\"T1\",\"name\":\"new\"},"
                    + "{\"templateCode\":\"T2\",\"name\":\"other\"}]");
        }
        app.onCreate();

        assertEquals(3, TobaccoPrinterApplication.manifestManager.entries.size());
        assertEquals(2, TobaccoPrinterApplication.manifestManager.entriesByCode.size());
        assertEquals("new", TobaccoPrinterApplication.manifestManager.entriesByCode.get("T1").getName());
    }
}
