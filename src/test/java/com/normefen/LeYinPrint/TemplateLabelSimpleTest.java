/*
 * Robolectric tests for the simple label editor, which is opened on a small label file written to
 * the app root. Helpers click entries in the editor's tool grid or in the popup that an item
 * opens, and fill in and confirm the dialogs that follow through TemplateEmptyTest's helpers. The
 * three tests build on one shared insertion of a line, a QR code and a text box. They check item
 * editing, dragging and locking, deletion and paper height, then the save and reopen round trip,
 * then the raster bytes sent to a paired printer once per copy.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.normefen.LeYinPrint.TemplateEmptyTest.answer;
import static com.normefen.LeYinPrint.TemplateEmptyTest.archived;
import static com.normefen.LeYinPrint.TemplateEmptyTest.press;
import static com.normefen.LeYinPrint.TemplateEmptyTest.returnFrom;
import static com.normefen.LeYinPrint.TemplateEmptyTest.touch;
import static com.normefen.LeYinPrint.TemplateEmptyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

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

/** The simple label editor, which the grid opens for a file of template 3. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateLabelSimpleTest {

    /**
     * Writes a template 3 file with a paper height of 30 and no content, then opens it as the grid
     * would, so each test starts from an empty label whose content height is that paper height
     * times 8.
     */
    private static TemplateLabelSimple openEmptyLabel() throws Exception {
        File file = new File(classpublic.getAppRootPath(RuntimeEnvironment.getApplication()), "simple.bpl");
        // The app root may not exist yet in a fresh test environment, and Files.write would throw
        // if the directory were missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<root><fileversion>1.0</fileversion><template>3</template><paperheight>30</paperheight><content/></root>"
                .getBytes(StandardCharsets.UTF_8));
        return archived(TemplateLabelSimple.class, file.getPath(), "bpl");
    }

    /**
     * Clicks the given entry of the editor's tool grid, then idles the main looper so that the
     * dialog the entry opens is showing before the caller fills it in.
     */
    private static void tool(TemplateLabelSimple editor, int position) {
        shadowOf((GridView) editor.findViewById(R.id.grid_tools)).performItemClick(position);
        idle();
    }

    /**
     * Touching the item's view opens its popup, and the click then goes to the popup's grid, not
     * to the editor's tool grid.
     */
    private static void imageTool(TemplateLabelSimple editor, classViewImage item, int position) {
        touch(editor.findViewById(item.imageId), 0, 0);
        shadowOf((GridView) editor.imageToolPopup.getContentView().findViewById(R.id.grid_image_tools)).performItemClick(position);
        idle();
    }

    /**
     * Inserts three items in a fixed order: a line at tool 5, a QR code of "hello" at tool 3, and
     * a text box at tool 1. The text contains XML-special characters and a quote, so a save and
     * reopen has to escape them to keep them.
     */
    private static void insertLineQrAndText(TemplateLabelSimple editor) {
        tool(editor, 5);
        press(R.id.dialog_line_button_ok);
        tool(editor, 3);
        type(R.id.editText_templabelsimple_insert, "hello");
        press(R.id.button_templabelsimple_insert_confirm);
        tool(editor, 1);
        answer("标签 <&\"x\">");
    }

    @Test
    public void insertsEditsMovesLocksAndDeletesThroughItsDialogs() throws Exception {
        TemplateLabelSimple editor = openEmptyLabel();
        // A paper height of 30 read from the file gives a content height of 30 * 8 = 240.
        assertEquals(30 * 8, editor.contentHeight());
        insertLineQrAndText(editor);
        tool(editor, 2);
        answer("12345678");
        tool(editor, 4);
        press(R.id.button_templabelsimple_insert_confirm);
        tool(editor, 6);
        press(R.id.dialog_oval_button_ok);
        TemplateEmptyTest.capture(40, 24);
        tool(editor, 0);
        press(R.id.dialog_addimage_button_file);
        // The file button hands the picking over to another activity, marked by an "action" extra
        // of 1, and the null result then returns control to the editor.
        assertEquals(1, shadowOf(editor).peekNextStartedActivity().getIntExtra("action", 0));
        returnFrom(editor, null);
        tool(editor, 7);
        press(R.id.dialog_addbackground_button_camera);
        returnFrom(editor, null);
        // line, QR code, bar code, rectangle, oval, picture; the text box; the background
        int[] types = {3, 5, 4, 1, 2, 0};
        assertEquals(types.length, editor.imageItems.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], editor.imageItems.get(i).brightness);
        }
        assertEquals("标签 <&\"x\">", editor.textItems.get(0).text);
        assertNotNull(editor.backgroundBitmap);

        classViewImage barcode = editor.imageItems.get(2);
        // The bar code is the third image item; the second entry of its popup opens the dialog
        // that replaces its caption.
        imageTool(editor, barcode, 1);
        type(R.id.editText_templabelsimple_modifybarcode_text, "87654321");
        press(R.id.button_templabelsimple_insert_confirm);
        assertEquals("87654321", barcode.caption);
        classViewImage picture = editor.imageItems.get(5);
        imageTool(editor, picture, 1);
        type(R.id.editText_templabelsimple_width, "10");
        type(R.id.editText_templabelsimple_height, "6");
        press(R.id.button_templabelsimple_insert_confirm);
        // A width of 10 and a height of 6 become a bitmap of 10 * 8 = 80 by 6 * 8 = 48.
        assertEquals(80, picture.bitmap.getWidth());
        assertEquals(48, picture.bitmap.getHeight());

        classViewImage line = editor.imageItems.get(0);
        int left = line.offsetX;
        // A touch at (16, 16) drags the unlocked line to the right, so its offset grows.
        touch(editor.findViewById(line.imageId), 16, 16);
        assertTrue(line.offsetX > left);
        // After the popup's fourth entry, the same touch must leave the offset unchanged.
        imageTool(editor, line, 3);
        left = line.offsetX;
        touch(editor.findViewById(line.imageId), 16, 16);
        assertEquals(left, line.offsetX);
        imageTool(editor, line, 3);
        // The popup's third entry asks for a confirmation, answered here with no text; the item
        // then leaves both the list and the view tree.
        imageTool(editor, line, 2);
        answer(null);
        assertEquals(types.length - 1, editor.imageItems.size());
        assertNull(editor.findViewById(line.imageId));

        editor.findViewById(R.id.button_paper).performClick();
        idle();
        type(R.id.editText_templabelsimple_papersetting, "50");
        press(R.id.button_templabelsimple_ok);
        // The new paper height of 50 gives a content height of 50 * 8 = 400.
        assertEquals(50 * 8, editor.contentHeight());
    }

    @Test
    public void previewsAndSavesThroughTheSaveBrowserAndReopensFromTheGrid() throws Exception {
        TemplateLabelSimple editor = openEmptyLabel();
        editor.findViewById(R.id.button_new).performClick();
        // The new button clears the path, so the later save has to go through the file browser.
        assertEquals("", editor.filePath);
        insertLineQrAndText(editor);

        editor.findViewById(R.id.button_preview).performClick();
        assertEquals(Preview.class.getName(), TestUi.started(editor).getComponent().getClassName());

        editor.findViewById(R.id.button_save).performClick();
        // The save browser is built from the intent the editor started, and its result is fed back
        // to the editor.
        FileSaveBrowser browser = Robolectric.buildActivity(FileSaveBrowser.class, shadowOf(editor).peekNextStartedActivity()).setup().get();
        ((EditText) browser.findViewById(R.id.fileNameEdit)).setText("simple2");
        browser.findViewById(R.id.okButton).performClick();
        returnFrom(editor, shadowOf(browser).getResultIntent());
        // Saving finishes off the main thread; the modified flag turns false once it is done.
        TestUi.until(() -> !editor.modified);
        String path = classpublic.getAppRootPath(editor) + "/simple2.bpl";
        assertEquals(path, editor.filePath);

        TemplateLabelSimple reopened = archived(TemplateLabelSimple.class, path, "bpl");
        TemplateEmptyTest.assertSameItems(editor.imageItems, reopened.imageItems);
        // The reopened text box shows the same text, special characters included, which proves the
        // round trip keeps them.
        assertEquals("标签 <&\"x\">", ((EditText) reopened.findViewById(reopened.textItems.get(0).textId)).getText().toString());
    }

    @Test
    public void printsTheLabelAsRasterRowsOncePerCopy() throws Exception {
        // A bonded default printer named "leyin2" whose output is collected in this stream.
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        TemplateLabelSimple editor = openEmptyLabel();
        insertLineQrAndText(editor);
        editor.findViewById(R.id.button_print).performClick();
        idle();
        answer("3");
        // Waits until the print helper reports it is no longer printing, then takes every byte
        // written so far.
        byte[] bytes = PrinterSocket.await(printed, () -> !editor.printHelper.printing);

        List<int[]> images = PrinterSocket.rasterImages(bytes);
        // Three copies were asked for, and each one is a separate raster image.
        assertEquals(3, images.size());
        for (int[] image : images) {
            // Each image's rows are compared with the editor's printBitmap, starting at the
            // image's first byte offset.
            PrinterSocket.assertRowsMatch(bytes, image[0], editor.printBitmap);
        }
        assertEquals(12, bytes[bytes.length - 1]);
    }
}
