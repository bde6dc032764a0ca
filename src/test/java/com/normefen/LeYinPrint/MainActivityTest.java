/*
 * Tests MainActivity's launcher grid and the reopening of saved files. After setup the app root
 * must hold the bundled fonts, TEM.zip and an icon cache, with a camera folder under external
 * storage, and each of the six grid entries starts its own screen. reopen goes through the third
 * entry's FileOpenBrowser and fakes its result. bpl writes minimal template files so that each
 * template number can be checked against the editor it opens.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.Tobaccoprinter.ActivitySetWin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The second launcher's grid: its folders and bundled files, its six entries, and files reopened from the archive. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Picks the file in the archive browser the grid opened and returns the editor it starts. */
    static Intent reopen(MainActivity grid, String path, String type) {
        // Entry 2 opens the archive browser; its start is checked before the fake result is sent
        // back.
        GridView entries = grid.findViewById(R.id.gridView);
        shadowOf(entries).performItemClick(2);
        Intent browser = shadowOf(grid).getNextStartedActivity();
        assertEquals(FileOpenBrowser.class.getName(), browser.getComponent().getClassName());
        // The result carries only filepath and filetype, the two extras FileOpenBrowser returns.
        shadowOf(grid).receiveResult(browser, Activity.RESULT_OK,
                new Intent().putExtra("filepath", path).putExtra("filetype", type));
        // null when the grid starts nothing for that file.
        return shadowOf(grid).getNextStartedActivity();
    }

    private static String bpl(File dir, String name, int template) throws Exception {
        File file = new File(dir, name);
        // Only the template number varies between files; fileversion is fixed and content is
        // empty.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><fileversion>1.0</fileversion><template>"
                + template + "</template><content/></root>").getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void preparesFoldersFontsAndTemplatesAndOpensEachEntry() {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = new File(classpublic.getAppRootPath(grid));
        for (String path : new String[]{"fonts/boldface.ttf", "fonts/simsun.ttf", "TEM.zip", "cache/icons"}) {
            assertTrue(path, new File(root, path).exists());
        }
        assertTrue(new File(classpublic.getExternalStoragePath(grid), "DCIM/Camera").isDirectory());

        GridView entries = grid.findViewById(R.id.gridView);
        assertEquals(6, entries.getAdapter().getCount());
        // Index i of this array is the screen that grid entry i must start.
        Class<?>[] screens = {TemplateEmpty.class, ActivitySetWin.class, FileOpenBrowser.class, PlayBarcode.class,
                settingActivity.class, More.class};
        for (int i = 0; i < 6; i++) {
            shadowOf(entries).performItemClick(i);
            // getNextStartedActivity consumes each intent, so every click is checked against the
            // intent it started.
            assertEquals(screens[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }

        // the archive browser unpacks the bundled templates next to the user's files
        FileOpenBrowser browser = Robolectric.buildActivity(FileOpenBrowser.class).setup().get();
        // TEM.zip is unpacked into the folder TEM, which holds sample_label.bpl.
        assertTrue(new File(root, "TEM/sample_label.bpl").isFile());
        boolean listed = false;
        for (int i = 0; i < browser.entries.size(); i++) {
            // Any row named TEM counts, so the folder must show in the list.
            listed |= "TEM".equals(browser.entries.get(i).get("name"));
        }
        assertTrue(listed);
    }

    @Test
    public void reopensArchivedFilesInTheEditorOfTheirTemplate() throws Exception {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        File root = new File(classpublic.getAppRootPath(grid));
        Class<?>[] editors = {TemplateEmpty.class, Template1.class, Template2.class, TemplateLabelSimple.class};
        // Template numbers 0 to 3 map to the four editors in order, and the path is passed on
        // unchanged.
        for (int template = 0; template < 4; template++) {
            String path = bpl(root, "t" + template + ".bpl", template);
            Intent editor = reopen(grid, path, "bpl");
            assertEquals(editors[template].getName(), editor.getComponent().getClassName());
            assertEquals(path, editor.getStringExtra("filepath"));
        }
        File text = new File(root, "note.txt");
        Files.write(text.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // A text file opens in Template2.
        assertEquals(Template2.class.getName(), reopen(grid, text.getPath(), "txt").getComponent().getClassName());

        // a file that is not a template, or declares a DOCTYPE, opens nothing
        File broken = new File(root, "broken.bpl");
        // A root with no template element opens no editor.
        Files.write(broken.toPath(), "<root/>".getBytes(StandardCharsets.UTF_8));
        assertEquals(null, reopen(grid, broken.getPath(), "bpl"));
        // The entity would expand to 1, which would open Template1 if it were resolved; a file
        // that declares a DOCTYPE must still open nothing.
        Files.write(broken.toPath(), "<!DOCTYPE root [<!ENTITY t \"1\">]><root><fileversion>1</fileversion><template>&t;</template></root>"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(null, reopen(grid, broken.getPath(), "bpl"));
    }
}
