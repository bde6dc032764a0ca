/*
 * A label element that draws a QR-code-like square from its text content, fills that content from
 * a data map, and saves and loads its settings as JSON. draw paints the background, an optional
 * border, three corner markers through drawPositionMarker and a grid derived from the content,
 * then calls drawSelected once the canvas is restored. draw reads content, so applyDataBinding
 * must run first for bound values to appear in the output. fromJsonObject and toJsonObject share
 * key names, writing colors as #AARRGGBB strings and a nested serialConfig object only for the
 * SERIAL data type.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors force width and height to at least 40 and replace a null content with a sample
 * URL, so content is non-null from construction onward.
 */
public class QRCodeElement extends LabelElement {
    private static final String TAG = "QRCodeElement";

    private String content;
    private int codeColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private boolean showBorder = true;
    /**
     * Inset in canvas units between the element edge and the corner markers; loading and copying
     * clamp it to zero or more.
     */
    private float quietZone = 4f;
    /**
     * Loading and copying accept only 0 to 3 here; other values leave the default of 1.
     */
    private int errorCorrectionLevel = 1;

    public enum DataType { FIXED, SERIAL, EXCEL, VCARD, URL, SMS, WIFI, GEO }

    /**
     * The serial fields below go to and from JSON only while dataType is SERIAL, and serialStep is
     * clamped to at least 1 on load and copy.
     */
    private DataType dataType = DataType.FIXED;
    private int serialStart = 1;
    private int serialStep = 1;
    private String serialPrefix = "";
    private String serialSuffix = "";

    public QRCodeElement(float x, float y, float width, float height, String content) {
        // For example, a request of 10 by 100 yields a 40 by 100 element.
        super(x, y, Math.max(width, 40f), Math.max(height, 40f));
        this.content = (content != null) ? content : "https://example.com";
    }

    public QRCodeElement(String id, float x, float y, float width, float height, String content) {
        super(id, x, y, Math.max(width, 40f), Math.max(height, 40f));
        this.content = (content != null) ? content : "https://example.com";
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF labelBounds) {
        canvas.save();
        // Element coordinates are relative to the label's top-left corner, so labelBounds offsets
        // them to canvas coordinates.
        float absX = labelBounds.left + getX();
        float absY = labelBounds.top + getY();

        // Rotation turns about the element's center, and the save above lets restore undo it for
        // later drawing.
        if (getRotation() != 0) {
            canvas.rotate(getRotation(), absX + getWidth()/2, absY + getHeight()/2);
        }

        RectF qrBounds = new RectF(absX, absY, absX + getWidth(), absY + getHeight());

        Paint bgPaint = new Paint(paint);
        bgPaint.setColor(backgroundColor);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(qrBounds, bgPaint);

        if (showBorder) {
            Paint borderPaint = new Paint(paint);
            borderPaint.setColor(codeColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1f);
            canvas.drawRect(qrBounds, borderPaint);
        }

        float contentX = absX + quietZone;
        float contentY = absY + quietZone;
        float contentRight = absX + getWidth() - quietZone;
        float contentBottom = absY + getHeight() - quietZone;

        Paint qrPaint = new Paint(paint);
        qrPaint.setColor(codeColor);
        qrPaint.setStyle(Paint.Style.FILL);

        float markerSize = Math.min(getWidth(), getHeight()) / 6f;
        drawPositionMarker(canvas, qrPaint, contentX, contentY, markerSize);
        // The second and third markers sit at the top-right and bottom-left of the content area,
        // leaving the bottom-right corner empty.
        drawPositionMarker(canvas, qrPaint, contentRight - markerSize, contentY, markerSize);
        drawPositionMarker(canvas, qrPaint, contentX, contentBottom - markerSize, markerSize);

        // Example: a 120 by 90 element with quietZone 4 gives markerSize 15 and a grid starting 19
        // units in; the spans are 82 wide and 52 high, so each cell is 52 / 15, about 3.47.
        int gridSize = 15;
        float gridStartX = contentX + markerSize;
        float gridStartY = contentY + markerSize;
        // Square cells sized from the smaller of the horizontal and vertical space between the markers
        float cellSize = Math.min(contentRight - markerSize - gridStartX, contentBottom - markerSize - gridStartY) / gridSize;

        // Placeholder module pattern derived from the content hash, not a real QR encoding
        int hash = content.hashCode();
        for (int col = 0; col < gridSize; col++) {
            for (int row = 0; row < gridSize; row++) {
                // The sum includes the hash, so it can be negative. The remainder is shifted into
                // 0 to 4 so that both remainders 0 and 2 fill.
                boolean fill = (((col * 31 + row * 17 + hash) % 5 + 5) % 5) == 0 || (((col * 31 + row * 17 + hash) % 5 + 5) % 5) == 2;
                if (fill) {
                    // Cells advance by the same size in both directions, which fits within the
                    // shorter of the two spans.
                    float cx = gridStartX + col * cellSize;
                    float cy = gridStartY + row * cellSize;
                    canvas.drawRect(cx, cy, cx + cellSize, cy + cellSize, qrPaint);
                }
            }
        }

        // Restoring first means drawSelected gets the canvas as it was before this element's
        // rotation.
        canvas.restore();
        drawSelected(canvas, paint, labelBounds);
    }

    /**
     * Draws three nested squares: the full square in the paint color, a background square inset by
     * size/7, and a center square in the paint color inset by 2·size/7. With size 14 that is 14,
     * then 10 in background, then 6 filled.
     */
    public final void drawPositionMarker(Canvas canvas, Paint paint, float x, float y, float size) {
        canvas.drawRect(x, y, x + size, y + size, paint);
        Paint bgPaint = new Paint(paint);
        bgPaint.setColor(backgroundColor);

        float innerSize = size / 7f;
        canvas.drawRect(x + innerSize, y + innerSize, x + size - innerSize, y + size - innerSize, bgPaint);

        float centerSize = innerSize * 2f;
        canvas.drawRect(x + centerSize, y + centerSize, x + size - centerSize, y + size - centerSize, paint);
    }

    @Override
    public void applyDataBinding(Map<String, Object> dataSource) {
        // Without an enabled binding the current content stays as it is.
        if (dataBinding == null || !dataBinding.isEnabled()) return;
        try {
            String field = dataBinding.getSourceField();
            String defaultVal = dataBinding.getDefaultValue();
            // A null map or empty field name skips the lookup and uses the default, or an empty
            // string if there is none.
            if (dataSource != null && field != null && !field.isEmpty()) {
                Object v = dataSource.get(field);
                // An absent key and a key mapped to null both fall back to the default.
                if (v != null) {
                    content = v.toString();
                    Log.d(TAG, "applyDataBinding - Applied value: " + content + " from field: " + field);
                } else {
                    content = defaultVal != null ? defaultVal : "";
                    Log.d(TAG, "applyDataBinding - Used default value: " + content + " for field: " + field);
                }
            } else {
                content = defaultVal != null ? defaultVal : "";
                Log.d(TAG, "applyDataBinding - Used default value (no data): " + content);
            }
        } catch (Exception e) {
            // Any exception, for example from a value's toString, also leaves content set to the
            // default or an empty string.
            Log.e(TAG, "applyDataBinding - Error applying data binding", e);
            String fallback = dataBinding.getDefaultValue();
            content = fallback != null ? fallback : "";
        }
    }

    @Override
    public LabelElement copy() {
        // The copy comes from the constructor that takes no id, and the fields below are
        // re-clamped to the same ranges that loading enforces.
        QRCodeElement c = new QRCodeElement(getX(), getY(), getWidth(), getHeight(), content);
        c.codeColor = codeColor;
        c.backgroundColor = backgroundColor;
        c.showBorder = showBorder;
        c.quietZone = Math.max(0f, quietZone);
        c.errorCorrectionLevel = (errorCorrectionLevel >= 0 && errorCorrectionLevel <= 3) ? errorCorrectionLevel : c.errorCorrectionLevel;
        c.dataType = dataType;
        c.serialStart = serialStart;
        c.serialStep = Math.max(1, serialStep);
        c.serialPrefix = serialPrefix != null ? serialPrefix : "";
        c.serialSuffix = serialSuffix != null ? serialSuffix : "";
        c.setRotation(getRotation());
        // The copy gets the result of dataBinding.copy() rather than the same binding object.
        if (dataBinding != null) c.setDataBinding(dataBinding.copy());
        return c;
    }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = (content != null) ? content : "https://example.com"; }

    @Override
    public ElementType getType() { return ElementType.QRCODE; }

    public static QRCodeElement fromJsonObject(JSONObject json) throws JSONException {
        // The logged JSON is cut to at most 200 characters.
        Log.d(TAG, "fromJsonObject - START - JSON: " + json.toString().substring(0, Math.min(json.toString().length(), 200)));

        QRCodeElement element;
        // A missing or empty id selects the constructor without an id.
        String id = json.optString("id", null);
        // getDouble and getString throw JSONException when x, y, width, height or content is
        // missing, so these keys are required.
        float x = (float) json.getDouble("x");
        float y = (float) json.getDouble("y");
        float width = (float) json.getDouble("width");
        float height = (float) json.getDouble("height");
        String content = json.getString("content");

        if (id != null && !id.isEmpty()) {
            element = new QRCodeElement(id, x, y, width, height, content);
        } else {
            element = new QRCodeElement(x, y, width, height, content);
        }

        element.setRotation((float) json.optDouble("rotation", 0));
        element.setLocked(json.optBoolean("locked", false));

        // Both colors share one try block, so a bad codeColor also skips backgroundColor, which
        // then stays white.
        try {
            String codeColorStr = json.optString("codeColor");
            if (codeColorStr != null && !codeColorStr.isEmpty()) {
                element.codeColor = Color.parseColor(codeColorStr);
            }
            String bgColorStr = json.optString("backgroundColor");
            if (bgColorStr != null && !bgColorStr.isEmpty()) {
                element.backgroundColor = Color.parseColor(bgColorStr);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid color string in JSON for QRCode: " + e.getMessage());
        }

        // These defaults match the field initializers, so absent keys give the same element as the
        // constructor.
        element.showBorder = json.optBoolean("showBorder", true);
        element.quietZone = Math.max(0f, (float) json.optDouble("quietZone", 4.0));
        int ec = json.optInt("errorCorrectionLevel", 1);
        if (ec >= 0 && ec <= 3) {
            element.errorCorrectionLevel = ec;
        }

        // valueOf needs the exact constant name; any other string logs a warning and gives FIXED.
        String dtStr = json.optString("dataType");
        if (dtStr != null && !dtStr.isEmpty()) {
            try {
                element.dataType = DataType.valueOf(dtStr);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid dataType in JSON: " + dtStr + ", defaulting to FIXED.");
                element.dataType = DataType.FIXED;
            }
        } else {
            element.dataType = DataType.FIXED;
        }

        // Other data types ignore serialConfig, and a SERIAL element without it keeps the default
        // serial settings.
        if (element.dataType == DataType.SERIAL && json.has("serialConfig")) {
            JSONObject s = json.getJSONObject("serialConfig");
            element.serialStart = s.optInt("serialStart", 1);
            element.serialStep = Math.max(1, s.optInt("serialStep", 1));
            element.serialPrefix = s.optString("serialPrefix", "") != null ? s.optString("serialPrefix", "") : "";
            element.serialSuffix = s.optString("serialSuffix", "") != null ? s.optString("serialSuffix", "") : "";
        }

        // Whether parsing succeeds, fails or finds nothing, the element ends up with a non-null
        // DataBinding.
        JSONObject dataBindingJson = json.optJSONObject("dataBinding");
        if (dataBindingJson != null) {
            try {
                DataBinding db = DataBinding.fromJsonObject(dataBindingJson);
                element.setDataBinding(db);
                Log.d(TAG, "fromJsonObject - Loaded dataBinding: " + db.toString());
            } catch (JSONException e) {
                Log.e(TAG, "fromJsonObject - Failed to load dataBinding", e);
                element.setDataBinding(new DataBinding());
            }
        } else {
            element.setDataBinding(new DataBinding());
        }

        Log.d(TAG, "fromJsonObject - END - Element fully parsed: " + element.getId());
        return element;
    }

    @Override
    @NonNull
    public String toString() {
        return "QRCodeElement{" +
                "content='" + content + '\'' +
                ", dataType=" + dataType +
                ", errorCorrectionLevel=" + errorCorrectionLevel +
                "} " + super.toString();
    }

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
        json.put("content", content != null ? content : "");

        // Formatting the int as eight hex digits keeps alpha, so Color.BLACK becomes #FF000000,
        // which fromJsonObject reads back with Color.parseColor.
        json.put("codeColor", String.format("#%08X", codeColor));
        json.put("backgroundColor", String.format("#%08X", backgroundColor));
        json.put("showBorder", showBorder);
        json.put("quietZone", quietZone);
        json.put("errorCorrectionLevel", errorCorrectionLevel);
        json.put("dataType", dataType.name());

        // This matches the reader, which looks for serialConfig only when dataType is SERIAL.
        if (dataType == DataType.SERIAL) {
            JSONObject serialConfig = new JSONObject();
            serialConfig.put("serialStart", serialStart);
            serialConfig.put("serialStep", serialStep);
            serialConfig.put("serialPrefix", serialPrefix);
            serialConfig.put("serialSuffix", serialSuffix);
            json.put("serialConfig", serialConfig);
        }

        // With no binding the key is left out, and loading then creates a new empty DataBinding.
        if (dataBinding != null) {
            json.put("dataBinding", dataBinding.toJsonObject());
        }

        return json;
    }
}
