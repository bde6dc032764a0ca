/*
 * Label element that shows a picture loaded from a file path, drawn into its box according to a
 * scale mode, an opacity, an optional border and a rotation. The bitmap and its path live together
 * in a small serializable holder in which only the path survives serialization. getImageBitmap
 * decodes the file on first use when only the path is known. draw renders either the bitmap or a
 * crossed-out placeholder inside a canvas rotated about the element's centre. toJsonObject and
 * fromJsonObject store the path and display settings, never the pixels.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends LabelElement {
    private static final String TAG = "ImageElement";

    /**
     * FIT scales the bitmap into the box, preserving its proportions when keepAspectRatio is set.
     * STRETCH fills the whole box. ORIGINAL draws the bitmap at its pixel size, centred.
     */
    public enum ScaleMode {
        FIT,
        STRETCH,
        ORIGINAL
    }

    // Holds the image path and a bitmap that is not serialized
    public static class SerializableBitmap implements Serializable {
        /**
         * Because the bitmap is transient, it is null after Java deserialization, and only
         * imagePath is restored.
         */
        private transient Bitmap bitmap; // Not serialized directly by Java's default mechanism
        private String imagePath;

        public SerializableBitmap(@Nullable Bitmap bitmap, @Nullable String imagePath) {
            this.bitmap = bitmap;
            this.imagePath = imagePath;
            // imagePath is the serialized part, bitmap is transient.
        }
    }

    private SerializableBitmap imageData;
    private ScaleMode scaleMode = ScaleMode.FIT;
    /**
     * setAlpha keeps this value between 0 and 1; draw scales it to a 0 to 255 paint alpha.
     */
    private float alpha = 1.0f; // 不透明度 (0.0 to 1.0)
    private boolean keepAspectRatio = true; // 保持宽高比
    private boolean grayscale = false; // 灰度模式
    private float borderWidth = 0.0f; // 边框宽度
    private int borderColor = Color.BLACK; // 边框颜色

    // Constructor with an explicit id; only the image path is kept, the bitmap argument is not stored
    public ImageElement(String id, float x, float y, float width, float height, 
                        @Nullable Bitmap bitmapData, @Nullable String imagePath) {
        // Both constructors enforce a minimum size of 40, so a requested 25x60 becomes 40x60.
        super(id, x, y, Math.max(width, 40), Math.max(height, 40)); // Ensure minimum size
        this.imageData = new SerializableBitmap(null, imagePath);
        this.alpha = 1.0f;
    }

    // Constructor without an explicit id
    public ImageElement(float x, float y, float width, float height, 
                        @Nullable Bitmap bitmapData, @Nullable String imagePath) {
        super(x, y, Math.max(width, 40), Math.max(height, 40)); // Ensure minimum size
        this.imageData = new SerializableBitmap(bitmapData, imagePath);
        this.alpha = 1.0f;
    }

    @Override
    public ElementType getType() {
        return ElementType.IMAGE;
    }

    public void setImageData(@Nullable Bitmap bitmap, @Nullable String imagePath) {
        // The holder is created when missing; otherwise both of its fields are overwritten, even
        // with nulls.
        if (this.imageData == null) {
            this.imageData = new SerializableBitmap(bitmap, imagePath);
        } else {
            this.imageData.bitmap = bitmap;
            this.imageData.imagePath = imagePath;
        }
    }

    /**
     * The bitmap to draw (EditorCanvasView asks for it by this name). After a load only the path
     * is known, so the bitmap is read back from it on first use.
     */
    @Nullable
    public Bitmap getImageBitmap() {
        // Decoding happens only when a path exists and no bitmap is cached.
        // BitmapFactory.decodeFile returns null for an unreadable file, so a later call tries
        // again.
        if (imageData != null && imageData.bitmap == null && imageData.imagePath != null) {
            imageData.bitmap = android.graphics.BitmapFactory.decodeFile(imageData.imagePath);
        }
        return imageData != null ? imageData.bitmap : null;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Values are clamped; for example, 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    public LabelElement copy() {
        // The copy is built without this element's id and shares the same Bitmap object and path,
        // while the display settings and rotation are copied below.
        ImageElement newImageElement = new ImageElement(this.x, this.y, this.width, this.height,
                this.imageData != null ? this.imageData.bitmap : null, this.imageData != null ? this.imageData.imagePath : null);
        newImageElement.scaleMode = this.scaleMode;
        newImageElement.setAlpha(this.alpha);
        newImageElement.keepAspectRatio = this.keepAspectRatio;
        newImageElement.grayscale = this.grayscale;
        newImageElement.borderWidth = Math.max(0f, this.borderWidth);
        newImageElement.borderColor = this.borderColor;
        newImageElement.setRotation(this.getRotation());
        return newImageElement;
    }

    @Override
    public void draw(Canvas canvas, Paint baseStrokePaint, RectF drawingBounds) {
        // draw reads the cached field rather than calling getImageBitmap, so a path-only element
        // shows a grey outline with both diagonals until the bitmap has been decoded elsewhere.
        if (imageData == null || imageData.bitmap == null) {
            // 如果没有图片数据，绘制占位符
            canvas.save();
            // Element coordinates are relative to drawingBounds and are offset by its left and
            // top.
            float drawX = x + drawingBounds.left;
            float drawY = y + drawingBounds.top;
            // Rotation is in degrees about the element's centre. For example, x=10, y=20, a 100x50
            // box and bounds at (5, 5) give a pivot of (65, 50).
            if (rotation != 0) {
                canvas.rotate(rotation, drawX + width / 2f, drawY + height / 2f);
            }
            
            Paint placeholderPaint = new Paint(baseStrokePaint);
            placeholderPaint.setStyle(Paint.Style.STROKE);
            placeholderPaint.setColor(Color.GRAY);
            placeholderPaint.setStrokeWidth(1);
            canvas.drawRect(new RectF(drawX, drawY, drawX + width, drawY + height), placeholderPaint);
            canvas.drawLine(drawX, drawY, drawX + width, drawY + height, placeholderPaint);
            canvas.drawLine(drawX + width, drawY, drawX, drawY + height, placeholderPaint);
            
            // The canvas is restored before drawSelected, so that call sees the canvas state the
            // caller passed in.
            canvas.restore();
            drawSelected(canvas, baseStrokePaint, drawingBounds);
            return;
        }

        canvas.save();
        float drawX = x + drawingBounds.left;
        float drawY = y + drawingBounds.top;
        if (rotation != 0) {
            canvas.rotate(rotation, drawX + width / 2f, drawY + height / 2f);
        }

        RectF targetRect = new RectF(drawX, drawY, drawX + width, drawY + height);
        Paint imagePaint = new Paint(baseStrokePaint); // Use baseStrokePaint to inherit properties
        // The cast truncates, so an alpha of 0.5 becomes 127.
        imagePaint.setAlpha((int)(alpha * 255));
        imagePaint.setFilterBitmap(true); // For better scaling quality

        Bitmap currentBitmap = imageData.bitmap;
        Matrix imgMatrix = new Matrix();

        float dx, dy;

        // Adjust the target rectangle per scale mode; STRETCH fills the whole element
        switch (scaleMode) {
            case FIT:
                // Example: a 200x100 box with a 400x100 bitmap gives ratios of 0.5 and 1. Scale
                // 0.5 yields 200x50, centred with dx 0 and dy 25. Without keepAspectRatio, FIT
                // leaves the full box and behaves like STRETCH.
                if (keepAspectRatio) {
                    float widthRatio = width / currentBitmap.getWidth();
                    float heightRatio = height / currentBitmap.getHeight();
                    float scale = Math.min(widthRatio, heightRatio);

                    float scaledWidth = currentBitmap.getWidth() * scale;
                    float scaledHeight = currentBitmap.getHeight() * scale;

                    dx = (width - scaledWidth) / 2f;
                    dy = (height - scaledHeight) / 2f;

                    targetRect.set(drawX + dx, drawY + dy, drawX + dx + scaledWidth, drawY + dy + scaledHeight);
                }
                break;

            case ORIGINAL:
                // Center the original image, might exceed the element bounds
                dx = (width - currentBitmap.getWidth()) / 2f;
                dy = (height - currentBitmap.getHeight()) / 2f;
                targetRect.set(drawX + dx, drawY + dy, drawX + dx + currentBitmap.getWidth(),
                        drawY + dy + currentBitmap.getHeight());
                break;

            // STRETCH reaches here and keeps targetRect equal to the element box.
            default:
                break;
        }

        // A null source rectangle means the whole bitmap is scaled into targetRect.
        canvas.drawBitmap(currentBitmap, null, targetRect, imagePaint);

        // The border is drawn while the canvas is still rotated, so it turns with the image.
        if (borderWidth > 0) {
            Paint borderPaint = new Paint(baseStrokePaint);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Draw border around the element's bounds, not the scaled bitmap's visual bounds
            canvas.drawRect(drawX, drawY, drawX + width, drawY + height, borderPaint);
        }

        canvas.restore();
        drawSelected(canvas, baseStrokePaint, drawingBounds);
    }

    public static ImageElement fromJsonObject(JSONObject json) throws JSONException {
        // Only the first 200 characters of the JSON are logged.
        Log.d(TAG, "fromJsonObject - START - JSON: " + json.toString().substring(0, Math.min(json.toString().length(), 200))); // Log JSON
        String id = json.optString("id", null);
        // Position and size are required; getDouble throws JSONException when any of them is
        // missing or not numeric.
        float x = (float) json.getDouble("x");
        float y = (float) json.getDouble("y");
        float width = (float) json.getDouble("width");
        float height = (float) json.getDouble("height");
        String imagePath = json.optString("imagePath", null);

        ImageElement element;
        if (id != null && !id.isEmpty()) {
            element = new ImageElement(id, x, y, width, height, null, imagePath); // Pass null for Bitmap, imagePath is key
        } else {
            element = new ImageElement(x, y, width, height, null, imagePath);
        }

        element.setRotation((float) json.optDouble("rotation", 0.0));
        element.setLocked(json.optBoolean("locked", false));

        // optString returns an empty string when the key is absent, which selects FIT. valueOf is
        // case-sensitive, so "fit" fails and also falls back to FIT.
        String scaleModeStr = json.optString("scaleMode");
        if (scaleModeStr != null && !scaleModeStr.isEmpty()) {
            try {
                element.scaleMode = ScaleMode.valueOf(scaleModeStr);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid scaleMode in JSON: " + scaleModeStr + ", defaulting to FIT.");
                element.scaleMode = ScaleMode.FIT;
            }
        } else {
            element.scaleMode = ScaleMode.FIT;
        }

        element.setAlpha((float) json.optDouble("alpha", 1.0));
        element.keepAspectRatio = json.optBoolean("keepAspectRatio", true);
        element.grayscale = json.optBoolean("grayscale", false);
        // A negative border width is clamped to 0.
        element.borderWidth = Math.max(0f, (float) json.optDouble("borderWidth", 0));
        
        try {
            // Color.parseColor accepts the #AARRGGBB form that toJsonObject writes. An invalid
            // string is logged and leaves the default black.
            String borderColorStr = json.optString("borderColor");
            if (borderColorStr != null && !borderColorStr.isEmpty()) {
                element.borderColor = Color.parseColor(borderColorStr);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid borderColor string in JSON for ImageElement: " + e.getMessage());
        }

        Log.d(TAG, "fromJsonObject - END - Element fully parsed: " + element.getId());
        return element;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // The enum name, here "IMAGE", is written out, which ElementType.fromString matches
        // directly.
        json.put("type", getType().name());
        json.put("id", getId());
        json.put("x", getX());
        json.put("y", getY());
        json.put("width", getWidth());
        json.put("height", getHeight());
        json.put("rotation", getRotation());
        json.put("locked", isLocked());
        // Store imagePath, not the Bitmap itself
        json.put("imagePath", imageData != null ? imageData.imagePath : null);
        
        json.put("scaleMode", scaleMode.name());
        json.put("alpha", alpha);
        json.put("keepAspectRatio", keepAspectRatio);
        json.put("grayscale", grayscale);
        json.put("borderWidth", borderWidth);
        // %08X writes all four bytes including alpha; for example, Color.BLACK becomes
        // "#FF000000".
        json.put("borderColor", String.format("#%08X", borderColor));
        return json;
    }
    
    @Override
    @NonNull
    public String toString() {
        // Reports the path, scale mode and alpha, then appends the superclass's description.
        return "ImageElement{" +
                "imagePath='" + (imageData != null ? imageData.imagePath : "null") + '\'' +
                ", scaleMode=" + scaleMode +
                ", alpha=" + alpha +
                "} " + super.toString();
    }
}
