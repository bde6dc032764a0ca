/*
 * Checks the two file browsers over the Leprint folder under the external files directory, and the
 * unzip they use. makeAppRoot seeds a template, a text file and a picture, and zip builds archives
 * with GBK entry names. names drops the first row of a browser list, so the positions clicked are
 * list indexes plus one. The open browser unpacks TEM.zip, lists templates, text files and
 * folders, and returns the picked file's path and type. The save browser lists templates but not
 * text files, and returns the typed name with .bpl added.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private File root;

    @Before
    public void makeAppRoot() throws Exception {
        // Created and filled before each test, so each browser finds the folder and its files when
        // it starts.
        root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Leprint");
        root.mkdirs();
        Files.write(new File(root, "a.bpl").toPath(), "<root/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "pic.png").toPath(), "x".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each entry's content is its own name in UTF-8, so an extracted file can be checked against
     * its path.
     */
    private static void zip(File file, String... names) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entry names are written in GBK, so unzip must read that encoding to get the Chinese
            // names back.
            out.setEncoding("GBK");
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }

    private static List<String> names(List<Map<String, Object>> rows) {
        List<String> names = new ArrayList<String>();
        // Row 0 is left out because it is not one of the folder's files.
        for (Map<String, Object> row : rows.subList(1, rows.size())) {
            names.add((String) row.get("name"));
        }
        return names;
    }

    @Test
    public void openBrowserListsTemplatesAndTextAndReturnsThePickedFile() throws Exception {
        zip(new File(root, "TEM.zip"), "模板/价签.bpl"); // the bundled templates MainActivity copies there
        FileOpenBrowser browser = Robolectric.buildActivity(FileOpenBrowser.class).setup().get();

        // Opening the browser was enough to unpack TEM.zip into the 模板 folder.
        assertTrue(new File(root, "模板/价签.bpl").isFile());
        List<String> listed = names(browser.entries);
        List<String> sorted = new ArrayList<String>(listed);
        Collections.sort(sorted);
        // Sorted because only the set is checked, not the order: pic.png and TEM.zip are not
        // listed, while the folder 模板 is.
        assertEquals(Arrays.asList("a.bpl", "notes.txt", "模板"), sorted);

        // Adding 1 skips the first row, as names does.
        shadowOf((ListView) browser.findViewById(R.id.fileList)).performItemClick(listed.indexOf("notes.txt") + 1);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals("txt", shadowOf(browser).getResultIntent().getStringExtra("filetype"));
        assertEquals(root.getPath() + "/notes.txt", shadowOf(browser).getResultIntent().getStringExtra("filepath"));
    }

    @Test
    public void unzipKeepsGbkNamesAndStaysInsideTheFolder() throws Exception {
        File archive = new File(root, "t.zip");
        // Followed as written, "../outside.bpl" would land in root, the parent of out.
        zip(archive, "价签/烟草.bpl", "../outside.bpl");
        File out = new File(root, "out");
        FileOpenBrowser.unzip(archive.getPath(), out.getPath());
        assertEquals("价签/烟草.bpl", new String(Files.readAllBytes(new File(out, "价签/烟草.bpl").toPath()), StandardCharsets.UTF_8));
        // The escaping entry must not be written outside out.
        assertFalse(new File(root, "outside.bpl").exists());
    }

    @Test
    public void saveBrowserRefusesAnEmptyNameAndReturnsTheTypedOne() {
        FileSaveBrowser browser = Robolectric.buildActivity(FileSaveBrowser.class).setup().get();
        List<String> listed = names(browser.items);
        // Templates are listed and text files are not.
        assertTrue(listed.contains("a.bpl") && !listed.contains("notes.txt"));

        browser.findViewById(R.id.okButton).performClick();
        // An empty name keeps the screen open.
        assertFalse(browser.isFinishing());

        shadowOf(browser.listView).performItemClick(listed.indexOf("a.bpl") + 1);
        EditText name = browser.findViewById(R.id.fileNameEdit);
        // Picking a.bpl fills the name box without its extension.
        assertEquals("a", name.getText().toString());
        name.setText("价签1");
        browser.findViewById(R.id.okButton).performClick();
        assertTrue(browser.isFinishing());
        // The typed name gets the root folder and .bpl added.
        assertEquals(root.getPath() + "/价签1.bpl", shadowOf(browser).getResultIntent().getStringExtra("filepath"));
    }
}
