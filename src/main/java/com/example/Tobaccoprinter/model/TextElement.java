/*
 * Represents a text item on a label, restores it from JSON, replaces its text from bound data, and
 * draws it on a Canvas with a font size fitted to its box. fromJsonObject builds an element
 * through a constructor and the setters, and toJsonObject writes back under the keys
 * fromJsonObject reads. draw picks the content by numeric data type (a zero-padded serial, the
 * current time with offsets, or the plain text). It then shrinks or grows the font in 1-point
 * steps using StaticLayout measurements and stores the fitted size in textSize, so each draw
 * starts from the size the previous draw settled on. The int code numericDataType and the enum
 * dataType describe the same choice, and both setDataType overloads keep them in step.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Label element for text, serial numbers and date/time stamps; its text can be replaced from a
 * data map through the inherited dataBinding.
 */
public class TextElement extends LabelElement {
    // --- 数据类型常量 ---
    public static final int DATA_TYPE_FIXED = 0;
    public static final int DATA_TYPE_SERIAL = 1;
    public static final int DATA_TYPE_EXCEL = 2;
    public static final int DATA_TYPE_DATE = 3;
    public static final int DATA_TYPE_TIME = 4;
    /**
     * Codes 5 through 8 are not handled by setDataType(int), which turns any of them into
     * DATA_TYPE_FIXED.
     */
    public static final int DATA_TYPE_PRODUCT_NAME = 5;
    public static final int DATA_TYPE_PRICE = 6;
    public static final int DATA_TYPE_ORIGIN = 7;
    public static final int DATA_TYPE_SPECIFICATION = 8;

    // --- 基础属性 ---
    private String text; // 固定文本
    /**
     * Stored as a full ARGB int; toJsonObject writes only the RGB part.
     */
    private int textColor = Color.BLACK;
    /**
     * The field default of 36 is replaced by 24 in both constructors, and draw later overwrites it
     * with whatever size fits the box.
     */
    private float textSize = 36.0f;
    /**
     * Only 0 to 2 are kept; setTextAlignment replaces anything else with ALIGN_LEFT.
     */
    private int textAlignment = ALIGN_LEFT; // ALIGN_LEFT / ALIGN_CENTER / ALIGN_RIGHT
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderline = false;

    // --- 数据绑定/特定类型属性 ---
    private DataType dataType = DataType.FIXED;
    /**
     * Integer form of dataType and the value draw and toJsonObject branch on; DATE and TIME stay
     * distinct here while the enum merges them into DATE_TIME.
     */
    private int numericDataType = DATA_TYPE_FIXED;

    // 序号相关
    private int serialStart = 1;
    /**
     * The setter forces this to at least 1; draw formats only serialStart.
     */
    private int serialStep = 1;
    private String serialPrefix = "";
    private String serialSuffix = "";
    /**
     * Minimum width of the number, zero-padded in draw; the setter clamps it to 1..18.
     */
    private int serialDigits = 3; // 最小位数

    // 日期/时间相关
    private String dateTimeFormat = "yyyy-MM-dd"; // 默认格式
    /**
     * Saved and loaded with the date config; draw always formats the current clock plus the
     * offsets.
     */
    private boolean isRealTime = true;
    /**
     * The four offsets are added to the current time in draw, days first and seconds last;
     * negative values move the time back.
     */
    private int dayOffset = 0;
    private int hourOffset = 0;
    private int minuteOffset = 0;
    private int secondOffset = 0;

    // --- 高级属性 ---
    private float letterSpacing = 0.0f;
    private float lineSpacingMultiplier = 1.0f;
    /**
     * OFF keeps the text on one line, CHAR uses simple line breaking, and WORD uses high-quality
     * breaking plus a break before the first parenthesis.
     */
    private int autoWrapMode = WRAP_MODE_OFF;
    /**
     * Only stored and serialized; draw picks a typeface from the bold and italic flags alone, not
     * from this name.
     */
    private String fontName = "方正大黑简体"; // 默认字体名称
    /**
     * When false, draw renders no text, only a dashed grey outline while the element is selected.
     */
    private boolean participateInPrint = true; // 默认参与打印
    /**
     * When true, draw fills the box with textColor and writes the text in black or white,
     * whichever contrasts.
     */
    private boolean reversePrint = false;     // 默认不反向打印

    // --- 对齐常量 ---
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    // --- 自动换行常量 ---
    public static final int WRAP_MODE_OFF = 0;
    public static final int WRAP_MODE_CHAR = 1;
    public static final int WRAP_MODE_WORD = 2;
    public static final int WRAP_MODE_PARENTHESIS = 3;

    private static final String TAG = "TextElement";

    /**
     * 不带 ID 的构造函数
     */
    public TextElement(float x, float y, float width, float height, String text) {
        // Enforces a minimum box of 40 by 20, so a requested width of 10 becomes 40 before the
        // superclass stores it.
        super(x, y, Math.max(width, 40), Math.max(height, 20));
        this.text = text;
        this.textColor = Color.BLACK;
        // Assigned directly, so the setter's lower bound of 8 is not involved here.
        this.textSize = 24.0f;
        this.reversePrint = false;
        this.participateInPrint = true;
        // 初始化其他默认值
        this.serialStart = 1; this.serialStep = 1; this.serialDigits = 3;
        this.serialPrefix = ""; this.serialSuffix = "";
        // Replaces the field default "yyyy-MM-dd" with a format that includes the time.
        this.dateTimeFormat = "yyyy-MM-dd HH:mm:ss"; this.isRealTime = true;
        this.dayOffset = 0; this.hourOffset = 0; this.minuteOffset = 0; this.secondOffset = 0;
    }

    /**
     * 带 ID 的构造函数
     */
    public TextElement(String id, float x, float y, float width, float height, String text) {
        // Same initialisation as the other constructor, except that the given id is passed to the
        // superclass.
        super(id, x, y, Math.max(width, 40), Math.max(height, 20));
        this.text = text;
        this.textColor = Color.BLACK;
        this.textSize = 24.0f;
        this.reversePrint = false;
        this.participateInPrint = true;
        // 初始化其他默认值
        this.serialStart = 1; this.serialStep = 1; this.serialDigits = 3;
        this.serialPrefix = ""; this.serialSuffix = "";
        this.dateTimeFormat = "yyyy-MM-dd HH:mm:ss"; this.isRealTime = true;
        this.dayOffset = 0; this.hourOffset = 0; this.minuteOffset = 0; this.secondOffset = 0;
    }

    @Override
    public ElementType getType() {
        // Written as the "type" key by toJsonObject.
        return ElementType.TEXT;
    }

    /**
     * Builds an element from JSON. x, y, width and height are required, and getDouble throws
     * JSONException if any is missing or not numeric. Every other key falls back to a default, and
     * missing content falls back to defaultText. Most values go through the setters, so their
     * clamps apply: a fontHeight of 5 is stored as 8. Type-specific config is read only for the
     * serial and date/time codes, and dataBinding is never left null.
     */
    public static TextElement fromJsonObject(JSONObject obj, String defaultText) throws JSONException {
        Log.d(TAG, "fromJsonObject - START - Received JSON: " + obj.toString());

        float x = (float) obj.getDouble("x");
        float y = (float) obj.getDouble("y");
        float width = (float) obj.getDouble("width");
        float height = (float) obj.getDouble("height");
        String content = obj.optString("content", defaultText);
        // optString with a null fallback returns null when the key is absent, which the next check
        // treats the same as a blank id.
        String id = obj.optString("id", null);

        TextElement element;
        if (id != null && !id.trim().isEmpty()) {
            element = new TextElement(id, x, y, width, height, content);
        } else {
            element = new TextElement(x, y, width, height, content);
        }

        // Prefers the "degreeLength" key that toJsonObject writes and falls back to "rotation",
        // then to 0.
        element.setRotation((float) obj.optDouble("degreeLength", obj.optDouble("rotation", 0.0)));
        // Same pattern: "lockMovement" first, then "locked", then false.
        element.setLocked(obj.optBoolean("lockMovement", obj.optBoolean("locked", false)));
        try {
            // optString returns an empty string for a missing key, so an absent color keeps the
            // constructor's black; a malformed one makes Color.parseColor throw, and the catch
            // also sets black.
            String colorStr = obj.optString("textColor");
            if(colorStr != null && !colorStr.isEmpty()) {
                element.setTextColor(Color.parseColor(colorStr));
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid textColor in JSON: " + obj.optString("textColor"));
            element.setTextColor(Color.BLACK); // 解析失败用黑色
        }

        element.setFontName(obj.optString("fontName", "方正大黑简体")); // 从JSON加载字体名，提供默认值
        // setTextSize raises anything below 8 to 8, so a saved fitted size of 6 reloads as 8.
        element.setTextSize((float) obj.optDouble("fontHeight", 24.0));
        element.setBold(obj.optBoolean("isBold", false));
        element.setItalic(obj.optBoolean("isItalic", false));
        element.setUnderline(obj.optBoolean("isUnderline", false));

        // Values from 0 to 2 are used as given; anything else, for example 5 or -1, ends in
        // ALIGN_LEFT.
        int alignValue = obj.optInt("horAlignment", 0);
        if (alignValue >= ALIGN_LEFT && alignValue <= ALIGN_RIGHT) {
            element.setTextAlignment(alignValue);
        } else if (alignValue == 1) { element.setTextAlignment(ALIGN_CENTER);
        } else if (alignValue == 2) { element.setTextAlignment(ALIGN_RIGHT);
        } else { element.setTextAlignment(ALIGN_LEFT); }

        element.setLetterSpacing((float) obj.optDouble("letterSpacing", 0.0));
        element.setLineSpacingMultiplier((float) obj.optDouble("lineSpacingMultiplier", 1.0));
        element.setAutoWrapMode(obj.optInt("autoWrapMode", WRAP_MODE_OFF));
        element.setParticipateInPrint(obj.optBoolean("participateInPrint", true));
        element.setReversePrint(obj.optBoolean("reversePrint", false));

        // setDataType(int) may replace the loaded code, so the branches below read the element's
        // value rather than this local: a stored 6 becomes FIXED and loads no config.
        int loadedNumericDataType = obj.optInt("numericDataType", DATA_TYPE_FIXED);
        Log.d(TAG, "fromJsonObject - Loaded numericDataType from JSON: " + loadedNumericDataType);
        element.setDataType(loadedNumericDataType);
        Log.d(TAG, "fromJsonObject - Element numericDataType after setDataType(): " + element.getNumericDataType() + " (Enum: " + element.getDataType() + ")");

        // Serial settings go through the setters, so a step of 0 becomes 1 and digits of 25 become
        // 18.
        if (element.getNumericDataType() == DATA_TYPE_SERIAL) {
            Log.d(TAG, "fromJsonObject - reconocido como DATA_TYPE_SERIAL");
            JSONObject serialObj = obj.optJSONObject("serialConfig");
            if (serialObj != null) {
                Log.d(TAG, "fromJsonObject - Found serialConfig: " + serialObj.toString());
                element.setSerialStart(serialObj.optInt("start", 1));
                element.setSerialStep(serialObj.optInt("step", 1));
                element.setSerialDigits(serialObj.optInt("digits", 3));
                element.setSerialPrefix(serialObj.optString("prefix", ""));
                element.setSerialSuffix(serialObj.optString("suffix", ""));
                Log.d(TAG, "fromJsonObject - Loaded serial properties: start=" + element.getSerialStart() + ", digits=" + element.getSerialDigits());
            } else {
                Log.w(TAG, "fromJsonObject - serialConfig is null for DATA_TYPE_SERIAL");
            }
        } else if (element.getNumericDataType() == DATA_TYPE_DATE || element.getNumericDataType() == DATA_TYPE_TIME) {
            Log.d(TAG, "fromJsonObject - reconocido como DATA_TYPE_DATE o DATA_TYPE_TIME");
            JSONObject dtObj = obj.optJSONObject("dateTimeConfig");
            if (dtObj != null) {
                Log.d(TAG, "fromJsonObject - Found dateTimeConfig: " + dtObj.toString());
                element.setDateTimeFormat(dtObj.optString("format", "yyyy-MM-dd HH:mm:ss"));
                element.setRealTime(dtObj.optBoolean("isRealTime", true));
                element.setDayOffset(dtObj.optInt("dayOffset", 0));
                element.setHourOffset(dtObj.optInt("hourOffset", 0));
                element.setMinuteOffset(dtObj.optInt("minuteOffset", 0));
                element.setSecondOffset(dtObj.optInt("secondOffset", 0));
                Log.d(TAG, "fromJsonObject - Loaded dateTime properties: format=\"" + element.getDateTimeFormat() + "\", dayOffset=" + element.getDayOffset());
            } else {
                Log.w(TAG, "fromJsonObject - dateTimeConfig is null for DATA_TYPE_DATE/TIME");
            }
        } else {
            Log.d(TAG, "fromJsonObject - NumericDataType " + element.getNumericDataType() + " no es SERIAL, DATE o TIME. No se cargan configs específicas.");
        }

        // A missing or unparsable binding is replaced by a new DataBinding(), so code after
        // loading can rely on a non-null binding.
        JSONObject dataBindingObj = obj.optJSONObject("dataBinding");
        if (dataBindingObj != null) {
            try {
                DataBinding loadedDataBinding = DataBinding.fromJsonObject(dataBindingObj);
                element.setDataBinding(loadedDataBinding);
                Log.d(TAG, "fromJsonObject - Loaded dataBinding: " + loadedDataBinding.toString());
            } catch (JSONException e) {
                Log.e(TAG, "fromJsonObject - Failed to load dataBinding", e);
                element.setDataBinding(new DataBinding()); // Default binding if parse error
            }
        } else {
            element.setDataBinding(new DataBinding()); // Default if not present
        }
        Log.d(TAG, "fromJsonObject - END - Element fully parsed.");
        return element;
    }

    /**
     * Maps the alignment codes to StaticLayout alignments. ALIGN_OPPOSITE is the right edge for
     * left-to-right text, and unknown codes fall back to ALIGN_NORMAL.
     */
    private Layout.Alignment getLayoutAlignment(int alignment) {
        switch (alignment) {
            case ALIGN_CENTER: return Layout.Alignment.ALIGN_CENTER;
            case ALIGN_RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
            case ALIGN_LEFT:
            default: return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Does nothing unless the binding exists and is enabled. Otherwise it sets text to the mapped
     * value's toString(). When the map is null, the field name is empty, or the value is missing,
     * it uses the binding's default value, or "" when that is null. Only text changes, and draw
     * shows text only for codes other than SERIAL, DATE and TIME, so bound values do not appear on
     * those elements.
     */
    @Override
    public void applyDataBinding(Map<String, Object> data) {
        if (dataBinding != null && dataBinding.isEnabled()) {
            try {
                String sourceField = dataBinding.getSourceField();
                String defaultValue = dataBinding.getDefaultValue();

                if (data != null && sourceField != null && !sourceField.isEmpty()) {
                    Object sourceValue = data.get(sourceField);
                    if (sourceValue != null) {
                        this.text = sourceValue.toString();
                        Log.d(TAG, "applyDataBinding - Applied value: " + this.text + " from field: " + sourceField);
                    } else {
                        this.text = (defaultValue != null) ? defaultValue : "";
                        Log.d(TAG, "applyDataBinding - Used default value: " + this.text + " for field: " + sourceField);
                    }
                } else {
                    this.text = (defaultValue != null) ? defaultValue : "";
                    Log.d(TAG, "applyDataBinding - Used default value (no data): " + this.text);
                }
            } catch (Exception e) {
                Log.e(TAG, "applyDataBinding - Error applying data binding", e);
                String fallbackValue = dataBinding.getDefaultValue();
                this.text = (fallbackValue != null) ? fallbackValue : "";
            }
        }
    }

    @Override
    public LabelElement copy() {
        TextElement copy = new TextElement(x, y, width, height, text);
        copy.textColor = this.textColor; copy.textSize = this.textSize; copy.textAlignment = this.textAlignment;
        copy.isBold = this.isBold; copy.isItalic = this.isItalic; copy.isUnderline = this.isUnderline;
        copy.dataType = this.dataType; copy.numericDataType = this.numericDataType;
        copy.setRotation(this.getRotation());
        copy.letterSpacing = this.letterSpacing; copy.lineSpacingMultiplier = this.lineSpacingMultiplier;
        copy.autoWrapMode = this.autoWrapMode; copy.fontName = this.fontName;
        copy.participateInPrint = this.participateInPrint; copy.reversePrint = this.reversePrint;
        copy.serialStart = this.serialStart; copy.serialStep = this.serialStep;
        copy.serialPrefix = this.serialPrefix; copy.serialSuffix = this.serialSuffix; copy.serialDigits = this.serialDigits;
        copy.dateTimeFormat = this.dateTimeFormat; copy.isRealTime = this.isRealTime;
        copy.dayOffset = this.dayOffset; copy.hourOffset = this.hourOffset;
        copy.minuteOffset = this.minuteOffset; copy.secondOffset = this.secondOffset;
        // The binding is copied through its own copy(); when the source has none, the copy keeps
        // whatever binding the constructors leave.
        if (this.dataBinding != null) {
            copy.setDataBinding(this.dataBinding.copy());
        }
        return copy;
    }

    @Override
    public void draw(Canvas canvas, Paint basePaint, RectF destRect) {
        // --- 0. Initial Checks ---
        if (!this.participateInPrint) {
            // A non-printing element is invisible unless selected, when a 5-on, 5-off dashed
            // outline shows where it sits.
            if (this.isSelected()) {
                Paint borderPaint = new Paint(); borderPaint.setColor(Color.LTGRAY); borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0)); borderPaint.setStrokeWidth(1.0f);
                canvas.save();
                // x and y are relative to destRect, so an element at (10, 5) in a rect starting at
                // (100, 50) is drawn from (110, 55).
                float drawX = x + destRect.left; float drawY = y + destRect.top;
                if (rotation != 0f) { canvas.rotate(rotation, drawX + this.width / 2f, drawY + this.height / 2f); }
                canvas.drawRect(drawX, drawY, drawX + this.width, drawY + this.height, borderPaint);
                canvas.restore();
            }
            return;
        }
        // Paired with the restore on the empty-content path and with the final restore, so the
        // rotation never leaks to later drawing.
        canvas.save();
        float drawX = x + destRect.left; float drawY = y + destRect.top;
        if (rotation != 0f) { canvas.rotate(rotation, drawX + this.width / 2f, drawY + this.height / 2f); }

        // --- 1. Prepare TextPaint ---
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int paintColor = textColor;
        if (reversePrint) {
            // Reverse print: fill the element with the text color, draw the text in black or white
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(textColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(drawX, drawY, drawX + this.width, drawY + this.height, backgroundPaint);
            // Sum of the RGB channels, 0 to 765; 382 is about half. Yellow (255, 255, 0) sums to
            // 510 and gets black text, while navy (0, 0, 128) sums to 128 and gets white text.
            int brightness = Color.red(textColor) + Color.green(textColor) + Color.blue(textColor);
            paintColor = brightness > 382 ? Color.BLACK : Color.WHITE;
        }
        textPaint.setColor(paintColor);
        textPaint.setLetterSpacing(letterSpacing);

        // --- 字体和样式处理 ---
        int styleInt = 0; // Typeface.NORMAL
        // These ints are the values of Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, selected
        // from the two flags.
        if (isBold && isItalic) {
            styleInt = 3; // Typeface.BOLD_ITALIC
        } else if (isBold) {
            styleInt = 1; // Typeface.BOLD
        } else if (isItalic) {
            styleInt = 2; // Typeface.ITALIC
        }

        Log.d("TextElementDraw", "Attempting Font: " + this.fontName + ", StyleInt: " + styleInt + " (Bold:" + isBold + ", Italic:" + isItalic + ")");
        // Only the system default family in the chosen style is used here; fontName has no effect
        // on the rendering in this method.
        Typeface tf = Typeface.defaultFromStyle(styleInt);
        Log.d("TextElementDraw", "TextElement.draw() 使用系统默认字体，字体名称: " + this.fontName + ", 样式: " + styleInt + " (注意：自定义字体应该由EditorCanvasView处理)");
        
        textPaint.setTypeface(tf);
        // Adds a synthetic slant on top of the italic style so italics show even when the default
        // family renders them upright; non-italic text resets the skew to 0.
        if (isItalic) {
             textPaint.setTextSkewX(-0.25f);
             Log.d("TextElementDraw", "Applied setTextSkewX(-0.25f) for italic.");
        } else {
            textPaint.setTextSkewX(0f);
        }

        if (tf != null) { Log.d("TextElementDraw", "TextPaint typeface after set: " + (textPaint.getTypeface() != null ? textPaint.getTypeface().getStyle() + " Italic:" + textPaint.getTypeface().isItalic() + " SkewX:" + textPaint.getTextSkewX() : "null_paint_tf")); }
        else { Log.w("TextElementDraw", "Typeface object 'tf' was null before setting to TextPaint."); }

        textPaint.setUnderlineText(isUnderline);

        // --- 2. Generate Base Text Content ---
        String contentToDraw;

        // Builds a format such as "%03d". A start of 7 with 3 digits and prefix "A-" gives
        // "A-007"; 12345 gives "12345", because the width is only a minimum. Locale.US keeps ASCII
        // digits.
        if (numericDataType == DATA_TYPE_SERIAL) {
            String format = "%0" + Math.max(1, serialDigits) + "d";
            String numberPart = String.format(Locale.US, format, serialStart);
            contentToDraw = (this.serialPrefix == null ? "" : this.serialPrefix) + numberPart + (this.serialSuffix == null ? "" : this.serialSuffix);
            Log.d("TextElementDraw", "Serial text generated: " + contentToDraw + " (Start: " + serialStart + ", Digits: " + serialDigits + ")");
        } else if (numericDataType == DATA_TYPE_DATE || numericDataType == DATA_TYPE_TIME) {
            try {
                // Offsets are applied in order to the current moment; dayOffset 1 with hourOffset
                // -2 shows tomorrow, two hours earlier than now.
                Calendar cal = Calendar.getInstance(); cal.add(Calendar.DAY_OF_MONTH, dayOffset);
                cal.add(Calendar.HOUR_OF_DAY, hourOffset); cal.add(Calendar.MINUTE, minuteOffset);
                cal.add(Calendar.SECOND, secondOffset);
                // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which
                // the first catch turns into the visible text "DATE_FORMAT_ERR".
                SimpleDateFormat sdf = new SimpleDateFormat(this.dateTimeFormat, Locale.US);
                contentToDraw = sdf.format(cal.getTime());
                Log.d("TextElementDraw", "Date/Time text generated: " + contentToDraw + " (Format: " + this.dateTimeFormat + ")");
            } catch (IllegalArgumentException e) { Log.e("TextElementDraw", "Invalid dateTimeFormat: " + this.dateTimeFormat, e); contentToDraw = "DATE_FORMAT_ERR"; }
            catch (Exception e) { Log.e("TextElementDraw", "Error formatting date/time", e); contentToDraw = "DATE_ERR"; }
        } else {
            // Fixed text and every other code show the stored text, which applyDataBinding may
            // have replaced; null shows as empty.
            contentToDraw = (this.text != null) ? this.text : "";
        }

        // --- Apply Auto-Wrap to contentToDraw: break the line before the first parenthesis ---
        if (autoWrapMode == WRAP_MODE_WORD && contentToDraw != null) {
            // Full-width parentheses are checked before ASCII ones. A newline goes in front of the
            // first opening parenthesis when both brackets occur anywhere and the opening one is
            // not at index 0: "苹果（大）" becomes "苹果\n（大）" and "Tea (500g)" becomes "Tea \n(500g)".
            if (contentToDraw.contains("（") && contentToDraw.contains("）")) {
                int index = contentToDraw.indexOf("（");
                if (index > 0) {
                    contentToDraw = contentToDraw.substring(0, index) + "\n" + contentToDraw.substring(index);
                }
            } else if (contentToDraw.contains("(") && contentToDraw.contains(")")) {
                int p = contentToDraw.indexOf("(");
                if (p > 0) {
                    contentToDraw = contentToDraw.substring(0, p) + "\n" + contentToDraw.substring(p);
                }
            }
        }

        // Nothing to lay out; the restore balances the save above before returning.
        if (contentToDraw.isEmpty()) {
            Log.w("TextElement", "Text to draw is empty (after type processing). Skipping StaticLayout creation and drawing.");
            canvas.restore(); return;
        }

        // --- 3. Auto-Size Logic (both ways, using StaticLayout for measurement) ---
        float initialElementSize = this.textSize; // Save the size coming into this draw() call
        // Floor for shrinking text; because draw assigns textSize directly, sizes from 6 up to 8
        // can persist even though setTextSize would raise them to 8.
        float minSize = 6.0f;
        float maxAllowedDrawingSize = 200.0f; // Absolute cap for text size during any drawing operation
        float currentFitSize; // This will be the size that fits (maybe after reduction or expansion)

        // For expansion: iterate up to 'targetMaxExpansionSize' which is the element's content height based upper bound
        // but must not exceed 'maxAllowedDrawingSize'
        float targetMaxExpansionSize = Math.min(Math.max(this.height - 4, initialElementSize * 1.5f) , maxAllowedDrawingSize);

        // Two pixels of inset on each side. For a 40-wide, 30-high element the text area is 36 by
        // 26; with textSize 24 the growth target is min(max(26, 36), 200) = 36, though 26 of
        // height limits how far it can actually grow.
        float padding = 2.0f;
        float targetWidth = Math.max(this.width - 2 * padding, 10f);
        float targetHeight = Math.max(this.height - 2 * padding, 10f);

        Log.d("TextElementAutoSize", "Start AutoSize: InitialElementSize=" + initialElementSize +
                                 " Element W=" + this.width + ", H=" + this.height + 
                                 " Available W=" + targetWidth + ", H=" + targetHeight +
                                 " ExpansionTargetMax=" + targetMaxExpansionSize);

        // A separate paint so the trial sizes below do not change textPaint before the final size
        // is known.
        TextPaint paintForMeasurement = new TextPaint(textPaint); 
        paintForMeasurement.setTextSize(initialElementSize); // Start measurement with the initial size
        currentFitSize = initialElementSize;
        boolean needsReduction = false;

        // The layout width is truncated to an int. The same builder setup is repeated for each
        // trial size so that measurement matches the final layout.
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder.obtain(contentToDraw, 0, contentToDraw.length(), paintForMeasurement, (int) targetWidth)
                .setAlignment(getLayoutAlignment(textAlignment))
                .setLineSpacing(0f, lineSpacingMultiplier)
                .setIncludePad(true);
        // OFF limits the layout to one line; the other modes wrap within targetWidth, CHAR with
        // simple breaking and the rest with high-quality breaking.
        if (autoWrapMode == WRAP_MODE_OFF) {
            layoutBuilder.setMaxLines(1);
        } else {
            layoutBuilder.setBreakStrategy(autoWrapMode == WRAP_MODE_CHAR ? Layout.BREAK_STRATEGY_SIMPLE : Layout.BREAK_STRATEGY_HIGH_QUALITY);
        }
        StaticLayout layout = layoutBuilder.build();

        // The starting size must shrink if the laid-out block is taller than the area or, in
        // single-line mode, breaks into more than one line.
        if (layout.getHeight() > targetHeight || (autoWrapMode == WRAP_MODE_OFF && layout.getLineCount() > 1)) {
            needsReduction = true;
            Log.d("TextElementAutoSize", "InitialElementSize " + initialElementSize + " (Layout H=" + layout.getHeight() + ", Lines=" + layout.getLineCount() + ") is too large or needs wrap. Reducing.");
        } else {
            Log.d("TextElementAutoSize", "InitialElementSize " + initialElementSize + " (Layout H=" + layout.getHeight() + ", Lines=" + layout.getLineCount() + ") fits. No reduction needed.");
        }

        if (needsReduction) {
            // Steps down 1 point at a time and stops at the first size that fits. Starting at 24,
            // if 23 is the first fit the result is 23. If nothing above 6 fits, s ends at 6, or
            // steps below it and is reset to 6, and 6 is used whether or not it fits.
            float s = initialElementSize;
            boolean belowMinSize = false;
            while (s > minSize) {
                paintForMeasurement.setTextSize(s); 
                StaticLayout.Builder reduceBuilder = StaticLayout.Builder.obtain(contentToDraw, 0, contentToDraw.length(), paintForMeasurement, (int) targetWidth)
                        .setAlignment(getLayoutAlignment(textAlignment))
                        .setLineSpacing(0f, lineSpacingMultiplier)
                        .setIncludePad(true);
                if (autoWrapMode == WRAP_MODE_OFF) {
                    reduceBuilder.setMaxLines(1);
                } else {
                    reduceBuilder.setBreakStrategy(autoWrapMode == WRAP_MODE_CHAR ? Layout.BREAK_STRATEGY_SIMPLE : Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                layout = reduceBuilder.build();
                if (layout.getHeight() <= targetHeight && !(autoWrapMode == WRAP_MODE_OFF && layout.getLineCount() > 1)) {
                    // Found a size that fits by reducing
                    Log.d("TextElementAutoSize", "Fit found (reducing): Size=" + s + " Layout H=" + layout.getHeight() + " Lines=" + layout.getLineCount());
                    break; 
                }
                s -= 1.0f;
                if (s < minSize) {
                    belowMinSize = true;
                    break;
                }
            }
            if (belowMinSize) { 
                // Stepped below minSize without a fit: test minSize explicitly.
                s = minSize;
                paintForMeasurement.setTextSize(s);
                StaticLayout.Builder minBuilder = StaticLayout.Builder.obtain(contentToDraw, 0, contentToDraw.length(), paintForMeasurement, (int) targetWidth).setAlignment(getLayoutAlignment(textAlignment)).setLineSpacing(0f, lineSpacingMultiplier).setIncludePad(true);
                if (autoWrapMode == WRAP_MODE_OFF) {
                    minBuilder.setMaxLines(1);
                } else {
                    minBuilder.setBreakStrategy(autoWrapMode == WRAP_MODE_CHAR ? Layout.BREAK_STRATEGY_SIMPLE : Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                layout = minBuilder.build();
                if (layout.getHeight() <= targetHeight && !(autoWrapMode == WRAP_MODE_OFF && layout.getLineCount() > 1)) {
                    Log.d("TextElementAutoSize", "Fit at minSize=" + minSize + " after reduction. Layout H=" + layout.getHeight());
                } else {
                     // If minSize doesn't fit, this is it.
                     Log.w("TextElementAutoSize", "Content doesn't fit even at minSize=" + minSize + ". Layout H=" + layout.getHeight());
                }
            }
            // From here on layout holds the last trial; the final drawing layout is rebuilt below
            // anyway.
            currentFitSize = s;
        }

        // Expansion: Try to expand from currentFitSize up to targetMaxExpansionSize
        if (currentFitSize < targetMaxExpansionSize) {
            // Growth runs even when no shrinking happened, so text grows to fill a taller box on
            // every draw.
            Log.d("TextElementAutoSize", "Attempting to expand from current fit " + currentFitSize + " up to " + targetMaxExpansionSize);
            // Each pass tests one point larger, capped at the target, and keeps the last size that
            // fits. From 24 with target 36, if 30 fits but 31 does not, the result is 30. With a
            // target of 36.5 the step from 36 is capped to 36.5.
            for (float s = currentFitSize; s < targetMaxExpansionSize; s++) { // s starts at currentFitSize, loop increments
                float nextS = s + 1.0f;
                if (nextS > targetMaxExpansionSize) nextS = targetMaxExpansionSize; // Cap at target

                paintForMeasurement.setTextSize(nextS);
                StaticLayout.Builder expandBuilder = StaticLayout.Builder.obtain(contentToDraw, 0, contentToDraw.length(), paintForMeasurement, (int) targetWidth)
                        .setAlignment(getLayoutAlignment(textAlignment))
                        .setLineSpacing(0f, lineSpacingMultiplier)
                        .setIncludePad(true);
                if (autoWrapMode == WRAP_MODE_OFF) {
                    expandBuilder.setMaxLines(1);
                } else {
                    expandBuilder.setBreakStrategy(autoWrapMode == WRAP_MODE_CHAR ? Layout.BREAK_STRATEGY_SIMPLE : Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                StaticLayout nextLayout = expandBuilder.build();

                if (nextLayout.getHeight() <= targetHeight && !(autoWrapMode == WRAP_MODE_OFF && nextLayout.getLineCount() > 1)) {
                    currentFitSize = nextS; 
                    Log.d("TextElementAutoSize", "Expanded to: Size=" + currentFitSize + " Layout H=" + nextLayout.getHeight());
                    if (currentFitSize >= targetMaxExpansionSize) {
                        Log.d("TextElementAutoSize", "Reached expansion target max size: " + currentFitSize);
                        break;
                    }
                } else {
                    Log.d("TextElementAutoSize", "Expansion stopped. Next size " + nextS + " (Layout H=" + nextLayout.getHeight() + ") is too large. Using previous " + currentFitSize);
                    break; 
                }
            }
        }
        
        // Keeps the result at or above 6.
        currentFitSize = Math.max(minSize, currentFitSize); // Final safety net for minimum size
        // Persisting the fitted size means the next draw starts from it and toJsonObject saves it
        // as fontHeight, so getTextSize reports the last fitted size rather than the configured
        // one.
        this.textSize = currentFitSize; // Keep the fitted size as the element's text size for the next draw
        textPaint.setTextSize(this.textSize); 
        Log.d("TextElementAutoSize", "Final Adjusted TextSize=" + this.textSize + " (assigned to this.textSize for next cycle)");

        // --- 4. Create FINAL StaticLayout for Drawing with currentFitSize ---
        StaticLayout.Builder finalBuilder = StaticLayout.Builder.obtain(contentToDraw, 0, contentToDraw.length(), textPaint, (int) Math.max(1, targetWidth))
                .setAlignment(getLayoutAlignment(this.textAlignment))
                .setLineSpacing(0f, this.lineSpacingMultiplier) // 只使用乘数，附加间距设为0
                .setIncludePad(true);
        // Matches the measuring layouts for OFF, CHAR and WORD; WRAP_MODE_PARENTHESIS gets no
        // explicit strategy here, so the builder's default applies.
        if (autoWrapMode == WRAP_MODE_OFF) {
            finalBuilder.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            finalBuilder.setMaxLines(1);
        } else if (autoWrapMode == WRAP_MODE_CHAR) {
            finalBuilder.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        } else if (autoWrapMode == WRAP_MODE_WORD) {
            finalBuilder.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
        }
        StaticLayout staticLayout = finalBuilder.build();

        // Center text block
        canvas.save(); // Save canvas again for translation of text block
        // Centres vertically only: an element 50 high with a 30-high block moves the text down by
        // 10. A taller block starts at the top edge and may spill below the box.
        float textBlockActualHeight = staticLayout.getHeight();
        if (textBlockActualHeight < this.height) { // If text block is shorter than element height, center it
            drawY += (this.height - textBlockActualHeight) / 2f;
        }
        // Horizontal alignment is handled by StaticLayout's alignment parameter with drawX at element's left edge.
        canvas.translate(drawX, drawY);
        // Drawn from the translated origin, with horizontal placement coming from the layout
        // alignment within targetWidth.
        staticLayout.draw(canvas);
        canvas.restore(); 

        // Undoes the save taken before rotation.
        canvas.restore(); // Restore after rotation
    }

    // --- Getters ---
    public String getText() { return text; }
    public int getTextColor() { return textColor; }
    /**
     * After any draw this is the auto-fitted size, not necessarily the value last passed to
     * setTextSize.
     */
    public float getTextSize() { return textSize; }
    public int getAlignment() { return getTextAlignment(); } // alias of getTextAlignment()
    public int getTextAlignment() { return textAlignment; }
    public DataType getDataType() { return dataType; }
    /**
     * The code draw and toJsonObject branch on; it can differ from dataType's enum for TIME.
     */
    public int getNumericDataType() { return numericDataType; }
    public int getSerialStart() { return serialStart; }
    public int getSerialStep() { return serialStep; }
    public String getSerialPrefix() { return serialPrefix; }
    public String getSerialSuffix() { return serialSuffix; }
    public int getSerialDigits() { return serialDigits; }
    public String getDateTimeFormat() { return dateTimeFormat; }
    public boolean isRealTime() { return isRealTime; }
    public int getDayOffset() { return dayOffset; }
    public int getHourOffset() { return hourOffset; }
    public int getMinuteOffset() { return minuteOffset; }
    public int getSecondOffset() { return secondOffset; }
    public float getLetterSpacing() { return letterSpacing; }
    public float getLineSpacingMultiplier() { return lineSpacingMultiplier; }
    public int getAutoWrapMode() { return autoWrapMode; }
    public String getFontName() { return fontName; }
    public boolean isBold() { return isBold; }
    public boolean isItalic() { return isItalic; }
    public boolean isUnderline() { return isUnderline; }
    public boolean isParticipateInPrint() { return participateInPrint; }
    public boolean isReversePrint() { return reversePrint; }

    // --- Setters ---
    public void setText(String text) { this.text = (text == null) ? "" : text; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    /**
     * Lower bound of 8; draw's own fitting can still store smaller values.
     */
    public void setTextSize(float textSize) { this.textSize = Math.max(8, textSize); }
    /**
     * Out-of-range codes are logged and replaced with ALIGN_LEFT.
     */
    public void setTextAlignment(int alignment) {
         if (alignment < ALIGN_LEFT || alignment > ALIGN_RIGHT) {
             Log.w("TextElement", "Invalid text alignment value: " + alignment + ". Using LEFT alignment.");
             alignment = ALIGN_LEFT;
         }
        this.textAlignment = alignment;
    }
    /**
     * Keeps both representations in step: DATE and TIME both map to DATE_TIME while the int keeps
     * which one it was; unknown codes, including 5 to 8, reset both to FIXED.
     */
    public void setDataType(int dataType) {
        this.numericDataType = dataType;
        switch (dataType) {
            case DATA_TYPE_FIXED: this.dataType = DataType.FIXED; break;
            case DATA_TYPE_SERIAL: this.dataType = DataType.SERIAL; break;
            case DATA_TYPE_EXCEL: this.dataType = DataType.EXCEL; break;
            case DATA_TYPE_DATE:
            case DATA_TYPE_TIME: this.dataType = DataType.DATE_TIME; break;
            default: this.dataType = DataType.FIXED; this.numericDataType = DATA_TYPE_FIXED;
                 Log.w("TextElement", "Attempted to set unknown numericDataType: " + dataType + ". Defaulting to FIXED."); break;
        }
    }
    /**
     * The reverse mapping sends DATE_TIME to DATA_TYPE_DATE, so a TIME element set by enum becomes
     * DATE; a null type throws NullPointerException at the switch.
     */
    public void setDataType(DataType type) {
        this.dataType = type;
        switch (type) {
            case FIXED: this.numericDataType = DATA_TYPE_FIXED; break;
            case SERIAL: this.numericDataType = DATA_TYPE_SERIAL; break;
            case EXCEL: this.numericDataType = DATA_TYPE_EXCEL; break;
            case DATE_TIME: this.numericDataType = DATA_TYPE_DATE; break;
        }
    }
     public void setSerialStart(int serialStart) { this.serialStart = serialStart; }
     /**
      * A step of 0 or below becomes 1.
      */
     public void setSerialStep(int serialStep) { this.serialStep = Math.max(1, serialStep); }
     public void setSerialPrefix(String serialPrefix) { this.serialPrefix = (serialPrefix == null) ? "" : serialPrefix; }
     public void setSerialSuffix(String serialSuffix) { this.serialSuffix = (serialSuffix == null) ? "" : serialSuffix; }
     /**
      * Clamps to 1..18: 25 becomes 18, and 0 becomes 1.
      */
     public void setSerialDigits(int serialDigits) { this.serialDigits = Math.max(1, Math.min(serialDigits, 18)); }
     /**
      * Null or empty patterns fall back to the date-and-time format the constructors use.
      */
     public void setDateTimeFormat(String dateTimeFormat) { this.dateTimeFormat = (dateTimeFormat == null || dateTimeFormat.isEmpty()) ? "yyyy-MM-dd HH:mm:ss" : dateTimeFormat; }
     public void setRealTime(boolean isRealTime) { this.isRealTime = isRealTime; }
     public void setDayOffset(int dayOffset) { this.dayOffset = dayOffset; }
     public void setHourOffset(int hourOffset) { this.hourOffset = hourOffset; }
     public void setMinuteOffset(int minuteOffset) { this.minuteOffset = minuteOffset; }
     public void setSecondOffset(int secondOffset) { this.secondOffset = secondOffset; }
     public void setLetterSpacing(float letterSpacing) { this.letterSpacing = letterSpacing; }
     public void setLineSpacingMultiplier(float lineSpacingMultiplier) { this.lineSpacingMultiplier = lineSpacingMultiplier; }
     /**
      * Stored as given, without a range check; draw treats unknown values as wrapping modes with
      * high-quality breaking during measurement.
      */
     public void setAutoWrapMode(int autoWrapMode) { this.autoWrapMode = autoWrapMode; }
     /**
      * Null or empty names fall back to the same default the field, the loader and toJsonObject
      * use.
      */
     public void setFontName(String fontName) { this.fontName = (fontName == null || fontName.isEmpty()) ? "方正大黑简体" : fontName; }
     public void setBold(boolean isBold) { this.isBold = isBold; }
     public void setItalic(boolean isItalic) { this.isItalic = isItalic; }
     public void setUnderline(boolean isUnderline) { this.isUnderline = isUnderline; }
     public void setParticipateInPrint(boolean participateInPrint) { this.participateInPrint = participateInPrint; }
     public void setReversePrint(boolean reversePrint) { this.reversePrint = reversePrint; }

    /**
     * Coarse form of the data type; see setDataType for how it maps to the int codes.
     */
    public enum DataType { FIXED, SERIAL, EXCEL, DATE_TIME }

    @NonNull @Override
    public String toString() {
        // Adds the superclass's description after the text-specific fields.
        return "TextElement{" + "text='" + text + '\'' + ", textColor=" + textColor + ", textSize=" + textSize +
                ", dataType=" + dataType + "} " + super.toString();
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        Log.d(TAG, "toJsonObject - START - Element ID: " + getId() + ", Type: " + getType().name() + ", NumericDataType: " + this.numericDataType);

        obj.put("type", getType().name());
        obj.put("id", this.getId());
        obj.put("x", this.getX());
        obj.put("y", this.getY());
        obj.put("width", this.getWidth());
        obj.put("height", this.getHeight());
        obj.put("degreeLength", this.getRotation());
        obj.put("lockMovement", this.isLocked());

        obj.put("content", text != null ? text : "");
        // Alpha is masked off: 0x80FF0000 is written as "#FF0000", so a translucent color reloads
        // as opaque.
        obj.put("textColor", String.format("#%06X", (0xFFFFFF & textColor)));
        obj.put("fontName", fontName != null ? fontName : "方正大黑简体");
        // This is the size left by the most recent draw, not necessarily the size originally set.
        obj.put("fontHeight", textSize);
        obj.put("isBold", isBold);
        obj.put("isItalic", isItalic);
        obj.put("isUnderline", isUnderline);

        obj.put("horAlignment", textAlignment);
        obj.put("letterSpacing", (double) letterSpacing);
        obj.put("lineSpacingMultiplier", (double) lineSpacingMultiplier);
        obj.put("autoWrapMode", autoWrapMode);

        obj.put("participateInPrint", participateInPrint);
        obj.put("reversePrint", reversePrint);
        obj.put("numericDataType", numericDataType);
        Log.d(TAG, "toJsonObject - Saved numericDataType: " + this.numericDataType);

        // The serial values are written as stored; the loader sends them back through the setters.
        if (this.numericDataType == DATA_TYPE_SERIAL) {
            JSONObject serialObj = new JSONObject();
            serialObj.put("start", serialStart);
            serialObj.put("step", serialStep);
            serialObj.put("digits", serialDigits);
            serialObj.put("prefix", serialPrefix != null ? serialPrefix : "");
            serialObj.put("suffix", serialSuffix != null ? serialSuffix : "");
            obj.put("serialConfig", serialObj);
            Log.d(TAG, "toJsonObject - Saved serialConfig: " + serialObj.toString());
        } else if (this.numericDataType == DATA_TYPE_DATE || this.numericDataType == DATA_TYPE_TIME) {
            JSONObject dateTimeObj = new JSONObject();
            dateTimeObj.put("format", dateTimeFormat != null ? dateTimeFormat : "yyyy-MM-dd HH:mm:ss");
            dateTimeObj.put("isRealTime", isRealTime);
            dateTimeObj.put("dayOffset", dayOffset);
            dateTimeObj.put("hourOffset", hourOffset);
            dateTimeObj.put("minuteOffset", minuteOffset);
            dateTimeObj.put("secondOffset", secondOffset);
            obj.put("dateTimeConfig", dateTimeObj);
            Log.d(TAG, "toJsonObject - Saved dateTimeConfig: " + dateTimeObj.toString());
        }

        // Omitted when null; the loader then creates a default DataBinding.
        if (dataBinding != null) {
            obj.put("dataBinding", dataBinding.toJsonObject());
            Log.d(TAG, "toJsonObject - Saved dataBinding: " + dataBinding.toString());
        }

        Log.d(TAG, "toJsonObject - END - Final JSON: " + obj.toString());
        return obj;
    }
}
