/*
 * Robolectric tests that drive the label editor activity through its real views, dialogs and
 * result intents and then check its template, canvas and saved files. Helpers open the editor from
 * an intent, tap a type bar row by key, replay touches mapped from canvas units into view pixels,
 * and write solid PNG files that stand in for picked pictures. Several tests move across screens:
 * the home screen and the tag list start the editor, and the binding, icon and gallery screens
 * feed results back to it. Saved labels are checked as JSON and thumbnail files under MyTemplates
 * in the app's files directory.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.ImageElement;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.LogoElement;
import com.example.Tobaccoprinter.model.QRCodeElement;
import com.example.Tobaccoprinter.model.ShapeElement;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.model.TextElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The label editor: open, add and edit elements, save. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditorActivityTest {

    @Before
    public void setUp() {
        // Runs the home screen tests' own preparation on a fresh instance, so every test here
        // starts from the same state those tests start from.
        new HomeActivityTest().setUp();
    }

    static TemplateEditorActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The shared idle
        // helper then runs before the editor is returned, so callers only ever see the editor
        // after that step.
        TemplateEditorActivity editor = Robolectric.buildActivity(TemplateEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static TemplateEditorActivity openNew() {
        // The size goes in as float extras. LABEL_WIDTH and LABEL_HEIGHT are the same keys the
        // table recreation test passes by hand.
        return open(new Intent().putExtra("LABEL_WIDTH", 50f).putExtra("LABEL_HEIGHT", 30f));
    }

    private static Intent nextStarted() {
        // Robolectric's application shadow removes the intent from its queue, so each call returns
        // the next unread start, or null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap on the type bar's entry for key, as the bar binds it. */
    static void addType(TemplateEditorActivity editor, String key) {
        RecyclerView bar = editor.findViewById(R.id.element_type_bar);
        // A holder of view type 0 is made and bound by hand rather than laid out, so the test can
        // reach rows that would be off screen.
        RecyclerView.ViewHolder row = bar.getAdapter().createViewHolder(bar, 0);
        // The adapter position is the key's index in KEYS, so the bar must list its rows in KEYS
        // order for the right row to be tapped.
        bar.getAdapter().bindViewHolder(row, Arrays.asList(TemplateEditorActivity.ElementTypeAdapter.KEYS).indexOf(key));
        row.itemView.performClick();
        idle();
    }

    /** A finger on the canvas at canvas point (x, y), dragged by (dx, dy) canvas units. */
    static void drag(TemplateEditorActivity editor, float x, float y, float dx, float dy) {
        float[] from = {x, y};
        float[] to = {x + dx, y + dy};
        // mapPoints rewrites the arrays in place. Both ends become view pixels, so the touch lands
        // on the element wherever the canvas is zoomed or scrolled.
        editor.canvasView.viewMatrix.mapPoints(from);
        editor.canvasView.viewMatrix.mapPoints(to);
        // All events of one gesture share this down time, which ties them together as one touch
        // sequence.
        long now = SystemClock.uptimeMillis();
        touch(editor, now, MotionEvent.ACTION_DOWN, from);
        // With no offset only down and up are sent, which is a plain tap. Otherwise one move jumps
        // straight to the end point.
        if (dx != 0 || dy != 0) {
            touch(editor, now, MotionEvent.ACTION_MOVE, to);
        }
        touch(editor, now, MotionEvent.ACTION_UP, to);
    }

    private static void touch(TemplateEditorActivity editor, long downTime, int action, float[] at) {
        // The down event is stamped at the down time and every later event 400 ms after it. A tap
        // therefore lasts 400 ms: down at t, up at t + 400. The coordinates are already view
        // pixels and meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 400),
                action, at[0], at[1], 0);
        // The event goes straight to the canvas view and skips the activity's window. The canvas
        // must handle it on its own.
        editor.canvasView.dispatchTouchEvent(event);
        // The canvas is finished with the event once dispatch returns, so it goes back to the
        // platform's pool here.
        event.recycle();
    }

    private static File png(String name, int width, int height, int color) throws Exception {
        // Each pixel is the given colour, so a decoder gives back exactly width by height. The
        // tests only check that width.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A fixed name in the cache directory, so a second call with the same name overwrites the
        // first file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the bytes written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aNewLabelOpensWithTheHomeDialogsChoices() throws Exception {
        HomeActivity home = HomeActivityTest.start(true);
        home.findViewById(R.id.btnNewLabel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etLabelName)).setText("价签A");
        ((EditText) dialog.findViewById(R.id.etLabelWidth)).setText("40");
        ((EditText) dialog.findViewById(R.id.etLabelHeight)).setText("30");
        // These three taps set direction, paper and colour mode in the dialog. The editor is later
        // expected to show 90, 卡纸 and 灰色.
        dialog.findViewById(R.id.btnDirection90).performClick();
        dialog.findViewById(R.id.btnCardPaper).performClick();
        dialog.findViewById(R.id.btnGrayMode).performClick();
        ((Switch) dialog.findViewById(R.id.switchBackgroundImage)).setChecked(true);
        // Tapping the upload area starts a picker activity. The next line takes that intent, and
        // the one after answers it with a file URI for a 16 by 10 red PNG.
        dialog.findViewById(R.id.imageUploadLayout).performClick();
        Intent picker = nextStarted();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("photo.png", 16, 10, Color.RED))));
        // Confirming starts the editor. Its intent is the one opened below, so every choice must
        // travel in that intent.
        dialog.findViewById(R.id.btnConfirm).performClick();

        TemplateEditorActivity editor = open(nextStarted());
        LabelTemplate label = editor.labelTemplate;
        assertEquals("价签A", label.getTemplateName());
        assertEquals(40f, label.getWidthMm(), 0f);
        assertEquals(30f, label.getHeightMm(), 0f);
        assertEquals(90, label.getPrintDirection());
        assertEquals("卡纸", label.getPaperType());
        assertEquals("灰色", editor.colorMode);
        // The background is the picture as the home screen stored it for the colour mode.
        assertEquals(16, editor.canvasView.backgroundBitmap.getWidth());
        assertSame(editor.canvasView.backgroundBitmap, label.getBackgroundImage());
        // The canvas width in pixels is the template's own millimetre to dot conversion of 40,
        // rounded. The canvas is sized from the label, not from the screen.
        assertEquals(Math.round(label.mmToDots(40f)), editor.canvasView.labelWidthPx);
    }

    @Test
    public void presetsOpenByCodeAlone() {
        // The home screen's scan and the industry tab name the code "templateCode".
        TemplateEditorActivity editor = open(new Intent().putExtra("templateCode", "P003")
                .putExtra("TEMPLATE_ORIGIN", "cloud_preset"));
        assertEquals("快递面单", editor.labelTemplate.getTemplateName());
        assertEquals(2, editor.labelTemplate.getElementCount());
        assertEquals("cloud_preset", editor.labelTemplate.getOrigin());
        // The header shows the name after the 模板: prefix, the same form the save test checks after
        // renaming.
        assertEquals("模板: 快递面单", editor.templateNameView.getText().toString());
    }

    @Test
    public void eachKindOfElementIsAddedFromTheTypeBar() {
        TemplateEditorActivity editor = openNew();
        // Each tap appends one element, so element i here is the result of the i-th key in this
        // array.
        for (String key : new String[]{"text", "barcode", "qrcode", "shape", "line", "table", "serial", "datetime"}) {
            addType(editor, key);
        }
        LabelTemplate label = editor.labelTemplate;
        assertEquals(8, label.getElementCount());
        assertTrue(label.getElements().get(0) instanceof TextElement);
        assertTrue(label.getElements().get(1) instanceof BarcodeElement);
        assertTrue(label.getElements().get(2) instanceof QRCodeElement);
        // shape and line both give a ShapeElement, told apart only by their shape type.
        assertEquals(ShapeElement.ShapeType.RECTANGLE, ((ShapeElement) label.getElements().get(3)).getShapeType());
        assertEquals(ShapeElement.ShapeType.LINE, ((ShapeElement) label.getElements().get(4)).getShapeType());
        assertTrue(label.getElements().get(5) instanceof TableElement);
        // serial and datetime both give a TextElement, told apart by their numeric data type.
        assertEquals(TextElement.DATA_TYPE_SERIAL, ((TextElement) label.getElements().get(6)).getNumericDataType());
        assertEquals(TextElement.DATA_TYPE_DATE, ((TextElement) label.getElements().get(7)).getNumericDataType());
        // The newest element is selected, on the canvas and in the template.
        assertSame(label.getElements().get(7), editor.canvasView.getSelectedElement());
        assertSame(label.getElements().get(7), label.getSelectedElement());
        // Adding from the type bar alone marks the label as changed, which is what makes closing
        // ask first.
        assertTrue(editor.contentModified);

        // Excel data is a text element bound on the data binding screen.
        addType(editor, "excel");
        // excel is a ninth, appended element, and its tap also starts DataBindingActivity.
        assertEquals(TextElement.DATA_TYPE_EXCEL, ((TextElement) label.getElements().get(8)).getNumericDataType());
        assertEquals(DataBindingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTapSelectsADragMovesAndTheCornerHandleResizes() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "shape");
        ShapeElement shape = (ShapeElement) editor.labelTemplate.getElements().get(0);
        // Clearing the canvas selection also clears the template's selection, which the next line
        // asserts. The two are kept in step both ways.
        editor.canvasView.setSelectedElement(null);
        assertNull(editor.labelTemplate.getSelectedElement());

        float x = shape.getX();
        float y = shape.getY();
        // A tap 5 units inside the top-left corner, with no move, only selects.
        drag(editor, x + 5, y + 5, 0, 0);
        assertSame(shape, editor.canvasView.getSelectedElement());
        assertSame(shape, editor.labelTemplate.getSelectedElement());

        // Pressing inside the selected shape and moving by 30, 20 moves it by the same canvas
        // amount, within half a unit.
        drag(editor, x + 5, y + 5, 30, 20);
        assertEquals(x + 30, shape.getX(), 0.5f);
        assertEquals(y + 20, shape.getY(), 0.5f);
        assertTrue(editor.contentModified);

        float width = shape.getWidth();
        // The press starts exactly on the bottom-right corner, so it grabs the resize handle
        // instead of the body. Moving it 25 to the right turns width w into w + 25 while x stays
        // at the moved x + 30.
        drag(editor, shape.getX() + width, shape.getY() + shape.getHeight(), 25, 0);
        assertEquals(width + 25, shape.getWidth(), 0.5f);
        assertEquals(x + 30, shape.getX(), 0.5f);
    }

    @Test
    public void deleteAndDuplicateActOnTheCanvasSelection() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "text");
        addType(editor, "barcode");
        LabelElement text = editor.labelTemplate.getElements().get(0);
        // A tap on the text makes it the canvas selection, which the toolbar buttons below act on.
        drag(editor, text.getX() + 2, text.getY() + 2, 0, 0);

        assertEquals(View.VISIBLE, editor.elementToolbar.getVisibility());
        // The duplicate is appended at index 2 with the same text 文本, and a toast confirms it.
        tool(editor, "复制").performClick();
        assertEquals("已复制元素", ShadowToast.getTextOfLatestToast());
        assertEquals(3, editor.labelTemplate.getElementCount());
        LabelElement copy = editor.labelTemplate.getElements().get(2);
        assertEquals("文本", ((TextElement) copy).getText());

        // Delete removes the copy, not the original, so duplicating moves the selection to the new
        // copy. After deleting, nothing is selected.
        tool(editor, "删除").performClick();
        assertEquals(2, editor.labelTemplate.getElementCount());
        assertFalse(editor.labelTemplate.getElements().contains(copy));
        assertNull(editor.canvasView.getSelectedElement());
    }

    private static View tool(TemplateEditorActivity editor, String text) {
        // Finds the toolbar button whose text matches, searching only under
        // element_toolbar_buttons.
        return withText(editor.findViewById(R.id.element_toolbar_buttons), text);
    }

    @Test
    public void theTextPanelEditsPositionSizeFontAlignmentSpacingRotationAndWrapping() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "text");
        TextElement text = (TextElement) editor.labelTemplate.getElements().get(0);
        float size = text.getTextSize();
        // A+ adds 2 to the text size. The size label shows the new size rounded to a whole number.
        tool(editor, "A+").performClick();
        assertEquals(size + 2, text.getTextSize(), 0f);
        assertEquals(String.valueOf(Math.round(size + 2)), editor.sizeLabel.getText().toString());
        tool(editor, "B").performClick();
        assertTrue(text.isBold());

        // 属性 opens the property panel as a dialog. Later lookups search the dialog's decor view,
        // while field references are read from the activity.
        tool(editor, "属性").performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        View root = panel.getWindow().getDecorView();
        editor.xField.setText("40");
        // Typed text only takes effect when the IME done action fires. Setting the text alone
        // would leave x unchanged.
        editor.xField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(40f, text.getX(), 0f);
        // The + button steps x by 1, from 40 to 41, and writes the new value back into the x
        // field.
        withText(root, "+").performClick();
        assertEquals(41f, text.getX(), 0f);
        assertEquals("41", editor.xField.getText().toString());

        ((ViewGroup) editor.letterSpacingSeekBar.getParent()).getChildAt(4).performClick();
        assertEquals(0.1f, text.getLetterSpacing(), 0.001f);
        ((ViewGroup) editor.lineSpacingSeekBar.getParent()).getChildAt(4).performClick();
        assertEquals(1.1f, text.getLineSpacingMultiplier(), 0.001f);

        editor.rightAlignButton.setChecked(true);
        assertEquals(TextElement.ALIGN_RIGHT, text.getTextAlignment());
        // Checking center unchecks right, so the alignment buttons behave as one exclusive group
        // even though the test checks them one by one.
        editor.centerAlignButton.setChecked(true);
        assertEquals(TextElement.ALIGN_CENTER, text.getTextAlignment());
        assertFalse(editor.rightAlignButton.isChecked());

        ((RadioGroup) root.findViewById(R.id.depWrapNewLine).getParent()).check(R.id.depWrapNewLine);
        assertEquals(1, text.getAutoWrapMode());

        withText(root, "+90°").performClick();
        assertEquals(90, text.getRotation(), 0f);

        // The font button's text carries the current font name, so it is found by building that
        // text. Item 4 in the list that follows picks 方正黑体简体.
        withText(root, "字体: " + text.getFontName()).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("方正黑体简体", text.getFontName());
        // The canvas draws it in the font file the name stands for.
        assertNotNull(editor.canvasView.loadTypeface(text.getFontName()));

        // 完成 closes the panel and drops the field references. xField is null once the panel is
        // gone.
        withText(root, "完成").performClick();
        assertFalse(panel.isShowing());
        assertNull(editor.xField);
        assertTrue(editor.contentModified);
    }

    @Test
    public void shapeColoursComeFromTheColourList() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "shape");
        ShapeElement shape = (ShapeElement) editor.labelTemplate.getElements().get(0);
        tool(editor, "属性").performClick();
        View root = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        withText(root, "填充颜色").performClick();
        // Item 2 of the fill colour list gives #FFFF0000 in the JSON, and item 3 of the border
        // list gives #FF0000FF.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        withText(root, "边框颜色").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        JSONObject json = toJson(shape);
        assertEquals("#FFFF0000", json.optString("fillColor"));
        assertEquals("#FF0000FF", json.optString("strokeColor"));
    }

    private static JSONObject toJson(LabelElement element) {
        try {
            return element.toJsonObject();
        } catch (org.json.JSONException e) {
            // The checked JSONException becomes an AssertionError that keeps the cause, so a
            // serialisation failure fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTableShowsItsFormatPanelAndATappedCellItsCellPanel() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "table");
        TableElement table = (TableElement) editor.labelTemplate.getElements().get(0);
        // A table shows the table panel, a ViewPager2, as soon as it is added.
        assertEquals(View.VISIBLE, editor.tablePanel.getVisibility());
        int rows = table.getRowCount();
        editor.findViewById(R.id.btn_row_plus).performClick();
        assertEquals(rows + 1, table.getRowCount());
        // Tapped only to show that it runs on the new table. Nothing is asserted about the line
        // width.
        editor.findViewById(R.id.btn_linewidth_plus).performClick();

        // A tap inside the selected table picks the cell under it.
        drag(editor, table.getX() + table.getWidth() / 8, table.getY() + table.getHeight() / 8, 0, 0);
        idle();
        // Picking a cell turns the panel to page 1, where the cell editors live.
        assertEquals(1, editor.tablePanel.getCurrentItem());
        ((EditText) editor.findViewById(R.id.cell_content_edit)).setText("单价");
        editor.findViewById(R.id.cell_text_style_bold).performClick();
        // The content edit and the bold toggle are both written into the style of cell (0, 0).
        assertEquals("单价", table.getCellStyle(0, 0).content);
        assertTrue(table.getCellStyle(0, 0).isBold);
    }

    @Test
    public void afterTheScreenIsRecreatedTheTablePanelStillEditsTheTable() {
        ActivityController<TemplateEditorActivity> controller = Robolectric.buildActivity(TemplateEditorActivity.class,
                new Intent().putExtra("LABEL_WIDTH", 50f).putExtra("LABEL_HEIGHT", 30f)).setup();
        idle();
        addType(controller.get(), "table");
        // recreate() builds a new activity instance. The rest of the test uses only the new one,
        // so the panel's buttons must be wired to the new activity's template.
        TemplateEditorActivity editor = controller.recreate().get();
        idle();
        addType(editor, "table");
        List<?> elements = editor.labelTemplate.getElements();
        TableElement table = (TableElement) elements.get(elements.size() - 1);
        int rows = table.getRowCount();
        editor.findViewById(R.id.btn_row_plus).performClick();
        // The last element is the table added after recreation, and the row button must grow that
        // table.
        assertEquals(rows + 1, table.getRowCount());
    }

    @Test
    public void dataBindingBindsAnElementToAProductField() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "text");
        withText(editor.findViewById(R.id.editor_actions), "数据绑定").performClick();
        // Data binding is started for a result. That same intent builds the binding screen and is
        // later used to answer the editor.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        DataBindingActivity binding = Robolectric.buildActivity(DataBindingActivity.class, started).setup().get();
        ListView list = binding.findViewById(R.id.list_view);
        // The list is filled by Robolectric so its first row's spinner exists. Selection 3 there
        // binds the first element to the price field.
        shadowOf(list).populateItems();
        Spinner field = list.getChildAt(0).findViewById(R.id.binding_spinner);
        field.setSelection(3);
        idle();
        binding.findViewById(R.id.save_button).performClick();
        // Saving asks for confirmation, and its positive button ends the binding screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(binding.isFinishing());

        // The editor gets a cancelled result with no data, yet the element ends up bound to price.
        // The binding therefore does not travel in the result intent.
        shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);
        LabelElement bound = editor.labelTemplate.getElements().get(0);
        assertEquals("price", bound.getDataBinding().getSourceField());
        // The canvas draws the same element object as the template, not a copy.
        assertSame(bound, editor.canvasView.getTemplate().getElements().get(0));
    }

    @Test
    public void thePickedIconBecomesALogo() throws Exception {
        // AsyncTasks now run on the calling thread, so the icon list is loaded before the
        // assertions read it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TemplateEditorActivity editor = openNew();
        addType(editor, "logo");
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        IconSelectorActivity picker = Robolectric.buildActivity(IconSelectorActivity.class, started).setup().get();
        idle();
        assertEquals(2, picker.iconAdapter.getItemCount());
        // measure and layout give the RecyclerView a size, so a view holder for position 0 exists
        // to be clicked.
        picker.iconRecyclerView.measure(0, 0);
        picker.iconRecyclerView.layout(0, 0, 300, 300);
        picker.iconRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());

        // The picker's own result code and intent are passed back, just as the system would
        // deliver them.
        shadowOf(editor).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        LogoElement logo =
                (LogoElement) editor.labelTemplate.getElements().get(0);
        // LogoElement keeps the icon as "png" + Base64 of the asset's bytes.
        String content = toJson(logo).optString("content");
        // substring(3) drops the png prefix before the Base64 is decoded. The decoded icon must be
        // 24 pixels wide.
        byte[] icon = android.util.Base64.decode(content.substring(3), android.util.Base64.DEFAULT);
        assertTrue(content.startsWith("png"));
        assertEquals(24, android.graphics.BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
        assertSame(logo, editor.canvasView.getSelectedElement());
    }

    @Test
    public void aPickedPictureBecomesAnImage() throws Exception {
        TemplateEditorActivity editor = openNew();
        addType(editor, "image");
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The image type opens the system's pick action, answered below with a 20 by 10 blue PNG.
        assertEquals(Intent.ACTION_PICK, started.getAction());
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png("picture.png", 20, 10, Color.BLUE))));
        ImageElement image =
                (ImageElement) editor.labelTemplate.getElements().get(0);
        assertEquals(20, image.getImageBitmap().getWidth());
        // The element keeps the picture's aspect ratio: 10 over 20 gives a height of half the
        // width.
        assertEquals(image.getWidth() / 2, image.getHeight(), 0.01f);
    }

    /** Names the label in the save dialog that is showing and saves it. */
    private static void saveAs(String name) {
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(named).getView()).setText(name);
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aSavedLabelIsListedInMyTemplatesReopensAndIsOverwritten() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "text");
        editor.findViewById(R.id.editor_save).performClick();
        saveAs("我的价签");
        String code = editor.labelTemplate.getTemplateCode();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyTemplates");
        // The save writes MyTemplates/<code>.json, named by the template code and not by the label
        // name.
        assertTrue(new File(dir, code + ".json").exists());
        assertEquals("模板: 我的价签", editor.templateNameView.getText().toString());
        // Closing after the save asks nothing.
        editor.findViewById(R.id.editor_back).performClick();
        assertTrue(editor.isFinishing());

        HomeActivity home = HomeActivityTest.start(true);
        ((ViewPager2) home.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        home.findViewById(R.id.btn_manage_recent_prints).performClick();
        idle();
        MyTemplatesFragment mine = (MyTemplatesFragment) HomeActivityTest.shown(home).getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
        GridView grid = mine.getView().findViewById(R.id.gridViewTemplates);
        MyTemplatesFragment.TemplateItem item = (MyTemplatesFragment.TemplateItem) grid.getAdapter().getItem(0);
        assertEquals("我的价签", item.templateName);
        // The thumbnail is written beside the JSON, as Thumbnails/<code>.png under the same
        // directory.
        assertEquals(new File(dir, "Thumbnails/" + code + ".png").getAbsolutePath(), item.thumbnailPath);
        // Clicking the grid item starts the editor with the saved label. It reopens with the same
        // code and the 文本 element.
        shadowOf(grid).performItemClick(0);

        TemplateEditorActivity again = open(nextStarted());
        assertEquals(code, again.labelTemplate.getTemplateCode());
        assertEquals("文本", ((TextElement) again.labelTemplate.getElements().get(0)).getText());
        addType(again, "barcode");
        again.findViewById(R.id.editor_save).performClick();
        // Saving a label that already has a code shows a dialog before the name dialog, and its
        // positive button leads on to naming.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        saveAs("我的价签2");
        // Only one JSON file remains and it now holds 2 elements. The second save overwrote the
        // file under the same code instead of adding one.
        assertEquals(1, dir.list((d, name) -> name.endsWith(".json")).length);
        assertFalse(again.contentModified);
        assertEquals(2, loadSaved(code).getElementCount());
    }

    private static LabelTemplate loadSaved(String code) {
        try {
            // Reads the saved file back by code. Any failure becomes an AssertionError.
            return LabelTemplate.loadFromJsonFile(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                    "MyTemplates/" + code + ".json"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void closingWithUnsavedChangesAsksFirst() {
        TemplateEditorActivity editor = openNew();
        addType(editor, "qrcode");
        editor.findViewById(R.id.editor_back).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The neutral button closes the dialog and leaves the editor open.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(editor.isFinishing());
        // The system back key asks the same.
        editor.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit != ask && exit.isShowing());
        // The negative button closes without saving. MyTemplates is never created.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyTemplates").exists());
    }

    @Test
    public void aTextSizeChangeAfterSavingAsksBeforeClosing() {
        // Each button gets a fresh editor. The button's text labels any failing assertion.
        for (String button : new String[]{"A+", "A-"}) {
            TemplateEditorActivity editor = openNew();
            addType(editor, "text");
            editor.findViewById(R.id.editor_save).performClick();
            saveAs("价签");
            float size = ((TextElement) editor.labelTemplate.getElements().get(0)).getTextSize();
            tool(editor, button).performClick();
            // The size change comes after the save, so it alone must mark the label as changed.
            assertTrue(button, size != ((TextElement) editor.labelTemplate.getElements().get(0)).getTextSize());

            editor.findViewById(R.id.editor_back).performClick();
            // A showing dialog and an editor that is still open show that the size change counted
            // as unsaved.
            assertTrue(button, ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertFalse(button, editor.isFinishing());
        }
    }

    @Test
    public void theTagPickersEditOpensTheLabelSavedUnderItsCode() {
        ActivityModel picker = Robolectric.buildActivity(ActivityModel.class).setup().get();
        ListView models = picker.findViewById(R.id.listView);
        shadowOf(models).populateItems();
        // The edit button on the tag list's first row starts the editor for the label saved under
        // code model_01.
        models.getChildAt(0).findViewById(R.id.editButton).performClick();
        Intent edit = nextStarted();
        TemplateEditorActivity editor = open(edit);
        assertEquals("model_01", editor.labelTemplate.getTemplateCode());
        addType(editor, "text");
        editor.findViewById(R.id.editor_save).performClick();
        saveAs("烟草价签");

        // Opening the same intent again shows the saved name. The edit intent loads whatever is
        // saved under the code, not a fixed label.
        assertEquals("烟草价签", open(edit).labelTemplate.getTemplateName());
    }
}
