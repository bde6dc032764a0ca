package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateEmpty extends Activity {

    /**
     * Returning true from onScaleBegin lets the detector go on to deliver onScale calls. Returning
     * false from onScale makes the detector keep measuring the scale factor from the span at the
     * start of the gesture.
     */
    public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                detector.getCurrentSpan();
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            detector.getCurrentSpan();
            detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public static Handler mainHandler = new Handler();
    public TextView fileNameView;
    public ImageView labelGuideImage;
    public ImageView pageGuideImage;
    public ImageButton leftToolButton;
    public ImageButton centerToolButton;
    public ImageButton rightToolButton;
    public ImageButton extraToolButton;
    public FrameLayout canvasLayout;
    public MyRelativeLayout relativeLayout;
    public Button addImageButton;
    public Button addTextButton;
    public Button addLineButton;
    public Button deleteButton;
    public Button actionButton;
    public Button menuButton;
    public ImageButton lockImageButton;
    public ImageButton moreImageButton;
    public PopupWindow editPopup;
    public ImageView previewImage;
    public FrameLayout canvasContainer;
    public FrameLayout touchLayout;
    public GridView toolGrid;
    public MyImageView selectedImage;
    public EditText focusedEditText;
    public ImageButton insertImageButton;
    public GridView imageGrid;
    public int scale = 1;
    public int labelWidth = 0;
    public int maxWidth = 0;
    public int printWidth = 0;
    public int printHeight = 0;
    public int labelHeight = 0;
    public int maxHeight = 0;
    public int baseUnit = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int landscape = 0;
    public int copies = 1;
    public int nextViewId = 0;
    public boolean editMode = false;
    public InputHandler inputHandler = new InputHandler();
    public String filePath = "";
    public boolean busy2 = false;
    public int actionMode = 0;
    public int actionIndex = 0;
    public List<classViewImage> imageItems = new ArrayList<>();
    public List<classViewText> textItems = new ArrayList<>();

    /**
     * Keeps busy2 in step with the preview image: true exactly when the preview is visible.
     */
    public final void setHintVisible(boolean visible) {
        if (visible) {
            busy2 = true;
            previewImage.setVisibility(View.VISIBLE);
            return;
        }
        busy2 = false;
        previewImage.setVisibility(View.GONE);
    }

    /**
     * nextViewId restarts at 0 here. addTextBox then raises it past any id it is given, so new ids
     * stay above every view added after the reset.
     */
    public final void clearAll() {
        canvasLayout.removeAllViews();
        nextViewId = 0;
        imageItems.clear();
        textItems.clear();
        filePath = "";
        fileNameView.setText("新建标签");
        busy2 = false;
    }

    /**
     * postInvalidate may be called off the UI thread. The view is read when the thread runs, so
     * this invalidates whatever is selected at that moment, not necessarily the view that was just
     * updated.
     */
    public class ImageViewThread implements Runnable {
        @Override
        public void run() {
            View view = TemplateEmpty.this.selectedImage;
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    /**
     * str picks the conversion: "image" goes through the four-bit path, "pointpicgray" through
     * dithered bits, and any other value through threshold bits. When bool is true, the view is
     * resized to the new bitmap and keeps its current position.
     */
    public final void showImage(MyImageView myImageView, Bitmap bitmap, String str, Boolean bool) {
        if (str.equals("image")) {
            bitmap = ImageHelper.nibblesToBitmap(ImageHelper.toFourBitBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (str.equals("pointpicgray")) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toDitheredBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toThresholdBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        if (bool.booleanValue()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            int left = myImageView.getLeft();
            int top = myImageView.getTop();
            // scrollX and scrollY keep the raw position, which may be negative. Only the margins
            // below are clamped to 0. For example, left -12 stores scrollX -12 and leftMargin 0.
            myImageView.scrollX = left;
            myImageView.scrollY = top;
            if (left <= 0) {
                left = 0;
            }
            layoutParams.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            layoutParams.topMargin = top;
            myImageView.setLayoutParams(layoutParams);
        }
        myImageView.setImageBitmap(bitmap);
        new Thread(new ImageViewThread()).start();
    }

    /**
     * This matches showImage, except that when i is 7 and str is neither "image" nor
     * "pointpicgray", the bitmap is shown unconverted.
     */
    public final void showImageWithType(MyImageView myImageView, Bitmap bitmap, int i, String str, Boolean bool) {
        if (str.equals("image")) {
            bitmap = ImageHelper.nibblesToBitmap(ImageHelper.toFourBitBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (str.equals("pointpicgray")) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toDitheredBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (i != 7) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toThresholdBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        if (bool.booleanValue()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            int left = myImageView.getLeft();
            int top = myImageView.getTop();
            myImageView.scrollX = left;
            myImageView.scrollY = top;
            if (left <= 0) {
                left = 0;
            }
            layoutParams.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            layoutParams.topMargin = top;
            myImageView.setLayoutParams(layoutParams);
        }
        myImageView.setImageBitmap(bitmap);
        new Thread(new ImageViewThread()).start();
    }

    public final void openFileBrowser() {
        try {
            // The result comes back through onActivityResult with request code 401. A failure to
            // start the activity is only logged.
            startActivityForResult(new Intent(this, FileOpenBrowser.class), 401);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    public final void sendResetMessage() {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = -65535;
        inputHandler.sendMessage(msg);
    }

    /**
     * If a popup already exists, this call dismisses it and creates nothing.
     */
    public static void showToolPopup(TemplateEmpty templateEmpty) {
        PopupWindow popupWindow = templateEmpty.editPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        }

        try {
            LayoutInflater inflater = templateEmpty.getLayoutInflater();
            View inflate = inflater.inflate(R.layout.imagetoolpanel, null, false);
            templateEmpty.imageGrid = inflate.findViewById(R.id.gridview2);
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            // img and titles are paired by index, and the loop below reads six of each. All three
            // must change together.
            int[] img = {
                    R.drawable.icontextstyle, R.drawable.icontextsize, R.drawable.icontextgap,
                    R.drawable.iconinst, R.drawable.iconedit, R.drawable.iconregbox
            };
            String[] titles = {"\u5B57\u4F53", "\u5B57\u53F7", "\u884C\u95F4\u8DDD", "\u63D2\u5165\u77ED\u4FE1", "\u5F00\u542F\u7F16\u8F91", "\u5220\u9664\u6587\u672C\u6846"};
            for (int i = 0; i < 6; ++i) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("ItemImage", img[i]);
                item.put("ItemText", titles[i]);
                items.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(templateEmpty, items, R.layout.grid_item2,
                    new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage2, R.id.ItemText2});
            templateEmpty.imageGrid.setAdapter(adapter);
            templateEmpty.imageGrid.setOnItemClickListener(templateEmpty.new ItemClickListenerTextTool());
            // Full screen width, 150dp tall, focusable.
            templateEmpty.editPopup = new PopupWindow(inflate, classGlobal.screenWidth,
                    classpublic.dpToPx(templateEmpty, 150.0F), true);
            templateEmpty.editPopup.setAnimationStyle(R.style.AnimationPreview1);
            // A non-null background lets the popup handle outside touches and the back key on
            // older Android releases. The 10x10 transparent bitmap only serves as that background.
            Bitmap bt = Bitmap.createBitmap(10,10, Bitmap.Config.ARGB_8888);

            BitmapDrawable bd=new BitmapDrawable(templateEmpty.getResources(),bt);

            templateEmpty.editPopup.setBackgroundDrawable(bd);

            // Any touch on the panel's own background closes the popup.
            inflate.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    templateEmpty.editPopup.dismiss();
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Flag 2 is HIDE_NOT_ALWAYS. If no view has focus, getCurrentFocus returns null and the call
     * throws. The catch then skips the message to inputHandler as well.
     */
    public static void hideKeyboard(TemplateEmpty templateEmpty) {
        InputMethodManager inputManager = (InputMethodManager) templateEmpty.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            try {
                inputManager.hideSoftInputFromWindow(templateEmpty.getCurrentFocus().getWindowToken(), 2);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                templateEmpty.inputHandler.sendMessage(msg);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * The bitmap is always turned by -90 degrees. degree only adds to cropMode for brightness 4 or
     * 5. If no image matches the selected id, the resulting exception is caught and logged.
     */
    public static void rotateImage(TemplateEmpty templateEmpty, int degree) {
        MyImageView myImageView = templateEmpty.selectedImage;
        if (myImageView != null) {
            int id = myImageView.getId();
            classViewImage item = templateEmpty.findImageById(id);
            try {
                Bitmap bitmap;
                if (item.brightness == 4 || item.brightness == 5 ) {
                    item.cropMode = item.cropMode + degree;
                }
                else if(item.brightness==3){
                    // For brightness 3, flipMode in 0..90 gains 90 and flipMode in 91..180 loses
                    // 90, so 0 becomes 90, 90 becomes 180 and 180 becomes 90. Values outside
                    // 0..180 stay unchanged.
                    if(item.flipMode>=0 && item.flipMode<=90){
                        item.flipMode = item.flipMode +90 ;
                    }
                    else if(item.flipMode>90 && item.flipMode<=180){
                        item.flipMode = item.flipMode -90 ;
                    }
                }
                bitmap = ImageHelper.rotateBitmap(item.bitmap, -90);
                templateEmpty.updateImageBitmap(item.imageId, bitmap);
                // width and height are stored unscaled. Only the displayed copy is multiplied by
                // scale. For example, a 100x40 bitmap rotates to 40x100, and with scale 2 it is
                // shown at 80x200.
                item.width = (int) bitmap.getWidth();
                item.height = (int) bitmap.getHeight();
                Bitmap bitmap2= ImageHelper.scaleBitmap(bitmap, bitmap.getWidth() * templateEmpty.scale, bitmap.getHeight() * templateEmpty.scale);
                // Brightness 7 goes through showImageWithType, which skips the threshold
                // conversion.
                if (item.brightness == 7) {
                    templateEmpty.showImageWithType(templateEmpty.selectedImage, bitmap2, 7, item.imagePath, true);
                } else {
                    templateEmpty.showImage(templateEmpty.selectedImage, bitmap2, item.imagePath, true);
                }
                templateEmpty.setHintVisible(true);
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
        } else {
            Toast.makeText(templateEmpty, "\u672A\u627E\u5230\u56FE\u7247!", Toast.LENGTH_LONG).show();
        }
    }

    // dx, dy and distance between the first two pointers
    public static float[] getPinchVector(TemplateEmpty pad, MotionEvent event) {
        float[] array = new float[3];
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        array[0] = x;
        array[1] = y;
        array[2]=(float)Math.sqrt(x*x+y*y);
        return array;
    }

    public final void addTextBox(int id, String text, int leftMargin, int topMargin, int fontIndex, int fontSize, int lineSpacing) {
        try {
            classViewText textItem = new classViewText();
            textItem.text = text;
            textItem.fontSize = fontSize;
            textItem.lineSpacing = lineSpacing;
            EditText editText = new EditText(this);
            editText.setId(id);
            // Unit 0 means raw pixels. Integer arithmetic truncates: fontSize 10 with scale 1
            // gives 40/3 = 13 px.
            editText.setTextSize(0, fontSize * 4 / 3 * scale);
            editText.setBackgroundResource(2131165362);
            editText.setHint("<\u7a7a>");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2035)});
            if (text.length() > 0) {
                editText.setText(text);
            }
            Typeface typeface;
            // fontType records the face actually used. It falls back to 2 with the default
            // typeface when the font file is missing or fontIndex is not 0 or 1.
            if (fontIndex == 0) {
                File file = new File(classpublic.getAppPath(getApplicationContext()) + "/fonts/simsun.ttf");
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                    textItem.fontType = 0;
                } else {
                    typeface = Typeface.DEFAULT;
                    textItem.fontType = 2;
                }
            } else if (fontIndex == 1) {
                File file = new File(classpublic.getAppPath(getApplicationContext()) + "/fonts/boldface.ttf");
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                    textItem.fontType = 1;
                } else {
                    typeface = Typeface.DEFAULT;
                    textItem.fontType = 2;
                }
            } else {
                typeface = Typeface.DEFAULT;
                textItem.fontType = 2;
            }
            editText.setTypeface(typeface);
            editText.setPadding(0, 0, 0, 0);
            // Outside edit mode, the previously focused box loses focus, and the new box gets the
            // touch listener instead of normal editing.
            if (!editMode) {
                EditText focused = this.focusedEditText;
                if (focused != null) {
                    focused.clearFocus();
                }
                editText.setOnTouchListener(textTouchListener);
            }
            editText.addTextChangedListener(textWatcher);
            // -2 is WRAP_CONTENT. The box sizes itself to its text, and its position comes only
            // from the margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            canvasLayout.addView(editText, params);
            textItem.textId = id;
            // Positions are stored in unscaled units: a margin of 60 at scale 2 is saved as 30.
            textItem.left = params.leftMargin / scale;
            textItem.top = params.topMargin / scale;
            // Keeps nextViewId above every id in use. For example, adding id 5 while nextViewId is
            // 3 makes it 6.
            if (nextViewId <= id) {
                nextViewId = id + 1;
            }
            textItems.add(textItem);
            setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or Android
        // throws.
        requestWindowFeature(1);
        setContentView(2131427548);
        try {
            baseUnit = classGlobal.unitSize;
            landscape = 0;
            relativeLayout = (MyRelativeLayout) findViewById(2131231291);
            canvasContainer = (FrameLayout) findViewById(2131231299);
            touchLayout = (FrameLayout) findViewById(2131231284);
            canvasLayout = (FrameLayout) findViewById(2131231286);
            touchLayout.setOnTouchListener(layoutTouchListener);
            scale = 1;
            labelWidth = 464;
            // With baseUnit 8, the label is 464 x 64 on screen. printWidth stays 384 regardless of
            // labelWidth.
            int height = baseUnit * 8 * 1;
            labelHeight = height;
            int screenWidth = classGlobal.screenWidth;
            maxWidth = screenWidth / 2 + 464;
            maxHeight = screenWidth / 2 + height;
            printWidth = 384;
            printHeight = height;
            // For screenWidth 1080, maxWidth is 540 + 464 = 1004 and offsetX is 38. On screens
            // narrower than 928 px, offsetX goes negative.
            offsetX = (screenWidth - maxWidth) / 2;
            offsetY = 0;
            initCanvas();
            addTextButton = (Button) findViewById(2131230844);
            addLineButton = (Button) findViewById(2131230852);
            deleteButton = (Button) findViewById(2131230854);
            addImageButton = (Button) findViewById(2131230858);
            lockImageButton = (ImageButton) findViewById(2131230856);
            moreImageButton = (ImageButton) findViewById(2131230857);
            actionButton = (Button) findViewById(2131230861);
            menuButton = (Button) findViewById(2131230855);
            insertImageButton = (ImageButton) findViewById(2131230873);
            leftToolButton = (ImageButton) findViewById(2131230868);
            centerToolButton = (ImageButton) findViewById(2131230869);
            rightToolButton = (ImageButton) findViewById(2131230872);
            extraToolButton = (ImageButton) findViewById(2131230871);
            fileNameView = (TextView) findViewById(2131231763);
            addTextButton.setOnClickListener(buttonClickListener);
            addLineButton.setOnClickListener(buttonClickListener);
            deleteButton.setOnClickListener(buttonClickListener);
            addImageButton.setOnClickListener(buttonClickListener);
            lockImageButton.setOnClickListener(buttonClickListener);
            moreImageButton.setOnClickListener(buttonClickListener);
            menuButton.setOnClickListener(buttonClickListener);
            actionButton.setOnClickListener(buttonClickListener);
            insertImageButton.setOnClickListener(buttonClickListener);
            leftToolButton.setOnClickListener(buttonClickListener);
            centerToolButton.setOnClickListener(buttonClickListener);
            rightToolButton.setOnClickListener(buttonClickListener);
            extraToolButton.setOnClickListener(buttonClickListener);
            toolGrid = (GridView) findViewById(2131231222);
            initToolGrid();
            previewImage = (ImageView) findViewById(2131231261);
            previewImage.setVisibility(View.GONE);
            try {
                // Posting requestLayout runs it after the view is attached and first measured. The
                // listener redraws the layout whenever its size changes.
                relativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayout.requestLayout();
                    }
                });
                relativeLayout.setOnSizeChangedListener((width, newHeight, oldWidth, oldHeight) -> relativeLayout.invalidate());
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
            initViews();
            // mainHandler is static, so each new instance of this activity replaces the handler
            // for every user of the field.
            mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            ((TextView) findViewById(2131231801)).setVisibility(View.GONE);
            labelGuideImage = (ImageView) findViewById(2131231263);
            pageGuideImage = (ImageView) findViewById(2131231262);
            Bitmap guideBitmap = ImageHelper.createGuideBitmap(labelWidth, labelHeight, offsetX, landscape);
            labelGuideImage.setImageBitmap(guideBitmap);
            // Leaves 180dp of the screen height for the surrounding controls.
            int availableHeight = classGlobal.screenHeight - classpublic.dpToPx(this, 180.0F);
            Bitmap pageBitmap = ImageHelper.createPageGuideBitmap(labelWidth, labelHeight, availableHeight, 0, landscape);
            pageGuideImage.setImageBitmap(pageBitmap);
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    String path = intent.getStringExtra("filepath");
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Only names ending in exactly "bpl" or "BPL" are loaded, and mixed
                            // case such as "Bpl" is not. A txt file gets a dialog, and any other
                            // extension is ignored without notice.
                            if (!path.endsWith("bpl") && !path.endsWith("BPL")) {
                                if (path.endsWith("TXT") || path.endsWith("txt")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage("\u5bf9\u4e0d\u8d77\uff0ctxt\u6587\u4ef6\u8bf7\u4f7f\u7528\u5c0f\u7968\u6a21\u677f\u52a0\u8f7d\u3002");
                                    builder.setTitle("\u65e0\u6cd5\u52a0\u8f7d");
                                    builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                if (!loadTemplateFile(file)) {
                                    Toast.makeText(this, "\u6587\u4ef6\u6253\u5f00\u5931\u8d25\uff01\n" + path,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    setHintVisible(false);
                                }
                                // The path is recorded and shown even when loading fails. The
                                // preview is hidden only after a successful load.
                                filePath = path;
                                fileNameView.setText(path);
                            }
                        } else {
                            Log.i("TemplateEmpty", "\u6587\u4ef6\u4e0d\u5b58\u5728" + path);
                            Toast.makeText(this, "\u6587\u4ef6\u4e0d\u5b58\u5728\uff01\n" + path, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
            }
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
        try {
            new GestureDetector(this, gestureListener);
            new ScaleGestureDetector(this, new MyScaleGestureListener());
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    public static FrameLayout getCanvasLayout(TemplateEmpty templateEmpty) {
        return templateEmpty.canvasLayout;
    }

    public static InputHandler getInputHandler(TemplateEmpty templateEmpty) {
        return templateEmpty.inputHandler;
    }

    public static int getBaseUnit(TemplateEmpty templateEmpty) {
        return templateEmpty.baseUnit;
    }

    public static int getCopies(TemplateEmpty templateEmpty) {
        return templateEmpty.copies;
    }

    public static int getLandscape(TemplateEmpty templateEmpty) {
        return templateEmpty.landscape;
    }

    public static void setFilePath(TemplateEmpty templateEmpty, String path) {
        templateEmpty.filePath = path;
    }

    public static void setBusy2(TemplateEmpty templateEmpty, boolean value) {
        templateEmpty.busy2 = value;
    }

    public static void setActionMode(TemplateEmpty templateEmpty, int mode) {
        templateEmpty.actionMode = mode;
    }

    public static classViewImage lookupImage(TemplateEmpty templateEmpty, int id) {
        return templateEmpty.findImageById(id);
    }

    public static classViewText lookupText(TemplateEmpty templateEmpty, int id) {
        return templateEmpty.findTextById(id);
    }
}
