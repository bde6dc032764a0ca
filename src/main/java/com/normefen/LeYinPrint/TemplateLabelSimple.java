/*
 * Lets the user lay out a printable label from text boxes and picture items, then save, reload,
 * preview or print it. Each item lives twice: as a child view of contentLayout and as a
 * classViewText or classViewImage record in textItems or imageItems. The view id handed out by
 * nextViewId ties the two together. computeLayout sizes the page from density and orientation, and
 * every edit goes through setHintVisible, so the modified flag drives the save prompts. Saving,
 * previewing and printing run off the UI thread and report back through handler with what codes 2,
 * 3 and 4.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 普通标签编辑界面 (template 3): text boxes, pictures, shapes, lines, bar codes and QR codes on a
 * label of fixed printable width, with an optional background picture. Positions and sizes are in
 * printer dots (8 per mm); the insert and edit dialogs post their results to uiHandler.
 */
public class TemplateLabelSimple extends Activity {

    /** Printable width of the label in dots; the page adds 40 dots of margin on each side. */
    public static final int PRINT_WIDTH = 384;

    //对话框消息处理器
    public static Handler uiHandler = new Handler();
    //键盘、保存、预览、打印结果的处理器
    public Handler handler = new InputHandler();

    //界面初始高度，用于判断键盘是否弹出
    public int lastY = 0;
    /**
     * Its size changes go to the listener set in onCreate, which drives handler message 1.
     */
    public MyRelativeLayout rootLayout;
    //标签页面及其中的内容区
    public FrameLayout pageLayout;
    /**
     * Holds every item view. A child's id equals the imageId or textId of its record, which is how
     * renderContent, buildTemplateXml and the touch code find the record for a view.
     */
    public FrameLayout contentLayout;
    public TextView titleView;
    public ImageView hintImage;
    public View toolBar;
    public GridView toolGrid;

    //当前布局文件的路径
    public String filePath = "";
    /**
     * Both popups are replaced by showToolPopup each time they open; colorPopup holds the text
     * tool menu.
     */
    public PopupWindow imageToolPopup;
    public PopupWindow colorPopup;
    /**
     * Records in insertion order; removing a view without removing its record leaves a record that
     * lookups by id can still return.
     */
    public List<classViewImage> imageItems = new ArrayList<classViewImage>();
    public List<classViewText> textItems = new ArrayList<classViewText>();
    /**
     * Last image touched. The image tool actions act on this view and look up its record by id.
     */
    public MyImageView selectedImageView;
    /**
     * Text box last tapped. TextToolListener reads it, and a delete sets it back to null.
     */
    public EditText currentEditText;

    //页面宽高(点)与方向：0竖向，1横向
    public int pageWidth;
    public int canvasHeight;
    public int orientation = 0;
    /**
     * Kept already scaled to the content size, in colour; only the displayed and printed copies
     * are converted.
     */
    public Bitmap backgroundBitmap;
    /**
     * Shared by save, preview and connect; InputHandler dismisses whichever one is showing.
     */
    public ProgressDialog progressDialog;
    //打印份数
    public int connectionState = 1;
    //标签高度(毫米)
    public int density = 40;
    //打印浓度
    public int copies = 1;
    //是否有未保存的修改
    public boolean modified = false;
    //拍照或相册的结果用作背景
    public boolean insertingBackground = false;
    /**
     * addTextView and placeImage raise it past every id they place, so after loading an item named
     * 7 the next new item gets 8.
     */
    public int nextViewId = 1;
    /**
     * Rendered and rotated by the print button, then read by printLabel on the connect thread.
     */
    public Bitmap printBitmap;
    public BluetoothAdapter bluetoothAdapter;
    public PrintHelper printHelper;
    /**
     * Set by ensurePrinterConnected or by the printer list result; connectPrinter trims it before
     * use.
     */
    public String printerMac = "";
    /**
     * Raw screen coordinates of the last handled touch point; they are reset after each applied
     * move, so each move adds only the newest delta.
     */
    public float downRawX, downRawY;
    /**
     * True once a drag has moved the view, which turns the following ACTION_UP into a drop instead
     * of a tap.
     */
    public boolean hasMoved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_template_label_simple);
        rootLayout = (MyRelativeLayout) findViewById(R.id.layout_root);
        pageLayout = (FrameLayout) findViewById(R.id.layout_canvas_container);
        contentLayout = (FrameLayout) findViewById(R.id.layout_canvas);
        titleView = (TextView) findViewById(R.id.text_title);
        hintImage = (ImageView) findViewById(R.id.image_unsaved);
        toolBar = findViewById(R.id.layout_input_bar);
        toolGrid = (GridView) findViewById(R.id.grid_tools);
        // All eight buttons share one listener that dispatches on the view id.
        int[] buttons = {R.id.button_exit, R.id.button_new, R.id.button_open, R.id.button_save, R.id.button_paper,
                R.id.button_settings, R.id.button_preview, R.id.button_print};
        View.OnClickListener clickListener = new ButtonClickListener();
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clickListener);
        }
        initToolGrid();
        // post queues the baseline task on the UI thread instead of running it before the layout
        // is attached.
        rootLayout.post(new TemplateLabelSimpleBaselineHeightTask(this));
        rootLayout.setOnSizeChangedListener(new TemplateLabelSimpleLayoutSizeListener(this));
        //点击页面空白处关闭弹出菜单
        pageLayout.setOnTouchListener(new TemplateLabelSimpleImagePopupTouchListener(this));
        contentLayout.setOnTouchListener(new TemplateLabelSimpleColorPopupTouchListener(this));
        // uiHandler is static, so the insert and edit dialogs reach this activity through it; each
        // new instance replaces the previous one.
        uiHandler = new TemplateLabelSimpleDialogHandler(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The label length starts from the global gap setting; computeLayout then clamps a
        // non-positive value to 40.
        density = classGlobal.labelGap;
        // computeLayout sets modified to true; resetEditor runs after it and ends with
        // setHintVisible(false), so a fresh editor starts unmodified.
        computeLayout();
        resetEditor();
        // A caller may pass a template path in the filepath extra to open it at start.
        String path = getIntent().getStringExtra("filepath");
        if (path != null) {
            openTemplate(path);
        }
    }

    @Override
    public void onDestroy() {
        // The connection is closed only when a helper exists and has a connect thread.
        if (printHelper != null && printHelper.connectThread != null) {
            printHelper.closeConnection2();
        }
        super.onDestroy();
    }

    //插入工具：图片、文字、条形码、二维码、方框、直线、椭圆、背景
    public final void initToolGrid() {
        // Icons and names pair by index, and ToolGridListener switches on the grid position, so
        // the order of both arrays must stay in step with its cases.
        int[] icons = {R.drawable.icon_insert_image, R.drawable.icon_insert_text, R.drawable.icon_insert_barcode,
                R.drawable.icon_insert_qrcode, R.drawable.icon_insert_rectangle, R.drawable.icon_insert_line,
                R.drawable.icon_insert_ellipse, R.drawable.icon_insert_griddingimage};
        String[] names = {"图片", "文字", "条形码", "二维码", "方框", "直线", "椭圆", "背景"};
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("imageItem", icons[i]);
            item.put("textItem", names[i]);
            items.add(item);
        }
        toolGrid.setAdapter(new SimpleAdapter(this, items, R.layout.item_grid,
                new String[]{"imageItem", "textItem"}, new int[]{R.id.imageItem, R.id.textItem}));
        toolGrid.setOnItemClickListener(new ToolGridListener());
    }

    /**
     * Portrait: the page is 464 dots wide and density mm tall, the content 384 wide. Landscape
     * swaps the axes, so the 384 dots run down the page.
     */
    public final void computeLayout() {
        // Zero or negative lengths, for example from a file, fall back to 40 mm.
        if (density <= 0) {
            density = 40;
        }
        // 8 dots per mm: 40 mm gives 320 dots, 50 mm gives 400.
        int length = density * 8;
        int contentWidth, contentHeight;
        FrameLayout.LayoutParams contentParams;
        // Landscape: the page is length wide and 464 tall, and the content spans the full width
        // and is 384 tall, starting 40 dots down.
        if (orientation == 1) {
            pageWidth = length;
            canvasHeight = PRINT_WIDTH + 80;
            contentWidth = pageWidth;
            contentHeight = PRINT_WIDTH;
            contentParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
            contentParams.topMargin = 40;
        } else {
            pageWidth = PRINT_WIDTH + 80;
            canvasHeight = length;
            contentWidth = PRINT_WIDTH;
            contentHeight = canvasHeight;
            contentParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
            contentParams.leftMargin = 40;
        }
        pageLayout.setLayoutParams(new FrameLayout.LayoutParams(pageWidth, canvasHeight));
        pageLayout.setBackground(new BitmapDrawable(getResources(),
                ImageHelper.createRoundedBackground(pageWidth, canvasHeight, 0)));
        contentLayout.setLayoutParams(contentParams);
        // Publishes the content width through classGlobal for code outside this class.
        classGlobal.previewWidth = contentWidth;
        // An existing background is refitted to the new content size; updateBackground scales the
        // stored copy, not the first picture.
        if (backgroundBitmap != null) {
            updateBackground(backgroundBitmap);
        }
        // Any page change counts as an unsaved edit.
        setHintVisible(true);
    }

    /**
     * The one place that sets modified, so the flag and the unsaved icon never disagree.
     */
    public final void setHintVisible(boolean visible) {
        modified = visible;
        hintImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //清空标签
    public final void resetEditor() {
        // Views and records are cleared together so no lookup finds a stale record.
        contentLayout.removeAllViews();
        imageItems.clear();
        textItems.clear();
        selectedImageView = null;
        currentEditText = null;
        nextViewId = 1;
        // With no path, the next save opens the save browser instead of writing in place.
        filePath = "";
        titleView.setText("新建标签");
        // updateBackground(null) sets modified to true, so the setHintVisible(false) after it must
        // stay last.
        updateBackground(null);
        setHintVisible(false);
    }

    /** Fits the picture to the content area and shows it under the items; null clears it. */
    public final void updateBackground(Bitmap bitmap) {
        // The target size comes from the layout params that computeLayout set, so this works
        // before the layout is measured.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (bitmap == null) {
            backgroundBitmap = null;
            contentLayout.setBackgroundColor(Color.WHITE);
        } else {
            // The scaled colour copy is what gets stored and saved; the view shows a dithered copy
            // made by convertForPrint in pointpicgray mode.
            backgroundBitmap = ImageHelper.scaleBitmap(bitmap, params.width, params.height);
            contentLayout.setBackground(new BitmapDrawable(getResources(),
                    ImageHelper.convertForPrint(backgroundBitmap, "pointpicgray")));
        }
        // Setting and clearing both mark the label modified; resetEditor and loadTemplate undo
        // this afterwards.
        setHintVisible(true);
    }

    public final void openFileBrowser() {
        try {
            // Request 401 comes back in onActivityResult, which opens the chosen file.
            startActivityForResult(new Intent(this, FileOpenBrowser.class), 401);
        } catch (Exception e) {
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
        }
    }

    /**
     * Static so that dialog listeners holding only the activity can call it; request 400 leads to
     * the overwrite check and saveTemplate.
     */
    public static void openFileSaveBrowser(TemplateLabelSimple activity) {
        try {
            activity.startActivityForResult(new Intent(activity, FileSaveBrowser.class), 400);
        } catch (Exception e) {
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
        }
    }

    /**
     * Linear search that returns the first record with the id, or null when none matches.
     */
    public final classViewText getTextItemById(int id) {
        for (classViewText text : textItems) {
            if (text.textId == id) {
                return text;
            }
        }
        return null;
    }

    public final classViewImage getImageItemById(int id) {
        for (classViewImage image : imageItems) {
            if (image.imageId == id) {
                return image;
            }
        }
        return null;
    }

    /**
     * Changes only the record. The view keeps its old picture until applyImageBitmap is called,
     * and false means no record has the id.
     */
    public final boolean updateImageBitmap(int id, Bitmap bitmap) {
        classViewImage image = getImageItemById(id);
        if (image == null) {
            return false;
        }
        image.bitmap = bitmap;
        return true;
    }

    /**
     * Shows the bitmap in the view the way it prints: mode "image" as grey levels, "pointpicgray"
     * dithered, anything else as black and white. With resize the view takes the new size.
     */
    public final void applyImageBitmap(MyImageView view, Bitmap bitmap, String mode, Boolean resize) {
        // The record keeps the original bitmap while the view shows the converted one, so the mode
        // can change later without losing detail.
        Bitmap shown = ImageHelper.convertForPrint(bitmap, mode);
        if (resize.booleanValue()) {
            // With resize, the view takes the converted size and keeps its current place; a view
            // not yet laid out reports 0, which Math.max keeps as the margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(shown.getWidth(), shown.getHeight());
            params.leftMargin = Math.max(view.getLeft(), 0);
            params.topMargin = Math.max(view.getTop(), 0);
            view.setLayoutParams(params);
        }
        view.setImageBitmap(shown);
    }

    /**
     * The id comes from nextViewId and both positions are -1, so the box is centred.
     */
    public static void addText(TemplateLabelSimple activity, String value) {
        classViewText text = new classViewText();
        text.text = value;
        activity.addTextView(activity.nextViewId, text, -1, -1);
    }

    /** A negative left or top centres the box in the content area. */
    public final void addTextView(int id, classViewText text, int left, int top) {
        EditText editText = new EditText(this);
        editText.setId(id);
        // Font sizes are stored in points and shown in pixels at 4/3, so size 24 shows at 32 px.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.fontSize * 4 / 3);
        editText.setBackgroundResource(R.drawable.edit_text_background);
        editText.setPadding(0, 0, 0, 0);
        // Input is capped at 2035 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2035)});
        editText.setText(text.text);
        editText.setOnFocusChangeListener(new TemplateLabelSimpleTextFocusListener(this));
        editText.setOnTouchListener(new ItemTouchListener());
        // The watcher copies each edit into the record, so text.text follows the box.
        editText.addTextChangedListener(new TextRecordWatcher(text));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The box size is unknown before layout, so centring assumes 64 by 32: in a 384-wide area
        // the box starts at (384 - 64) / 2 = 160.
        params.leftMargin = left >= 0 ? left : Math.max(contentWidth() - 64, 0) / 2;
        params.topMargin = top >= 0 ? top : Math.max(contentHeight() - 32, 0) / 2;
        contentLayout.addView(editText, params);
        // The record takes the view's id and its starting margins, which the drag code updates
        // later.
        text.textId = id;
        text.offsetX = params.leftMargin;
        text.offsetY = params.topMargin;
        textItems.add(text);
        // Math.max keeps the counter ahead of ids loaded from a file as well as new ones.
        nextViewId = Math.max(nextViewId, id + 1);
        setHintVisible(true);
    }

    /**
     * Draws a shape and places it: type 1 rectangle, 2 oval, 3 line. Sizes are in dots; the
     * last argument is not used by any shape.
     */
    public static void addImage(TemplateLabelSimple activity, int type, int width, int height, int border,
                                int corner, int fill, int angle, int length, int unused) {
        // Any type other than 1 or 2 draws a line from the angle, length and border.
        Bitmap bitmap;
        if (type == 1) {
            bitmap = ImageHelper.createRectBitmap(width, height, border, corner, fill);
        } else if (type == 2) {
            bitmap = ImageHelper.createOvalBitmap(width, height, border, fill);
        } else {
            bitmap = ImageHelper.createAngledLine(angle, length, border);
        }
        classViewImage image = new classViewImage();
        // Shapes print in plain black and white mode.
        image.imagePath = "pointpic";
        // Shape settings are stored in classViewImage fields as they stand: brightness holds the
        // type, borderWidth the border, borderSpacing the corner, contrastLevel the fill, flipMode
        // the angle and maxSize the length. buildTemplateXml writes them out and showModifyDialog
        // reads them back.
        image.brightness = type;
        image.borderWidth = border;
        image.borderSpacing = corner;
        image.contrastLevel = fill;
        image.flipMode = angle;
        image.maxSize = length;
        activity.placeImage(image, bitmap, -1, -1);
    }

    /** Type 4 is a Code 39 bar code, 5 a QR code; rotation is kept with the item. */
    public final void addBarcode(int type, String text, int width, int height, int rotation) {
        Bitmap bitmap;
        // For a Code 39 bar code, the barcodecontaintext preference decides the flag passed to the
        // bar code builder; any type other than 4 builds a QR code.
        if (type == 4) {
            bitmap = BarcodeCreater.createCode39Bitmap(this, text, width, height,
                    classpublic.getBooleanPref(this, "barcodecontaintext"));
        } else {
            bitmap = BarcodeCreater.createQrBitmap(text, width, height);
        }
        classViewImage image = new classViewImage();
        image.imagePath = "pointpic";
        // The type in brightness later chooses the bar code focus listener and the bar code edit
        // dialog.
        image.brightness = type;
        image.caption = text;
        // rotation is saved as the barcodetype attribute and restored from it.
        image.rotation = rotation;
        placeImage(image, bitmap, -1, -1);
    }

    /** Records the item and adds its view; a negative left or top centres it. */
    public final void placeImage(classViewImage image, Bitmap bitmap, int left, int top) {
        // Loaded items keep their stored ids; only items with no positive id take nextViewId.
        if (image.imageId <= 0) {
            image.imageId = nextViewId;
        }
        image.bitmap = bitmap;
        // Width and height come from the unconverted bitmap; they are saved and divided by 8 for
        // the edit dialogs.
        image.width = bitmap.getWidth();
        image.height = bitmap.getHeight();
        MyImageView view = new MyImageView(this);
        view.setId(image.imageId);
        // Types 4 and 5 get the bar code focus listener; shapes and pictures get the image
        // listener.
        view.setOnFocusChangeListener(image.brightness == 4 || image.brightness == 5
                ? new TemplateLabelSimpleBarcodeFocusListener(this) : new TemplateLabelSimpleImageFocusListener(this));
        view.setOnTouchListener(new ItemTouchListener());
        // highlighted is the lock flag: ItemTouchListener will not drag a locked view, and the
        // flag is saved as isfock.
        view.highlighted = image.isSelected;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // Negative positions centre the item: a 200-dot-wide bitmap in a 384-dot area starts at
        // 92, and one wider than the area starts at 0.
        params.leftMargin = left >= 0 ? left : Math.max(contentWidth() - bitmap.getWidth(), 0) / 2;
        params.topMargin = top >= 0 ? top : Math.max(contentHeight() - bitmap.getHeight(), 0) / 2;
        contentLayout.addView(view, params);
        image.offsetX = params.leftMargin;
        image.offsetY = params.topMargin;
        // No resize here, because the params were already sized from the bitmap.
        applyImageBitmap(view, bitmap, image.imagePath, Boolean.FALSE);
        imageItems.add(image);
        nextViewId = Math.max(nextViewId, image.imageId + 1);
        setHintVisible(true);
    }

    /**
     * Reads the size set in the layout params instead of the measured size, so callers get the
     * label size even before layout.
     */
    public final int contentWidth() {
        return ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).width;
    }

    public final int contentHeight() {
        return ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).height;
    }

    /** The label as it prints: background, then every item at its place, in dots. */
    public final Bitmap renderContent() {
        // The bitmap is the content size in dots, without the page margin.
        Bitmap bitmap = Bitmap.createBitmap(contentWidth(), contentHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first, so every item lands on top of it.
        if (backgroundBitmap != null) {
            canvas.drawBitmap(ImageHelper.convertForPrint(backgroundBitmap, "pointpicgray"), 0, 0, null);
        }
        // Children are drawn in view order, so later items cover earlier ones, as on screen.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof EditText) {
                classViewText text = getTextItemById(view.getId());
                EditText editText = (EditText) view;
                // Empty boxes and boxes not yet laid out (width or height 0) are left out.
                if (text != null && editText.length() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
                    // Scale 1 is passed because view coordinates are already in dots here.
                    canvas.drawBitmap(ImageHelper.createTextBitmap(this, editText, text.lineSpacing, 1),
                            view.getLeft(), view.getTop(), null);
                }
            } else if (view instanceof MyImageView) {
                classViewImage image = getImageItemById(view.getId());
                if (image != null) {
                    // Each image is converted by its own mode and drawn at its view's current left
                    // and top.
                    canvas.drawBitmap(ImageHelper.convertForPrint(image.bitmap, image.imagePath),
                            view.getLeft(), view.getTop(), null);
                }
            }
        }
        return bitmap;
    }

    //打开.bpl文件
    public final void openTemplate(String path) {
        File file = new File(path);
        // A missing file only shows a toast; the current label is kept.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在！\n" + path, Toast.LENGTH_LONG).show();
        } else if (path.toLowerCase(Locale.ROOT).endsWith(".txt")) {
            new AlertDialog.Builder(this).setTitle("无法加载").setMessage("对不起，txt文件请使用小票模板加载。")
                    .setNegativeButton("取消", null).show();
        } else if (loadTemplate(file)) {
            filePath = path;
            titleView.setText(path);
            setHintVisible(false);
        } else {
            Toast.makeText(this, "文件打开失败！\n" + path, Toast.LENGTH_LONG).show();
        }
    }

    public final boolean loadTemplate(File file) {
        try {
            // Parses the whole file into a DOM and reads from its root element.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            // A file with no template element counts as template 3. Other numbers are refused
            // before resetEditor runs, so the current work stays.
            int template = Integer.parseInt(childText(root, "template", "3"));
            if (template != 3) {
                new AlertDialog.Builder(this).setTitle("无法加载")
                        .setMessage("对不起，该文件是【" + template + "】模板，不能加载到当前模板中。")
                        .setNegativeButton("取消", null).show();
                return false;
            }
            // The editor is cleared first; if a later step throws, whatever was placed before the
            // failure remains.
            resetEditor();
            // paperheight falls back to the current density, and any orientation value other than
            // 1 becomes portrait.
            density = Integer.parseInt(childText(root, "paperheight", String.valueOf(density)));
            orientation = Integer.parseInt(childText(root, "orientation", "0")) == 1 ? 1 : 0;
            copies = Integer.parseInt(childText(root, "quality", "1"));
            // computeLayout runs before any item is added, so backgrounds and positions use the
            // new size.
            computeLayout();
            NodeList contents = root.getElementsByTagName("content");
            for (int c = 0; c < contents.getLength(); c++) {
                NodeList nodes = contents.item(c).getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    // Text and whitespace nodes between elements are skipped.
                    if (!(nodes.item(i) instanceof Element)) {
                        continue;
                    }
                    Element node = (Element) nodes.item(i);
                    String body = node.getTextContent();
                    if (node.getTagName().equals("background")) {
                        // Bodies are hex text: hex to bytes to bitmap.
                        updateBackground(ImageHelper.decodeBytes(ConvertHelper.hexToBytes(body), null));
                    } else if (node.getTagName().equals("string")) {
                        classViewText text = new classViewText();
                        text.text = body;
                        text.fontSize = intAttr(node, "fontsize", 24);
                        // A missing name takes nextViewId, and missing left and top give 0, so
                        // loaded items are never centred.
                        addTextView(intAttr(node, "name", nextViewId), text, intAttr(node, "left", 0),
                                intAttr(node, "top", 0));
                    } else if (node.getTagName().equals("image")) {
                        classViewImage image = new classViewImage();
                        image.imageId = intAttr(node, "name", nextViewId);
                        // An empty type attribute means black and white mode.
                        image.imagePath = node.getAttribute("type").equals("") ? "pointpic" : node.getAttribute("type");
                        image.brightness = intAttr(node, "tagtype", 0);
                        image.borderWidth = intAttr(node, "boarde", 0);
                        image.borderSpacing = intAttr(node, "corner", 0);
                        image.contrastLevel = intAttr(node, "fill", 0);
                        image.flipMode = intAttr(node, "angle", 0);
                        image.maxSize = intAttr(node, "length", 0);
                        image.rotation = intAttr(node, "barcodetype", 0);
                        image.caption = node.getAttribute("barcodestring");
                        // Only isfock equal to 1 locks the image.
                        image.isSelected = intAttr(node, "isfock", 0) == 1;
                        placeImage(image, ImageHelper.decodeBytes(ConvertHelper.hexToBytes(body), null),
                                intAttr(node, "left", 0), intAttr(node, "top", 0));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
            return false;
        }
    }

    /**
     * getElementsByTagName searches all descendants, so the first match anywhere under root is
     * used; its text is trimmed.
     */
    public static String childText(Element root, String tag, String fallback) {
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : fallback;
    }

    public static int intAttr(Element node, String name, int fallback) {
        String value = node.getAttribute(name);
        // A missing attribute reads as an empty string and gives the fallback; non-numeric text
        // throws NumberFormatException.
        return value.equals("") ? fallback : Integer.parseInt(value);
    }

    //保存模板，结果以 what 2 通知 handler：0 成功，-1 失败
    public final void saveTemplate(final String path) {
        // The dialog shown here is dismissed by InputHandler case 2.
        progressDialog = ProgressDialog.show(this, "", "正在保存，请稍侯...", true);
        // The XML is built on the UI thread before the worker starts, because it reads the views;
        // the worker only writes the string.
        final String xml = buildTemplateXml();
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                try {
                    // Written as UTF-8 to match the XML declaration; try-with-resources closes the
                    // stream even when the write fails.
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"))) {
                        writer.write(xml);
                    }
                    // The path becomes filePath only after a write that succeeded; the handler
                    // then shows it as the title.
                    filePath = path;
                    msg.arg1 = 0;
                } catch (Exception e) {
                    Log.e("TemplateLabelSimple", classpublic.describeException(e));
                    msg.arg1 = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    public final String buildTemplateXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
        // The app's version name is written as fileversion.
        xml.append("  <fileversion>").append(classpublic.getVersionName(this)).append("</fileversion>\n");
        xml.append("  <template>3</template>\n");
        xml.append("  <lastmodifydate>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date())).append("</lastmodifydate>\n");
        // density goes out as paperheight and copies as quality; loadTemplate reads them from the
        // same elements.
        xml.append("  <paperheight>").append(density).append("</paperheight>\n");
        xml.append("  <orientation>").append(orientation).append("</orientation>\n");
        xml.append("  <quality>").append(copies).append("</quality>\n");
        xml.append("  <content>\n");
        // The stored colour background is saved as PNG bytes in hex.
        if (backgroundBitmap != null) {
            xml.append("    <background>").append(ConvertHelper.bytesToHex(ImageHelper.toPngBytes(backgroundBitmap)))
                    .append("</background>\n");
        }
        // Items go out in child order, so a reload stacks them the same way.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View view = contentLayout.getChildAt(i);
            classViewImage image = getImageItemById(view.getId());
            classViewText text = getTextItemById(view.getId());
            // The instanceof checks pick the record type; the id lookups only link the view to its
            // record.
            if (view instanceof MyImageView && image != null) {
                xml.append("    <image name=\"").append(image.imageId).append("\" type=\"").append(image.imagePath)
                        .append("\" left=\"").append(image.offsetX).append("\" top=\"").append(image.offsetY)
                        .append("\" tagtype=\"").append(image.brightness).append("\" width=\"").append(image.width)
                        .append("\" height=\"").append(image.height).append("\" boarde=\"").append(image.borderWidth)
                        .append("\" corner=\"").append(image.borderSpacing).append("\" fill=\"").append(image.contrastLevel)
                        .append("\" angle=\"").append(image.flipMode).append("\" length=\"").append(image.maxSize)
                        .append("\" barcodestring=\"").append(escapeXml(image.caption)).append("\" barcodetype=\"")
                        .append(image.rotation).append("\" isfock=\"").append(((MyImageView) view).highlighted ? 1 : 0)
                        .append("\">").append(ConvertHelper.bytesToHex(ImageHelper.toPngBytes(image.bitmap)))
                        .append("</image>\n");
            } else if (view instanceof EditText && text != null) {
                xml.append("    <string name=\"").append(text.textId).append("\" fontsize=\"").append(text.fontSize)
                        .append("\" left=\"").append(text.offsetX).append("\" top=\"").append(text.offsetY).append("\">")
                        .append(escapeXml(((EditText) view).getText().toString())).append("</string>\n");
            }
        }
        xml.append("  </content>\n</root>\n");
        return xml.toString();
    }

    /**
     * & is replaced first, so the entities added by the later replaces are not escaped again: "<"
     * becomes "&lt;", not "&amp;lt;".
     */
    public static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** Asks for Bluetooth to be switched on when it is off; true when it is on. */
    public final boolean ensureBluetoothEnabled() {
        // A null adapter means the device has no Bluetooth.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "您的设备上没有蓝牙", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Shows the system enable request and still returns false, so the user has to start
            // printing again once Bluetooth is on.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            Toast.makeText(this, "请打开蓝牙后再打印", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Takes the default printer of printerlist.xml (or the only one) when it is paired and true;
     * otherwise opens the printer list, whose result comes back with request code 600.
     */
    public static boolean ensurePrinterConnected(TemplateLabelSimple activity) {
        String mac = "";
        try {
            File file = new File(classpublic.getAppRootPath(activity.getApplicationContext()) + "/printerlist.xml");
            if (file.exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity references in the printer list are not expanded.
                factory.setExpandEntityReferences(false);
                NodeList printers = factory.newDocumentBuilder().parse(file).getDocumentElement()
                        .getElementsByTagName("printer");
                for (int i = 0; i < printers.getLength(); i++) {
                    Element printer = (Element) printers.item(i);
                    // A single listed printer is used whether or not it is marked default;
                    // otherwise the first printer with default="true" is used.
                    if (printers.getLength() == 1 || printer.getAttribute("default").equals("true")) {
                        mac = printer.getTextContent().trim();
                        break;
                    }
                }
            }
            // The address must also belong to a bonded device, compared ignoring case; an empty
            // address never matches.
            for (BluetoothDevice device : activity.bluetoothAdapter.getBondedDevices()) {
                if (!mac.equals("") && device.getAddress().equalsIgnoreCase(mac)) {
                    activity.printerMac = mac;
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
        }
        // Reached when no bonded device matches or any step throws; the printer list result comes
        // back as request 600.
        activity.startActivityForResult(new Intent(activity, printerbrowse.class), 600);
        return false;
    }

    //连接打印机，连接成功后打印 printBitmap，结果以 what 4 通知 handler
    public final void connectPrinter() {
        try {
            progressDialog = ProgressDialog.show(this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
            // Device discovery is stopped before connecting, as the Bluetooth API recommends.
            bluetoothAdapter.cancelDiscovery();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printerMac.trim());
            // Any earlier connection is closed before the new helper replaces it.
            if (printHelper != null && printHelper.connectThread != null) {
                printHelper.closeConnection2();
            }
            printHelper = new PrintHelper(this, device);
            printHelper.reconnect();
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    int waited = 0;
                    // Polls once per 1 ms sleep for at most 10000 rounds, so about 10 s or longer,
                    // then reports. An interrupt ends the thread without sending a message.
                    while (!printHelper.connected && waited < 10000) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            return;
                        }
                        waited++;
                    }
                    // -65534 means no connection and -65533 means the helper is already printing;
                    // InputHandler case 4 shows a retry dialog or a busy toast for them.
                    if (!printHelper.connected) {
                        msg.arg1 = -65534;
                    } else if (printHelper.printing) {
                        msg.arg1 = -65533;
                    } else {
                        // The printing flag is set before printLabel so that a second attempt sees
                        // the printer as busy.
                        printHelper.printing = true;
                        msg.arg1 = printLabel();
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
            // A failure while setting up closes the dialog; no message is sent.
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }

    /** Sends printBitmap once per copy, each followed by a form feed; 0 or the helper's error. */
    public final int printLabel() {
        printHelper.showProgressDialog();
        // Both sides are cut down to multiples of 8 before black-and-white conversion, so 390 by
        // 323 becomes 384 by 320.
        Bitmap bitmap = ImageHelper.convertForPrint(ImageHelper.scaleBitmap(printBitmap,
                printBitmap.getWidth() / 8 * 8, printBitmap.getHeight() / 8 * 8), "pointpic");
        int result = 0;
        // Stops at the first copy that returns a non-zero error and returns that code.
        for (int copy = 0; copy < Math.max(connectionState, 1) && result == 0; copy++) {
            result = printHelper.printBitmapByModel(bitmap, 0, 0);
            if (result == 0) {
                printHelper.writeBytes(new byte[]{12});
            }
        }
        // cancelPrint runs after the loop, whether it ended by success or error.
        printHelper.cancelPrint();
        return result;
    }

    //未保存时的提示：保存、不保存、取消
    public final void askToSave(DialogInterface.OnClickListener save, DialogInterface.OnClickListener discard,
                                DialogInterface.OnClickListener cancel) {
        // Positive is save, negative is discard and neutral is cancel; each caller passes the
        // listener trio for its own action.
        new AlertDialog.Builder(this).setTitle("保存提示").setMessage("您有未保存的排版布局，\n是否要先保存？")
                .setPositiveButton("保存", save).setNegativeButton("不保存", discard).setNeutralButton("取消", cancel).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With unsaved changes, back is consumed and the prompt is shown; otherwise the default
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && modified) {
            askToSave(new TemplateLabelSimpleExitSaveListener(this), new TemplateLabelSimpleExitDiscardListener(this),
                    new TemplateLabelSimpleExitCancelListener(this));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TemplateLabelSimple activity = TemplateLabelSimple.this;
            int id = v.getId();
            // Exit, new and open each show the save prompt with their own listeners when modified,
            // and act at once when not.
            if (id == R.id.button_exit) {
                if (modified) {
                    askToSave(new TemplateLabelSimpleExitSaveListener(activity),
                            new TemplateLabelSimpleExitDiscardListener(activity), new TemplateLabelSimpleExitCancelListener(activity));
                } else {
                    finish();
                }
            } else if (id == R.id.button_new) {
                if (modified) {
                    askToSave(new TemplateLabelSimpleNewSaveListener(activity),
                            new TemplateLabelSimpleNewDiscardListener(activity), new TemplateLabelSimpleNewCancelListener(activity));
                } else {
                    resetEditor();
                }
            } else if (id == R.id.button_open) {
                if (modified) {
                    askToSave(new TemplateLabelSimpleOpenSaveListener(activity),
                            new TemplateLabelSimpleOpenDiscardListener(activity), new TemplateLabelSimpleOpenCancelListener(activity));
                } else {
                    openFileBrowser();
                }
            } else if (id == R.id.button_save) {
                // Without a current path, save asks for a file name first.
                if (filePath.equals("")) {
                    openFileSaveBrowser(activity);
                } else {
                    saveTemplate(filePath);
                }
            } else if (id == R.id.button_paper) {
                // The paper dialog opens with the current length, orientation and quality.
                Dialog_templabelsimple_papersetting dialog = new Dialog_templabelsimple_papersetting(activity,
                        R.style.dialog_nofeather);
                dialog.defaultPaperHeight = density;
                dialog.defaultOrientation = orientation;
                dialog.defaultQuality = copies;
                dialog.show();
            } else if (id == R.id.button_settings) {
                startActivity(new Intent(activity, settingActivity.class));
            } else if (id == R.id.button_preview) {
                // The dialog shown here is closed by InputHandler case 3 when the preview thread
                // reports.
                progressDialog = ProgressDialog.show(activity, "", "正在生成预览图片，请稍侯...", true);
                new TemplateLabelSimplePreviewThread(activity).start();
            } else if (id == R.id.button_print) {
                // Printing needs at least one item or a background.
                if (imageItems.isEmpty() && textItems.isEmpty() && backgroundBitmap == null) {
                    Toast.makeText(activity, "没有需要打印的文字或图片", Toast.LENGTH_LONG).show();
                    return;
                }
                // Landscape content is length wide and 384 tall; turning it 90 degrees makes it
                // 384 wide, the same as portrait.
                printBitmap = renderContent();
                //横向，就转90度
                if (orientation == 1) {
                    printBitmap = ImageHelper.rotateBitmap(printBitmap, 90);
                }
                // The count field takes digits only, at most two, so up to 99 copies; the confirm
                // listener carries on with it.
                EditText countText = new EditText(activity);
                countText.setText("1");
                countText.setInputType(InputType.TYPE_CLASS_NUMBER);
                countText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                countText.selectAll();
                new AlertDialog.Builder(activity).setTitle("打印张数").setMessage("请输入您要打印的纸张数量,最大99张！")
                        .setIcon(R.drawable.ic_print_copies).setView(countText)
                        .setPositiveButton("确定", new TemplateLabelSimpleCopiesConfirmListener(activity, countText))
                        .setNegativeButton("取消", null).show();
            }
        }
    }

    public final class ToolGridListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TemplateLabelSimple activity = TemplateLabelSimple.this;
            // Positions follow the order of initToolGrid's arrays.
            switch (position) {
                case 0:
                    // Position 0 clears the background flag and position 7, the default case, sets
                    // it, so a camera or album picture becomes an item or the background.
                    insertingBackground = false;
                    new Dialog_templabelsimple_insertimage(activity, R.style.dialog_nofeather).show();
                    break;
                case 1: {
                    EditText input = new EditText(activity);
                    new AlertDialog.Builder(activity).setTitle("输入文本").setView(input)
                            .setPositiveButton("确定", new TemplateLabelSimpleAddTextListener(activity, input))
                            .setNegativeButton("取消", null).show();
                    break;
                }
                case 2: {
                    EditText input = new EditText(activity);
                    new AlertDialog.Builder(activity).setTitle("输入条形码内容").setView(input)
                            .setPositiveButton("确定", new TemplateLabelSimpleAddBarcodeListener(activity, input))
                            .setNegativeButton("取消", null).show();
                    break;
                }
                case 3:
                    new Dialog_templabelsimple_insertqrcode(activity, R.style.dialog_nofeather).show();
                    break;
                case 4:
                    new Dialog_templabelsimple_insertsharp(activity, R.style.dialog_nofeather).show();
                    break;
                case 5:
                    new Dialog_templabelsimple_insertline(activity, R.style.dialog_nofeather).show();
                    break;
                case 6:
                    new Dialog_templabelsimple_insertoval(activity, R.style.dialog_nofeather).show();
                    break;
                default:
                    insertingBackground = true;
                    new Dialog_templabelsimple_insertbackground(activity, R.style.dialog_nofeather).show();
                    break;
            }
        }
    }

    /**
     * Drags a text box or an image inside the content area (a locked image stays put). A tap
     * without a move opens the item's tool menu; on a text box it also starts typing.
     */
    public final class ItemTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is the baseline for the first move delta.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    hasMoved = false;
                    // Touching an image moves the selection to it and redraws both the old and the
                    // new view.
                    if (v instanceof MyImageView) {
                        if (selectedImageView != null) {
                            selectedImageView.selected = false;
                            selectedImageView.invalidate();
                        }
                        selectedImageView = (MyImageView) v;
                        selectedImageView.selected = true;
                        v.invalidate();
                    }
                    // Returning true consumes the events, so an EditText gets no default touch
                    // handling; focus and the keyboard are handled on ACTION_UP.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Locked images ignore drags, and moves under 4 px before the first real move
                    // are ignored so that a tap stays a tap.
                    if ((v instanceof MyImageView && ((MyImageView) v).highlighted)
                            || (!hasMoved && Math.abs(dx) < 4 && Math.abs(dy) < 4)) {
                        return true;
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                    // The new margin is clamped to the content area: with 384 wide, a view 100
                    // wide at left 300 moved by 20 stops at 284.
                    params.leftMargin = Math.max(0, Math.min(v.getLeft() + (int) dx, contentWidth() - v.getWidth()));
                    params.topMargin = Math.max(0, Math.min(v.getTop() + (int) dy, contentHeight() - v.getHeight()));
                    v.setLayoutParams(params);
                    // The stored offsets follow the view, so a save records the dropped position.
                    classViewImage image = getImageItemById(v.getId());
                    classViewText text = getTextItemById(v.getId());
                    if (image != null) {
                        image.offsetX = params.leftMargin;
                        image.offsetY = params.topMargin;
                    } else if (text != null) {
                        text.offsetX = params.leftMargin;
                        text.offsetY = params.topMargin;
                    }
                    // The baseline moves to the current point, so the next move adds only its own
                    // delta.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    hasMoved = true;
                    setHintVisible(true);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // A tap on an image opens the image tools; a tap on a text box focuses it,
                    // shows the keyboard and opens the text tools.
                    if (!hasMoved) {
                        if (v instanceof MyImageView) {
                            showImageTools();
                        } else {
                            currentEditText = (EditText) v;
                            v.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(v, 0);
                            }
                            showTextTools();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    }

    public final PopupWindow showToolPopup(PopupWindow popup, String[] names, int[] icons, AdapterView.OnItemClickListener listener) {
        // Any copy of this menu that is still showing is closed before a new one is built.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        View layout = getLayoutInflater().inflate(R.layout.popup_image_tools, null, false);
        GridView grid = (GridView) layout.findViewById(R.id.grid_image_tools);
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemImage", icons[i]);
            item.put("ItemText", names[i]);
            items.add(item);
        }
        grid.setAdapter(new SimpleAdapter(this, items, R.layout.item_image_tool, new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText}));
        grid.setOnItemClickListener(listener);
        // The popup spans the screen width and is 150 dp tall, and it is focusable.
        popup = new PopupWindow(layout, classGlobal.screenWidth, classpublic.dpToPx(this, 150.0F), true);
        popup.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The popup drops down under the tool bar, and the new window is returned for the caller
        // to keep.
        popup.showAsDropDown(toolBar);
        return popup;
    }

    //图片工具：显示模式、调整修改、删除、锁定
    public final void showImageTools() {
        // Positions 0 to 3 here are the ones ImageToolListener checks.
        imageToolPopup = showToolPopup(imageToolPopup, new String[]{"显示模式", "调整修改", "删除图片", "锁定"},
                new int[]{R.drawable.ic_image_save, R.drawable.ic_image_modify, R.drawable.ic_image_delete,
                        R.drawable.ic_image_lock}, new ImageToolListener());
    }

    //文字工具：字号、删除
    public final void showTextTools() {
        colorPopup = showToolPopup(colorPopup, new String[]{"字号", "删除文本框"},
                new int[]{R.drawable.icontextsize, R.drawable.ic_image_delete}, new TextToolListener());
    }

    public final class ImageToolListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TemplateLabelSimple activity = TemplateLabelSimple.this;
            // The menu closes first; a missing selection or record only shows a toast.
            imageToolPopup.dismiss();
            classViewImage image = selectedImageView == null ? null : getImageItemById(selectedImageView.getId());
            if (image == null) {
                Toast.makeText(activity, "未找到图片!", Toast.LENGTH_LONG).show();
            } else if (position == 3) {
                selectedImageView.highlighted = !selectedImageView.highlighted;
                setHintVisible(true);
                Toast.makeText(activity, selectedImageView.highlighted ? "图片已锁定!" : "图片已解锁!", Toast.LENGTH_LONG).show();
            } else if (selectedImageView.highlighted) {
                Toast.makeText(activity, "图片已锁定，请解锁!", Toast.LENGTH_LONG).show();
            } else if (position == 0) {
                String[] modes = {"黑白点阵", "灰度点阵", "图像"};
                // The checked index follows the modes array: pointpicgray is 1, image is 2, and
                // any other mode is 0.
                int checked = "pointpicgray".equals(image.imagePath) ? 1 : "image".equals(image.imagePath) ? 2 : 0;
                new AlertDialog.Builder(activity).setTitle("显示模式")
                        .setSingleChoiceItems(modes, checked, new TemplateLabelSimpleDisplayModeListener(activity, image)).show();
            } else if (position == 1) {
                showModifyDialog(image);
            } else {
                // Position 2 asks before deleting.
                new AlertDialog.Builder(activity).setTitle("删除确认").setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("您是否要删除选中的图片框？").setPositiveButton("确定", new TemplateLabelSimpleDeleteImageListener(activity))
                        .setNegativeButton("取消", null).show();
            }
        }
    }

    /** Opens the edit dialog of the item's type, filled with its values in mm. */
    public final void showModifyDialog(classViewImage image) {
        int theme = R.style.dialog_nofeather;
        // Dispatches on the type stored in brightness; type 0 photos and unknown types fall to the
        // plain image dialog.
        switch (image.brightness) {
            case 1: {
                Dialog_templabelsimple_insertsharp dialog = new Dialog_templabelsimple_insertsharp(this, theme);
                // Dots become mm by integer division by 8, so 240 dots show as 30; border widths
                // are passed unchanged.
                dialog.defaultWidth = image.width / 8;
                dialog.defaultHeight = image.height / 8;
                dialog.defaultBorder = image.borderWidth;
                dialog.defaultCorner = image.borderSpacing / 8;
                dialog.defaultFillMode = image.contrastLevel;
                dialog.messageKey = 351;
                dialog.show();
                break;
            }
            case 2: {
                Dialog_templabelsimple_insertoval dialog = new Dialog_templabelsimple_insertoval(this, theme);
                dialog.defaultWidth = image.width / 8;
                dialog.defaultHeight = image.height / 8;
                dialog.defaultBorder = image.borderWidth;
                dialog.defaultFill = image.contrastLevel;
                dialog.messageKey = 353;
                dialog.show();
                break;
            }
            case 3: {
                Dialog_templabelsimple_insertline dialog = new Dialog_templabelsimple_insertline(this, theme);
                dialog.defaultAngle = image.flipMode;
                dialog.defaultLength = image.maxSize / 8;
                dialog.defaultBorder = image.borderWidth;
                dialog.messageKey = 352;
                dialog.show();
                break;
            }
            case 4:
            case 5: {
                Dialog_templabelsimple_modifybarcode dialog = new Dialog_templabelsimple_modifybarcode(this, theme);
                dialog.defaultWidth = image.width / 8;
                dialog.defaultHeight = image.height / 8;
                dialog.defaultText = image.caption;
                // Code 39 and QR share one dialog and differ only in the messageKey given to it.
                dialog.messageKey = image.brightness == 4 ? 952 : 953;
                dialog.show();
                break;
            }
            default: {
                Dialog_templabelsimple_modifyimage dialog = new Dialog_templabelsimple_modifyimage(this, theme);
                dialog.defaultWidth = image.width / 8;
                dialog.defaultHeight = image.height / 8;
                dialog.messageKey = 951;
                dialog.show();
                break;
            }
        }
    }

    public final class TextToolListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            colorPopup.dismiss();
            final EditText editText = currentEditText;
            // With no current box or no record for it, the menu does nothing.
            final classViewText text = editText == null ? null : getTextItemById(editText.getId());
            if (text == null) {
                return;
            }
            if (position == 0) {
                final int[] sizes = {15, 18, 24, 30, 36, 42, 72};
                String[] names = {"15号", "18号", "24号", "30号", "36号", "42号", "72号"};
                // sizes and names pair by index; no item is preselected.
                new AlertDialog.Builder(TemplateLabelSimple.this).setTitle("字号选择").setSingleChoiceItems(names, -1, (dialog, which) -> {
                    text.fontSize = sizes[which];
                    // The same 4/3 conversion as addTextView keeps the shown size consistent with
                    // newly placed boxes.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.fontSize * 4 / 3);
                    setHintVisible(true);
                    dialog.dismiss();
                }).show();
            } else {
                // Deleting removes both the view and its record, so neither rendering nor saving
                // finds it again.
                contentLayout.removeView(editText);
                textItems.remove(text);
                currentEditText = null;
                setHintVisible(true);
            }
        }
    }

    /** Keeps the text record in step with its box. */
    public final class TextRecordWatcher implements TextWatcher {
        public final classViewText text;

        public TextRecordWatcher(classViewText text) {
            this.text = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on each edit, keeping the record's text current and marking the label modified.
            text.text = s.toString();
            setHintVisible(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** what: 1 keyboard shown (arg1 2) or hidden, 2 save, 3 preview, 4 print result. */
    public final class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            TemplateLabelSimple activity = TemplateLabelSimple.this;
            switch (msg.what) {
                case 1:
                    // The tool bar is hidden while arg1 is 2 and shown for any other value.
                    toolBar.setVisibility(msg.arg1 == 2 ? View.GONE : View.VISIBLE);
                    break;
                case 2:
                    progressDialog.dismiss();
                    if (msg.arg1 == 0) {
                        Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT).show();
                        // The title shows filePath, which the save thread has just set.
                        titleView.setText(filePath);
                        setHintVisible(false);
                    } else {
                        Toast.makeText(activity, "保存失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    progressDialog.dismiss();
                    if (msg.arg1 == 0) {
                        // A successful preview opens the Preview activity.
                        startActivity(new Intent(activity, Preview.class));
                    } else {
                        Toast.makeText(activity, "预览图片生成失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // The null check is there because print results can arrive without a progress
                    // dialog ever having been shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (msg.arg1 == 0) {
                        Toast.makeText(activity, "打印完成", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == -65534) {
                        new AlertDialog.Builder(activity).setTitle("警告").setIcon(R.drawable.warning)
                                .setMessage("无法连接打印机。\n请确认打印机蓝牙是否已经配对，并在'系统设置'中将在用打印机设为默认")
                                .setPositiveButton("重试", (dialog, which) -> connectPrinter())
                                .setNegativeButton("取消", null).show();
                    } else if (msg.arg1 == -65533) {
                        Toast.makeText(activity, "打印机正在忙，请稍候再打印。", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other code is turned into text by PrintHelper.getErrorMessage.
                        Toast.makeText(activity, "打印时发生错误！" + PrintHelper.getErrorMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch runs inside this try, so a missing extra or a failed decode is only logged.
        try {
            if (requestCode == 100 && resultCode == RESULT_OK) {
                //拍照或相册得到的图片
                Bitmap picture = BitmapFactory.decodeFile(classpublic.getAppRootPath(getApplicationContext()) + "/capturetemp.jpg");
                if (insertingBackground) {
                    updateBackground(picture);
                } else {
                    // A picture wider than the content is scaled to fit and keeps its aspect: 768
                    // by 512 becomes 384 by 256.
                    if (picture.getWidth() > contentWidth()) {
                        picture = ImageHelper.scaleBitmap(picture, contentWidth(),
                                picture.getHeight() * contentWidth() / picture.getWidth());
                    }
                    classViewImage image = new classViewImage();
                    // New photos use grey dithering and type 0, so editing one opens the plain
                    // image dialog.
                    image.imagePath = "pointpicgray";
                    image.brightness = 0;
                    placeImage(image, picture, -1, -1);
                }
            } else if (requestCode == 200 && resultCode == 500) {
                //扫描结果：二维码仍为二维码，其余为条形码
                String format = data.getStringExtra("str_format");
                String value = data.getStringExtra("str_value");
                if ("QR_CODE".equalsIgnoreCase(format)) {
                    // A scanned QR code is redrawn at 384 by 384; anything else becomes a Code 39
                    // bar code 384 wide and 120 tall.
                    addBarcode(5, value, PRINT_WIDTH, PRINT_WIDTH, 0);
                } else {
                    addBarcode(4, value, PRINT_WIDTH, 120, 0);
                }
            } else if (requestCode == 700 && resultCode == RESULT_OK && data != null && data.getData() != null) {
                // A picked contact becomes a QR code holding its vCard.
                addBarcode(5, contactCard(data), PRINT_WIDTH, PRINT_WIDTH, 0);
            } else if (requestCode == 400 && resultCode == RESULT_OK) {
                final String path = data.getStringExtra("filepath");
                // An existing file is only overwritten after the user confirms.
                if (new File(path).exists()) {
                    new AlertDialog.Builder(this).setTitle("保存").setMessage("文件已经存在，是否覆盖？")
                            .setPositiveButton("确认", (dialog, which) -> saveTemplate(path))
                            .setNegativeButton("取消", null).show();
                } else {
                    saveTemplate(path);
                }
            } else if (requestCode == 401 && resultCode == RESULT_OK) {
                openTemplate(data.getStringExtra("filepath"));
            } else if (requestCode == 600 && resultCode == RESULT_OK && data != null) {
                // The printer list returns the chosen address, and the connection starts only if
                // Bluetooth is on.
                printerMac = data.getStringExtra("macaddress");
                if (printerMac != null && ensureBluetoothEnabled()) {
                    connectPrinter();
                }
            }
        } catch (Exception e) {
            Log.e("TemplateLabelSimple", classpublic.describeException(e));
        }
    }

    /** vCard of the picked contact: name, then each phone number. */
    public final String contactCard(Intent data) {
        // The card always starts with BEGIN and ends with END, so a failed query still gives a
        // two-line card.
        StringBuilder card = new StringBuilder("BEGIN:VCARD");
        Cursor contact = getContentResolver().query(data.getData(), null, null, null, null);
        if (contact != null && contact.moveToFirst()) {
            // The contact id selects the phone rows in the second query.
            String contactId = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            card.append("\nFN:").append(contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // Each phone number is added as its own TEL line.
            while (phones != null && phones.moveToNext()) {
                card.append("\nTEL:").append(phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            if (phones != null) {
                phones.close();
            }
        }
        // Both cursors are closed before the card is returned.
        if (contact != null) {
            contact.close();
        }
        return card.append("\nEND:VCARD").toString();
    }
}
