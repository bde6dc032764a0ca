/*
 * Holds the geometry and editing state shared by every label element and supplies the common
 * operations on it: hit testing, moving, corner resizing, rotation, bounds and rotated-corner
 * math, and an axis-aligned selection box. Subclasses supply the type, drawing, JSON output and
 * copying. The fields x, y, width and height are public and are also written by the setters here,
 * so some write paths apply size limits and others do not. Drawing and hit testing both add the
 * caller's offset rectangle to the stored position, so the same offset must be passed to draw,
 * drawSelected, getBounds(RectF) and containsPoint for clicks to line up with what is shown.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签元素抽象基类
 * 定义所有标签元素的通用属性和行为
 */
public abstract class LabelElement implements Serializable {
    private static final String TAG = "LabelElement";

    // 元素唯一标识符
    private final String id;

    // 元素位置和尺寸
    public float x;
    public float y;
    public float width;
    public float height;

    // 元素旋转角度（以度为单位）
    public float rotation = 0;

    // 元素是否被选中
    public boolean selected = false;

    // 元素是否被锁定
    public boolean locked = false;

    // 数据绑定信息
    public DataBinding dataBinding;

    /**
     * 构造函数 - 自动生成ID
     *
     * @param x      左上角X坐标
     * @param y      左上角Y坐标
     * @param width  宽度
     * @param height 高度
     */
    public LabelElement(float x, float y, float width, float height) {
        // Each element built this way gets a new random UUID and a fresh default DataBinding.
        // Sizes are stored as given, with no minimum, unlike setWidth, setHeight and resize.
        this.id = UUID.randomUUID().toString();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dataBinding = new DataBinding();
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
    public LabelElement(String id, float x, float y, float width, float height) {
        // A null, empty or whitespace-only id is replaced by a random UUID, and the check is
        // repeated on the next line only to log that replacement. For example, an id of three
        // spaces yields a new UUID and a warning.
        this.id = (id != null && !id.trim().isEmpty()) ? id : UUID.randomUUID().toString();
        if (id == null || id.trim().isEmpty()) {
            Log.w(TAG, "Provided ID was null or empty. Generated a new one: " + this.id);
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dataBinding = new DataBinding();
    }

    /**
     * 获取元素类型（由子类实现）
     *
     * @return 元素类型
     */
    public abstract ElementType getType();

    /**
     * 检查元素是否为线条形状
     */
    private boolean isLineShape() {
        // Only SHAPE elements are probed. getShapeType is looked up by reflection as a public
        // no-argument method, and its value's string form, upper-cased, must equal LINE. A missing
        // method or any exception from the call counts as not a line, so setWidth and setHeight
        // then fall back to the minimum of 10.
        if (this.getType() == ElementType.SHAPE) {
            // 尝试通过反射获取ShapeType
            try {
                Object shapeType = this.getClass().getMethod("getShapeType").invoke(this);
                return shapeType != null && "LINE".equals(shapeType.toString().toUpperCase());
            } catch (Exception e) {
                // 如果获取不到shapeType，假设不是线条
                return false;
            }
        }
        return false;
    }

    /**
     * 绘制元素到画布
     *
     * @param canvas Canvas对象
     * @param paint  Paint对象
     * @param offset 绘制偏移量
     */
    public abstract void draw(Canvas canvas, Paint paint, RectF offset);

    /**
     * 绘制选中状态
     *
     * @param canvas Canvas对象
     * @param paint  Paint对象
     * @param offset 绘制偏移量
     */
    public void drawSelected(Canvas canvas, Paint paint, RectF offset) {
        // Only selected elements get a box, drawn as an unrotated rectangle at the offset
        // position. save and restore cover canvas state only, so the caller's paint is left blue,
        // in stroke style, with width 2 after this call.
        if (isSelected()) {
            // 绘制选中边框
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);

            canvas.save();
            float drawLeft = x + offset.left;
            float drawTop = y + offset.top;
            canvas.drawRect(drawLeft, drawTop, drawLeft + width, drawTop + height, paint);
            canvas.restore();
        }
    }

    /**
     * 将元素转换为 JSON 对象（由子类实现）
     *
     * @return JSONObject
     * @throws JSONException JSON 异常
     */
    public abstract JSONObject toJsonObject() throws JSONException;

    /**
     * 将元素转换为 JSON 对象，委托给 toJsonObject
     *
     * @return JSONObject
     * @throws JSONException JSON 异常
     */
    public JSONObject toJson() throws JSONException {
        // Both names give the same result, which comes entirely from the subclass.
        return toJsonObject();
    }

    /**
     * 获取元素的边界矩形
     *
     * @return 边界矩形
     */
    public RectF getBounds() {
        // Returns the stored, unrotated rectangle in element coordinates, without any offset, as a
        // new RectF on each call.
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * 获取考虑偏移量的元素边界矩形
     *
     * @param offset 绘制偏移量
     * @return 边界矩形
     */
    public RectF getBounds(RectF offset) {
        // Same rectangle, shifted by the offset's left and top only; the offset's right and bottom
        // are never read.
        float drawLeft = x + offset.left;
        float drawTop = y + offset.top;
        return new RectF(drawLeft, drawTop, drawLeft + width, drawTop + height);
    }

    /**
     * 检查点是否在元素内
     *
     * @param pointX    点的X坐标
     * @param pointY    点的Y坐标
     * @param cropOffset 裁剪偏移量
     * @return 如果点在元素内则返回true
     */
    public boolean containsPoint(float pointX, float pointY, RectF cropOffset) {
        // The test works in drawn coordinates (position plus crop offset), so pointX and pointY
        // must be in the same space as the canvas drawing.
        float drawLeft = x + cropOffset.left;
        float drawTop = y + cropOffset.top;
        float drawRight = drawLeft + width;
        float drawBottom = drawTop + height;

        // 为最小尺寸的元素增加选择区域
        float selectionPadding = 20f;
        // If either side is under 30, the hit area grows by 20 on every side. For example, a
        // 100x10 element drawn at (0,0) accepts points from (-20,-20) to (120,30).
        if (width < 30f || height < 30f) {
            drawLeft -= selectionPadding;
            drawTop -= selectionPadding;
            drawRight += selectionPadding;
            drawBottom += selectionPadding;
        }

        // 如果有旋转，需要将点坐标转换到元素的局部坐标系
        float localPointX = pointX;
        float localPointY = pointY;

        // For a rotated element the point is turned back by -rotation about the padded rectangle's
        // center, so the axis-aligned test below runs on the unrotated box. Example: rotation 90,
        // center (50,50), point (50,90) gives dx 0 and dy 40, and the -90 degree turn gives local
        // (90,50).
        if (rotation != 0) {
            // 计算元素的中心点
            float centerX = (drawLeft + drawRight) / 2;
            float centerY = (drawTop + drawBottom) / 2;

            // 将角度从度转换为弧度
            double angleRad = Math.toRadians(-rotation);

            // 旋转点坐标（逆时针）
            float dx = pointX - centerX;
            float dy = pointY - centerY;
            localPointX = (float) (dx * Math.cos(angleRad) - dy * Math.sin(angleRad) + centerX);
            localPointY = (float) (dx * Math.sin(angleRad) + dy * Math.cos(angleRad) + centerY);
        }

        // Edges are inclusive, so a point exactly on the border counts as inside.
        return localPointX >= drawLeft && localPointX <= drawRight &&
               localPointY >= drawTop && localPointY <= drawBottom;
    }

    /**
     * 移动元素
     *
     * @param dx X轴增量
     * @param dy Y轴增量
     */
    public void move(float dx, float dy) {
        // locked is not consulted here, so honouring it is left to the caller.
        this.x += dx;
        this.y += dy;
    }

    /**
     * 调整元素大小
     *
     * @param dw 宽度增量
     * @param dh 高度增量
     * @param direction 调整方向
     *                 0: 左上角
     *                 1: 右上角
     *                 2: 左下角
     *                 3: 右下角
     */
    public void resize(float dw, float dh, int direction) {
        // The far edges are captured before any change, so they can be pinned again after
        // clamping.
        float right = x + width;
        float bottom = y + height;
        // dw and dh are the drag deltas of the grabbed corner. Left and top corners move the
        // origin and shrink the size by the same amount, while right and bottom corners only grow
        // the size. Any direction other than 0 to 3 changes nothing here, and only the clamps
        // below apply.
        switch (direction) {
            case 0: // 左上角
                width -= dw;
                height -= dh;
                x += dw;
                y += dh;
                break;
            case 1: // 右上角
                width += dw;
                height -= dh;
                y += dh;
                break;
            case 2: // 左下角
                width -= dw;
                height += dh;
                x += dw;
                break;
            case 3: // 右下角
                width += dw;
                height += dh;
                break;
        }

        // 确保宽高不小于最小值
        if (width < 10) width = 10;
        if (height < 10) height = 10;

        // 对于非文本元素，确保不超过最大尺寸
        if (getType() != ElementType.TEXT) {
            if (width > 1000) width = 1000;
            if (height > 1000) height = 1000;
        }

        // 保持对边固定
        if (direction == 0 || direction == 2) x = right - width;
        if (direction == 0 || direction == 1) y = bottom - height;
    }

    /**
     * 旋转元素
     *
     * @param deltaAngle 角度增量
     */
    public void rotate(float deltaAngle) {
        // Normalises the angle into [0, 360); adding 360 after the remainder handles negatives.
        // For example, 20 minus 50 gives -30 % 360 = -30, then 330, and 350 plus 20 gives 370 %
        // 360 = 10.
        rotation += deltaAngle;
        // 保持角度在0-360度范围内
        rotation = (rotation % 360 + 360) % 360;
    }

    // --- Getters --- //
    public String getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 获取数据绑定信息
     * @return 数据绑定对象
     */
    public DataBinding getDataBinding() {
        // May return null after setDataBinding(null); both constructors start with a non-null
        // instance.
        return dataBinding;
    }

    // --- Setters --- //
    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        // Unlike direct writes to the public field, this setter enforces a floor: 1 for line
        // shapes and 10 for everything else. For example, setWidth(3) yields 3 on a line and 10 on
        // a rectangle. The line check runs the reflective lookup on every call.
        float oldWidth = this.width;
        boolean isLine = isLineShape(); // 检查是否为线条

        // 对线条使用更小的最小宽度限制，允许设置非常小的宽度值
        float minWidth = isLine ? 1.0f : 10.0f;
        this.width = Math.max(minWidth, width);

        // 添加日志以便调试
        Log.d(TAG, "setWidth - 元素ID: " + getId() + ", 是否为线条: " + isLine +
                ", 输入宽度: " + width + ", 旧宽度: " + oldWidth + ", 新宽度: " + this.width);
    }

    /**
     * Same floor rule as setWidth, applied to height.
     */
    public void setHeight(float height) {
        float oldHeight = this.height;
        boolean isLine = isLineShape(); // 检查是否为线条

        // 对线条使用更小的最小高度限制，允许设置非常小的高度值
        float minHeight = isLine ? 1.0f : 10.0f;
        this.height = Math.max(minHeight, height);

        // 添加日志以便调试
        Log.d(TAG, "setHeight - 元素ID: " + getId() + ", 是否为线条: " + isLine +
                ", 输入高度: " + height + ", 旧高度: " + oldHeight + ", 新高度: " + this.height);
    }

    public void setRotation(float rotation) {
        // Stores the angle as given, without the [0, 360) normalisation that rotate applies, so
        // values such as -45 or 720 can remain.
        Log.d(TAG, "设置旋转角度 - 元素ID: " + this.id + ", 旧角度: " + this.rotation + ", 新角度: " + rotation);
        this.rotation = rotation;
        Log.d(TAG, "旋转角度已更新为: " + this.rotation);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 设置数据绑定信息
     * @param dataBinding 数据绑定对象
     */
    public void setDataBinding(DataBinding dataBinding) {
        this.dataBinding = dataBinding;
    }

    /**
     * 检查元素是否启用了数据绑定
     * @return 如果启用了数据绑定则返回true
     */
    public boolean hasDataBinding() {
        // A null binding returns false instead of throwing.
        return dataBinding != null && dataBinding.isEnabled();
    }

    /**
     * 应用数据绑定到元素
     * 默认实现为空，子类应该重写此方法
     * @param recordData 记录数据
     */
    public void applyDataBinding(Map<String, Object> recordData) {
        // 默认实现为空，子类应该重写此方法
    }

    // 创建元素副本（由子类实现）
    public abstract LabelElement copy();

    @NonNull
    @Override
    public String toString() {
        // Includes the type, geometry and editing flags, but not the data binding.
        return "LabelElement{" +
                "type=" + getType() +
                ", id='" + id + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", selected=" + selected +
                ", locked=" + locked +
                '}';
    }

    /**
     * 获取考虑旋转的元素四个角的坐标
     * @return 包含四个角坐标的数组 [x1,y1, x2,y2, x3,y3, x4,y4]
     */
    public float[] getRotatedCorners() {
        // 计算元素的中心点
        float centerX = x + width / 2;
        // Corners are rotated about the element's own center in element coordinates with no offset
        // added. The output order is top-left, top-right, bottom-right, bottom-left, as seen
        // before rotation.
        float centerY = y + height / 2;

        // 计算四个角相对于中心点的坐标
        float[] corners = new float[8];
        float w2 = width / 2;
        float h2 = height / 2;

        // 左上角
        corners[0] = -w2;
        corners[1] = -h2;

        // 右上角
        corners[2] = w2;
        corners[3] = -h2;

        // 右下角
        corners[4] = w2;
        corners[5] = h2;

        // 左下角
        corners[6] = -w2;
        corners[7] = h2;

        // 应用旋转
        float[] rotatedCorners = new float[8];
        // This is the forward rotation, the inverse of the turn containsPoint applies to a point.
        double angleRad = Math.toRadians(rotation);
        float cosA = (float) Math.cos(angleRad);
        float sinA = (float) Math.sin(angleRad);

        for (int i = 0; i < 4; i++) {
            int idx = i * 2;
            // These locals shadow the fields x and y; the fields are reached only through centerX
            // and centerY, computed above the loop.
            float x = corners[idx];
            float y = corners[idx + 1];

            // 旋转坐标
            rotatedCorners[idx] = x * cosA - y * sinA + centerX;
            rotatedCorners[idx + 1] = x * sinA + y * cosA + centerY;
        }

        return rotatedCorners;
    }
}
