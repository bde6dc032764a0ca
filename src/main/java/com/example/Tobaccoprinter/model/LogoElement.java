/*
 * Image element for the label. It keeps the picture as a prefixed Base64 string, decodes it into a
 * bitmap through setBase64Data, and draws that bitmap scaled into its box, or a grey outlined
 * placeholder while no bitmap exists. The string, not the bitmap, is what goes into JSON and into
 * copies; fromJsonObject and copy both rebuild the bitmap by passing the string back through
 * setBase64Data. Because the bitmap field is transient, Java serialization carries only the
 * string. Both constructors raise width and height to at least 20.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图标元素类
 * 表示标签上的图标
 */
public class LogoElement extends LabelElement {
    private static final String TAG = "LogoElement";

    // 图标文件路径
    private String iconPath;

    // Base64编码的图标数据
    private String base64Data;

    // 图标内容
    private transient Bitmap iconBitmap;

    // 透明度
    private float alpha = 1.0f;

    // 是否保持宽高比
    private boolean keepAspectRatio = true;

    /**
     * 构造函数 - 创建新的图标元素
     *
     * @param x      左上角X坐标
     * @param y      左上角Y坐标
     * @param width  宽度
     * @param height 高度
     */
    public LogoElement(float x, float y, float width, float height) {
        // Sizes below 20 are raised to 20 before the base class stores them, so (0,0,5,50) becomes
        // a 20x50 element.
        super(x, y, Math.max(width, 20f), Math.max(height, 20f)); // 确保图标至少有基本尺寸
    }

    /**
     * 构造函数 - 使用指定ID（用于反序列化）
     *
     * @param id     元素ID
     * @param x      左上角X坐标
     * @param y      左上角Y坐标
     * @param width  宽度
     * @param height 高度
     */
    public LogoElement(String id, float x, float y, float width, float height) {
        // Same 20 floor; a blank id is replaced by the base constructor.
        super(id, x, y, Math.max(width, 20f), Math.max(height, 20f)); // 确保图标至少有基本尺寸
    }

    /**
     * 设置Base64编码的图标数据
     *
     * @param base64Data Base64编码的图标数据
     */
    public void setBase64Data(String base64Data) {
        // The raw string is always kept, so JSON output reproduces it exactly. Only strings
        // starting with png are decoded, after those three characters are dropped; any other
        // value, including null, leaves iconBitmap as it was.
        this.base64Data = base64Data;

        // 检查格式是否以png开头（我们的自定义格式）
        if (base64Data != null && base64Data.startsWith("png")) {
            // Bad Base64 throws and is caught, leaving a null bitmap. Bytes that are not a
            // decodable image make decodeByteArray return null with no exception. Either way, draw
            // shows the placeholder.
            try {
                // 去掉"png"前缀
                byte[] data = Base64.decode(base64Data.substring(3), Base64.DEFAULT);
                this.iconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                Log.e(TAG, "Failed to decode base64 image data", e);
                this.iconBitmap = null;
            }
        }
    }

    @Override
    public ElementType getType() {
        return ElementType.LOGO;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF offset) {
        // With no bitmap, a placeholder is drawn with the same offset and rotation a real image
        // would use, so the element stays visible and clickable.
        if (iconBitmap == null) {
            // 绘制占位矩形和图标类型标识
            canvas.save();

            // 计算绘制位置（考虑偏移）
            float drawLeft = x + offset.left;
            float drawTop = y + offset.top;

            // 应用旋转
            if (rotation != 0) {
                canvas.rotate(rotation, drawLeft + width / 2, drawTop + height / 2);
            }

            // 绘制占位矩形
            Paint tempPaint = new Paint(paint);
            tempPaint.setStyle(Paint.Style.STROKE);
            tempPaint.setColor(0xFF999999); // 灰色边框
            tempPaint.setStrokeWidth(1);

            RectF rect = new RectF(drawLeft, drawTop, drawLeft + width, drawTop + height);
            canvas.drawRect(rect, tempPaint);

            // 绘制图标类型标识
            tempPaint.setStyle(Paint.Style.FILL);
            // The glyph size is 30% of the shorter side, and the baseline is pushed down by a
            // third of that size to roughly center it. For a 100x60 box that is size 18, with the
            // baseline 6 below center.
            tempPaint.setTextSize(Math.min(width, height) * 0.3f);
            tempPaint.setTextAlign(Paint.Align.CENTER);

            // 绘制文本
            float textX = drawLeft + width / 2;
            float textY = drawTop + height / 2 + tempPaint.getTextSize() / 3;
            canvas.drawText("🏷", textX, textY, tempPaint); // 使用图标表情符号作为占位

            // drawSelected runs after restore, outside the rotation, so the selection box is
            // always the unrotated rectangle.
            canvas.restore();

            // 绘制选中状态
            drawSelected(canvas, paint, offset);
            // Returning here keeps the bitmap path below from ever seeing a null iconBitmap.
            return;
        }

        canvas.save();

        // 计算绘制位置（考虑偏移）
        float drawLeft = x + offset.left;
        float drawTop = y + offset.top;

        // 应用旋转
        if (rotation != 0) {
            canvas.rotate(rotation, drawLeft + width / 2, drawTop + height / 2);
        }

        // 设置透明度
        Paint tempPaint = new Paint(paint);
        // alpha is expected in 0..1, which fromJsonObject and copy enforce by clamping. For
        // example, 0.5 becomes 127 after the int cast.
        tempPaint.setAlpha((int) (alpha * 255));

        // 绘制图标
        tempPaint.setFilterBitmap(true);

        // 根据保持宽高比设置进行绘制
        RectF destRect = new RectF(drawLeft, drawTop, drawLeft + width, drawTop + height);

        // Fits the image inside the box: the smaller scale factor wins and the result is centered.
        // Example: a 100x60 box and a 200x100 bitmap give ratios 0.5 and 0.6, so 0.5 is used and a
        // 100x50 image is drawn 5 below the box top.
        if (keepAspectRatio) {
            // 计算保持宽高比的绘制区域
            float imageWidth = iconBitmap.getWidth();
            float imageHeight = iconBitmap.getHeight();

            float widthRatio = width / imageWidth;
            float heightRatio = height / imageHeight;
            float ratio = Math.min(widthRatio, heightRatio);

            float finalWidth = imageWidth * ratio;
            float finalHeight = imageHeight * ratio;

            float centerX = drawLeft + width / 2;
            float centerY = drawTop + height / 2;

            float finalLeft = centerX - finalWidth / 2;
            float finalTop = centerY - finalHeight / 2;
            destRect.set(finalLeft, finalTop, finalLeft + finalWidth, finalTop + finalHeight);
        }

        // A null source rect means the whole bitmap is scaled into destRect.
        canvas.drawBitmap(iconBitmap, null, destRect, tempPaint);

        canvas.restore();

        // 绘制选中状态
        drawSelected(canvas, paint, offset);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // iconPath and content are written only when set. selected and the data binding are never
        // written.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getType().name());
        jsonObject.put("id", getId());
        jsonObject.put("x", getX());
        jsonObject.put("y", getY());
        jsonObject.put("width", getWidth());
        jsonObject.put("height", getHeight());
        jsonObject.put("rotation", getRotation());
        jsonObject.put("locked", isLocked());

        if (iconPath != null) {
            jsonObject.put("iconPath", iconPath);
        }

        if (base64Data != null) {
            // content holds the string exactly as it was given to setBase64Data, prefix included,
            // so fromJsonObject can feed it straight back.
            jsonObject.put("content", base64Data);
        }

        jsonObject.put("alpha", alpha);
        jsonObject.put("keepAspectRatio", keepAspectRatio);

        return jsonObject;
    }

    @Override
    public LabelElement copy() {
        // The copy is built with the no-id constructor, so it gets a new UUID; selection and data
        // binding are not carried over.
        LogoElement copy = new LogoElement(this.x, this.y, this.width, this.height);
        copy.iconPath = this.iconPath;
        copy.setBase64Data(this.base64Data); // 使用setter方法以确保Bitmap也被重新生成
        copy.alpha = Math.max(0.0f, Math.min(1.0f, this.alpha));
        copy.keepAspectRatio = this.keepAspectRatio;
        copy.setRotation(this.getRotation());
        copy.setLocked(this.isLocked());
        return copy;
    }

    /**
     * 从 JSONObject 创建 LogoElement
     *
     * @param jsonObject JSON 对象
     * @return LogoElement 实例
     * @throws JSONException JSON异常
     */
    public static LogoElement fromJsonObject(JSONObject jsonObject) throws JSONException {
        Log.d(TAG, "fromJsonObject - Creating LogoElement from JSON");

        // A missing x, y, width or height makes getDouble throw JSONException; the other keys fall
        // back to defaults.
        String id = jsonObject.optString("id", null);
        float x = (float) jsonObject.getDouble("x");
        float y = (float) jsonObject.getDouble("y");
        float width = (float) jsonObject.getDouble("width");
        float height = (float) jsonObject.getDouble("height");

        LogoElement element;
        // An absent or empty id takes the random-UUID constructor. A whitespace-only id passes
        // this check and is then replaced by the base constructor, which logs a warning.
        if (id != null && !id.isEmpty()) {
            element = new LogoElement(id, x, y, width, height);
        } else {
            element = new LogoElement(x, y, width, height);
        }

        // 设置旋转角度
        element.setRotation((float) jsonObject.optDouble("rotation", 0));

        // 设置锁定状态
        element.setLocked(jsonObject.optBoolean("locked", false));

        // 设置图标路径
        String iconPath = jsonObject.optString("iconPath", null);
        if (iconPath != null) {
            element.iconPath = iconPath;
        }

        // 设置Base64图标数据
        String base64Data = jsonObject.optString("content", null);
        // The setter decodes the content; a string without the png prefix is stored, but the
        // element stays on its placeholder.
        if (base64Data != null) {
            element.setBase64Data(base64Data);
        }

        // 设置透明度
        element.alpha = Math.max(0, Math.min(1, (float) jsonObject.optDouble("alpha", 1.0)));

        // 设置是否保持宽高比
        element.keepAspectRatio = jsonObject.optBoolean("keepAspectRatio", true);

        Log.d(TAG, "fromJsonObject - LogoElement created successfully");
        return element;
    }

    @Override
    @NonNull
    public String toString() {
        // Reports whether Base64 data exists instead of printing it, then appends the base-class
        // fields.
        return "LogoElement{" +
                "iconPath='" + iconPath + '\'' +
                ", hasBase64Data=" + (base64Data != null) +
                ", alpha=" + alpha +
                ", keepAspectRatio=" + keepAspectRatio +
                "} " + super.toString();
    }
}
