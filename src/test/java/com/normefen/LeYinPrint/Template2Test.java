/*
 * Drives the receipt text editor under Robolectric. Each test opens it on a GBK text file written
 * into the app root, clicks its buttons and answers the dialogs it raises with the helpers
 * imported from TemplateEmptyTest. It then checks the editor's fields, the .bpl files it writes or
 * the commands it sends. Printing tests collect the output in a byte stream from PrinterSocket and
 * wait until printHelper.printing clears before splitting it into commands. Saves go through a
 * result handed back from the save browser, so saveAs returns only when the editor's filePath
 * matches and its progress dialog has closed.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static com.normefen.LeYinPrint.TemplateEmptyTest.answer;
import static com.normefen.LeYinPrint.TemplateEmptyTest.press;
import static com.normefen.LeYinPrint.TemplateEmptyTest.returnFrom;
import static com.normefen.LeYinPrint.TemplateEmptyTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.RadioGroup;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receipt editor, which the grid opens for a .txt file. */
@RunWith(RobolectricTestRunner.class)
public class Template2Test {

    /** A GBK text file picked in the grid's archive browser. */
    private static Template2 openText(String text) throws Exception {
        // The name is always receipt.txt in the app root, so each call overwrites the last one;
        // mkdirs creates the root on a fresh run.
        File file = new File(classpublic.getAppRootPath(RuntimeEnvironment.getApplication()), "receipt.txt");
        file.getParentFile().mkdirs();
        // The bytes are GBK, so the Chinese text only reads back unchanged if the editor decodes
        // GBK.
        Files.write(file.toPath(), text.getBytes("GBK"));
        // Opening through the grid's reopen path with type txt, rather than starting Template2
        // directly, also covers the grid choosing this editor for text files.
        return TemplateEmptyTest.archived(Template2.class, file.getPath(), "txt");
    }

    @Test
    public void opensTextImportsAMessageAndSetsThePaper() throws Exception {
        Template2 editor = openText("小票 1\n");
        // The trailing newline of the file survives loading.
        assertEquals("小票 1\n", editor.editText.getText().toString());

        editor.findViewById(R.id.button_sms).performClick();
        // peekNextStartedActivity leaves the intent queued, so returnFrom can still take it with
        // getNextStartedActivity.
        assertEquals(BrowseSMS.class.getName(), shadowOf(editor).peekNextStartedActivity().getComponent().getClassName());
        returnFrom(editor, new Intent().putExtra("sms_name", "10086").putExtra("sms_lasttime", "2024-01-01")
                .putExtra("sms_lastcontact", "余额"));
        // Only the name and the last contact appear: "10086" + ":\n" + "余额" is appended straight
        // after "小票 1\n"; the last time is not shown.
        assertEquals("小票 1\n10086:\n余额", editor.editText.getText().toString());

        editor.findViewById(R.id.button_paper).performClick();
        idle();
        type(R.id.dialog_temp2_papersetting_endfeedEdit, "30");
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_temp2_papersetting_qualityGroup)).check(R.id.radio4);
        // Confirming copies both settings into the editor: the typed 30 becomes feedLength, and
        // radio4 is stored as printQuality 2.
        press(R.id.dialog_temp2_papersetting_confirmButton);
        assertEquals(30, editor.feedLength);
        assertEquals(2, editor.printQuality);
    }

    @Test
    public void printsTheTextOncePerCopy() throws Exception {
        // The printer output is collected in this stream, which is read back once printing stops.
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        Template2 editor = openText("小票 1");
        // 黑体: the font goes into the text packet's font slot, not its direction slot
        editor.findViewById(R.id.button_font).performClick();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Print raises a prompt for the number of copies, answered with 2 below.
        editor.findViewById(R.id.button_print).performClick();
        idle();
        answer("2");
        // await returns once printing has stopped; commands splits the bytes into the separate
        // commands checked below.
        List<byte[]> sent = PrinterSocket.commands(PrinterSocket.await(printed, () -> !editor.printHelper.printing));
        // the left margin, then for each copy: one page at normal quality, the GBK text, line and form feed
        assertEquals(0x4C, sent.get(1)[0]);
        // Four leading commands plus four per copy: 4 + 2 × 4 = 12, and the block for copy n
        // starts at index 4 + 4n.
        assertEquals(4 + 2 * 4, sent.size());
        for (int copy = 0; copy < 2; copy++) {
            // The parameter packet of each copy, at index 4 for copy 0 and 8 for copy 1.
            byte[] params = sent.get(4 + copy * 4);
            assertEquals(0x20, params[4]);
            assertArrayEquals(new byte[]{1, 1, 1}, java.util.Arrays.copyOfRange(params, 5, 8));
            // print method and reply check stay 0
            assertEquals(0, params[10]);
            assertEquals(0, params[12]);
            byte[] text = sent.get(5 + copy * 4);
            assertEquals("小票 1", PrinterSocket.text(text));
            assertArrayEquals(new byte[]{1, 0, 0x20}, java.util.Arrays.copyOfRange(text, 17, 20));
            assertArrayEquals(new byte[]{10}, sent.get(6 + copy * 4));
            assertArrayEquals(new byte[]{12}, sent.get(7 + copy * 4));
        }
    }

    /** Picks an entry of the latest list dialog. */
    private static void pick(int position) {
        // Clicks the row in the latest AlertDialog's list, then drains the looper so the editor
        // has handled the pick before the caller checks state.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        idle();
    }

    /** Saves through the save browser to a new file and waits for the save to finish. */
    private static String saveAs(Template2 editor, String name) throws Exception {
        String path = new File(classpublic.getAppRootPath(RuntimeEnvironment.getApplication()), name).getPath();
        editor.findViewById(R.id.button_save).performClick();
        returnFrom(editor, new Intent().putExtra("filepath", path));
        // The save finishes off the test's call, so this polls until the new path is set and the
        // progress dialog has closed.
        until(() -> path.equals(editor.filePath) && !editor.progressDialog.isShowing());
        return path;
    }

    @Test
    public void savesTheShownFontAndNewStartsFromTheShownDefaults() throws Exception {
        Template2 editor = openText("小票 1");
        // the editor opens in 黑体, and the file says so
        String path = saveAs(editor, "bold.bpl");
        // The file is read as UTF-8 text and must name font index 1, the font the editor opened
        // with.
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("fontname=\"1\""));

        editor.findViewById(R.id.button_font_size).performClick();
        // Item 4 of the size list, which the next test finds written as fontsize 36.
        pick(4);
        editor.findViewById(R.id.button_line_spacing).performClick();
        answer("8");
        editor.findViewById(R.id.button_font).performClick();
        pick(2);
        // New raises a prompt; its negative button is pressed here, while the next test presses
        // the positive one and finds the file saved.
        editor.findViewById(R.id.button_new).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Size 24, spacing 0 and font index 1 come back, not the size, the spacing of 8 and the
        // font picked before New.
        assertEquals(24, editor.fontSize);
        assertEquals(0, editor.lineSpacing);
        assertEquals(1, editor.fontIndex);
    }

    @Test
    public void savingBeforeANewDocumentLeavesTheSavedFileBehind() throws Exception {
        Template2 editor = openText("小票 1");
        String path = saveAs(editor, "first.bpl");
        editor.editText.setText("小票 2");
        editor.findViewById(R.id.button_font_size).performClick();
        pick(4);
        editor.findViewById(R.id.button_new).performClick();
        // Pressing the positive button without typing saves into first.bpl, the file already set,
        // before the fresh document starts.
        answer(null);
        until(() -> !editor.progressDialog.isShowing());
        // the fresh document has no file yet, so the next save asks for one
        assertEquals("", editor.filePath);
        assertEquals("新建小票", editor.titleView.getText().toString());
        String saved = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        // Both the size picked at item 4 and the edited text, not the opened one, reach the file.
        assertTrue(saved.contains("fontsize=\"36\"") && saved.contains(">小票 2<"));
    }

    @Test
    public void aReceiptWithoutAFileIsSavedFirstThenNewOrOpenGoesOn() throws Exception {
        Template2 editor = openText("小票 1");
        File first = new File(classpublic.getAppRootPath(editor.getApplication()), "first.bpl");
        editor.findViewById(R.id.button_new).performClick();
        answer(null);
        // With no file of its own yet, the receipt is first saved through the save browser, whose
        // result names first.bpl; only then does the new document start.
        returnFrom(editor, new Intent().putExtra("filepath", first.getPath()));
        until(() -> !editor.progressDialog.isShowing());
        assertEquals("", editor.editText.getText().toString());
        assertEquals("", editor.filePath);
        // first.bpl holds the text from before New.
        assertTrue(new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8).contains(">小票 1<"));

        editor.editText.setText("小票 2");
        editor.findViewById(R.id.button_open).performClick();
        answer(null);
        returnFrom(editor, new Intent().putExtra("filepath", new File(first.getParent(), "second.bpl").getPath()));
        until(() -> !editor.progressDialog.isShowing());
        // After second.bpl is saved the same way, the editor goes on to start the open browser.
        assertEquals(FileOpenBrowser.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLabelFileThatCannotOpenHereLeavesTheReceiptsOwnFile() throws Exception {
        Template2 editor = openText("小票 1");
        String path = saveAs(editor, "first.bpl");
        File label = new File(classpublic.getAppRootPath(editor.getApplication()), "label.bpl");
        // A .bpl file whose template element is 1, a file this editor is expected to refuse.
        Files.write(label.toPath(), "<root><fileversion>1.0</fileversion><template>1</template></root>".getBytes(StandardCharsets.UTF_8));
        editor.findViewById(R.id.button_open).performClick();
        returnFrom(editor, new Intent().putExtra("filepath", label.getPath()).putExtra("filetype", "bpl"));
        // Refusing the file keeps the receipt's path and text as they were.
        assertEquals(path, editor.filePath);
        assertEquals("小票 1", editor.editText.getText().toString());
    }

    @Test
    public void printsToTheDefaultPrinterOnceItIsPairedAndToNoOtherDevice() throws Exception {
        // The default printer starts out unpaired.
        ByteArrayOutputStream printed = PrinterSocket.unbondedDefault("leyin2");
        Template2 editor = openText("小票 1");
        editor.findViewById(R.id.button_print).performClick();
        idle();
        answer("1");
        // Another device is paired first, then the printer; the print must go only to the printer.
        PrinterSocket.bondAnotherDeviceThenThePrinter(editor, () -> editor.printHelper);
        List<byte[]> sent = PrinterSocket.commands(PrinterSocket.await(printed, () -> !editor.printHelper.printing));
        // Index 5 is the text packet of the single copy, as in the per-copy layout above.
        assertEquals("小票 1", PrinterSocket.text(sent.get(5)));
    }

    @Test
    public void fontListWithoutSimsunTakesTheNamedFont() throws Exception {
        Template2 editor = openText("小票 1");
        // delete must return true, so the editor's start has placed simsun.ttf in the app's fonts
        // folder; without it the list has two entries.
        assertTrue(new File(classpublic.getAppRootPath(editor.getApplication()), "fonts/simsun.ttf").delete());
        // the list is 黑体, 操作系统默认
        editor.findViewById(R.id.button_font).performClick();
        // The opened file's font index 1 is shown at list position 0.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        pick(1);
        // Position 1 maps to fontIndex 2 and the system's default typeface; position 0 below maps
        // back to fontIndex 1 and a typeface loaded for it.
        assertEquals(2, editor.fontIndex);
        assertSame(Typeface.DEFAULT, editor.editText.getTypeface());
        editor.findViewById(R.id.button_font).performClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        pick(0);
        assertEquals(1, editor.fontIndex);
        assertNotSame(Typeface.DEFAULT, editor.editText.getTypeface());
    }
}
