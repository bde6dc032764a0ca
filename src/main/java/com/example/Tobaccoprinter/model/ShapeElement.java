/*
 * Draws one geometric shape inside the element's width-by-height box: a rectangle, rounded
 * rectangle, circle, ellipse, diagonal line, triangle or regular polygon. The box is offset by the
 * target area's top-left corner and can be rotated around its own center. Drawing, copy and the
 * JSON methods all read the same style fields: fill and stroke colors and flags, stroke width, a
 * numeric line style that picks a dash effect, the dash pattern, corner radius, polygon side count
 * and triangle style. fromJsonObject reads back what toJsonObject writes and clamps or ignores
 * out-of-range values with the same limits that copy uses.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图形元素
 */
public class ShapeElement extends LabelElement {
    private static final String TAG = "ShapeElement"; // 定义日志TAG

    /**
     * Inside this class the simple name ShapeType means this nested enum, which hides the
     * package-level ShapeType enum. The constant names here are the text that toJsonObject stores
     * and that fromJsonObject passes to valueOf.
     */
    public enum ShapeType {
        RECTANGLE, // 矩形
        ROUND_RECT, // 圆角矩形
        CIRCLE, // 圆形
        ELLIPSE, // 椭圆
        LINE, // 直线
        TRIANGLE, // 三角形
        /**
         * Drawn as a regular polygon inside the largest circle that fits the box, so its
         * proportions do not stretch with the box.
         */
        POLYGON // 多边形 (使用 polygonSides 定义)
    }

    private ShapeType shapeType = ShapeType.RECTANGLE; // 图形类型
    private int fillColor = Color.WHITE; // 填充颜色
    private int strokeColor = Color.BLACK; // 边框颜色
    /**
     * setStrokeWidth keeps this at 0.5 or more, so a hidden border needs hasStroke set to false,
     * not a zero width.
     */
    private float strokeWidth = 2.0f; // 边框宽度 (正数)
    private boolean hasFill = true; // 是否填充
    private boolean hasStroke = true; // 是否有边框

    // 边框样式属性
    private int lineStyle = 0; // 边框样式：0-实线，1-虚线，2-点线，3-点划线
    /**
     * Used only when lineStyle is 1. copy and fromJsonObject replace it only with arrays that have
     * at least two entries.
     */
    private float[] dashPattern = {10, 5}; // 虚线模式 [实线长度, 空白长度]

    // 圆角矩形相关属性
    private float cornerRadius = 8.0f; // 圆角半径

    // 多边形相关属性
    private int polygonSides = 5; // 多边形边数 (默认为五边形)

    // 三角形样式
    private int triangleStyle = 0; // 三角形样式：0-等腰三角形，1-直角三角形

    /**
     * 构造函数，指定位置和尺寸
     */
    public ShapeElement(float x, float y, float width, float height) {
        super(x, y, width, height);
        // The remaining style fields keep their field-initializer defaults, such as solid lines, a
        // corner radius of 8 and five polygon sides.
        shapeType = ShapeType.RECTANGLE;
        fillColor = Color.WHITE;
        strokeColor = Color.BLACK;
        strokeWidth = 2.0f; // 默认线宽
    }

    /**
     * 构造函数，指定ID、位置和尺寸
     */
    public ShapeElement(String id, float x, float y, float width, float height) {
        super(id, x, y, width, height);
        shapeType = ShapeType.RECTANGLE;
        fillColor = Color.WHITE;
        strokeColor = Color.BLACK;
        strokeWidth = 2.0f; // 默认线宽
    }

    @Override
    public LabelElement copy() {
        // The copy is built with the constructor that takes no id, so this element's id is not
        // passed on.
        ShapeElement copy = new ShapeElement(x, y, width, height);
        copy.shapeType = shapeType;
        copy.fillColor = fillColor;
        copy.strokeColor = strokeColor;
        // Goes through the setter, so the copy's width also gets the 0.5 minimum.
        copy.setStrokeWidth(strokeWidth); // 使用setter确保验证
        copy.hasFill = hasFill;
        copy.hasStroke = hasStroke;
        
        // 复制边框样式属性 (仅复制有效值)
        if (lineStyle >= 0 && lineStyle <= 3) {
            copy.lineStyle = lineStyle;
        }
        // The clone gives the copy its own array, so changing one element's pattern never changes
        // the other's. A pattern with fewer than two entries leaves the copy at the default {10,
        // 5}.
        float[] patternCopy = dashPattern.clone();
        if (patternCopy.length >= 2) {
            copy.dashPattern = patternCopy;
        }
        
        // 复制圆角矩形相关属性
        copy.cornerRadius = Math.max(0, cornerRadius);
        
        // 复制多边形相关属性
        copy.polygonSides = Math.max(3, polygonSides);
        
        // 复制三角形相关属性
        if (triangleStyle == 0 || triangleStyle == 1) {
            // Any other value leaves the copy at its default of 0.
            copy.triangleStyle = triangleStyle;
        }
        
        // Rotation is read through the accessor, so the copy turns by the same angle around its
        // own center.
        copy.setRotation(getRotation());
        
        return copy;
    }

    /**
     * 应用线条样式到画笔
     */
    public final void applyLineStyle(Paint paint) {
        // new Paint(basePaint) in draw copies basePaint's path effect, so the solid case must set
        // the effect to null. Any value outside 1 to 3 falls to that default.
        switch (lineStyle) {
            case 1: // 虚线
                // A phase of 0 starts the border on a drawn dash. The pattern reads as dash
                // length, then gap length.
                paint.setPathEffect(new DashPathEffect(dashPattern, 0));
                break;
            case 2: // 点线
                paint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 0));
                break;
            case 3: // 点划线
                // Gives a 10-unit dash, 5-unit gap, 3-unit dot and 5-unit gap, repeated.
                paint.setPathEffect(new DashPathEffect(new float[] { 10, 5, 3, 5 }, 0));
                break;
            default: // 0: 实线
                paint.setPathEffect(null);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint basePaint, RectF objectArea) {
        // The save/restore pair limits the rotation to this shape. drawSelected runs after
        // restore, so it gets the canvas without this rotation.
        canvas.save();

        // objectArea 是元素目标区域的左上角 (原点是 objectArea.left, objectArea.top)
        // 元素的逻辑坐标 (x, y) 是相对于这个原点的
        float drawOriginX = objectArea.left;
        float drawOriginY = objectArea.top;

        // 计算图形的实际左上角绘制坐标 (相对于画布的原点)
        float shapeAbsX = this.x + drawOriginX;
        float shapeAbsY = this.y + drawOriginY;

        // 应用旋转 (围绕图形中心)
        if (rotation != 0) {
            // Canvas.rotate takes degrees. For example, with x=10, y=20, area left=100, top=50 and
            // size 40 by 20, the pivot is (130, 80).
            canvas.rotate(rotation, shapeAbsX + width / 2, shapeAbsY + height / 2);
        }

        // 计算图形在画布上的边界矩形
        // x, y 是该图形在 objectArea 内的逻辑位置
        // 加上 objectArea 的偏移 (objectArea.left, objectArea.top) 得到绝对坐标
        float absLeft = shapeAbsX;
        float absTop = shapeAbsY;
        float absRight = absLeft + width;
        float absBottom = absTop + height;

        // These are unrotated canvas coordinates. The rotation lives in the canvas matrix, so each
        // case below draws into this same rectangle.
        RectF shapeBounds = new RectF(absLeft, absTop, absRight, absBottom);

        // 创建新的Paint对象，使用相同的属性
        Paint drawPaint;
        // Each case paints the fill first and the stroke second, so the border lies on top of the
        // fill. Each pass uses a new Paint copied from basePaint, which leaves basePaint
        // unchanged.
        switch (shapeType) {
            case RECTANGLE:
                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(shapeBounds, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawRect(shapeBounds, drawPaint);
                }
                break;

            // The radius is capped at half the shorter side. For example, cornerRadius 8 in a 40
            // by 12 box gives min(8, 6) = 6, so the rounded ends meet without overlapping.
            case ROUND_RECT:
                // 计算实际圆角半径 (确保不超过矩形宽高的一半)
                float actualCornerRadius = Math.min(cornerRadius, Math.min(width, height) / 2);
                
                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(shapeBounds, actualCornerRadius, actualCornerRadius, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawRoundRect(shapeBounds, actualCornerRadius, actualCornerRadius, drawPaint);
                }
                break;

            case CIRCLE:
                // Uses the shorter side. A 60 by 40 box gives radius 20 at the box center, with 10
                // units left empty at each side.
                float radius = Math.min(shapeBounds.width(), shapeBounds.height()) / 2;
                float cx = shapeBounds.left + shapeBounds.width() / 2;
                float cy = shapeBounds.top + shapeBounds.height() / 2;
                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, radius, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawCircle(cx, cy, radius, drawPaint);
                }
                break;

            case ELLIPSE:
                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawOval(shapeBounds, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawOval(shapeBounds, drawPaint);
                }
                break;

            // Lines ignore hasFill and hasStroke and are always stroked. They run corner to corner
            // from the box's top-left to its bottom-right.
            case LINE:
                // 线总是使用边框颜色和线宽
                drawPaint = new Paint(basePaint);
                drawPaint.setColor(strokeColor);
                drawPaint.setStyle(Paint.Style.STROKE);
                drawPaint.setStrokeWidth(strokeWidth);
                applyLineStyle(drawPaint);
                // 线是从左上到右下
                canvas.drawLine(shapeBounds.left, shapeBounds.top, shapeBounds.right, shapeBounds.bottom, drawPaint);
                break;

            case TRIANGLE:
                // 在 shapeBounds 内根据 triangleStyle 绘制三角形
                android.graphics.Path triPath = new android.graphics.Path();
                // Every triangleStyle other than 0 takes the right-angle branch.
                if (triangleStyle == 0) { // 等腰三角形
                    triPath.moveTo(shapeBounds.left + shapeBounds.width() / 2, shapeBounds.top); // 顶点 (中心-上)
                    triPath.lineTo(shapeBounds.left, shapeBounds.bottom); // 左下
                    triPath.lineTo(shapeBounds.right, shapeBounds.bottom); // 右下
                } else { // 直角三角形 (左下为直角)
                    triPath.moveTo(shapeBounds.left, shapeBounds.top); // 左上
                    triPath.lineTo(shapeBounds.left, shapeBounds.bottom); // 左下
                    triPath.lineTo(shapeBounds.right, shapeBounds.bottom); // 右下
                }
                // close adds the third edge, so the stroke pass outlines the whole triangle and
                // not just two sides.
                triPath.close();

                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(triPath, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawPath(triPath, drawPaint);
                }
                break;

            case POLYGON:
                // 绘制多边形，根据 polygonSides 属性
                android.graphics.Path polyPath = new android.graphics.Path();
                // Even if polygonSides was lowered below 3, at least a triangle is drawn.
                int sides = Math.max(3, polygonSides); // 至少3个边
                float cellX = shapeBounds.left + shapeBounds.width() / 2;
                float cellY = shapeBounds.top + shapeBounds.height() / 2;
                // The radius is half the shorter side, so the vertices lie on the largest circle
                // centered in the box.
                float polyRadius = Math.min(shapeBounds.width(), shapeBounds.height()) / 2;

                for (int i = 0; i < sides; i++) {
                    // Angles start at -π/2, the top center on the y-down canvas, and step
                    // clockwise. With sides=4 the angles are -90, 0, 90 and 180 degrees, which
                    // gives a diamond (top, right, bottom, left), not an axis-aligned square.
                    float angle = (float) (2.0 * Math.PI * i / sides - Math.PI / 2);
                    float px = cellX + polyRadius * (float) Math.cos(angle);
                    float py = cellY + polyRadius * (float) Math.sin(angle);
                    if (i == 0) {
                        polyPath.moveTo(px, py);
                    } else {
                        polyPath.lineTo(px, py);
                    }
                }
                polyPath.close();

                // 填充
                if (hasFill) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(fillColor);
                    drawPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(polyPath, drawPaint);
                }
                // 边框
                if (hasStroke) {
                    drawPaint = new Paint(basePaint);
                    drawPaint.setColor(strokeColor);
                    drawPaint.setStyle(Paint.Style.STROKE);
                    drawPaint.setStrokeWidth(strokeWidth);
                    applyLineStyle(drawPaint);
                    canvas.drawPath(polyPath, drawPaint);
                }
                break;
        }

        // Restores the canvas saved before the rotation, so later elements are drawn unrotated.
        canvas.restore();

        // 绘制选择框 (由基类处理)
        drawSelected(canvas, basePaint, objectArea);
    }

    @Override
    public ElementType getType() {
        // toJsonObject writes this name under the "type" key. fromJsonObject does not read that
        // key.
        return ElementType.SHAPE;
    }

    public ShapeType getShapeType() {
        return this.shapeType;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * The minimum depends on shapeType when this is called. For example, 0.5 becomes 1 for a LINE
     * and 4 becomes 10 for a rectangle. setShapeType does not clamp again later, so call
     * setShapeType before resizing. Each call is logged at debug level.
     */
    @Override
    public void setWidth(float newWidth) {
        // 形状元素的宽度不应太小：直线最小为1，其他形状最小为10
        this.width = Math.max(shapeType == ShapeType.LINE ? 1 : 10, newWidth);
        
        // 记录宽度变更，方便调试
        Log.d(TAG, "ShapeElement.setWidth - 元素ID: " + getId() + 
              ", 形状类型: " + shapeType + 
              ", 输入宽度: " + newWidth + 
              ", 设置宽度: " + this.width);
    }

    @Override
    public void setHeight(float newHeight) {
        // 形状元素的高度不应太小：直线最小为1，其他形状最小为10
        this.height = Math.max(shapeType == ShapeType.LINE ? 1 : 10, newHeight);
        
        // 记录高度变更，方便调试
        Log.d(TAG, "ShapeElement.setHeight - 元素ID: " + getId() + 
              ", 形状类型: " + shapeType + 
              ", 输入高度: " + newHeight + 
              ", 设置高度: " + this.height);
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    /**
     * Zero or negative input becomes 0.5.
     */
    public void setStrokeWidth(float width) {
        // 边框宽度也不应该太小
        this.strokeWidth = Math.max(0.5f, width);
    }

    /**
     * Existing width and height are not checked against the new type's minimum.
     */
    public void setShapeType(ShapeType type) {
        this.shapeType = type;
    }

    // 从JSON对象创建以还原状态
    public static ShapeElement fromJsonObject(JSONObject json) throws JSONException {
        // The log shows only the first 200 characters of the JSON text.
        Log.d(TAG, "fromJsonObject - START - JSON: " + json.toString().substring(0, Math.min(json.toString().length(), 200)));
        // A missing or empty id picks the constructor that takes no id.
        String id = json.optString("id", null);
        // org.json getDouble throws JSONException when a key is missing or not numeric, so x, y,
        // width and height are required.
        float x = (float) json.getDouble("x");
        float y = (float) json.getDouble("y");
        float width = (float) json.getDouble("width");
        float height = (float) json.getDouble("height");

        ShapeElement element;
        if (id != null && !id.isEmpty()) {
            element = new ShapeElement(id, x, y, width, height);
        } else {
            element = new ShapeElement(x, y, width, height);
        }

        // Rotation defaults to 0 and locked defaults to false when their keys are absent.
        element.setRotation((float) json.optDouble("rotation", 0.0));
        element.setLocked(json.optBoolean("locked", false));

        // Parse ShapeType
        String shapeTypeString = json.optString("shapeType");
        // optString returns an empty string for a missing key, which takes the else branch.
        // valueOf is case-sensitive, so a value such as "circle" throws and also falls back to
        // RECTANGLE.
        if (shapeTypeString != null && !shapeTypeString.isEmpty()) {
            try {
                element.shapeType = ShapeType.valueOf(shapeTypeString);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Invalid shapeType in JSON: " + shapeTypeString + ", defaulting to RECTANGLE.");
                element.shapeType = ShapeType.RECTANGLE;
            }
        } else {
            element.shapeType = ShapeType.RECTANGLE; // Default if not present
        }

        // Parse colors (stored as hex strings "#AARRGGBB")
        try {
            // Both colors share one try. If the fill string cannot be parsed, the stroke string is
            // never read and the stroke keeps its default black.
            String fillColoString = json.optString("fillColor");
            if (fillColoString != null && !fillColoString.isEmpty()) {
                element.fillColor = Color.parseColor(fillColoString);
            }
            String strokeColorString = json.optString("strokeColor");
            if (strokeColorString != null && !strokeColorString.isEmpty()) {
                element.strokeColor = Color.parseColor(strokeColorString);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid color string in JSON for ShapeElement: " + e.getMessage());
        }

        // Goes through the setter, so a stored 0 comes back as 0.5.
        element.setStrokeWidth((float) json.optDouble("strokeWidth", 2.0));
        element.hasFill = json.optBoolean("hasFill", true);
        element.hasStroke = json.optBoolean("hasStroke", true);

        // 还原边框样式属性 (值无效时保持默认值)
        int parsedLineStyle = json.optInt("lineStyle", 0);
        // Values outside 0 to 3 keep the default solid style.
        if (parsedLineStyle >= 0 && parsedLineStyle <= 3) { // 验证范围 (0到3)
            element.lineStyle = parsedLineStyle;
        }

        // 还原虚线模式
        if (json.has("dashPattern")) {
            // getJSONArray throws JSONException if the value is not an array, and getDouble throws
            // for a non-numeric entry. The whole parse fails in those cases, not just this field.
            org.json.JSONArray patternArray = json.getJSONArray("dashPattern");
            float[] pattern = new float[patternArray.length()];
            
            for (int i = 0; i < patternArray.length(); i++) {
                pattern[i] = (float) patternArray.getDouble(i);
            }
            
            // 确保至少有2个值 (实线部分和空白部分)
            if (pattern.length >= 2) {
                element.dashPattern = pattern;
            }
        }

        // 还原圆角矩形相关属性
        float parsedCornerRadius = (float) json.optDouble("cornerRadius", 8.0);
        // A negative stored radius becomes 0, which draws square corners.
        element.cornerRadius = Math.max(0, parsedCornerRadius); // 防止负值

        // 还原多边形相关属性
        int parsedPolygonSides = json.optInt("polygonSides", 5);
        // For example, a stored 2 becomes 3.
        element.polygonSides = Math.max(3, parsedPolygonSides); // 至少3个边
        
        // 还原三角形相关属性 (值无效时保持默认值)
        int parsedTriangleStyle = json.optInt("triangleStyle", 0);
        // Any other value keeps the default isosceles style.
        if (parsedTriangleStyle == 0 || parsedTriangleStyle == 1) { // 验证范围
            element.triangleStyle = parsedTriangleStyle;
        }
        
        Log.d(TAG, "fromJsonObject - END - Element fully parsed: " + element.getId());
        return element;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        // Base properties
        json.put("type", getType().name());
        // Writes the same keys that fromJsonObject reads, so an element saved here and parsed
        // there keeps its geometry, rotation and locked flag.
        json.put("id", getId());
        json.put("x", getX());
        json.put("y", getY());
        json.put("width", getWidth());
        json.put("height", getHeight());
        json.put("rotation", getRotation());
        json.put("locked", isLocked());

        // ShapeElement specific properties
        json.put("shapeType", shapeType.name());
        // %08X prints the int as unsigned hex, so Color.WHITE (-1) becomes "#FFFFFFFF" and the
        // alpha byte is kept. Color.parseColor reads this form back in fromJsonObject.
        json.put("fillColor", String.format("#%08X", fillColor)); // Store as #AARRGGBB
        json.put("strokeColor", String.format("#%08X", strokeColor)); // Store as #AARRGGBB
        json.put("strokeWidth", strokeWidth);
        json.put("hasFill", hasFill);
        json.put("hasStroke", hasStroke);

        // 保存边框样式属性
        json.put("lineStyle", lineStyle);
        
        // 保存虚线模式
        if (dashPattern != null) {
            // Each float becomes a JSON number in order, matching the array that fromJsonObject
            // rebuilds.
            org.json.JSONArray patternArray = new org.json.JSONArray();
            for (float value : dashPattern) {
                patternArray.put(value);
            }
            json.put("dashPattern", patternArray);
        }
        
        // 保存圆角矩形相关属性
        json.put("cornerRadius", cornerRadius);
        
        // 保存多边形相关属性
        json.put("polygonSides", polygonSides);
        
        // 保存三角形相关属性
        json.put("triangleStyle", triangleStyle);

        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // Colors appear here as signed decimal ints, not as the hex strings used in JSON. The base
        // class's text follows.
        return "ShapeElement{" +
                "shapeType=" + shapeType +
                ", fillColor=" + fillColor +
                ", strokeColor=" + strokeColor +
                ", hasFill=" + hasFill +
                ", hasStroke=" + hasStroke +
                "} " + super.toString();
    }
}
