/*
 * Robolectric tests of font downloading against a local font server that also acts as the HTTP
 * proxy and serves files from stubs/fontserver. The first test accepts the download offer from the
 * picture editor and checks that both fonts land byte for byte in the app's fonts directory. The
 * second test cancels while the server is kept busy, then checks that one font is cut short and
 * the other is never fetched.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.example.Tobaccoprinter.TestUi;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import fontserver.FontServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final File served = new File("stubs/fontserver");
    private Activity editor;
    private File fonts;

    @Before
    public void setUp() {
        // With external storage marked as mounted, the app root path used for fonts can be
        // resolved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        editor = Robolectric.buildActivity(Activity.class).setup().get();
        fonts = new File(classpublic.getAppRootPath(editor), "fonts");
        // Only the parent is created, so each test starts without a fonts directory and without
        // font files.
        fonts.getParentFile().mkdirs(); // MainActivity makes Leprint at start
    }

    @Test
    public void missingFontsAreDownloadedWhereTheEditorsLoadThem() throws Exception {
        try (FontServer server = new FontServer(served)) {
            // From here on, the app's HTTP requests go to this local server.
            server.useAsHttpProxy();
            // the picture editor's preview asks for the missing fonts; "立即下载" fetches them
            Template1 picture = Robolectric.buildActivity(Template1.class).setup().get();
            picture.fontButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polls until the last font reaches the size of the served file; the loop below then
            // compares the content of both fonts.
            TestUi.until(() -> new File(fonts, "simsun.ttf").length() == new File(served, "simsun.ttf").length());
        }
        for (String name : new String[]{"boldface.ttf", "simsun.ttf"}) {
            assertTrue(name, new File(fonts, name).isFile());
            assertArrayEquals(name, Files.readAllBytes(new File(served, name).toPath()),
                    Files.readAllBytes(new File(fonts, name).toPath()));
        }
    }

    @Test
    public void cancelStopsTheDownloadAndNoFurtherFontIsFetched() throws Exception {
        try (FontServer server = new FontServer(served)) {
            server.useAsHttpProxy();
            UpdateManager.downloadFontsThread download;
            // the server answers one client at a time: this idle one keeps the app's request waiting
            try (Socket holder = new Socket("127.0.0.1", server.port())) {
                new UpdateManager(editor).ensureFontsDownloaded();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                TestUi.idle();
                download = null;
                // The download runs as its own thread class, found here among all live threads so
                // the test can wait for it to end.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t instanceof UpdateManager.downloadFontsThread) download = (UpdateManager.downloadFontsThread) t;
                }
            }
            // Closing the holder lets the server answer, and the cancelled thread is given up to
            // 20 seconds to stop.
            download.join(20000);
            TestUi.idle();
        }
        // The first font stays shorter than the served file, and the second font never exists.
        assertTrue(new File(fonts, "boldface.ttf").length() < new File(served, "boldface.ttf").length());
        assertFalse(new File(fonts, "simsun.ttf").exists());
    }
}
