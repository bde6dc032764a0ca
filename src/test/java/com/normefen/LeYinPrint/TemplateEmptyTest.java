/*
 * Tests the free label editor under Robolectric with native graphics, and supplies the dialog,
 * touch, photo, activity-result and item-comparison helpers that Template2Test imports too.
 * Editors are started either from the launcher grid's first cell or through the grid's archive
 * reopen path. Each test then works the tool grid, the popup that a tapped item raises and the
 * dialogs, and checks imageItems, textItems, paper fields, saved files or printer bytes. The
 * helpers that act all end with idle, so posted work has run before the next assertion. An image
 * item's kind is checked through its brightness field.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.example.Tobaccoprinter.TestUi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The free label editor, reached from the second launcher's grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEmptyTest {

    /**
     * The field must be an EditText with that id in the latest dialog; nothing is clicked, so the
     * caller presses a button afterwards.
     */
    static void type(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    static void press(int id) {
        // Clicks, then drains the looper so the dialog's handler and anything it posts have run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Types into the latest alert's own text field and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null text presses the positive button without typing, for alerts whose view is not a
        // text field.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A tap, or a drag by dx, dy, on a view. */
    static void touch(View view, float dx, float dy) {
        // All events share one timestamp. A zero dx sends no move even when dy is nonzero, so the
        // gesture is a tap.
        long t = SystemClock.uptimeMillis();
        // Touches start at 10,10 in the view's coordinates; a drag of 16,16 ends at 26,26.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        idle();
    }

    /** The photo CameraCapture leaves for the editors: black on the left half, white on the right. */
    static void capture(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < height; y++) {
            // For width 40, columns 0 to 19 turn black and 20 to 39 stay white; with an odd width,
            // the extra column stays white.
            for (int x = 0; x < width / 2; x++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        // PNG bytes go into a file named capturetemp.jpg in the app root; PNG ignores the quality
        // of 100.
        try (FileOutputStream out = new FileOutputStream(classpublic.getAppRootPath(org.robolectric.RuntimeEnvironment.getApplication()) + "/capturetemp.jpg")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void returnFrom(Activity editor, Intent result) {
        // Takes the next started activity off the queue and delivers RESULT_OK with the given
        // intent, which may be null, as the picture tools pass.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle();
    }

    /** The editor that the grid's archive browser opens for the file. */
    static <T extends Activity> T archived(Class<T> editor, String path, String type) {
        // MainActivityTest.reopen builds, from a set-up MainActivity, the intent the grid sends
        // for path and type; the editor class is then set up with it.
        T opened = Robolectric.buildActivity(editor, MainActivityTest.reopen(
                Robolectric.buildActivity(MainActivity.class).setup().get(), path, type)).setup().get();
        idle();
        return opened;
    }

    /** The saved items read back as they were: kind, place, caption and look. */
    static void assertSameItems(List<classViewImage> saved, List<classViewImage> loaded) {
        // Items are compared pairwise by index, so the reopened file must keep the insert order.
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(saved.get(i).brightness, loaded.get(i).brightness);
            assertEquals(saved.get(i).offsetX, loaded.get(i).offsetX);
            assertEquals(saved.get(i).offsetY, loaded.get(i).offsetY);
            assertEquals(saved.get(i).caption, loaded.get(i).caption);
            // sameLook rather than equality, because the bitmaps have been through PNG.
            assertTrue(sameLook(saved.get(i).bitmap, loaded.get(i).bitmap));
        }
    }

    /** Same size and the same pixels, up to the rounding of a 16-bit bitmap through PNG. */
    static boolean sameLook(Bitmap a, Bitmap b) {
        // Sizes are compared first, and the outer loop stops after the first row containing a
        // mismatch.
        boolean same = a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
        for (int y = 0; same && y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // The summed absolute difference over the four channels may be at most 12 per
                // pixel: red, green and blue each off by 4 still pass, and one more step fails.
                same &= Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) + Math.abs(Color.alpha(p) - Color.alpha(q)) <= 12;
            }
        }
        return same;
    }

    private static TemplateEmpty start(Intent intent) {
        // setup runs the activity through create, start and resume before the looper is drained.
        TemplateEmpty editor = Robolectric.buildActivity(TemplateEmpty.class, intent).setup().get();
        idle();
        return editor;
    }

    private static TemplateEmpty fromGrid() {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking grid cell 0 starts the editor; that very intent is reused so the editor sees
        // the grid's extras.
        shadowOf((GridView) grid.findViewById(R.id.gridView)).performItemClick(0);
        return start(shadowOf(grid).getNextStartedActivity());
    }

    /** The print button, answered with the number of copies. */
    private static void print(TemplateEmpty editor, String copies) {
        editor.findViewById(R.id.button_print).performClick();
        idle();
        answer(copies);
    }

    private static void tool(TemplateEmpty editor, int position) {
        // Clicks a cell of the editor's tool grid; the first test uses cells 0 to 8.
        shadowOf((GridView) editor.findViewById(R.id.grid_tools)).performItemClick(position);
        idle();
    }

    private static void imageTool(TemplateEmpty editor, classViewImage item, int position) {
        touch(editor.findViewById(item.imageId), 0, 0);
        // The tap selects the item and shows colorPopup, whose image tool grid is clicked. In the
        // first test, cell 4 opens the item's edit dialog, 7 toggles a lock and 6 deletes.
        shadowOf((GridView) editor.colorPopup.getContentView().findViewById(R.id.grid_image_tools)).performItemClick(position);
        idle();
    }

    private static void insertLineQrAndText(TemplateEmpty editor) {
        tool(editor, 5);
        press(R.id.dialog_confirmButton);
        tool(editor, 3);
        // The value has &, <, quotes and a newline, and the text box below has < & and quotes, so
        // saving and reopening must escape and restore them.
        type(R.id.templateempty_dialog_insertbarcode_valueedit, "a&b <\"c\">\nd");
        press(R.id.templateempty_dialog_insertbarcode_confirmbtn);
        tool(editor, 1);
        answer("价签 <&\"x\">");
    }

    @Test
    public void insertsEditsMovesLocksAndDeletesThroughItsDialogs() throws Exception {
        TemplateEmpty editor = fromGrid();
        insertLineQrAndText(editor);
        tool(editor, 2);
        type(R.id.dialog_qrcode_edittext_content, "12345678");
        press(R.id.dialog_qrcode_button_ok);
        tool(editor, 4);
        press(R.id.templateempty_dialog_insertbarcode_confirmbtn);
        tool(editor, 6);
        press(R.id.dialog_confirmButton);
        tool(editor, 7);
        press(R.id.templateempty_dialog_insertbarcode_confirmbtn);
        // A 40 by 24 photo for the picture tool to pick up from the app root.
        capture(40, 24);
        tool(editor, 0);
        press(R.id.dialog_firstButton);
        // The picture dialog's first button starts an activity whose result comes back as
        // RESULT_OK with no intent.
        returnFrom(editor, null);
        tool(editor, 8);
        press(R.id.dialog_secondButton);
        returnFrom(editor, null);
        // line, QR code, bar code, rectangle, oval, table, picture, background; and the text box
        int[] types = {3, 5, 4, 1, 2, 6, 0, 7};
        // Eight image items in insertion order; the text box is held apart in textItems.
        assertEquals(types.length, editor.imageItems.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], editor.imageItems.get(i).brightness);
        }
        assertEquals("价签 <&\"x\">", editor.textItems.get(0).text);
        // Nine canvas children: one view per image item plus the text box.
        assertEquals(types.length + 1, editor.canvasLayout.getChildCount());

        classViewImage barcode = editor.imageItems.get(2);
        imageTool(editor, barcode, 4);
        type(R.id.templateempty_dialog_insertbarcode_textedit, "87654321");
        press(R.id.templateempty_dialog_insertbarcode_confirmbtn);
        // The edit dialog changes the caption on the same item object.
        assertEquals("87654321", barcode.caption);
        classViewImage picture = editor.imageItems.get(6);
        imageTool(editor, picture, 4);
        type(R.id.dialog_modifyimage_edittext_width, "10");
        type(R.id.dialog_modifyimage_edittext_height, "6");
        press(R.id.dialog_modifyimage_button_ok);
        // Width 10 and height 6 become 80 by 48 pixels, eight pixels per unit typed.
        assertEquals(80, picture.bitmap.getWidth());
        assertEquals(48, picture.bitmap.getHeight());

        classViewImage line = editor.imageItems.get(0);
        int left = line.offsetX;
        touch(editor.findViewById(line.imageId), 16, 16);
        // A drag of 16,16 moves an unlocked item to the right.
        assertTrue(line.offsetX > left);
        imageTool(editor, line, 7);
        left = line.offsetX;
        touch(editor.findViewById(line.imageId), 16, 16);
        // After cell 7 the same drag leaves offsetX alone, so the item is locked.
        assertEquals(left, line.offsetX);
        imageTool(editor, line, 6);
        // Deleting a locked item does nothing and raises no prompt.
        assertEquals(types.length, editor.imageItems.size());
        imageTool(editor, line, 7);
        imageTool(editor, line, 6);
        // Unlocked, delete asks for confirmation; afterwards the item's view is gone from the
        // window.
        answer(null);
        assertEquals(types.length - 1, editor.imageItems.size());
        assertEquals(null, editor.findViewById(line.imageId));

        editor.findViewById(R.id.button_paper).performClick();
        idle();
        type(R.id.dialog_setpaper_edittext_height, "30");
        press(R.id.dialog_setpaper_button_ok);
        // Paper height 30 becomes baseUnit 30 and maxHeight 240, again eight pixels per unit.
        assertEquals(30, editor.baseUnit);
        assertEquals(240, editor.maxHeight);
    }

    @Test
    public void previewsAndSavesThroughTheSaveBrowserAndReopensFromTheGrid() throws Exception {
        TemplateEmpty editor = fromGrid();
        insertLineQrAndText(editor);

        File preview = new File(classpublic.getAppRootPath(editor), "previewtemp.jpg");
        editor.findViewById(R.id.button_preview).performClick();
        // TestUi.started gives the activity the preview button started; by then the preview image
        // is on disk and non-empty.
        assertEquals(Preview.class.getName(), TestUi.started(editor).getComponent().getClassName());
        assertTrue(preview.length() > 0);

        saveAsFree(editor);
        // busy2 clears when the save ends.
        TestUi.until(() -> !editor.busy2);
        // The name free typed in the browser becomes free.bpl in the app root.
        String path = classpublic.getAppRootPath(editor) + "/free.bpl";
        assertEquals(path, editor.filePath);

        // Reopening through the grid as a bpl must rebuild the same items in the same order.
        TemplateEmpty reopened = archived(TemplateEmpty.class, path, "bpl");
        assertSameItems(editor.imageItems, reopened.imageItems);
        assertEquals("价签 <&\"x\">", ((EditText) reopened.findViewById(reopened.textItems.get(0).textId)).getText().toString());
        assertEquals(path, reopened.filePath);
    }

    /** The file browser's "free" answered to the editor's save button. */
    private static void saveAsFree(TemplateEmpty editor) {
        editor.findViewById(R.id.button_save).performClick();
        // The browser is built from the intent the save button started, peeked so returnFrom can
        // still take it.
        FileSaveBrowser browser = Robolectric.buildActivity(FileSaveBrowser.class, shadowOf(editor).peekNextStartedActivity()).setup().get();
        ((EditText) browser.findViewById(R.id.fileNameEdit)).setText("free");
        browser.findViewById(R.id.okButton).performClick();
        // The browser's own result is handed back, so the path reaches the editor in the form the
        // browser writes it.
        returnFrom(editor, shadowOf(browser).getResultIntent());
    }

    @Test
    public void reportsASaveCutShortAsFailed() {
        TemplateEmpty editor = fromGrid();
        insertLineQrAndText(editor);
        // Emptying textItems while the text box view stays on the canvas cuts the save short.
        editor.textItems.clear();
        ShadowToast.reset();
        saveAsFree(editor);
        TestUi.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        // After the failed save, busy2 stays set and filePath stays empty.
        assertTrue(editor.busy2);
        assertEquals("", editor.filePath);
    }

    @Test
    public void movesTheWholePageInStepWithTheZoom() {
        TemplateEmpty editor = fromGrid();
        tool(editor, 5);
        press(R.id.dialog_confirmButton);
        tool(editor, 1);
        answer("x");
        editor.findViewById(R.id.button_zoom_out).performClick();
        editor.findViewById(R.id.button_move_all).performClick();
        idle();
        // After zoom-out and move-all, the canvas is at scale 2.
        assertEquals(2, editor.scale);
        classViewImage line = editor.imageItems.get(0);
        classViewText text = editor.textItems.get(0);
        int left = line.offsetX;
        int textLeft = text.offsetX;
        // At scale 2 a drag of -16,-16 on the touch layer moves every item's offset by -8.
        touch(editor.findViewById(R.id.layout_touch), -16, -16);
        assertEquals(left - 8, line.offsetX);
        assertEquals(textLeft - 8, text.offsetX);
        // A view's left edge is its offset times the scale.
        assertEquals(line.offsetX * 2, editor.findViewById(line.imageId).getLeft());
    }

    @Test
    public void zoomingInAndOutOnAWidePaperComesBackToItsLayout() {
        TemplateEmpty editor = fromGrid();
        editor.findViewById(R.id.button_paper).performClick();
        idle();
        type(R.id.dialog_setpaper_edittext_width, "55");
        // A paper width of 55 changes the editor's layout values that the zoom must restore.
        press(R.id.dialog_setpaper_button_ok);
        try {
            int offsetX = editor.offsetX;
            int maxWidth = editor.maxWidth;
            editor.findViewById(R.id.button_zoom_out).performClick();
            editor.findViewById(R.id.button_zoom_in).performClick();
            idle();
            assertEquals(1, editor.scale);
            // Zooming out then in restores scale 1, offsetX and maxWidth unchanged.
            assertEquals(offsetX, editor.offsetX);
            assertEquals(maxWidth, editor.maxWidth);
        } finally {
            // The paper dialog changes the shared classGlobal.labelHeight, so it is put back to
            // 464 for later tests even when an assertion fails.
            classGlobal.labelHeight = 464;
        }
    }

    @Test
    public void fontListWithoutSimsunTakesTheNamedFont() {
        TemplateEmpty editor = fromGrid();
        assertTrue(new File(classpublic.getAppRootPath(editor), "fonts/simsun.ttf").delete());
        tool(editor, 1);
        answer("x");
        // Tapping the text box selects it, so imageGrid cell 0 opens its font list.
        touch(editor.findViewById(editor.textItems.get(0).textId), 0, 0);
        // the list is 黑体, 操作系统默认, and a new box is in the system's font
        shadowOf(editor.imageGrid).performItemClick(0);
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, fonts.getListView().getCheckedItemPosition());
        shadowOf(fonts.getListView()).performItemClick(0);
        // List position 0 stores fontIndex 1 in the text item.
        assertEquals(1, editor.textItems.get(0).fontIndex);
    }

    @Test
    public void printsToTheDefaultPrinterOnceItIsPairedAndToNoOtherDevice() throws Exception {
        ByteArrayOutputStream printed = PrinterSocket.unbondedDefault("leyin2");
        TemplateEmpty editor = fromGrid();
        insertLineQrAndText(editor);
        print(editor, "1");
        PrinterSocket.bondAnotherDeviceThenThePrinter(editor, () -> editor.printHelper);
        // One copy yields exactly one raster image in the bytes sent.
        assertEquals(1, PrinterSocket.rasterImages(PrinterSocket.await(printed, () -> !editor.printHelper.printing)).size());
    }

    @Test
    public void printsTheCanvasAsRasterRowsOncePerCopy() throws Exception {
        ByteArrayOutputStream printed = PrinterSocket.bondedDefault("leyin2");
        TemplateEmpty editor = fromGrid();
        insertLineQrAndText(editor);
        print(editor, "2");
        byte[] bytes = PrinterSocket.await(printed, () -> !editor.printHelper.printing);

        List<int[]> images = PrinterSocket.rasterImages(bytes);
        // Two copies give two raster images.
        assertEquals(2, images.size());
        for (int[] image : images) {
            // Each image's rows must match printBitmap, starting at the offset image[0] gives.
            PrinterSocket.assertRowsMatch(bytes, image[0], editor.printBitmap);
        }
        // The stream ends with byte 12, the form feed that also closes each receipt copy.
        assertEquals(12, bytes[bytes.length - 1]);
    }

    @Test
    public void takesADisconnectBeforeAnyPrinterWasConnected() {
        TemplateEmpty editor = fromGrid();
        Intent lost = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, PrinterSocket.bondedPrinter());
        // An ACL disconnect arrives before any print has run.
        editor.sendBroadcast(lost);
        idle();
        // printHelper is still null afterwards, so the disconnect is handled without a print
        // helper.
        assertEquals(null, editor.printHelper);
    }
}
