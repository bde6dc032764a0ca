/*
 * Exercises the picture-and-text editor through the grid's entry point and its buttons. The tests
 * open a .bpl file, clear it, and refill a title, four lines and a photo. They then preview, save
 * through FileSaveBrowser, open through FileOpenBrowser, and print copies to the default printer
 * named in printerlist.xml. PrinterSocket captures the printed bytes and cuts them into commands,
 * which are checked packet by packet. Saving, printing and pairing finish later than the clicks,
 * so tests poll with TestUi.until until a path, a dialog or the helper's printing flag settles.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.normefen.LeYinPrint.TemplateEmptyTest.answer;
import static com.normefen.LeYinPrint.TemplateEmptyTest.archived;
import static com.normefen.LeYinPrint.TemplateEmptyTest.returnFrom;
import static com.normefen.LeYinPrint.TemplateEmptyTest.sameLook;
import static com.normefen.LeYinPrint.TemplateEmptyTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.EditText;

import com.example.Tobaccoprinter.TestUi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture-and-text editor, which the grid opens for a file of template 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Template1Test {

    /** Opens a saved file, t1.bpl titled 旧标题, from the grid. */
    private static Template1 opened() throws Exception {
        // The file carries template 1 and only a title string, at font size 40.
        File file = new File(classpublic.getAppRootPath(RuntimeEnvironment.getApplication()), "t1.bpl");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<root><fileversion>1.0</fileversion><template>1</template><content>"
                + "<string name=\"title\" fontsize=\"40\">旧标题</string></content></root>").getBytes(StandardCharsets.UTF_8));
        // archived opens the file as the grid does for type bpl. The editor must show the title
        // and keep the path, so that Save writes back to it.
        Template1 editor = archived(Template1.class, file.getPath(), "bpl");
        assertEquals("旧标题", editor.titleEdit.getText().toString());
        assertEquals(file.getPath(), editor.currentFilePath);
        return editor;
    }

    /** Opens a saved file from the grid, starts a new one and fills it: title, four lines and a photo. */
    private static Template1 openAndFill() throws Exception {
        Template1 editor = opened();
        editor.content1Edit.setText("x");
        // The change to line one makes New ask whether to save. The negative button discards it,
        // and after idling the title and path are both empty, checked as one joined string.
        editor.newButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", editor.titleEdit.getText().toString() + editor.currentFilePath);

        editor.titleEdit.setText("标题");
        editor.content1Edit.setText("第一行");
        editor.content2Edit.setText("second");
        editor.content3Edit.setText("third");
        editor.content4Edit.setText("第四行");
        // A 64 x 48 photo keeps its width, unlike the 768-dot one in aWidePhotoKeepsItsShape.
        takePhoto(editor, 64, 48);
        assertEquals(64, editor.picture.getWidth());
        return editor;
    }

    /** A photo taken from the picture's menu. */
    private static void takePhoto(Template1 editor, int width, int height) throws Exception {
        TemplateEmptyTest.capture(width, height);
        // The title is given focus before the preview is touched. The touch opens the menu grid,
        // whose first item takes the photo, and that photo is returned with no data.
        shadowOf(editor).setCurrentFocus(editor.titleEdit);
        touch(editor.previewImage, 0, 0);
        shadowOf(editor.menuGrid).performItemClick(0);
        returnFrom(editor, null);
    }

    @Test
    public void fillsPreviewsSavesAndReopensFromTheGrid() throws Exception {
        Template1 editor = openAndFill();
        // This button starts Preview and leaves a non-empty previewtemp.jpg in the app root.
        editor.fontButton.performClick();
        assertEquals(Preview.class.getName(), TestUi.started(editor).getComponent().getClassName());
        assertTrue(new File(classpublic.getAppRootPath(editor), "previewtemp.jpg").length() > 0);

        editor.saveButton.performClick();
        // Peeking leaves the started intent queued. The browser is built from it and named
        // picture, and its result is handed back to the editor.
        FileSaveBrowser browser = Robolectric.buildActivity(FileSaveBrowser.class, shadowOf(editor).peekNextStartedActivity()).setup().get();
        ((EditText) browser.findViewById(R.id.fileNameEdit)).setText("picture");
        browser.findViewById(R.id.okButton).performClick();
        returnFrom(editor, shadowOf(browser).getResultIntent());
        String path = classpublic.getAppRootPath(editor) + "/picture.bpl";
        // The save completes after the click returns, so the test waits for the path to become the
        // new file.
        TestUi.until(() -> editor.currentFilePath.equals(path));

        // Reopening the saved file restores every text, and a picture that sameLook finds equal.
        Template1 reopened = archived(Template1.class, path, "bpl");
        assertEquals("标题", reopened.titleEdit.getText().toString());
        assertEquals("第一行", reopened.content1Edit.getText().toString());
        assertEquals("second", reopened.content2Edit.getText().toString());
        assertEquals("third", reopened.content3Edit.getText().toString());
        assertEquals("第四行", reopened.content4Edit.getText().toString());
        assertTrue(sameLook(editor.picture, reopened.picture));
    }

    @Test
    public void printsEachTextAndThePicture() throws Exception {
        // The bytes the app writes to the bonded default leyin2 printer collect here.
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        Template1 editor = openAndFill();
        print(editor, "1");
        // await returns once bytes exist and the helper reports that printing has stopped.
        List<byte[]> sent = PrinterSocket.commands(PrinterSocket.await(printed, () -> !editor.printHelper.printing));

        // one page for each filled text and the picture, then the texts in their order
        assertEquals(0x20, sent.get(0)[4]);
        // Five filled texts and one picture give 6.
        assertEquals(6, sent.get(0)[5]);
        String[] texts = {"标题", "第一行", "second", "third"};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], PrinterSocket.text(sent.get(1 + i)));
        }
        // the 64 x 48 photo in 8-dot bands, column by column, centred on the 384-dot line
        byte[] picture = sent.get(5);
        assertEquals(0x2A, picture[1]);
        assertEquals(8, picture[2]);
        // 8 and 6 are the 64 columns and 48 rows divided by 8. Column data starts at offset 4,
        // with six band bytes per column.
        assertEquals(6, picture[3]);
        int whiteDots = 0;
        for (int column = 0; column < 64; column++) {
            for (int band = 0; band < 6; band++) {
                byte dots = picture[4 + column * 6 + band];
                if (column < 32) {
                    // Every band byte of the left 32 columns must be 0xFF, which is -1 as a signed
                    // byte.
                    assertEquals(-1, dots);
                } else {
                    whiteDots += Integer.bitCount(dots & 0xFF);
                }
            }
        }
        // The right half may hold at most 32 x 48 / 256 + 1 = 7 set dots.
        assertTrue(whiteDots <= 32 * 48 / 256 + 1);
        assertEquals(0x22, sent.get(6)[4]);
        // 160 is (384 - 64) / 2, the offset that centres the 64-dot photo.
        assertEquals(160, sent.get(6)[10] & 0xFF);
        // The fourth line prints after the picture is placed.
        assertEquals("第四行", PrinterSocket.text(sent.get(7)));
        assertArrayEquals(new byte[]{10}, sent.get(8));
        assertArrayEquals(new byte[]{12}, sent.get(9));
        // The copy closes with the lone bytes 10 and then 12, for ten commands in all.
        assertEquals(10, sent.size());
    }

    /** The print button, answered with the number of copies. */
    private static void print(Template1 editor, String copies) {
        // Idling lets the copies dialog appear before answer fills it in.
        editor.printButton.performClick();
        idle();
        answer(copies);
    }

    private static String saved(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void savesTheChangesBeforeANewLayout() throws Exception {
        Template1 editor = opened();
        String path = editor.currentFilePath;
        editor.content1Edit.setText("改过");
        editor.newButton.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the first posted task runs, so the save has begun but not finished.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the button only starts the save, which reads the layout on its own thread; nothing is cleared yet
        assertEquals("改过", editor.content1Edit.getText().toString());
        // The progress dialog closes when the save is done. The file then holds the change and the
        // editor is blank.
        TestUi.until(() -> !editor.progressDialog.isShowing());
        assertTrue(saved(path).contains(">改过<"));
        assertEquals("", editor.titleEdit.getText().toString() + editor.content1Edit.getText() + editor.currentFilePath);

        // a layout without a file is named in the save browser first
        editor.titleEdit.setText("新的");
        editor.newButton.performClick();
        // The prompt is answered without text. With no current file, the editor starts
        // FileSaveBrowser to get a name first.
        answer(null);
        FileSaveBrowser browser = Robolectric.buildActivity(FileSaveBrowser.class, shadowOf(editor).peekNextStartedActivity()).setup().get();
        ((EditText) browser.findViewById(R.id.fileNameEdit)).setText("second");
        browser.findViewById(R.id.okButton).performClick();
        returnFrom(editor, shadowOf(browser).getResultIntent());
        TestUi.until(() -> !editor.progressDialog.isShowing());
        assertTrue(saved(classpublic.getAppRootPath(editor) + "/second.bpl").contains(">新的<"));
        assertEquals("", editor.titleEdit.getText().toString() + editor.currentFilePath);
    }

    @Test
    public void savesTheChangesBeforeOpeningAnother() throws Exception {
        Template1 editor = opened();
        String path = editor.currentFilePath;
        editor.titleEdit.setText("改过");
        editor.openButton.performClick();
        answer(null);
        Intent browser = TestUi.started(editor);
        assertEquals(FileOpenBrowser.class.getName(), browser.getComponent().getClassName());
        // The change is already on disk while the open browser is still waiting for a pick.
        assertTrue(saved(path).contains(">改过<"));

        // the file picked opens under its own path, so Save writes back to it
        shadowOf(editor).receiveResult(browser, Activity.RESULT_OK, new Intent().putExtra("filepath", path).putExtra("filetype", "bpl"));
        idle();
        assertEquals("改过", editor.titleEdit.getText().toString());
        assertEquals(path, editor.currentFilePath);
    }

    /** The parameter packets (one opens each copy) among the commands printed once printing ends. */
    private static int copiesPrinted(ByteArrayOutputStream printed, Template1 editor) {
        // Counts the 0x19 packets of type 0x20, one per copy, once printing has stopped.
        int copies = 0;
        for (byte[] command : PrinterSocket.commands(PrinterSocket.await(printed, () -> !editor.printHelper.printing))) {
            copies += command[0] == 0x19 && command[4] == 0x20 ? 1 : 0;
        }
        return copies;
    }

    @Test
    public void printsTheCopiesAskedInTheDialog() throws Exception {
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        Template1 editor = openAndFill();
        print(editor, "2");
        assertEquals(2, copiesPrinted(printed, editor));
        // Each copy is the same ten commands.
        assertEquals(2 * 10, PrinterSocket.commands(printed.toByteArray()).size());
    }

    @Test
    public void printsToTheDefaultPrinterOnceItIsPairedAndToNoOtherDevice() throws Exception {
        // The default printer is named but not paired, so printing waits for a bond. A bond with
        // another device leaves printHelper null, and only the printer's own bond prints the one
        // copy.
        ByteArrayOutputStream printed = PrinterSocket.unbondedDefault("leyin2");
        Template1 editor = openAndFill();
        print(editor, "1");
        PrinterSocket.bondAnotherDeviceThenThePrinter(editor, () -> editor.printHelper);
        assertEquals(1, copiesPrinted(printed, editor));
    }

    @Test
    public void aLayoutClearedWhilePairingSaysThereIsNothingToPrint() throws Exception {
        PrinterSocket.unbondedDefault("leyin2");
        Template1 editor = opened();
        // When print is pressed, only the photo is left to print. New then discards it, and the
        // toast after pairing shows the layout is read when the bond arrives, not when the button
        // was pressed.
        editor.titleEdit.setText("");
        takePhoto(editor, 64, 48);
        print(editor, "1");
        editor.newButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PrinterSocket.bond(editor, PrinterSocket.MAC);
        TestUi.until(() -> "没有需要打印的文字或图片".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWidePhotoKeepsItsShape() throws Exception {
        Template1 editor = opened();
        takePhoto(editor, 768, 96);
        // 768 x 96 is scaled to 384 x 48, keeping its 8:1 ratio.
        assertEquals(384, editor.picture.getWidth());
        assertEquals(48, editor.picture.getHeight());
    }

    @Test
    public void pickedContactBecomesACardCodeWithItsWholeAddress() throws Exception {
        Robolectric.setupContentProvider(ContactsTestProvider.class, ContactsContract.AUTHORITY);
        ContactsTestProvider.contact = PlayBarcodeTest.values(ContactsContract.Contacts._ID, "7",
                ContactsContract.Contacts.DISPLAY_NAME, "王五", ContactsContract.Contacts.HAS_PHONE_NUMBER, "1");
        ContactsTestProvider.rows.add(PlayBarcodeTest.values(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE,
                StructuredPostal.CITY, "济南", StructuredPostal.STREET, "经十路1号", StructuredPostal.POSTCODE, "250000",
                StructuredPostal.TYPE, "1", StructuredPostal.COUNTRY, null, StructuredPostal.REGION, null, StructuredPostal.POBOX, null));
        Template1 editor = Robolectric.buildActivity(Template1.class).setup().get();
        shadowOf(editor).setCurrentFocus(editor.titleEdit);
        touch(editor.previewImage, 0, 0);
        // Menu item 3 starts the contact picker. The returned contact URI becomes a vCard QR code,
        // which is set as the picture.
        shadowOf(editor.menuGrid).performItemClick(3);
        returnFrom(editor, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Postal type 1 is the platform's home type, so the address line is ADR;HOME. No TEL line
        // appears, because no phone row exists even though HAS_PHONE_NUMBER is 1.
        assertEquals("BEGIN:VCARD\nFN:王五\nADR;HOME:济南经十路1号250000\nEND:VCARD", PlayBarcodeResultTest.decode(editor.picture));
    }
}
