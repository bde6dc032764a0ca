/*
 * Label editor screen. It opens a template in one of several ways: a product print, a file path, a
 * template code, a new-label request, or a blank fallback. It shows the template on an
 * EditorCanvasView in printer dots and lets the user add, select and edit elements through
 * code-built dialogs and small listener classes picked by integer action codes. Saving writes
 * MyTemplates/<code>.json plus a PNG thumbnail under filesDir. Printing renders each copy to a
 * bitmap, turns it, pads it to whole bytes and sends the raster bytes through the bound
 * BluetoothConnectionService, advancing serial counters between copies. Everything works on the
 * shared labelTemplate and the print-setting fields, and contentModified is what decides whether
 * leaving asks to save.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.Tobaccoprinter.adapter.TablePropertiesPagerAdapter;
import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.ImageElement;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.LogoElement;
import com.example.Tobaccoprinter.model.ProductInfo;
import com.example.Tobaccoprinter.model.QRCodeElement;
import com.example.Tobaccoprinter.model.ShapeElement;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.utils.ProductDataManager;
import com.example.Tobaccoprinter.utils.TemplateDataBindingUtil;
import com.example.Tobaccoprinter.view.EditorCanvasView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.normefen.LeYinPrint.ImageHelper;
import com.normefen.LeYinPrint.PrintHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签编辑器：新建标签，或打开已保存、预置、云端模板，或接收商品打印任务；
 * 在画布上增删改元素，通过属性面板编辑，保存到 filesDir/MyTemplates，
 * 并经 BluetoothConnectionService 打印。
 */
public class TemplateEditorActivity extends AppCompatActivity
        implements EditorCanvasView.OnElementSelectedListener, EditorCanvasView.OnTableCellSelectedListener {

    private static final String TAG = "TemplateEditorActivity";
    /**
     * Sent through LocalBroadcastManager at the end of startPrinting, so only receivers registered
     * in this process hear it.
     */
    public static final String ACTION_PRINT_COMPLETE = "com.example.Tobaccoprinter.PRINT_COMPLETE";

    /**
     * onActivityResult switches on these codes, and the product library's result arrives under the
     * literal 1007, so every code must stay distinct and none may take 1007.
     */
    public static final int REQUEST_PICK_IMAGE = 1001;
    public static final int REQUEST_SCAN = 1003;
    public static final int REQUEST_CAPTURE = 1004;
    public static final int REQUEST_SMART_PICK = 1005;
    public static final int REQUEST_CAMERA_PERMISSION = 1006;
    public static final int REQUEST_PRODUCT_INPUT = 1008;
    public static final int REQUEST_ICON = 1009;
    public static final int REQUEST_DATA_BINDING = 1010;

    /** Fonts the canvas maps to asset files (EditorCanvasView.resolveFontFileName). */
    public static final String[] FONT_NAMES = {"方正大黑简体", "方正小标宋简体", "方正中等线简体",
            "LiquidCrystal", "方正黑体简体", "方正宋体简体", "Georgia"};
    /**
     * Parallel to COLORS: the dialog row at index i yields COLORS[i], so both arrays must keep the
     * same order and length (seven each).
     */
    public static final String[] COLOR_NAMES = {"黑色", "白色", "红色", "蓝色", "绿色", "灰色", "透明"};
    public static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.BLUE, Color.GREEN,
            Color.GRAY, Color.TRANSPARENT};

    // --- callbacks the panels' helpers implement ---
    public interface IntGetter {
        int get();
    }

    public interface IntSetter {
        void set(int value);
    }

    /**
     * Implemented by method references such as element::setText and element::setDateTimeFormat,
     * and by TextElementAccessor, so PanelTextWatcher can write any string property the same way.
     */
    public interface TextUpdateCallback {
        void onTextUpdated(String text);
    }

    /**
     * Receives one COLORS entry from showColorDialog; ColorChangeListener implements it with 0 for
     * a shape's fill and 1 for its border.
     */
    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    /** One code or text found in a photo: type is QRCODE, BARCODE, TEXT or IMAGE. */
    public static class SmartCopyElement {
        /**
         * analyzeImage only ever produces QRCODE or BARCODE; buildSmartCopyJson turns any other
         * value into a text element.
         */
        public String type;
        public String content;

        public SmartCopyElement(String type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /** What analyzeImage found, in the order found. */
    public static class SmartCopyResult {
        /**
         * Stays empty when zxing finds no code, because analyzeImage catches NotFoundException and
         * still returns the result.
         */
        public final List<SmartCopyElement> elements = new ArrayList<>();
    }

    /**
     * EDIT_MODE shows the grid, the type bar and selection; PREVIEW_MODE hides them. A back press
     * in preview returns to edit instead of leaving.
     */
    public enum ViewMode { EDIT_MODE, PREVIEW_MODE }

    /** The bar of element kinds to add; a tap goes through ActionClickListener to selectElementType. */
    public static class ElementTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * KEYS and LABELS are read at the same position; the item count comes from KEYS, so LABELS
         * must be at least as long. The keys are those addElementOfType switches on.
         */
        public static final String[] KEYS = {"text", "logo", "smartcopy", "barcode", "qrcode", "image",
                "shape", "line", "table", "excel", "serial", "datetime"};
        public static final String[] LABELS = {"文本", "图标", "照猫画虎", "条码", "二维码", "图片",
                "形状", "线条", "表格", "Excel数据", "序列号", "日期时间"};
        public final TemplateEditorActivity activity;

        public ElementTypeAdapter(TemplateEditorActivity activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A bare TextView is the whole item; the ViewHolder is an empty anonymous subclass
            // because RecyclerView.ViewHolder is abstract.
            TextView label = new TextView(parent.getContext());
            label.setPadding(24, 20, 24, 20);
            label.setTextSize(14);
            return new RecyclerView.ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(LABELS[position]);
            // The listener is set anew on every bind, so a recycled view always carries the key of
            // the position it now shows.
            holder.itemView.setOnClickListener(new ActionClickListener(this, KEYS[position], 2));
        }

        @Override
        public int getItemCount() {
            return KEYS.length;
        }
    }

    // --- the label and its view ---
    public EditorCanvasView canvasView;
    /**
     * The single template being edited. setTemplate replaces it as a whole; panels, listeners and
     * printing change its elements in place.
     */
    public LabelTemplate labelTemplate;
    /** Set by any change, cleared by a save: closing with it set asks to save. */
    public boolean contentModified = false;
    public ViewMode viewMode = ViewMode.EDIT_MODE;
    /** Canvas units (dots) of the label, and the view state before the toolbar pre-check moved it. */
    public float templateWidth;
    public float templateHeight;
    public float originalScale;
    public float originalX;
    public float originalY;
    public boolean originalStateSaved = false;
    /**
     * Main-looper Handler; runViaScheduler posts runCalculation through it.
     */
    public Handler scheduler;
    public boolean schedulingEnabled = false;
    /**
     * Counts the retries of runCalculation while the canvas has no size yet; retries stop once it
     * reaches 20.
     */
    public int calculationAttempts = 0;

    // --- print settings (TemplateStepperListener, MultiActionClickListener) ---
    public int copies = 1;
    /**
     * Density and speed are held as display strings such as "自动", stepped in the print dialog and
     * passed on unchanged to applyPrintSettings.
     */
    public String density = "自动";
    public String printSpeed = "自动";
    /**
     * Offsets and gap are in millimetres; buildPrintData converts the offsets to dots with
     * mmToDots.
     */
    public float horizontalOffset = 0f;
    public float verticalOffset = 0f;
    public float labelGap = 3.0f;
    /**
     * Degrees in quarter turns; showPrintDialog selects button rotation / 90, so only 0, 90, 180
     * and 270 map to a button.
     */
    public int rotation = 0;
    public String paperType = "不干胶";
    /**
     * Only set in createNewLabel from the COLOR_MODE extra; null for every other way in.
     */
    public String colorMode;
    public String printerProtocol = "ESC/POS";
    /** Serial numbers printed next, by element id. */
    public Map<String, Integer> serialCounters = new HashMap<>();

    // --- printing and products ---
    public BluetoothConnectionService bluetoothService;
    /**
     * The result of bindService, so onDestroy only unbinds a connection that was actually made.
     */
    public boolean serviceBound = false;
    /** Product being printed or last applied; null for a plain label. */
    public ProductInfo currentProduct;
    public boolean productPrint = false;
    /**
     * When set, resumePrintFlow finishes the activity right after printing starts, returning to
     * the screen that sent the print.
     */
    public boolean printAndReturn = false;
    /**
     * Consumed once by onServiceConnected. Connection callbacks arrive on the main thread after
     * onCreate returns, so setting it after bindService still comes in time.
     */
    public boolean autoPrintPending = false;

    // --- views; the panel ones are null while no panel is shown ---
    public Dialog currentDialog;
    public TextView templateNameView;
    public View elementToolbar;
    public View elementTypeBar;
    public Button previewButton;
    public Button boldButton;
    public Button italicButton;
    public Button underlineButton;
    public TextView sizeLabel;
    public ViewPager2 tablePanel;
    public TablePropertiesPagerAdapter tableAdapter;
    public View previewView;
    /**
     * These panel views are created by buildTextPanel and set back to null by finishEditing, so
     * code that reads them must allow null.
     */
    public EditText editText;
    public EditText xField;
    public EditText yField;
    public SeekBar letterSpacingSeekBar;
    public SeekBar lineSpacingSeekBar;
    public TextView letterSpacingValue;
    public TextView lineSpacingValue;
    public CompoundButton leftAlignButton;
    public CompoundButton centerAlignButton;
    public CompoundButton rightAlignButton;
    public TextView serialValueView;

    /**
     * The bind is local, so the IBinder is the service's own LocalBinder and the cast gives direct
     * access to the service object.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((BluetoothConnectionService.LocalBinder) service).getService();
            // The flag is cleared before printing so that a later reconnection of the service does
            // not print a second time.
            if (autoPrintPending) {
                autoPrintPending = false;
                printWithConnectionCheck();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };

    /** Redraws live clocks once a second while a real-time date element is on the label. */
    public final Runnable realTimeTicker = new Runnable() {
        @Override
        public void run() {
            // The redraw shows the current clock, and refreshRealTime decides whether another tick
            // one second later is needed.
            canvasView.invalidate();
            refreshRealTime();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_editor);

        canvasView = findViewById(R.id.editorCanvas);
        // previewView is just another name for the canvas; preview mode changes the canvas's own
        // flags rather than showing another view.
        previewView = canvasView;
        templateNameView = findViewById(R.id.template_name);
        elementToolbar = findViewById(R.id.element_toolbar);
        tablePanel = findViewById(R.id.table_panel);
        // The table adapter must exist before loadFromIntent, because selecting a table element
        // calls into it.
        tableAdapter = new TablePropertiesPagerAdapter(this);
        tablePanel.setAdapter(tableAdapter);

        canvasView.setOnElementSelectedListener(this);
        canvasView.setOnTableCellSelectedListener(this);
        // The canvas gets the toolbar view to place near the selection; updateEditPanel still
        // decides its visibility.
        canvasView.setContextToolbar(elementToolbar);
        // Dragging or resizing the selected element changes the label.
        canvasView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canvasView.getSelectedElement() != null) {
                contentModified = true;
            }
            return false;
        });

        // Every EditorButtonListener is one class; the integer tells it which editor action to
        // run.
        findViewById(R.id.editor_back).setOnClickListener(new EditorButtonListener(this, 4));
        findViewById(R.id.editor_save).setOnClickListener(new EditorButtonListener(this, 3));
        // Print always goes through the settings dialog first; its 打印 button leads to
        // printWithConnectionCheck.
        findViewById(R.id.editor_print).setOnClickListener(v -> showPrintDialog());
        previewButton = findViewById(R.id.editor_preview);
        // switchToEditMode and switchToPreviewMode replace this listener, so the button's role
        // follows the mode.
        previewButton.setOnClickListener(v -> switchToPreviewMode());

        LinearLayout actions = findViewById(R.id.editor_actions);
        actions.addView(button("商品库", new EditorButtonListener(this, 1)));
        actions.addView(button("扫码查商品", new EditorButtonListener(this, 2)));
        actions.addView(button("数据绑定", v -> openDataBinding()));
        actions.addView(button("刷新", new EditorButtonListener(this, 7)));

        LinearLayout tools = findViewById(R.id.element_toolbar_buttons);
        tools.addView(button("属性", new EditorButtonListener(this, 10)));
        tools.addView(button("删除", new EditorButtonListener(this, 11)));
        tools.addView(button("复制", new EditorButtonListener(this, 12)));
        // The style buttons are kept in fields so updateEditPanel can show the selected text's
        // bold, italic and underline state.
        boldButton = button("B", new EditorButtonListener(this, 13));
        italicButton = button("I", new EditorButtonListener(this, 14));
        underlineButton = button("U", new EditorButtonListener(this, 15));
        tools.addView(boldButton);
        tools.addView(italicButton);
        tools.addView(underlineButton);
        tools.addView(button("A-", new EditorButtonListener(this, 5)));
        // Shows the selected text element's size, rounded, between the A- and A+ buttons; it is
        // empty otherwise.
        sizeLabel = new TextView(this);
        sizeLabel.setPadding(12, 0, 12, 0);
        tools.addView(sizeLabel);
        tools.addView(button("A+", new EditorButtonListener(this, 6)));

        RecyclerView typeBar = findViewById(R.id.element_type_bar);
        typeBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeBar.setAdapter(new ElementTypeAdapter(this));
        elementTypeBar = typeBar;

        scheduler = new Handler(Looper.getMainLooper());
        schedulingEnabled = true;

        // Runs after every view above exists, because setTemplate writes to the canvas and to
        // templateNameView.
        loadFromIntent(getIntent());

        serviceBound = bindService(new Intent(this, BluetoothConnectionService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // A product print starts by itself once the printer service is known.
        autoPrintPending = productPrint && printAndReturn;
        // Posted so the fitting runs after the first layout pass, when the canvas may have a size;
        // runCalculation reposts the same task to retry.
        canvasView.post(new TemplateEditorTask(this, 0));
    }

    @Override
    public void onDestroy() {
        // Stops the one-second ticker so it does not redraw a destroyed canvas.
        canvasView.removeCallbacks(realTimeTicker);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Preview goes back to edit first; only in edit mode does an unsaved change bring up the
        // save prompt.
        if (viewMode == ViewMode.PREVIEW_MODE) {
            switchToEditMode();
        } else if (contentModified) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    // ===================== opening =====================

    /**
     * Three ways in: a product to print (product extras, Application print settings and bound
     * template), a template by local path or code, or a new label from the home screen's dialog.
     */
    public void loadFromIntent(Intent intent) {
        TobaccoPrinterApplication app = app();
        // Either a single product print or a batch print counts as a product print.
        productPrint = intent.getBooleanExtra("ACTION_PRINT_PRODUCT", false)
                || intent.getBooleanExtra("ACTION_BATCH_PRINT", false);
        printAndReturn = intent.getBooleanExtra("PRINT_AND_RETURN", false);
        // The template code is accepted under two extra names; TEMPLATE_CODE is tried first.
        String code = intent.getStringExtra("TEMPLATE_CODE");
        if (code == null) {
            code = intent.getStringExtra("templateCode");
        }
        String path = intent.getStringExtra("TEMPLATE_LOCAL_PATH");
        String origin = intent.getStringExtra("TEMPLATE_ORIGIN");

        LabelTemplate template = null;
        // The product comes from separate extras; the unit is not sent, so it stays null.
        if (productPrint) {
            currentProduct = new ProductInfo(intent.getStringExtra("product_barcode"),
                    intent.getStringExtra("product_name"), intent.getStringExtra("product_origin"),
                    intent.getStringExtra("product_price"), null, intent.getStringExtra("product_specification"));
            readPrintSettings(app);
            // Without HAS_DATA_BINDING the application's selected template is ignored, and the
            // path or code below decides.
            if (intent.getBooleanExtra("HAS_DATA_BINDING", false)) {
                template = app.selectedTemplate;
            }
        }
        // Sources are tried in turn: the bound template, the path, the code, a new label, then a
        // blank label.
        if (template == null && path != null) {
            template = loadTemplateFile(path);
        }
        if (template == null && code != null) {
            template = loadTemplateByCode(code);
        }
        if (template == null && intent.hasExtra("LABEL_WIDTH")) {
            template = createNewLabel(intent);
        }
        if (template == null) {
            // The toast only appears when a template was asked for and could not be loaded; a
            // plain blank label is silent.
            if (path != null || code != null) {
                Toast.makeText(this, "模板加载失败，已新建空白标签", Toast.LENGTH_SHORT).show();
            }
            template = new LabelTemplate();
            if (code != null) {
                // The tag picker names templates by code: the label drawn for it is saved under it.
                template.setTemplateCode(code);
            }
        }
        if (origin != null) {
            template.setOrigin(origin);
        }
        // A product print has already taken its settings from the application, and a new label
        // from its extras in createNewLabel, so only a template opened on its own supplies them
        // here.
        if (!productPrint && !intent.hasExtra("LABEL_WIDTH")) {
            rotation = template.getPrintDirection();
            density = template.getPrintDensityLevel() != null ? template.getPrintDensityLevel() : density;
            labelGap = template.getSpacingLength();
            paperType = template.getPaperType() != null ? template.getPaperType() : paperType;
        }
        setTemplate(template);
    }

    /** Print settings as the product library stores them (applyPrintSettings' field names are swapped). */
    public void readPrintSettings(TobaccoPrinterApplication app) {
        // Example: app.printMode of 0 still gives copies = 1. The application fields are read
        // under the swapped names that applyPrintSettings writes them to, such as rotation from
        // app.copies and labelGap from app.labelWidth.
        copies = Math.max(1, app.printMode);
        density = app.paperSize != null ? app.paperSize : density;
        printSpeed = app.paperSource != null ? app.paperSource : printSpeed;
        rotation = app.copies;
        paperType = app.labelType != null ? app.labelType : paperType;
        labelGap = app.labelWidth;
        horizontalOffset = app.marginLeft;
        verticalOffset = app.marginTop;
        printerProtocol = app.printerProtocol != null ? app.printerProtocol : printerProtocol;
    }

    public LabelTemplate createNewLabel(Intent intent) {
        // Missing size extras fall back to a 50 × 30 mm label.
        LabelTemplate template = new LabelTemplate(intent.getFloatExtra("LABEL_WIDTH", 50f),
                intent.getFloatExtra("LABEL_HEIGHT", 30f));
        String name = intent.getStringExtra("LABEL_NAME");
        // A name that is blank after trimming keeps the template's own default name.
        if (name != null && !name.trim().isEmpty()) {
            template.setTemplateName(name.trim());
        }
        // The direction goes both into the print setting and into the template, so a later save
        // keeps it.
        rotation = intent.getIntExtra("PRINT_DIRECTION", 0);
        template.setPrintDirection(rotation);
        if (intent.getStringExtra("PAPER_TYPE") != null) {
            paperType = intent.getStringExtra("PAPER_TYPE");
        }
        template.setPaperType(paperType);
        colorMode = intent.getStringExtra("COLOR_MODE");
        String background = intent.getStringExtra("BACKGROUND_IMAGE_PATH");
        if (background != null) {
            // decodeFile returns null for a missing or unreadable picture; the label then simply
            // has no background picture.
            Bitmap bitmap = BitmapFactory.decodeFile(background);
            if (bitmap != null) {
                template.setBackgroundImage(bitmap, background);
            }
        }
        return template;
    }

    /** A path is absolute or relative to filesDir (where the app copies the presets at start). */
    @Nullable
    public LabelTemplate loadTemplateFile(String path) {
        try {
            // Example: "MyTemplates/ab12.json" resolves to filesDir/MyTemplates/ab12.json, while
            // "/sdcard/x.json" is used as is.
            File file = path.startsWith("/") ? new File(path) : new File(getFilesDir(), path);
            if (!file.exists()) {
                return null;
            }
            // The extension check ignores case; anything not ending in .json is read as the binary
            // format.
            LabelTemplate template = path.toLowerCase().endsWith(".json")
                    ? LabelTemplate.loadFromJsonFile(file) : LabelTemplate.loadFromBinaryFile(file);
            // The path is stored exactly as given, relative or absolute; setTemplate and the data
            // binding return resolve it the same way.
            template.setLocalPath(path);
            return template;
        } catch (Exception e) {
            Log.e(TAG, "加载模板失败: " + path, e);
            return null;
        }
    }

    /** The manifest knows presets and downloads by code; anything else is a saved template. */
    @Nullable
    public LabelTemplate loadTemplateByCode(String code) {
        // The manifest may not be loaded yet; without it only the user's own file under the code
        // is tried.
        if (TobaccoPrinterApplication.manifestManager != null
                && TobaccoPrinterApplication.manifestManager.entriesByCode != null) {
            TemplateManifestEntry entry = TobaccoPrinterApplication.manifestManager.entriesByCode.get(code);
            // A manifest entry whose file fails to load falls through to the MyTemplates file of
            // the same code.
            if (entry != null && entry.getLocalPath() != null) {
                LabelTemplate template = loadTemplateFile(entry.getLocalPath());
                if (template != null) {
                    return template;
                }
            }
        }
        return loadTemplateFile("MyTemplates/" + code + ".json");
    }

    /** Shows the template on the canvas in dots, and makes it the current template of the app. */
    public void setTemplate(LabelTemplate template) {
        labelTemplate = template;
        // Counters belong to the previous template's element ids, so they are dropped.
        serialCounters.clear();
        // The canvas works in dots; the millimetre size is converted once here and reused by
        // runCalculation.
        templateWidth = template.mmToDots(template.getWidthMm());
        templateHeight = template.mmToDots(template.getHeightMm());
        // The old selection is dropped before the canvas switches to the new template.
        canvasView.setSelectedElement(null);
        canvasView.setTemplate(template);
        canvasView.labelWidthPx = Math.round(templateWidth);
        canvasView.labelHeightPx = Math.round(templateHeight);
        canvasView.setBackgroundColorInt(template.getBackgroundColor());
        canvasView.setBackgroundBitmap(template.getBackgroundImage());
        // The label size may have changed, so the canvas must measure again.
        canvasView.requestLayout();
        templateNameView.setText("模板: " + template.getTemplateName());
        String path = template.getLocalPath();
        // Only a template whose file exists is remembered as current; a new or blank label is not.
        if (path != null && !path.isEmpty()) {
            File file = path.startsWith("/") ? new File(path) : new File(getFilesDir(), path);
            if (file.exists()) {
                rememberCurrentTemplate(file.getAbsolutePath());
            }
        }
        // A loaded template may contain live clocks, so the ticker is started or stopped to match
        // it.
        refreshRealTime();
    }

    /** Where the data binding screen and the product library look for "the current template". */
    public void rememberCurrentTemplate(String absolutePath) {
        // Written both to the application object and to the template_settings preferences under
        // current_template_path.
        app().pendingSearchQuery = absolutePath;
        getSharedPreferences("template_settings", MODE_PRIVATE).edit()
                .putString("current_template_path", absolutePath).apply();
    }

    // ===================== layout of the canvas =====================

    /** Fits the label into the canvas once it has a size, then moves it below the toolbar. */
    public void runCalculation() {
        int width = canvasView.getWidth();
        int height = canvasView.getHeight();
        // Example of the retries: the counter is raised before the compare, so the task is
        // reposted at counts 1 through 19 and the check stops at 20 — twenty runs in all, about
        // two seconds at 100 ms apart.
        if (width <= 0 || height <= 0 || templateWidth <= 0 || templateHeight <= 0) {
            if (++calculationAttempts < 20) {
                canvasView.postDelayed(new TemplateEditorTask(this, 0), 100);
            }
            return;
        }
        // The label takes 90% of the width, and 90% of the height left after 88 dp. Example: a
        // 1080 × 1600 px canvas at density 3 leaves 1336 px; a 400 × 240 dot label gives min(2.43,
        // 5.01) = 2.43.
        float scale = Math.min(width * 0.9f / templateWidth, (height - dpToPx(88)) * 0.9f / templateHeight);
        // The scale is applied in a posted task, and the toolbar check below is posted after it,
        // so it runs against the new scale.
        canvasView.post(new EditorScaleTask(this, scale, 0));
        precheckToolbarOverlap();
    }

    public void runViaScheduler() {
        scheduler.post(this::runCalculation);
    }

    public void precheckToolbarOverlap() {
        canvasView.post(new TemplateEditorTask(this, 1));
    }

    public void applyScale(float scale) {
        canvasView.setCanvasScale(scale);
    }

    public int dpToPx(int dp) {
        // Example: 88 dp at density 2.75 is 242 px after rounding.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void refreshRealTime() {
        // Any pending tick is removed first, so there is never more than one in the queue, however
        // many clocks the label has.
        canvasView.removeCallbacks(realTimeTicker);
        for (LabelElement element : labelTemplate.getElements()) {
            if (element instanceof TextElement && ((TextElement) element).isRealTime()) {
                int type = ((TextElement) element).getNumericDataType();
                if (type == TextElement.DATA_TYPE_DATE || type == TextElement.DATA_TYPE_TIME) {
                    // The first live date or time element is enough to schedule a tick; one redraw
                    // refreshes all of them.
                    canvasView.postDelayed(realTimeTicker, 1000);
                    return;
                }
            }
        }
    }

    // ===================== modes and selection =====================

    public void switchToEditMode() {
        viewMode = ViewMode.EDIT_MODE;
        canvasView.setElementSelectionEnabled(true);
        canvasView.setShowGrid(true);
        elementTypeBar.setVisibility(View.VISIBLE);
        previewButton.setText("预览");
        // The preview button is switched back to entering preview mode.
        previewButton.setOnClickListener(v -> switchToPreviewMode());
        updateEditPanel();
    }

    public void switchToPreviewMode() {
        viewMode = ViewMode.PREVIEW_MODE;
        canvasView.setElementSelectionEnabled(false);
        canvasView.setShowGrid(false);
        elementTypeBar.setVisibility(View.GONE);
        // Preview also hides the docked table panel; edit mode leaves it to the next selection.
        tablePanel.setVisibility(View.GONE);
        previewButton.setText("编辑");
        previewButton.setOnClickListener(new EditorButtonListener(this, 0));
        updateEditPanel();
    }

    @Override
    public void onElementSelected(LabelElement element) {
        // The template keeps its own selection, which delete and duplicate read.
        labelTemplate.insertElementQuietly(element);
        if (element instanceof TableElement) {
            // A selected table shows its format page in the docked panel instead of a dialog.
            tableAdapter.updateFormatFragment((TableElement) element);
            tablePanel.setVisibility(View.VISIBLE);
        } else {
            tablePanel.setVisibility(View.GONE);
        }
        updateEditPanel();
    }

    @Override
    public void onSelectionCleared() {
        labelTemplate.insertElementQuietly(null);
        tablePanel.setVisibility(View.GONE);
        updateEditPanel();
    }

    @Override
    public void onCellSelected(TableElement tableElement, int row, int col) {
        tableAdapter.updateCellFragment(tableElement, row, col);
        tablePanel.setVisibility(View.VISIBLE);
        // Page 1 of the table panel is the one updateCellFragment fills; showElementProperties
        // uses page 0 for a table's format.
        tablePanel.setCurrentItem(1);
    }

    @Override
    public void onCellSelectionCleared() {
        tableAdapter.clearCellFragmentSelection();
    }

    public void refreshSelection() {
        // Copies the canvas selection into the template, because the template keeps its own copy
        // of it.
        labelTemplate.insertElementQuietly(canvasView.getSelectedElement());
        updateEditPanel();
        canvasView.invalidate();
    }

    /** The element toolbar follows the selection: shown for one, its style buttons for text. */
    public void updateEditPanel() {
        LabelElement selected = canvasView.getSelectedElement();
        // The toolbar is only visible with a selection in edit mode, so preview never shows it.
        elementToolbar.setVisibility(selected != null && viewMode == ViewMode.EDIT_MODE ? View.VISIBLE : View.GONE);
        TextElement text = selected instanceof TextElement ? (TextElement) selected : null;
        boldButton.setSelected(text != null && text.isBold());
        italicButton.setSelected(text != null && text.isItalic());
        underlineButton.setSelected(text != null && text.isUnderline());
        // Rounded to whole units; an empty string when the selection is not text.
        sizeLabel.setText(text != null ? String.valueOf(Math.round(text.getTextSize())) : "");
        if (selected == null) {
            tablePanel.setVisibility(View.GONE);
        }
    }

    // ===================== adding elements =====================

    public void selectElementType(String typeKey) {
        addElementOfType(typeKey);
    }

    /** Keys as the toolbar and the type bar name them; an unknown key adds a date-time. */
    public void addElementOfType(String key) {
        // New elements step 2 mm down and right and wrap every five. Example: with 7 elements, 7 %
        // 5 = 2, so the next one goes to 2 + 2 × 2 = 6 mm.
        float offset = mm(2) + (labelTemplate.getElementCount() % 5) * mm(2);
        TextElement text;
        LabelElement element;
        switch (key) {
            case "text":
                element = labelTemplate.createTextElement(offset, offset, "文本");
                break;
            case "logo":
                // The logo is only created when IconSelectorActivity returns, in placeIcon.
                startActivityForResult(new Intent(this, IconSelectorActivity.class), REQUEST_ICON);
                return;
            case "smartcopy":
                showSmartCopySourceDialog();
                return;
            case "barcode":
                // Placeholder contents; the user replaces them in the property panel.
                element = labelTemplate.createBarcodeElement(offset, offset, "6901234567890");
                break;
            case "qrcode":
                element = labelTemplate.createQrCodeElement(offset, offset, "https://example.com");
                break;
            case "image":
                // Runs the same listener action (16) as the image panel's 更换图片 button.
                new EditorButtonListener(this, 16).onClick(canvasView);
                return;
            case "shape":
                element = new ShapeElement(offset, offset, mm(15), mm(10));
                break;
            case "line": {
                // A line is a shape 20 mm long and 1 mm high with the LINE shape type.
                ShapeElement line = new ShapeElement(offset, offset, mm(20), mm(1));
                line.setShapeType(ShapeElement.ShapeType.LINE);
                element = line;
                break;
            }
            case "table":
                element = new TableElement(offset, offset, mm(30), mm(15));
                break;
            case "excel":
                text = labelTemplate.createTextElement(offset, offset, "Excel数据");
                text.setDataType(TextElement.DATA_TYPE_EXCEL);
                element = text;
                break;
            case "serial":
                text = labelTemplate.createTextElement(offset, offset, "");
                text.setDataType(TextElement.DATA_TYPE_SERIAL);
                element = text;
                break;
            // Every key not listed, "datetime" included, becomes a date text element.
            default:
                text = labelTemplate.createTextElement(offset, offset, "");
                text.setDataType(TextElement.DATA_TYPE_DATE);
                element = text;
                break;
        }
        addElement(element);
        // openDataBinding saves the template first, so the new Excel element is already in the
        // file the binding screen reads.
        if ("excel".equals(key)) {
            // Excel data is a field of the product data: bind it on the data binding screen.
            openDataBinding();
        }
    }

    public void addElement(LabelElement element) {
        labelTemplate.addElement(element);
        // The new element becomes the selection, which brings up the toolbar through the canvas's
        // selection listener.
        canvasView.setSelectedElement(element);
        contentModified = true;
        canvasView.invalidate();
        refreshRealTime();
    }

    public float mm(float millimetres) {
        return labelTemplate.mmToDots(millimetres);
    }

    // ===================== property panels =====================

    /** A dialog with the element's properties; its "完成" button ends the editing. */
    public void showElementProperties(LabelElement element) {
        // Tables are edited in the docked panel on its format page, not in a dialog.
        if (element instanceof TableElement) {
            tableAdapter.updateFormatFragment((TableElement) element);
            tablePanel.setVisibility(View.VISIBLE);
            tablePanel.setCurrentItem(0);
            return;
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(24, 16, 24, 16);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(panel);
        // The dialog is created before its contents, because the 完成 button's listener needs the
        // dialog to close it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(element.getType().getDisplayName() + "属性")
                .setView(scroll)
                .create();

        if (element instanceof TextElement) {
            buildTextPanel(panel, (TextElement) element);
        } else if (element instanceof BarcodeElement) {
            buildCodePanel(panel, element, ((BarcodeElement) element).getContent(), 1);
            CheckBox showText = checkBox("显示文字", ((BarcodeElement) element).isShowText());
            showText.setOnCheckedChangeListener(new PrintOptionCheckListener(this, element, 3));
            panel.addView(showText);
        } else if (element instanceof QRCodeElement) {
            buildCodePanel(panel, element, ((QRCodeElement) element).getContent(), 0);
        } else if (element instanceof ShapeElement) {
            ShapeElement shape = (ShapeElement) element;
            panel.addView(button("填充颜色", v -> showColorDialog(new ColorChangeListener(this, shape, 0))));
            panel.addView(button("边框颜色", v -> showColorDialog(new ColorChangeListener(this, shape, 1))));
        } else if (element instanceof ImageElement) {
            panel.addView(button("更换图片", new EditorButtonListener(this, 16)));
            panel.addView(button("裁剪", new EditorButtonListener(this, 17)));
        } else if (element instanceof LogoElement) {
            panel.addView(button("更换图标",
                    v -> startActivityForResult(new Intent(this, IconSelectorActivity.class), REQUEST_ICON)));
        }
        // Every element kind gets the rotation row; -90° is passed as +270 so the sum stays
        // non-negative.
        panel.addView(row(label("旋转"),
                button("-90°", v -> rotateElement(element, 270)),
                button("+90°", v -> rotateElement(element, 90))));
        panel.addView(button("完成", new ActionClickListener(this, dialog, 4)));

        // The dismiss listener handles every way the dialog can close, not only the 完成 button.
        dialog.setOnDismissListener(new TemplateEditorDismissListener(this));
        currentDialog = dialog;
        dialog.show();
    }

    public void rotateElement(LabelElement element, int degrees) {
        // Example: 0 + 270 = 270, then 270 + 90 = 360 % 360 = 0.
        element.setRotation((element.getRotation() + degrees) % 360);
        contentModified = true;
        canvasView.invalidate();
    }

    /** The property dialog has been closed: its views go, the changes stay. */
    public void finishEditing() {
        // Only the fields are cleared; the element keeps every change already written by the
        // listeners.
        editText = null;
        xField = null;
        yField = null;
        letterSpacingSeekBar = null;
        lineSpacingSeekBar = null;
        letterSpacingValue = null;
        lineSpacingValue = null;
        leftAlignButton = null;
        centerAlignButton = null;
        rightAlignButton = null;
        serialValueView = null;
        // The label counts as changed whenever a property dialog closes, even with nothing edited.
        contentModified = true;
        refreshSelection();
    }

    public void buildTextPanel(LinearLayout panel, TextElement element) {
        int type = element.getNumericDataType();
        if (type == TextElement.DATA_TYPE_SERIAL) {
            // The labels, the values and the accessor indices 8 + i line up, so index 8 pairs with
            // 起始值 and 12 with 后缀.
            String[] names = {"起始值", "步长", "位数", "前缀", "后缀"};
            String[] values = {String.valueOf(element.getSerialStart()), String.valueOf(element.getSerialStep()),
                    String.valueOf(element.getSerialDigits()), element.getSerialPrefix(), element.getSerialSuffix()};
            for (int i = 0; i < names.length; i++) {
                EditText input = new EditText(this);
                input.setText(values[i]);
                // Only start, step and digits are numbers; prefix and suffix take any text.
                if (i < 3) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // The watcher is added after setText, so filling in the current value does not
                // mark the label changed.
                input.addTextChangedListener(new PanelTextWatcher(new TextElementAccessor(element, 8 + i)));
                panel.addView(row(label(names[i]), input));
            }
            // Shows the value the next print will use, which is the start value until something
            // has been printed.
            serialValueView = label(String.valueOf(getCurrentSerialValue(element)));
            panel.addView(row(label("当前值"), serialValueView,
                    button("重置", new TemplateEditorClickListener2(this, element, 9))));
        } else if (type == TextElement.DATA_TYPE_DATE || type == TextElement.DATA_TYPE_TIME) {
            editText = new EditText(this);
            editText.setText(element.getDateTimeFormat());
            editText.addTextChangedListener(new PanelTextWatcher(element::setDateTimeFormat));
            panel.addView(row(label("格式"), editText, button("选择", new TemplateEditorClickListener2(this, element, 8))));
            CheckBox realTime = checkBox("实时时间", element.isRealTime());
            realTime.setOnCheckedChangeListener(new PrintOptionCheckListener(this, element, 2));
            panel.addView(realTime);
            String[] names = {"天", "小时", "分钟", "秒"};
            int[] current = {element.getDayOffset(), element.getHourOffset(), element.getMinuteOffset(),
                    element.getSecondOffset()};
            // Bounds of each offset step: ±365 days, ±23 hours, ±59 minutes and ±59 seconds. Each
            // unit gets two accessors, at indices 2i and 2i + 1, so the four units use 0 to 7.
            int[] limits = {365, 23, 59, 59};
            for (int i = 0; i < names.length; i++) {
                TextView value = label(current[i] + " " + names[i]);
                panel.addView(row(label("偏移"),
                        button("-", new ValueStepperListener(this, new TextElementAccessor(element, 2 * i), -limits[i],
                                new TextElementAccessor(element, 2 * i + 1), value, names[i], 0)),
                        value,
                        button("+", new ValueStepperListener(this, new TextElementAccessor(element, 2 * i), limits[i],
                                new TextElementAccessor(element, 2 * i + 1), value, names[i], 1))));
            }
        } else {
            editText = new EditText(this);
            editText.setText(element.getText());
            editText.addTextChangedListener(new PanelTextWatcher(element::setText));
            panel.addView(row(label("内容"), editText));
        }

        // The fields show the position rounded to whole dots; PositionEditorListener 0 takes X and
        // 1 takes Y.
        xField = numberField(Math.round(element.getX()), new PositionEditorListener(this, element, 0));
        yField = numberField(Math.round(element.getY()), new PositionEditorListener(this, element, 1));
        panel.addView(row(label("X"), button("-", new TemplateEditorClickListener2(this, element, 4)), xField,
                button("+", new TemplateEditorClickListener2(this, element, 5))));
        panel.addView(row(label("Y"), button("-", new TemplateEditorClickListener2(this, element, 6)), yField,
                button("+", new TemplateEditorClickListener2(this, element, 7))));

        letterSpacingSeekBar = new SeekBar(this);
        letterSpacingSeekBar.setMax(100);
        // Letter spacing maps to hundredths on a 0–100 bar, so the bar covers 0 to 1.0.
        letterSpacingSeekBar.setProgress((int) (element.getLetterSpacing() * 100));
        letterSpacingValue = label(String.format("%.1f", element.getLetterSpacing()));
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SpacingSeekListener(element, true));
        panel.addView(row(label("字间距"), button("-", new TemplateEditorClickListener2(this, element, 0)),
                letterSpacingSeekBar, letterSpacingValue, button("+", new TemplateEditorClickListener2(this, element, 1))));
        lineSpacingSeekBar = new SeekBar(this);
        lineSpacingSeekBar.setMax(20);
        // Line spacing is stored as a multiplier. Example: 1.5 gives progress (1.5 − 1) × 10 = 5,
        // and the bar's 0–20 covers 1.0 to 3.0.
        lineSpacingSeekBar.setProgress((int) ((element.getLineSpacingMultiplier() - 1.0f) * 10));
        lineSpacingValue = label(String.format("%.1f", element.getLineSpacingMultiplier()));
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SpacingSeekListener(element, false));
        panel.addView(row(label("行距"), button("-", new TemplateEditorClickListener2(this, element, 2)),
                lineSpacingSeekBar, lineSpacingValue, button("+", new TemplateEditorClickListener2(this, element, 3))));

        // Each toggle is checked when the element already has its alignment;
        // AlignmentCheckListener gets mode 0, 1 or 2.
        leftAlignButton = alignButton("左", element.getTextAlignment() == TextElement.ALIGN_LEFT, 0);
        centerAlignButton = alignButton("中", element.getTextAlignment() == TextElement.ALIGN_CENTER, 1);
        rightAlignButton = alignButton("右", element.getTextAlignment() == TextElement.ALIGN_RIGHT, 2);
        panel.addView(row(label("对齐"), leftAlignButton, centerAlignButton, rightAlignButton));

        // The font button rewrites its own label after a choice, so the panel need not be rebuilt.
        panel.addView(button("字体: " + element.getFontName(), v -> new AlertDialog.Builder(this)
                .setTitle("选择字体")
                .setItems(FONT_NAMES, (d, which) -> {
                    element.setFontName(FONT_NAMES[which]);
                    ((Button) v).setText("字体: " + FONT_NAMES[which]);
                    canvasView.invalidate();
                })
                .show()));

        RadioGroup wrap = new RadioGroup(this);
        wrap.setOrientation(RadioGroup.HORIZONTAL);
        // The buttons take fixed resource ids so AutoWrapModeListener can tell the three choices
        // apart by id.
        int[] ids = {R.id.wrapNoNewLine, R.id.depWrapNewLine, R.id.indepWrapNewLine};
        String[] names = {"不换行", "按字换行", "按词换行"};
        for (int i = 0; i < ids.length; i++) {
            RadioButton choice = new RadioButton(this);
            choice.setId(ids[i]);
            choice.setText(names[i]);
            wrap.addView(choice);
        }
        // The stored mode is clamped to 0..2. Example: 5 checks 按词换行 and -1 checks 不换行.
        wrap.check(ids[Math.max(0, Math.min(2, element.getAutoWrapMode()))]);
        wrap.setOnCheckedChangeListener(new AutoWrapModeListener(this, element));
        panel.addView(wrap);

        // Options 0 and 1 of PrintOptionCheckListener; the date panel uses 2 and the barcode panel
        // 3.
        CheckBox participate = checkBox("参与打印", element.isParticipateInPrint());
        participate.setOnCheckedChangeListener(new PrintOptionCheckListener(this, element, 0));
        CheckBox reverse = checkBox("反白打印", element.isReversePrint());
        reverse.setOnCheckedChangeListener(new PrintOptionCheckListener(this, element, 1));
        panel.addView(row(participate, reverse));
    }

    /** kind 0 is a QR code, 1 a barcode: the content is taken when the keyboard's Done is pressed. */
    public void buildCodePanel(LinearLayout panel, LabelElement element, String content, int kind) {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        // The content is taken only when Done is pressed, not on each keystroke, so a half-typed
        // code is never applied.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setText(content);
        input.setOnEditorActionListener(new EditorActionListener(this, element, kind));
        panel.addView(row(label("内容"), input));
    }

    public void showColorDialog(ColorSelectedListener listener) {
        new AlertDialog.Builder(this)
                .setTitle("选择颜色")
                .setItems(COLOR_NAMES, new ActionDialogListener(listener, COLORS, 0))
                .show();
    }

    public int getCurrentSerialValue(TextElement element) {
        // Example: start 100 and step 5; after two printed copies the map holds 110, which is what
        // is shown and printed next.
        Integer value = serialCounters.get(element.getId());
        return value != null ? value : element.getSerialStart();
    }

    public void updateSerialDisplay(String elementId, int value) {
        // The text view only exists while a serial panel is open; the canvas is redrawn in either
        // case.
        if (serialValueView != null) {
            serialValueView.setText(String.valueOf(value));
        }
        canvasView.invalidate();
    }

    /** Highlights the button of the chosen quarter turn. */
    public void updateRotationButtons(Button[] buttons, int index) {
        // Exactly one button is highlighted, in blue; an index outside 0..3 highlights none.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == index);
            buttons[i].setTextColor(i == index ? Color.BLUE : Color.BLACK);
        }
    }

    /** Writes what is typed into the element through the callback. */
    public class PanelTextWatcher implements TextWatcher {
        public final TextUpdateCallback callback;

        public PanelTextWatcher(TextUpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every keystroke writes the whole text into the element and redraws, so the canvas
            // follows the typing.
            callback.onTextUpdated(s.toString());
            contentModified = true;
            canvasView.invalidate();
        }
    }

    /** Letter spacing in hundredths (0..1), line spacing in tenths above 1 (1..3), as the step buttons. */
    public class SpacingSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final TextElement element;
        public final boolean letter;

        public SpacingSeekListener(TextElement element, boolean letter) {
            this.element = element;
            this.letter = letter;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made in code, such as by the step buttons, are ignored so they are not
            // written back a second time.
            if (!fromUser) {
                return;
            }
            if (letter) {
                element.setLetterSpacing(progress / 100f);
                letterSpacingValue.setText(String.format("%.1f", element.getLetterSpacing()));
            } else {
                // Example: progress 5 sets a multiplier of 1.5.
                element.setLineSpacingMultiplier(1.0f + progress / 10f);
                lineSpacingValue.setText(String.format("%.1f", element.getLineSpacingMultiplier()));
            }
            contentModified = true;
            canvasView.invalidate();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        // Labels such as "B" or "-90°" stay exactly as written.
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    public TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    public CheckBox checkBox(String text, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setChecked(checked);
        return box;
    }

    public EditText numberField(int value, TextView.OnEditorActionListener listener) {
        EditText field = new EditText(this);
        // Signed decimals are allowed so an element can be placed left of or above the label edge.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setMinEms(3);
        field.setText(String.valueOf(value));
        field.setOnEditorActionListener(listener);
        return field;
    }

    public ToggleButton alignButton(String text, boolean checked, int mode) {
        ToggleButton toggle = new ToggleButton(this);
        toggle.setTextOn(text + "✓");
        toggle.setTextOff(text);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new AlignmentCheckListener(this, mode));
        return toggle;
    }

    public LinearLayout row(View... views) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (View view : views) {
            // Seek bars and text fields share the remaining width by weight 1; every other view
            // takes only its own size.
            row.addView(view, view instanceof SeekBar || view instanceof EditText
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return row;
    }

    // ===================== saving =====================

    /** Overwrite or save as new for a saved template; a new one is named and saved. */
    public void saveTemplate() {
        // A file under the template's code in MyTemplates means the user saved it before, which
        // offers both overwrite and save as.
        if (isSavedUserTemplate()) {
            new AlertDialog.Builder(this)
                    .setTitle("保存模板")
                    .setMessage("覆盖现有模板，还是另存为新模板？")
                    .setPositiveButton("覆盖", new TemplateEditorActionListener(this, 8))
                    .setNeutralButton("另存为", (d, which) -> showNameDialog(2))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            showNameDialog(2);
        }
    }

    /** TemplateSaveDialogListener's action: 0 save as new and close, 2 save as new and stay. */
    public void showNameDialog(int action) {
        EditText input = new EditText(this);
        input.setText(labelTemplate.getTemplateName());
        input.setHint("请输入模板名称");
        new AlertDialog.Builder(this)
                .setTitle("保存模板")
                .setView(input)
                .setPositiveButton("保存", new TemplateSaveDialogListener(this, input, action))
                .setNegativeButton("取消", null)
                .show();
    }

    public void showExitDialog() {
        // A saved template is written in place before leaving; any other label is first named,
        // with action 0 to close after saving.
        DialogInterface.OnClickListener save = isSavedUserTemplate()
                ? new TemplateEditorActionListener(this, 2)
                : (d, which) -> showNameDialog(0);
        new AlertDialog.Builder(this)
                .setTitle("保存提示")
                .setMessage("当前标签内容已更改，是否保存后退出？")
                .setPositiveButton("保存并退出", save)
                .setNegativeButton("不保存", new TemplateEditorActionListener(this, 9))
                .setNeutralButton("取消", DialogClickListener.EDITOR_NOOP_SECONDARY)
                .show();
    }

    public void exitWithoutSaving() {
        // The flag is cleared before finishing so no save prompt can follow.
        contentModified = false;
        finish();
    }

    public boolean isSavedUserTemplate() {
        // Only a file under the current code in MyTemplates counts; a preset or download opened by
        // code does not, until it is saved there.
        return new File(getFilesDir(), "MyTemplates/" + labelTemplate.getTemplateCode() + ".json").exists();
    }

    /** The user's own template: a copy under a new code, or under its own code if none is saved under it yet. */
    public boolean saveAsNewTemplate(LabelTemplate template) {
        // A new code is generated only when the current one is taken, so a first save keeps the
        // template's own code.
        if (new File(getFilesDir(), "MyTemplates/" + template.getTemplateCode() + ".json").exists()) {
            template.setTemplateCode(template.generateTemplateCode());
        }
        template.setOrigin("user_created");
        template.setCategoryPath("MyTemplates");
        return writeTemplate(template);
    }

    /** The template under its own code in MyTemplates (a preset or download saved there becomes the user's). */
    public boolean updateExistingTemplate(LabelTemplate template) {
        return writeTemplate(template);
    }

    /** MyTemplates/&lt;code&gt;.json and MyTemplates/Thumbnails/&lt;code&gt;.png, as the template lists read them. */
    public boolean writeTemplate(LabelTemplate template) {
        try {
            String relative = "MyTemplates/" + template.getTemplateCode() + ".json";
            File file = new File(getFilesDir(), relative);
            // Creating Thumbnails also creates MyTemplates, before the JSON is written into it.
            File thumbnails = new File(file.getParentFile(), "Thumbnails");
            thumbnails.mkdirs();
            // A path relative to filesDir, which loadTemplateFile and setTemplate resolve again.
            template.setLocalPath(relative);
            template.saveToJsonFile(file);
            // The thumbnail is drawn as shown on screen, background picture included, not as
            // printed.
            Bitmap label = renderLabel(template, false);
            // The longer side is brought down to 300 px and never enlarged. Example: an 800 × 480
            // label gives 0.375, so 300 × 180; a 200 × 120 label stays as it is.
            float scale = Math.min(1f, 300f / Math.max(label.getWidth(), label.getHeight()));
            Bitmap thumbnail = Bitmap.createScaledBitmap(label, Math.max(1, Math.round(label.getWidth() * scale)),
                    Math.max(1, Math.round(label.getHeight() * scale)), true);
            try (FileOutputStream out = new FileOutputStream(new File(thumbnails, template.getTemplateCode() + ".png"))) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            rememberCurrentTemplate(file.getAbsolutePath());
            // The lists show thumbnails through Glide: its cached copies of the old picture go.
            new Thread(new TemplateEditorTask(this, 4)).start();
            Log.d(TAG, "模板已保存: " + file.getAbsolutePath());
            return true;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "保存模板失败", e);
            return false;
        }
    }

    /** The template saved to its file, bound on DataBindingActivity, and read back on return. */
    public void openDataBinding() {
        // Saving under the template's own code puts even a preset into MyTemplates, since
        // DataBindingActivity works on that file.
        if (!updateExistingTemplate(labelTemplate)) {
            Toast.makeText(this, "模板保存失败，无法设置数据绑定", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(new Intent(this, DataBindingActivity.class), REQUEST_DATA_BINDING);
    }

    // ===================== drawing for print and thumbnails =====================

    /** The bare label in dots: for print on white with no background picture, else as shown. */
    public Bitmap renderLabel(LabelTemplate template, boolean forPrint) {
        int width = Math.max(1, Math.round(template.mmToDots(template.getWidthMm())));
        int height = Math.max(1, Math.round(template.mmToDots(template.getHeightMm())));
        // A detached canvas view, used only to draw this one bitmap.
        EditorCanvasView view = new EditorCanvasView(this, null);
        view.setTemplate(template);
        view.labelWidthPx = width;
        view.labelHeightPx = height;
        view.setBackgroundColorInt(template.getBackgroundColor());
        if (forPrint) {
            view.setDrawingForPrint(true);
        } else {
            view.setBackgroundBitmap(template.getBackgroundImage());
            view.setDrawingForThumbnail(true);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so transparent parts of the label come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * One label's printer bytes: the label turned by the print direction, moved by the offsets,
     * padded to whole bytes, then rasterised by PrintHelper (ESC/POS GS v 0).
     */
    public byte[] buildPrintData(LabelTemplate template) {
        Bitmap label = renderLabel(template, true);
        // Turning by 90 or 270 degrees swaps the sides. Example: 400 × 240 dots becomes 240 × 400.
        if (rotation % 360 != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(rotation);
            label = Bitmap.createBitmap(label, 0, 0, label.getWidth(), label.getHeight(), turn, true);
        }
        // Rounded up to whole bytes of eight dots. Example: 385 × 240 becomes 392 × 240, and the
        // added dots stay white.
        int width = (label.getWidth() + 7) / 8 * 8;
        int height = (label.getHeight() + 7) / 8 * 8;
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(label, template.mmToDots(horizontalOffset), template.mmToDots(verticalOffset), null);
        // The page width is given in dots, always a multiple of 8 after the rounding above.
        return PrintHelper.buildRasterBitmap(ImageHelper.toBinaryBytes(page), width, 0);
    }

    // ===================== printing =====================

    public void showPrintDialog() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(24, 16, 24, 16);
        // Each stepper row passes a decrease code and an increase code to TemplateStepperListener,
        // such as 0 and 5 for copies.
        addStepperRow(panel, "份数", String.valueOf(copies), 0, 5);
        addStepperRow(panel, "浓度", density, 6, 7);
        addStepperRow(panel, "速度", printSpeed, 8, 9);
        addStepperRow(panel, "水平偏移", String.format("%.2f 毫米", horizontalOffset), 1, 2);
        addStepperRow(panel, "垂直偏移", String.format("%.2f 毫米", verticalOffset), 3, 4);
        addStepperRow(panel, "标签间隙", String.format("%.2f 毫米", labelGap), 10, 11);
        Button[] turns = new Button[4];
        LinearLayout turnRow = row(label("方向"));
        for (int i = 0; i < turns.length; i++) {
            // Buttons are created first and get their listeners in a second loop, because each
            // listener is given the whole array.
            turns[i] = button(i * 90 + "°", null);
            turnRow.addView(turns[i]);
        }
        for (int i = 0; i < turns.length; i++) {
            turns[i].setOnClickListener(new MultiActionClickListener(this, i * 90, turns, 1));
        }
        updateRotationButtons(turns, rotation / 90);
        panel.addView(turnRow);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(panel);
        new AlertDialog.Builder(this)
                .setTitle("打印设置")
                .setView(scroll)
                .setPositiveButton("打印", (d, which) -> printWithConnectionCheck())
                .setNegativeButton("取消", null)
                .show();
    }

    public void addStepperRow(LinearLayout panel, String name, String value, int decrease, int increase) {
        TextView valueView = label(value);
        panel.addView(row(label(name), button("-", new TemplateStepperListener(this, valueView, decrease)), valueView,
                button("+", new TemplateStepperListener(this, valueView, increase))));
    }

    /** Prints at once when connected; else reconnects to the last printer, or asks for one. */
    public void printWithConnectionCheck() {
        // State 3 of the service lets printing start at once; any other state goes the reconnect
        // way.
        if (bluetoothService != null && bluetoothService.getState() == 3) {
            resumePrintFlow();
            return;
        }
        String lastDevice = bluetoothService != null ? bluetoothService.getLastDeviceName() : null;
        // Only a remembered printer whose reconnect starts is waited for, with a check three
        // seconds later; otherwise the connection dialog opens.
        if (lastDevice != null && bluetoothService.autoReconnect()) {
            Toast.makeText(this, "正在重新连接打印机: " + lastDevice, Toast.LENGTH_SHORT).show();
            canvasView.postDelayed(new TemplateEditorRunnable(this, lastDevice, 0), 3000);
        } else {
            showConnectionDialog();
        }
    }

    public void resumePrintFlow() {
        startPrinting();
        // A print started from elsewhere returns there once the print has been sent.
        if (printAndReturn) {
            finish();
        }
    }

    /**
     * Prints the copies, stores the print record with its bytes, and tells the product library
     * that the print is done.
     */
    public void startPrinting() {
        TobaccoPrinterApplication app = app();
        // The settings go back into the application under its swapped field names, which
        // readPrintSettings reads again next time.
        app.applyPrintSettings(copies, density, printSpeed, rotation, paperType, labelGap,
                horizontalOffset, verticalOffset, printerProtocol);
        int count = Math.max(1, copies);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            // Each copy is rendered anew after the previous copy has advanced the serial counters.
            byte[] data = buildPrintData(labelTemplate);
            if (bluetoothService != null) {
                bluetoothService.write(data);
            }
            // The bytes are collected for the record even when no service is bound and nothing was
            // sent.
            all.write(data, 0, data.length);
            advanceSerialCounters();
        }
        String printer = bluetoothService != null ? bluetoothService.getLastDeviceName() : null;
        // The record holds the bytes of every copy; product data is only attached for a product
        // print.
        PrintDataCollector.collectPrintRecord(this, labelTemplate, all.toByteArray(),
                currentProduct != null ? app.smokeInfo : null, count, printer);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PRINT_COMPLETE));
        Log.d(TAG, "打印完成，份数: " + count);
        canvasView.post(new TemplateEditorTask(this, 2));
    }

    public void advanceSerialCounters() {
        for (LabelElement element : labelTemplate.getElements()) {
            if (element instanceof TextElement
                    && ((TextElement) element).getNumericDataType() == TextElement.DATA_TYPE_SERIAL) {
                TextElement serial = (TextElement) element;
                // Example: start 1 and step 1; after the first copy the counter is 2, after the
                // second 3.
                serialCounters.put(serial.getId(), getCurrentSerialValue(serial) + serial.getSerialStep());
            }
        }
    }

    /** Reconnect to the last printer (TemplateEditorReconnectClickListener) or open the printer manager. */
    public void showConnectionDialog() {
        // Can be reached from a delayed reconnect check, after the activity has gone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Button reconnect = button("重新连接上次的打印机", null);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(24, 16, 24, 16);
        box.addView(label("打印机未连接。"));
        box.addView(reconnect);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("连接打印机")
                .setView(box)
                .setPositiveButton("打印机管理", new TemplateEditorActionListener(this, 0))
                .setNegativeButton("取消", new TemplateEditorActionListener(this, 1))
                .create();
        // The listener is set after the dialog exists, because it is given the dialog to close.
        reconnect.setOnClickListener(new TemplateEditorReconnectClickListener(this, productForPrint(), dialog));
        dialog.setOnDismissListener(new TemplateEditorDismissListener(this));
        currentDialog = dialog;
        dialog.show();
    }

    /** The product being printed, or the label itself by name. */
    public ProductInfo productForPrint() {
        if (currentProduct != null) {
            return currentProduct;
        }
        // A plain label is passed on as a product with only its name, the template name.
        ProductInfo label = new ProductInfo();
        label.setProductName(labelTemplate.getTemplateName());
        return label;
    }

    // ===================== barcode and product lookup =====================

    /** The camera is granted: scan; otherwise ask for it first. */
    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startBarcodeScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScan();
            } else {
                // A refused camera runs listener action 7 with no dialog.
                new TemplateEditorActionListener(this, 7).onClick(null, 0);
            }
        }
    }

    public void startBarcodeScan() {
        startActivityForResult(new Intent(this, BarcodeScanActivity.class), REQUEST_SCAN);
    }

    /** Looks the code up off the UI thread: the product data first, then the products entered by hand. */
    public void lookUpBarcode(String barcode) {
        // The progress dialog cannot be cancelled; the background task it is given is what closes
        // it.
        AlertDialog progress = new AlertDialog.Builder(this)
                .setTitle("正在查询")
                .setMessage("正在查询商品信息，请稍候...")
                .setCancelable(false)
                .create();
        progress.show();
        new Thread(new ProductQueryRunnable(this, barcode, progress, 0)).start();
    }

    /** The product database (the price-tag data), by bar code or carton code; null if absent. */
    @Nullable
    public ProductInfo queryProductFromServer(String barcode) throws Exception {
        // The product data already in memory is used first, and the database is read only when it
        // is empty.
        List<SmokeInfo> products = Data.smokeData;
        if (products == null || products.isEmpty()) {
            products = SaveToSdcard.read_from_database(this);
        }
        if (products != null) {
            for (SmokeInfo smoke : products) {
                // A match on either the bar code or the carton code counts; the first product
                // found wins.
                if (barcode.equals(smoke.getCode()) || barcode.equals(smoke.gettiaocode())) {
                    return toProductInfo(smoke);
                }
            }
        }
        return null;
    }

    /** The second source: products entered by hand before (ProductDataManager), as JSON; null if absent. */
    @Nullable
    public String queryAliyunApi(String barcode) throws Exception {
        // Read from ProductDataManager's saved products, then turned into JSON for
        // parseApiResponse.
        ProductInfo product = new ProductDataManager(this).products.get(barcode);
        return product != null ? new Gson().toJson(product) : null;
    }

    @Nullable
    public ProductInfo parseApiResponse(String body, String barcode) throws Exception {
        if (body == null || body.isEmpty()) {
            return null;
        }
        ProductInfo product = new Gson().fromJson(body, ProductInfo.class);
        // A product stored without its bar code gets the code that was looked up.
        if (product != null && product.getBarcode() == null) {
            product.setBarcode(barcode);
        }
        return product;
    }

    /** Keeps a product entered by hand among the products found by the second lookup. */
    public boolean saveProductToServer(String barcode, String name, String origin, String specification,
                                       String price, String unit) {
        ProductDataManager manager = new ProductDataManager(this);
        // put replaces any earlier product with the same bar code; commit writes at once and
        // reports whether it worked.
        manager.products.put(barcode, new ProductInfo(barcode, name, origin, price, unit, specification));
        return manager.preferences.edit().putString("products", manager.gson.toJson(manager.products)).commit();
    }

    /** The product's fields written into the bound elements of the label. */
    public void applyProductInfo(ProductInfo product) {
        currentProduct = product;
        SmokeInfo smoke = toSmokeInfo(product);
        // Kept in the application too, where startPrinting takes it for the print record.
        app().smokeInfo = smoke;
        TemplateDataBindingUtil.applyProductData(labelTemplate, smoke);
        contentModified = true;
        canvasView.invalidate();
    }

    public void showProductInfo(ProductInfo product) {
        new AlertDialog.Builder(this)
                .setTitle("商品信息")
                .setMessage("条码: " + product.getBarcode() + "\n名称: " + product.getProductName()
                        + "\n价格: " + product.getPrice() + "\n产地: " + product.getOrigin()
                        + "\n规格: " + product.getSpecification())
                .setPositiveButton("确定", null)
                .show();
    }

    public void onBarcodeQueryFailed(String barcode) {
        new TemplateEditorRunnable(this, barcode, 1).run();
    }

    public void showErrorMessage(int code, String message) {
        Toast.makeText(this, "查询失败: " + message, Toast.LENGTH_SHORT).show();
    }

    public static ProductInfo toProductInfo(SmokeInfo smoke) {
        // The two conversions carry the same eleven fields, so a round trip keeps all of them.
        ProductInfo product = new ProductInfo(smoke.getCode(), smoke.getName(), smoke.getMadeaddress(),
                smoke.getPrice(), smoke.getUnit(), smoke.getSpecification());
        product.setTiaocode(smoke.gettiaocode());
        product.setTiaoprice(smoke.gettiaoprice());
        product.setType(smoke.gettype());
        product.setSpell(smoke.getSpell());
        product.setPinyin(smoke.getPinyin());
        return product;
    }

    public static SmokeInfo toSmokeInfo(ProductInfo product) {
        SmokeInfo smoke = new SmokeInfo();
        smoke.setCode(product.getBarcode());
        smoke.setName(product.getProductName());
        smoke.setMadeaddress(product.getOrigin());
        smoke.setPrice(product.getPrice());
        smoke.setUnit(product.getUnit());
        smoke.setSpecification(product.getSpecification());
        smoke.settiaocode(product.getTiaocode());
        smoke.settiaoprice(product.getTiaoprice());
        smoke.settype(product.getType());
        smoke.setSpell(product.getSpell());
        smoke.setPinyin(product.getPinyin());
        return smoke;
    }

    // ===================== smart copy ("照猫画虎") =====================

    public void showSmartCopySourceDialog() {
        new AlertDialog.Builder(this)
                .setTitle("照猫画虎")
                .setMessage("选择要识别的图片来源")
                .setPositiveButton("拍照", new TemplateEditorActionListener(this, 4))
                .setNeutralButton("从相册选择", new TemplateEditorActionListener(this, 5))
                .setNegativeButton("取消", DialogClickListener.IMAGE_SOURCE_CANCEL)
                .show();
    }

    public void confirmSmartCopy(Bitmap bitmap) {
        new AlertDialog.Builder(this)
                .setTitle("智能识别")
                .setMessage("识别图片中的条码和二维码，并添加到画布？")
                .setPositiveButton("开始识别", new ActionDialogListener(this, bitmap, 7))
                .setNegativeButton("取消", null)
                .show();
    }

    /** The bar codes and QR codes in the picture, decoded by zxing. */
    public SmartCopyResult analyzeImage(Bitmap bitmap) throws Exception {
        // The whole picture is read into one int array of width × height pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing search more thoroughly at the cost of time.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        SmartCopyResult result = new SmartCopyResult();
        try {
            // Several codes can be found in one picture; with none, decodeMultiple throws
            // NotFoundException and the result stays empty.
            for (Result found : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints)) {
                result.elements.add(new SmartCopyElement(
                        found.getBarcodeFormat() == BarcodeFormat.QR_CODE ? "QRCODE" : "BARCODE", found.getText()));
            }
        } catch (NotFoundException e) {
            Log.d(TAG, "图片中没有找到条码");
        }
        return result;
    }

    /** The found items as template JSON ({"elements": [...]}), stacked down the label's left edge. */
    public String buildSmartCopyJson(SmartCopyResult result) throws JSONException {
        JSONArray elements = new JSONArray();
        // Items go down the left edge 2 mm in: each one starts 2 mm below the bottom of the one
        // before.
        float y = mm(2);
        for (SmartCopyElement item : result.elements) {
            LabelElement element;
            if ("QRCODE".equals(item.type)) {
                element = labelTemplate.createQrCodeElement(mm(2), y, item.content);
            } else if ("BARCODE".equals(item.type)) {
                element = labelTemplate.createBarcodeElement(mm(2), y, item.content);
            } else {
                element = labelTemplate.createTextElement(mm(2), y, item.content);
            }
            elements.put(element.toJsonObject());
            y += element.getHeight() + mm(2);
        }
        return new JSONObject().put("elements", elements).toString();
    }

    /** filesDir/SmartCopy/smartcopy_&lt;millis&gt;.json; null if it cannot be written. */
    @Nullable
    public File writeJsonFile(String json) {
        File dir = new File(getFilesDir(), "SmartCopy");
        dir.mkdirs();
        // The time in milliseconds makes the name; two writes in the same millisecond would use
        // the same file.
        File file = new File(dir, "smartcopy_" + System.currentTimeMillis() + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            Log.e(TAG, "写入JSON文件失败", e);
            return null;
        }
    }

    public boolean importElementsFromJson(String json) {
        try {
            // The JSON is read as a whole template, and only its elements are taken.
            List<LabelElement> elements = LabelTemplate.fromJson(new JSONObject(json)).getElements();
            for (LabelElement element : elements) {
                labelTemplate.addElement(element);
            }
            // False for bad JSON and for a template without elements.
            return !elements.isEmpty();
        } catch (JSONException e) {
            Log.e(TAG, "导入元素失败", e);
            return false;
        }
    }

    // ===================== results of the screens it starts =====================

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the result check, because the binding screen returns no result.
        if (requestCode == REQUEST_DATA_BINDING) {
            // DataBindingActivity rewrites the template file and returns nothing: read it back.
            LabelTemplate bound = loadTemplateFile(labelTemplate.getLocalPath());
            if (bound != null) {
                setTemplate(bound);
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    placeImage(data.getData());
                    break;
                case REQUEST_SCAN: {
                    // The scan screen's result is read under two extra names; blank results are
                    // ignored.
                    String barcode = data.getStringExtra("barcode_result");
                    if (barcode == null) {
                        barcode = data.getStringExtra("SCAN_RESULT");
                    }
                    if (barcode != null && !barcode.trim().isEmpty()) {
                        lookUpBarcode(barcode.trim());
                    }
                    break;
                }
                case REQUEST_CAPTURE: {
                    Bundle extras = data.getExtras();
                    Object photo = extras != null ? extras.get("data") : null;
                    if (photo instanceof Bitmap) {
                        confirmSmartCopy((Bitmap) photo);
                    }
                    break;
                }
                case REQUEST_SMART_PICK: {
                    Bitmap picture = decodeUri(data.getData());
                    if (picture != null) {
                        confirmSmartCopy(picture);
                    }
                    break;
                }
                case 1007: {
                    // The product library (EditorButtonListener) returns the product tapped there.
                    ProductInfo product = (ProductInfo) data.getSerializableExtra("product_info");
                    if (product != null) {
                        applyProductInfo(product);
                        showProductInfo(product);
                    }
                    break;
                }
                case REQUEST_PRODUCT_INPUT: {
                    ProductInfo product = (ProductInfo) data.getSerializableExtra("product_info");
                    if (product != null) {
                        applyProductInfo(product);
                        showProductInfo(product);
                        // Sent off the UI thread; the product is already applied and shown.
                        new Thread(new IndustryNotifyTask(this, product, 7)).start();
                    }
                    break;
                }
                case REQUEST_ICON:
                    placeIcon(data.getStringExtra("icon_path"));
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "处理返回结果失败", e);
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    public Bitmap decodeUri(@Nullable Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        }
    }

    /** The picture is copied into filesDir/Images, which is the path the element keeps. */
    public void placeImage(@Nullable Uri uri) throws IOException {
        Bitmap bitmap = decodeUri(uri);
        if (bitmap == null) {
            return;
        }
        File dir = new File(getFilesDir(), "Images");
        dir.mkdirs();
        // Stored as PNG whatever the source format was, under a name taken from the current time.
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LabelElement selected = canvasView.getSelectedElement();
        // A selected picture is replaced in place; otherwise a new element 20 mm wide is added.
        if (selected instanceof ImageElement) {
            ((ImageElement) selected).setImageData(bitmap, file.getAbsolutePath());
            contentModified = true;
            canvasView.invalidate();
        } else {
            float width = mm(20);
            // The height keeps the picture's proportions. Example: 800 × 600 gives 20 × 15 mm.
            addElement(new ImageElement(mm(2), mm(2), width, width * bitmap.getHeight() / bitmap.getWidth(),
                    bitmap, file.getAbsolutePath()));
        }
    }

    /** An icon of assets/logo, kept in the element as Base64 ("png" + data, LogoElement's form). */
    public void placeIcon(@Nullable String assetPath) throws IOException {
        if (assetPath == null) {
            return;
        }
        byte[] bytes;
        try (InputStream in = getAssets().open(assetPath)) {
            bytes = readAll(in);
        }
        // Base64.DEFAULT breaks lines every 76 characters; the "png" prefix goes before the data.
        String data = "png" + Base64.encodeToString(bytes, Base64.DEFAULT);
        LabelElement selected = canvasView.getSelectedElement();
        // A selected logo takes the new icon; otherwise a new 10 × 10 mm logo is added.
        if (selected instanceof LogoElement) {
            ((LogoElement) selected).setBase64Data(data);
            contentModified = true;
            canvasView.invalidate();
        } else {
            LogoElement logo = new LogoElement(mm(2), mm(2), mm(10), mm(10));
            logo.setBase64Data(data);
            addElement(logo);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads in 8 KB chunks until the stream reports its end with -1.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public TobaccoPrinterApplication app() {
        // The cast holds because the application class of this app is TobaccoPrinterApplication.
        return (TobaccoPrinterApplication) getApplication();
    }
}
