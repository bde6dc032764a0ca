/*
 * Robolectric tests for the web page printer, started by the grid when the saved start template is
 * 4. WebView and its icon database are shadowed so that the captured page is a fixed 20 x 16
 * picture with its left 10 columns black. The first test finds no printer list, picks a printer
 * from the chooser, and checks the saved default and the two commands sent. The second test starts
 * unpaired and checks that printing waits for the default printer to be paired and sends only to
 * it.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.normefen.LeYinPrint.TemplateEmptyTest.answer;
import static com.normefen.LeYinPrint.TemplateEmptyTest.returnFrom;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web page printer, which the grid starts when it is the chosen start template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Template_WebTest.LoadedPage.class, Template_WebTest.IconDatabase.class})
public class Template_WebTest {

    /** The host has no browser engine: the page drawn is 20 x 16, its left half black. */
    @Implements(WebView.class)
    public static class LoadedPage extends ShadowWebView {
        /**
         * Records a white 20 x 16 picture with a black rectangle over columns 0 to 9, so the
         * expected raster output is known.
         */
        @Implementation
        protected Picture capturePicture() {
            Picture page = new Picture();
            Canvas canvas = page.beginRecording(20, 16);
            canvas.drawColor(Color.WHITE);
            Paint black = new Paint();
            black.setColor(Color.BLACK);
            canvas.drawRect(0, 0, 10, 16, black);
            page.endRecording();
            return page;
        }
    }

    /** The browser engine's icon cache, which a device has and the host lacks. */
    @Implements(WebIconDatabase.class)
    public static class IconDatabase {
        @Implementation
        protected static WebIconDatabase getInstance() {
            // Returns an icon database whose methods all do nothing, so the page code can open and
            // use it without a real engine behind it.
            return new WebIconDatabase() {
                public void open(String path) {
                }

                public void close() {
                }

                public void removeAllIcons() {
                }

                public void requestIconForPageUrl(String url, IconListener listener) {
                }

                public void bulkRequestIconForPageUrl(ContentResolver resolver, String where, IconListener listener) {
                }

                public void retainIconForPageUrl(String url) {
                }

                public void releaseIconForPageUrl(String url) {
                }
            };
        }
    }

    /** The page that the grid starts with, its print button answered with one copy. */
    private static Template_Web printedFromTheGrid() {
        // The start template preference of 4 makes the grid start Template_Web as soon as it is
        // set up.
        classpublic.putIntPref(RuntimeEnvironment.getApplication(), "autostarttemplate", 4);
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web page activity is built from the intent the grid started.
        Template_Web web = Robolectric.buildActivity(Template_Web.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        web.findViewById(R.id.imgBtn_Print).performClick();
        idle();
        // The print dialog is answered with one copy.
        answer("1");
        return web;
    }

    @Test
    public void startsFromTheGridAndPrintsThePageOnThePrinterChosenInTheList() throws Exception {
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        File printerList = new File(classpublic.getAppRootPath(RuntimeEnvironment.getApplication()), "printerlist.xml");
        // Without a saved printer list there is no recorded default, so printing first opens the
        // printer chooser.
        printerList.delete();
        Template_Web web = printedFromTheGrid();
        Intent chooser = shadowOf(web).peekNextStartedActivity();
        assertEquals(printerbrowse.class.getName(), chooser.getComponent().getClassName());
        printerbrowse list = Robolectric.buildActivity(printerbrowse.class, chooser).setup().get();
        shadowOf((ListView) list.findViewById(R.id.printerList)).performItemClick(0);
        // Passes the chooser's result back to the page, which then connects and prints.
        returnFrom(web, shadowOf(list).getResultIntent());
        List<byte[]> sent = PrinterSocket.commands(PrinterSocket.await(printed, () -> !web.printHelper.printing));

        // Picking the printer also records it as the default in the printer list file.
        assertEquals(PrinterSocket.MAC, printerbrowse.readDefaultPrinter(printerList.getPath()));
        // the 20-dot page widened to whole bytes, 24 x 24, in 8-dot bands column by column
        byte[] picture = sent.get(0);
        assertEquals(0x2A, picture[1]);
        // Bytes 2 and 3 both give 3, which fits the 24 x 24 size of three 8-dot bands.
        assertEquals(3, picture[2]);
        assertEquals(3, picture[3]);
        // Each column takes 3 bytes, one per band. Columns 0 to 10 are fully black (-1 is all 8
        // bits set) and columns 13 to 23 are white; columns 11 and 12 lie on the scaled edge of
        // the black half and are not checked.
        for (int column = 0; column < 24; column++) {
            for (int band = 0; band < 3; band++) {
                byte dots = picture[4 + column * 3 + band];
                if (column < 11) {
                    assertEquals(-1, dots);
                } else if (column > 12) {
                    assertEquals(0, dots);
                }
            }
        }
        assertEquals(0x22, sent.get(1)[4]);
        assertEquals(20, sent.get(1)[14]);
        // Only the picture and one following command are sent.
        assertEquals(2, sent.size());
    }

    @Test
    public void printsToTheDefaultPrinterOnceItIsPairedAndToNoOtherDevice() throws Exception {
        // The default printer exists but is not yet paired.
        ByteArrayOutputStream printed = PrinterSocket.unbondedDefault("leyin2");
        Template_Web web = printedFromTheGrid();
        // Another device is paired first, then the printer, and the print must still reach the
        // printer.
        PrinterSocket.bondAnotherDeviceThenThePrinter(web, () -> web.printHelper);
        // Exactly two commands arrive on the printer's stream, the same count as a direct print.
        assertEquals(2, PrinterSocket.commands(PrinterSocket.await(printed, () -> !web.printHelper.printing)).size());
    }
}
