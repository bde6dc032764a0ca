/*
 * Turns a label element's text content into a barcode image and draws it into the element's box,
 * with an optional caption of the same text underneath. The content can come from setContent, from
 * JSON, or from applyDataBinding, which replaces it with a value from a data map. applyDataBinding
 * therefore has to run before draw for bound values to be printed. draw builds a fresh ZXing
 * bitmap on every call and stretches it into the box, with the caption using the band reserved by
 * textHeight. copy, toJsonObject and fromJsonObject carry all of these settings, including a copy
 * of the binding.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeElement extends LabelElement {
    private static final String TAG = "BarcodeElement";
    /**
     * Both the data encoded into the bars and the caption text; null or empty makes draw paint the
     * red "NO DATA" box instead.
     */
    private String content;
    private BarcodeFormat barcodeFormat;
    private int barColor = Color.BLACK;
    /**
     * Colour given to matrix cells that are not set; only barColor cells form the bars.
     */
    private int backgroundColor = Color.WHITE; // 默认为白色
    private boolean showText = true;
    /**
     * Height reserved at the bottom of the box for the caption when showText is on, e.g. box
     * height 80 with textHeight 20 leaves 60 for the bars.
     */
    private float textHeight = 20f; // 文本高度，用于计算条码区域高度

    /**
     * Leaves the id to LabelElement and starts with CODE_128 until setBarcodeFormat or JSON
     * changes it.
     */
    public BarcodeElement(float x, float y, float width, float height, String content) {
        super(x, y, width, height);
        this.content = content;
        this.barcodeFormat = BarcodeFormat.CODE_128; // 默认条码格式
    }

    public BarcodeElement(String id, float x, float y, float width, float height, String content) {
        super(id, x, y, width, height);
        this.content = content;
        this.barcodeFormat = BarcodeFormat.CODE_128;
    }

    @Override public ElementType getType() { return ElementType.BARCODE; }

    /**
     * Does nothing unless a binding is set and enabled. The field value's toString wins, e.g. data
     * {"code": 12345} with sourceField "code" gives content "12345". A missing key, a null value,
     * a null map or an empty sourceField all fall back to the default value, then to "". An
     * enabled binding therefore never leaves content null.
     */
    @Override
    public void applyDataBinding(Map<String, Object> data) {
        if (dataBinding != null && dataBinding.isEnabled()) {
            try {
                String sourceField = dataBinding.getSourceField();
                String defaultValue = dataBinding.getDefaultValue();

                if (data != null && sourceField != null && !sourceField.isEmpty()) {
                    Object value = data.get(sourceField);
                    if (value != null) {
                        this.content = value.toString();
                        Log.d(TAG, "applyDataBinding - Applied value: " + this.content + " from field: " + sourceField);
                    } else {
                        this.content = defaultValue != null ? defaultValue : "";
                        Log.d(TAG, "applyDataBinding - Used default value: " + this.content + " for field: " + sourceField);
                    }
                } else {
                    this.content = defaultValue != null ? defaultValue : "";
                    Log.d(TAG, "applyDataBinding - Used default value (no data): " + this.content);
                }
            } catch (Exception e) {
                // Any failure while reading the map also ends in the default-or-empty fallback
                // rather than keeping stale content.
                Log.e(TAG, "applyDataBinding - Error applying data binding", e);
                this.content = dataBinding.getDefaultValue() != null ? dataBinding.getDefaultValue() : "";
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF drawingArea) {
        // This path and the error path both change the caller's paint colour, style and text size
        // without restoring them.
        if (content == null || content.isEmpty()) {
            Log.w(TAG, "Barcode content is empty, drawing placeholder.");
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x + drawingArea.left, y + drawingArea.top, x + drawingArea.left + width, y + drawingArea.top + height, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(20);
            canvas.drawText("NO DATA", x + drawingArea.left + 10, y + drawingArea.top + height/2, paint);
            return;
        }

        // Worked case: height 80, showText on, textHeight 20 gives 60 px of bars; with showText
        // off the bars take the full 80.
        float actualBarcodeHeight = height;
        if (showText) {
            actualBarcodeHeight -= textHeight; // 减去文本高度
        }
        // 确保条码高度不为负或零
        if (actualBarcodeHeight <= 0) {
            // Clamped so the destination rectangle below never has zero or negative height.
            actualBarcodeHeight = 1; // 至少有一点高度
        }

        Bitmap barcodeBitmap = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1); // 设置条码边距

            // The requested size is at least 200 x 50 px whatever the box size, e.g. width 150
            // with 60 px of bars requests 200 x 60. The bitmap is scaled into the box afterwards,
            // so this only sets resolution. The real size is read back from the matrix rather than
            // assumed.
            BitMatrix bitMatrix = multiFormatWriter.encode(content, barcodeFormat,
                    Math.max(200, (int)width), // 确保宽度至少为一个合理值
                    Math.max(50, (int)actualBarcodeHeight), // 确保高度至少为一个合理值
                    hints);
            int pixelWidth = bitMatrix.getWidth();
            int pixelHeight = bitMatrix.getHeight();

            // Copies the matrix cell by cell into an ARGB bitmap, mapping set cells to barColor
            // and clear cells to backgroundColor.
            barcodeBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
            for (int cx = 0; cx < pixelWidth; cx++) {
                for (int cy = 0; cy < pixelHeight; cy++) {
                    barcodeBitmap.setPixel(cx, cy, bitMatrix.get(cx, cy) ? barColor : backgroundColor);
                }
            }
        } catch (WriterException e) {
            Log.e(TAG, "Error generating barcode BitMatrix", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error generating barcode, possibly invalid content for format: " + content, e);
        }

        if (barcodeBitmap != null) {
            // save and restore keep the rotation from leaking into whatever is drawn on this
            // canvas next. The pivot is the centre of the whole box, caption band included.
            canvas.save();
            float drawX = x + drawingArea.left;
            float drawY = y + drawingArea.top;
            if (rotation != 0f) {
                canvas.rotate(rotation, drawX + width / 2, drawY + height / 2);
            }

            // 绘制条码图像
            RectF barcodeRect = new RectF(drawX, drawY, drawX + width, drawY + actualBarcodeHeight);
            // With a null source rect the whole bitmap is stretched to barcodeRect, so its aspect
            // ratio follows the box, not the encoder.
            canvas.drawBitmap(barcodeBitmap, null, barcodeRect, paint); // dstRect会自动缩放
            // The bitmap is rebuilt on each draw, so it is released as soon as it has been
            // painted.
            barcodeBitmap.recycle();

            // 如果需要显示文本，根据原始内容绘制在条码下方
            if (showText) {
                // A copy is used so that the centre alignment and size set next do not change the
                // caller's paint.
                Paint textPaint = new Paint(paint); // 复制基础画笔
                textPaint.setColor(this.barColor); // 文本颜色和条码颜色一致
                // textHeight 20 gives a 18 px font; 40 would give 26 but is capped at 24.
                textPaint.setTextSize(Math.min(this.textHeight - 2, 24)); // 字号根据textHeight调整，并有上限
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Y坐标需要基于条码实际绘制的底部位置
                float textY = drawY + actualBarcodeHeight + this.textHeight - 4; // -4是上下微调，使其更居中
                canvas.drawText(content, drawX + width / 2, textY, textPaint);
            }
            canvas.restore();
        } else {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x + drawingArea.left, y + drawingArea.top, x + drawingArea.left + width, y + drawingArea.top + height, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(20);
            canvas.drawText("ERROR", x + drawingArea.left + 10, y + drawingArea.top + height/2, paint);
        }
    }

    @Override
    public LabelElement copy() {
        BarcodeElement copied = new BarcodeElement(x, y, width, height, content);
        copied.barcodeFormat = this.barcodeFormat;
        copied.setRotation(this.getRotation());
        copied.setLocked(this.isLocked());
        copied.barColor = this.barColor;
        copied.backgroundColor = this.backgroundColor;
        copied.showText = this.showText;
        copied.textHeight = this.textHeight;
        if (this.dataBinding != null) {
            copied.setDataBinding(this.dataBinding.copy());
        }
        return copied;
    }
    public String getBarcodeFormatName() {return barcodeFormat.name();}
    public String getContent() {return content;}
    public boolean isShowText() {return showText;}

    /**
     * Matching ignores case, e.g. "qr_code" selects QR_CODE, and unknown names fall back to
     * CODE_128. formatName must be non-null, because toUpperCase on null throws a
     * NullPointerException that this catch does not handle.
     */
    public void setBarcodeFormat(String formatName) {
        try {
            this.barcodeFormat = BarcodeFormat.valueOf(formatName.toUpperCase());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unsupported barcode format: " + formatName + ". Defaulting to CODE_128.");
            this.barcodeFormat = BarcodeFormat.CODE_128;
        }
    }
    public void setContent(String content) {this.content = content;}

    public void setShowText(boolean showText) {this.showText = showText;}
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType().name());
        json.put("id", getId());
        json.put("x", getX());
        json.put("y", getY());
        json.put("width", getWidth());
        json.put("height", getHeight());
        json.put("rotation", getRotation());
        json.put("locked", isLocked());
        json.put("content", content);
        json.put("barcodeFormat", barcodeFormat.name());
        // Masking to 24 bits drops alpha, e.g. 0xFF112233 is written as "#112233". Colours
        // therefore reload as fully opaque.
        json.put("barColor", String.format("#%06X", (0xFFFFFF & barColor)));
        json.put("backgroundColor", String.format("#%06X", (0xFFFFFF & backgroundColor))); // 背景色序列化
        json.put("showText", showText);
        json.put("textHeight", textHeight);

        if (this.dataBinding != null) {
            json.put("dataBinding", this.dataBinding.toJsonObject());
        }
        return json;
    }

    public static BarcodeElement fromJsonObject(JSONObject jsonData) throws JSONException {
        // Logs at most the first 100 characters of the JSON.
        Log.d(TAG, "fromJsonObject - START - JSON: " + jsonData.toString().substring(0, Math.min(jsonData.toString().length(), 100)));

        // The geometry and content are required: getDouble and getString throw JSONException when
        // they are absent. A missing or empty id uses the id-less constructor instead.
        String id = jsonData.optString("id", null);
        float x = (float) jsonData.getDouble("x");
        float y = (float) jsonData.getDouble("y");
        float width = (float) jsonData.getDouble("width");
        float height = (float) jsonData.getDouble("height");
        String content = jsonData.getString("content"); // content 是 BarcodeElement 的核心数据

        BarcodeElement element;
        if (id != null && !id.isEmpty()) {
            element = new BarcodeElement(id, x, y, width, height, content);
        } else {
            element = new BarcodeElement(x, y, width, height, content);
        }

        element.setRotation((float) jsonData.optDouble("rotation", 0));
        element.setLocked(jsonData.optBoolean("locked", false));

        try {
            // An unknown format name is already mapped to CODE_128 inside setBarcodeFormat.
            element.setBarcodeFormat(jsonData.optString("barcodeFormat", "CODE_128"));
        } catch (IllegalArgumentException e) { // 捕获无效的条码格式字符串
            Log.w(TAG, "Invalid barcodeFormat in JSON: " + jsonData.optString("barcodeFormat") + ", defaulting to CODE_128.");
            element.barcodeFormat = BarcodeFormat.CODE_128; // 使用默认值
        }
        try {
            // optString yields "" for a missing key, so absent colours keep the black-on-white
            // defaults. If barColor fails to parse, the outer catch skips the backgroundColor
            // read, and background stays white.
            String colorStr = jsonData.optString("barColor");
            if (colorStr != null && !colorStr.isEmpty()) {
                element.barColor = Color.parseColor(colorStr);
            }
            colorStr = jsonData.optString("backgroundColor");
            if (colorStr != null && !colorStr.isEmpty()) {
                try {
                    element.backgroundColor = Color.parseColor(colorStr);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Invalid backgroundColor format in JSON for BarcodeElement: " + colorStr);
                    element.backgroundColor = Color.WHITE;
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid color string in JSON for barcode.");
        }
        element.showText = jsonData.optBoolean("showText", true);
        // A negative textHeight from JSON is clamped to 0, so the caption band never adds height
        // to the bars.
        element.textHeight = Math.max(0, (float) jsonData.optDouble("textHeight", 20f));

        // Every path ends with a non-null binding: the parsed one, or a fresh disabled DataBinding
        // when the entry is missing or fails to parse.
        JSONObject dataBindingJson = jsonData.optJSONObject("dataBinding");
        if (dataBindingJson != null) {
            try {
                DataBinding dataBinding = DataBinding.fromJsonObject(dataBindingJson);
                element.setDataBinding(dataBinding);
                Log.d(TAG, "fromJsonObject - Loaded dataBinding: " + dataBinding.toString());
            } catch (Exception e) {
                Log.e(TAG, "fromJsonObject - Failed to load dataBinding", e);
                element.setDataBinding(new DataBinding());
            }
        } else {
            element.setDataBinding(new DataBinding());
        }
        Log.d(TAG, "fromJsonObject - END - Element fully parsed.");
        return element;
    }
}
