package com.example.Tobaccoprinter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.example.Tobaccoprinter.TemplateEditorActivity;
import com.example.Tobaccoprinter.model.ElementType;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.model.TextElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用于模板编辑器中编辑标签设计的主画布视图。
 * 处理绘制模板、管理元素选择和维护画布变换（如缩放和平移）。
 * 功能包括：
 * - 支持多种元素类型的渲染（文本、图片、形状、条码、二维码、表格）。
 * - 处理触摸事件以进行选择、拖动和调整大小。
 * - 管理表格选择及其单个单元格。
 * - 可配置的网格显示。
 */
public class EditorCanvasView extends View {
    /**
     * Set in initPaints to 10 density-independent pixels, so a density of 2.0 gives 20. onDraw
     * only checks that it is above zero before drawing the two centre lines; the spacing itself is
     * not used for line placement.
     */
    public int gridSpacing;
    /**
     * Fill colour of the label rectangle when neither print mode nor a usable background bitmap
     * applies. setBackgroundColorInt changes it and mirrors it into fillPaint.
     */
    public int backgroundColor = Color.WHITE;
    /**
     * Receives onElementSelected from setSelectedElement and again at the end of every touch
     * gesture that leaves an element selected; receives onSelectionCleared when the selection goes
     * away.
     */
    public OnElementSelectedListener elementSelectedListener;
    /**
     * Receives cell changes from selectTableCell and setSelectedElement: onCellSelected with a
     * valid row and column, or onCellSelectionCleared when a previous table or cell selection is
     * dropped.
     */
    public OnTableCellSelectedListener tableCellListener;

    /**
     * Source of the elements to draw and hit-test. While it is null, onDraw paints only the
     * background layer and touches never select anything.
     */
    public LabelTemplate template;
    /**
     * Every touch event is fed to this detector first; while a pinch is in progress, onTouchEvent
     * returns before any selection or drag logic runs.
     */
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    /**
     * Stretched over the whole label rectangle on every draw. A recycled bitmap is ignored and the
     * solid backgroundColor is used instead.
     */
    public Bitmap backgroundBitmap;

    /**
     * Screen coordinates of the previous touch, used as the base for move and resize deltas. They
     * are stored in screen space and converted through the current matrix at each use.
     */
    public float lastTouchX;
    public float lastTouchY;

    // 缩放与平移相关
    public Matrix viewMatrix = new Matrix();
    /**
     * Filled from viewMatrix by getValues in updateTransformMatrix; index 0 and 4 hold the scale,
     * 2 and 5 the translation. Only log output reads it.
     */
    public float[] matrixValues = new float[9]; // 用于调试的Matrix值数组
    /**
     * Label size in canvas units. Background, border, clip, hit tolerance and every move or resize
     * clamp use these values; both stay 0 until setLabelSize is called.
     */
    public int labelWidthPx;
    public int labelHeightPx;
    /**
     * Uniform zoom from label units to screen pixels. setCanvasScale, pinching and resetView clamp
     * it to 0.3..10; onMeasure treats values at or below 0.1, or within 0.1 of 1.0, as not yet
     * chosen and replaces them with a fitted scale.
     */
    public float canvasScale = 1.0f;
    /**
     * Screen offset of the label's top-left corner. The pair (0,0) acts as a marker:
     * updateTransformMatrix replaces it with a computed default position.
     */
    public float translateX = 0;
    public float translateY = 0;
    /**
     * Running product of pinch factors. Every other place that sets canvasScale copies it here
     * too, so the next pinch continues from the current zoom instead of jumping.
     */
    public float pinchScale = 1.0f;

    // 元素选中/操作相关
    public LabelElement selectedElement;
    /**
     * -1 means no handle is active, 0 is the top-left handle and 4 the bottom-right one; these two
     * numbers are the only cases resizeSelectedElement switches on.
     */
    public int activeHandleIndex = -1;
    /**
     * Set to 5 density-independent pixels. Handles are drawn with this radius, the touch area
     * around each handle is twice it, and invalidation rectangles are grown by twice it.
     */
    public float handleRadius; // 控制点半径
    /**
     * Only stored by setOnCellSelectedListener; its interface declares no callbacks.
     */
    public OnCellSelectedListener cellSelectedListener;
    /**
     * isDragging is set on ACTION_DOWN inside the selected element and isResizing on a handle;
     * both are cleared on ACTION_UP or ACTION_CANCEL. lockToastShown limits the lock toast to one
     * per gesture and is reset at each ACTION_DOWN. When selectionEnabled is false, ACTION_DOWN
     * returns false. thumbnailMode drops the border, grid, selection overlay and view transform;
     * printMode forces a white background and hides text elements that do not take part in
     * printing.
     */
    public boolean
            isDragging = false,
            isResizing = false,
            snapToGrid = true,
            lockToastShown = false, // 标记是否已经显示了锁定提示
            selectionEnabled = true, // 控制是否允许选择元素
            thumbnailMode = false, // 是否是为缩略图绘制特殊模式
            printMode = false; // 是否是为打印页绘制

    /**
     * Checked together with thumbnailMode and gridSpacing before the dashed centre lines are
     * drawn.
     */
    public boolean showGrid = true;
    /**
     * While this view is visible, touches whose raw screen position falls inside its on-screen
     * rectangle are refused by onTouchEvent.
     */
    public View contextToolbar = null;
    /**
     * Screen point of the ACTION_DOWN on a selected table. The total distance from this point,
     * against a 5-pixel slop, decides whether the gesture was a cell tap or a table drag.
     */
    public float dragStartX = 0;
    public float dragStartY = 0;
    // 表格单元格选择状态
    public TableElement selectedTable = null;
    /**
     * -1 means no cell. The row and column are only meaningful while selectedTable is non-null;
     * getSelectedCell checks all three.
     */
    public int selectedRow = -1;
    public int selectedCol = -1;
    // Paints and drawing primitives
    public Paint fillPaint;
    /**
     * Created once in initPaints. borderPaint outlines the label and selectionPaint outlines the
     * selected element; the element helpers receive a separate paint created in onDraw as their
     * paint argument.
     */
    public Paint gridPaint, borderPaint, selectionPaint, handlePaint;

    /**
     * Time of the last date-text log line in edit mode. resolveTextContent runs on every redraw,
     * so logging is limited to once per 10 seconds there.
     */
    public long lastDateRefreshMillis = 0;

    /**
     * Both constructors run initPaints, so paints, grid spacing, handle radius and the gesture
     * detectors exist before the first measure or draw.
     */
    public EditorCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public EditorCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 初始化图形资源，如画笔（Paint）、网格间距等。
     * 设置画布的基本颜色和手势识别器。
     */
    public final void initPaints(Context context) {
        // Light grey View background around the label; the label area itself is painted separately
        // in onDraw on top of it.
        setBackgroundColor(Color.rgb(240, 240, 240));
        // Converts density-independent sizes to pixels, e.g. at density 3.0 the grid spacing is
        // round(30) = 30 and handleRadius is 15.
        float density = context.getResources().getDisplayMetrics().density;
        gridSpacing = Math.round(10 * density);
        handleRadius = 5 * density;

        // 填充画笔
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        // 网格画笔
        gridPaint = new Paint();
        // 使用灰色绘制网格，提高可见性
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);

        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        // 选择效果画笔
        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.rgb(0, 120, 255));
        selectionPaint.setStrokeWidth(3f);
        selectionPaint.setAntiAlias(true);

        // 控制点画笔
        handlePaint = new Paint();
        handlePaint.setColor(Color.parseColor("#007AFF"));
        handlePaint.setStyle(Paint.Style.FILL);

        new Paint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 初始化手势识别器
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener()); // 初始化 ScaleGestureDetector
        // A double tap reaches GestureListener.onDoubleTap, which calls resetView; onTouchEvent
        // then returns early without running selection logic for that event.
        gestureDetector = new GestureDetector(context, new GestureListener());

        // 确保视图能接收触摸事件
        setFocusable(true);
        // Focus in touch mode lets the view keep receiving touch events while it is being edited.
        setFocusableInTouchMode(true);
    }

    /**
     * Draws in two passes. The first pass builds the transform from translateX/translateY and
     * canvasScale and paints the background, border and dashed centre lines. The second pass
     * concatenates viewMatrix, clips to the label and draws the elements and the selection
     * overlay. The two transforms agree as long as viewMatrix was last rebuilt from the same
     * fields by updateTransformMatrix.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Use physical label dimensions for drawing
        float effectiveLabelWidth = labelWidthPx;
        // Elements are clipped to this label size rather than to the template's mm size, so the
        // two sizes should match.
        float effectiveLabelHeight = labelHeightPx;
        float effectiveScale;
        float effectiveTranslateX;
        float effectiveTranslateY;
        Matrix effectiveMatrix = new Matrix();

        // Thumbnail and print drawing use scale 1, no translation and an identity matrix, so one
        // label unit becomes one canvas pixel starting at the canvas origin, which suits drawing
        // into a bitmap of label size.
        if (thumbnailMode) {
            effectiveScale = 1.0f;
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: onDraw - Mode: THUMBNAIL");
            effectiveTranslateX = 0;
            effectiveTranslateY = 0;
        } else {
            // Interactive drawing copies viewMatrix instead of using it directly, so later canvas
            // operations cannot change the shared matrix.
            effectiveTranslateX = translateX;
            effectiveTranslateY = translateY;
            effectiveScale = canvasScale;
            if (viewMatrix != null) effectiveMatrix.set(viewMatrix); // 交互模式下使用视图矩阵
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: onDraw - Mode: INTERACTIVE");
        }

        android.util.Log.d("EditorCanvasView", String.format(
                "DEBUG-THUMBNAIL: onDraw - Effective Params: LblW/H: %dx%d, Scale: %.2f, TransX/Y: %.2f,%.2f",
                (int)effectiveLabelWidth, (int)effectiveLabelHeight, effectiveScale, effectiveTranslateX, effectiveTranslateY
        ));
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: onDraw - Effective Matrix: " + effectiveMatrix.toShortString());

        // translate followed by scale maps a label point p to t + s·p, which is the same mapping
        // updateTransformMatrix gives viewMatrix with setScale and then postTranslate.
        canvas.save(); // 保存原始Canvas状态 (这里的原始状态是View的)

        // 应用新的变换来绘制背景和网格
        canvas.translate(effectiveTranslateX, effectiveTranslateY);
        canvas.scale(effectiveScale, effectiveScale);

        // 当仅用于打印时，我们应该填充一个白色背景。
        if (printMode) {
            // drawColor fills the whole current clip, which at this point is the entire view, not
            // just the label rectangle.
            canvas.drawColor(Color.WHITE);
        } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            // 定义源图片矩形和目标标签矩形
            Rect srcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            // The bitmap is stretched to the label without keeping its aspect ratio; for example a
            // 400×300 bitmap on an 800×400 label is scaled by 2 horizontally and about 1.33
            // vertically.
            Rect dstRect = new Rect(0, 0, (int)effectiveLabelWidth, (int)effectiveLabelHeight);
            
            Paint bitmapPaint = new Paint();
            // 设置为 true，以获得更好的缩放效果（双线性滤波）
            bitmapPaint.setFilterBitmap(true);
            // 确保抗锯齿和抖动平滑，提高渲染质量
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setDither(true);
            
            // 添加日志验证Canvas变换
            Matrix canvasMatrix = canvas.getMatrix();
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: Canvas变换矩阵: " + canvasMatrix.toShortString());
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 源矩形: " + srcRect.toString());
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 目标矩形: " + dstRect.toString());
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 标签尺寸: " + labelWidthPx + "x" + labelHeightPx);
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 背景图片尺寸: " + backgroundBitmap.getWidth() + "x" + backgroundBitmap.getHeight());
            
            // 添加一个白色背景作为底色
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
            // White is laid under the bitmap so that transparent pixels in it show as white, as
            // they would on paper.
            canvas.drawRect(0, 0, labelWidthPx, labelHeightPx, whitePaint);
            
            // 然后使用dstRect来绘制位图
            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, bitmapPaint);

            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 成功绘制背景图片");
        } else {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setStyle(Paint.Style.FILL);
            // Used when neither print mode nor a drawable background bitmap applies.
            canvas.drawRect(0, 0, labelWidthPx, labelHeightPx, backgroundPaint);
            android.util.Log.d("EditorCanvasView", "DEBUG-BACKGROUND: 绘制纯色背景 - 颜色: " + backgroundColor);
        }
        // The border is drawn after the background so it stays visible over a bitmap; thumbnails
        // leave it out.
        if (!thumbnailMode) {
            // 先绘制标签边框，边框应该在背景之上
            canvas.drawRect(0, 0, labelWidthPx, labelHeightPx, borderPaint);
        }
        // Only two dashed lines through the label centre are drawn; gridSpacing just has to be
        // positive for them to appear.
        if (showGrid && !thumbnailMode && gridSpacing > 0) {
            // 网格线在标签矩形边框之后绘制，确保在背景之上
            // 在画布坐标系中绘制网格线，这样移动、缩放时网格会跟随
            float horizontalGridY = labelHeightPx / 2; // 水平网格线Y坐标（标签中央）
            // Both centre coordinates come from integer division of ints, so a label height of 301
            // puts the horizontal line at 150.
            float verticalGridX = labelWidthPx / 2;    // 垂直网格线X坐标（标签中央）

            final Paint visibleGridPaint = new Paint(gridPaint);
            // Dashes of 5 on and 5 off in label units, so they lengthen as the user zooms in.
            visibleGridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

            // 绘制水平网格线
            canvas.drawLine(0, horizontalGridY, labelWidthPx, horizontalGridY, visibleGridPaint);
            // 绘制垂直网格线
            canvas.drawLine(verticalGridX, 0, verticalGridX, labelHeightPx, visibleGridPaint);
        }

        // Brings back the untransformed view canvas; the element pass applies its own transform
        // from effectiveMatrix.
        canvas.restore(); // 恢复到应用平移和缩放之前的Canvas状态 (背景和网格之后)

        // 应用裁剪区域，确保元素不会画出标签设计区域
        canvas.save();
        // The clip rectangle is given in label units after the concat, so any part of an element
        // lying outside the label is cut off on screen and in thumbnails.
        canvas.concat(effectiveMatrix); // 应用元素自身的变换矩阵
        canvas.clipRect(0, 0, effectiveLabelWidth, effectiveLabelHeight);

        // 绘制模板中的所有元素
        if (template != null && !template.getElements().isEmpty()) {
            // One anti-aliased paint is shared by all element helpers in this frame; most helpers
            // reset it or set their own colours before drawing.
            Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // 可见区域计算，考虑缩放和平移
            float templateWidth = getTemplateWidth();
            float templateHeight = getTemplateHeight();
            RectF templateBounds = new RectF(0, 0, templateWidth, templateHeight);
            RectF visibleRect = new RectF();
            Rect viewBounds = new Rect();
            // getLocalVisibleRect overwrites the rectangle filled by getGlobalVisibleRect, leaving
            // the visible part of the view in its own pixel coordinates. If the view is not
            // visible at all, visibleRect stays empty at (0,0,0,0).
            if (getGlobalVisibleRect(viewBounds) && getLocalVisibleRect(viewBounds)) {
                visibleRect.set(viewBounds);
            }

            Matrix invertMatrix = new Matrix();
            // The inverse of viewMatrix turns the visible view area into label units; e.g. a
            // 1080×1500 view with scale 2 and translation (40,225) maps to
            // (-20,-112.5)–(520,637.5).
            if (viewMatrix.invert(invertMatrix)) {
                invertMatrix.mapRect(visibleRect);
            } else {
                // A singular matrix, for instance a scale of 0, cannot be inverted, so the whole
                // template rectangle is used for culling instead.
                visibleRect.set(templateBounds);
            }

            RectF viewportRect = new RectF(visibleRect);
            // Culling widens the visible area by 100 label units on every side, so elements just
            // off-screen are still drawn and appear without delay while panning.
            final float LOD_VIEWPORT_OVERSCAN = 100f; // 视口向外扩展的范围
            viewportRect.inset(-LOD_VIEWPORT_OVERSCAN, -LOD_VIEWPORT_OVERSCAN);

            List<LabelElement> elementsToDraw = template.getElements();
            // Elements are drawn in list order, so later ones paint over earlier ones; the touch
            // hit test walks a reversed copy so that the element on top is found first.
            for (LabelElement element : elementsToDraw) {
                // Null entries are skipped here, so a template with holes in its list still draws.
                if (element == null) continue;
                float eX = element.getX();
                float eY = element.getY();
                float eRight = element.getX() + element.getWidth();
                float eBottom = element.getY() + element.getHeight();

                // Culling uses the unrotated box; a rotated element whose corners reach past this
                // box still counts as visible only through this box and the overscan margin.
                RectF elementRect = new RectF(eX, eY, eRight, eBottom);

                // Thumbnail and print drawing keep every element: the label is drawn whole there.
                if (thumbnailMode || RectF.intersects(viewportRect, elementRect)) {
                    // restoreToCount also unwinds any save a helper made for rotation and never
                    // restored because it threw partway through.
                    int saveCount = canvas.save();
                    try {
                        // Dispatch is by enum name; TABLE and LOGO elements draw themselves with
                        // the template bounds, and any other name is only logged.
                        switch (element.getType().name()) {
                            case "TABLE":
                            case "LOGO":
                                element.draw(canvas, drawPaint, templateBounds);
                                break;
                            case "TEXT":
                                drawTextElement(canvas, element, drawPaint);
                                break;
                            case "IMAGE":
                                drawImageElement(canvas, element, drawPaint);
                                break;
                            case "SHAPE":
                                drawShapeElement(canvas, element, drawPaint);
                                break;
                            case "BARCODE":
                                drawBarcodeElement(canvas, element, drawPaint);
                                break;
                            case "QRCODE":
                                drawQrCodeElement(canvas, element, drawPaint);
                                break;
                            default:
                                Log.w("EditorCanvasView", "[DRAW_LOOP] Unknown element type: " + element.getType().name());
                                break;
                        }
                    } catch (Exception e) {
                        // A failure in one element is logged and the loop continues, so the rest
                        // of the label still draws.
                        Log.e("EditorCanvasView", "[DRAW_LOOP] Error drawing element " + element.getId() + ": " + e.getMessage(), e);
                    } finally {
                        canvas.restoreToCount(saveCount);
                    }
                }
            }
        }

        // The overlay is drawn inside the transformed, clipped canvas, so it follows zoom and pan,
        // and a handle sitting exactly on the label edge is half cut off by the clip.
        if (!thumbnailMode && selectedElement != null) {
            // Only a non-null bounds rectangle lets the outline and handles be drawn; without it
            // the overlay is skipped entirely.
            RectF bounds = selectedElement.getBounds();
            if (bounds != null) {
                // 选中边框显示（针对可旋转元素）
                if (selectedElement != null && !(selectedElement instanceof TableElement)) {
                    // 基于元素的实际边界绘制选中边框
                    RectF elementBounds = selectedElement.getBounds();
                    Path selectPath = new Path();

                    // 使用元素提供的变换后的角点坐标（如果有）
                    float[] transformedCorners = selectedElement.getRotatedCorners();
                    // Eight floats are read as four corner x,y pairs in label units and joined
                    // into a closed outline; any other array falls back to the axis-aligned
                    // bounds.
                    if (transformedCorners != null && transformedCorners.length == 8) {
                        selectPath.moveTo(transformedCorners[0], transformedCorners[1]);
                        selectPath.lineTo(transformedCorners[2], transformedCorners[3]);
                        selectPath.lineTo(transformedCorners[4], transformedCorners[5]);
                        selectPath.lineTo(transformedCorners[6], transformedCorners[7]);
                        selectPath.close();
                    }

                    // 绘制选中框
                    if (transformedCorners != null && transformedCorners.length == 8) {
                        // The rotated outline and the rectangle fallback both use selectionPaint,
                        // a 3-pixel blue stroke.
                        canvas.drawPath(selectPath, selectionPaint);
                    } else {
                        // Reached when the element supplies no usable corner array.
                        canvas.drawRect(elementBounds, selectionPaint);
                    }
                } else {
                    // 表格使用矩形选择框
                    canvas.drawRect(bounds, selectionPaint);
                }

                // 获取选中元素的信息
                float elementX = bounds.left;
                // Handle positions come from the unrotated bounds; the canvas rotation applied
                // below turns them to match the drawn element.
                float elementY = bounds.top;
                float elementWidth = bounds.width();
                float elementHeight = bounds.height();

                // 旋转控制点与旋转显示保持一致
                if (selectedElement != null) {
                    // canvas.rotate uses degrees about the element centre, the same pivot the draw
                    // helpers use, so the handles land on the rotated corners.
                    float rotation = selectedElement.getRotation();

                    // 创建一个新的Canvas状态，在此状态下应用旋转
                    canvas.save();

                    // 计算元素中心点，用于围绕中心旋转
                    float centerX = elementX + elementWidth / 2;
                    // Centre of the unrotated bounds; e.g. bounds (100,50)–(300,150) give a pivot
                    // of (200,100).
                    float centerY = elementY + elementHeight / 2;

                    // 应用相同的旋转变换到控制点上
                    canvas.rotate(rotation, centerX, centerY);

                    // 检查元素是否被锁定，显示相应的UI
                    if (selectedElement.isLocked()) {
                        // 显示锁定状态UI - 小锁图标
                        Paint lockPaint = new Paint();
                        // The lock text is 1.8 handle radii tall and centred on an x position 1.5
                        // radii left of the top-left corner.
                        lockPaint.setColor(Color.RED);
                        lockPaint.setTextSize(handleRadius * 1.8f);
                        lockPaint.setTextAlign(Paint.Align.CENTER);

                        // 绘制锁图标，使用emoji
                        TextPaint emojiPaint = new TextPaint(lockPaint);
                        // With handleRadius 10 the glyph is centred at x = left − 15 with its
                        // baseline at top + 5, just outside the element's top-left corner.
                        canvas.drawText("🔒", elementX - handleRadius * 1.5f, elementY + handleRadius * 0.5f, emojiPaint);
                    } else {
                        // 控制点 - 使用白色填充，蓝色边框
                        Paint centerPaint = new Paint();
                        // Each handle is a white filled disc with a 3-pixel blue ring of the same
                        // radius drawn over it.
                        centerPaint.setColor(Color.WHITE); // 白色填充
                        centerPaint.setStyle(Paint.Style.FILL);
                        centerPaint.setAntiAlias(true);

                        Paint ringPaint = new Paint();
                        ringPaint.setColor(Color.rgb(0, 102, 204)); // 蓝色边框
                        ringPaint.setStyle(Paint.Style.STROKE);
                        ringPaint.setStrokeWidth(3f);
                        ringPaint.setAntiAlias(true);

                        // 用于绘制十字的画笔
                        Paint crossPaint = new Paint();
                        crossPaint.setColor(Color.rgb(0, 102, 204)); // 蓝色
                        crossPaint.setStyle(Paint.Style.STROKE);
                        crossPaint.setStrokeWidth(3f);
                        crossPaint.setAntiAlias(true);

                        // 计算控制点位置
                        float[] xHandles = {bounds.left, bounds.right};
                        // Only the top-left and bottom-right corners get handles, the same two
                        // corners onTouchEvent hit-tests as handle indices 0 and 4.
                        float[] yHandles = {bounds.top, bounds.bottom};

                        // 绘制两个角的控制点
                        // 左上角
                        canvas.drawCircle(xHandles[0], yHandles[0], handleRadius, centerPaint);
                        // The arrow glyph is a horizontal bar 1.2 radii long with a two-stroke
                        // head at each end, each stroke going back 0.3 radii and up or down 0.54
                        // radii; with radius 10 the bar runs from x−6 to x+6 and the heads end at
                        // (x±3, y±5.4).
                        canvas.drawCircle(xHandles[0], yHandles[0], handleRadius, ringPaint);
                        // 在旋转坐标系中绘制箭头
                        canvas.drawLine(xHandles[0] - handleRadius * 0.6f, yHandles[0], xHandles[0] + handleRadius * 0.6f, yHandles[0], crossPaint); // 水平线
                        canvas.drawLine(xHandles[0] - handleRadius * 0.6f, yHandles[0], xHandles[0] - handleRadius * 0.6f * 0.5f, yHandles[0] - handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[0] - handleRadius * 0.6f, yHandles[0], xHandles[0] - handleRadius * 0.6f * 0.5f, yHandles[0] + handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[0] + handleRadius * 0.6f, yHandles[0], xHandles[0] + handleRadius * 0.6f * 0.5f, yHandles[0] - handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[0] + handleRadius * 0.6f, yHandles[0], xHandles[0] + handleRadius * 0.6f * 0.5f, yHandles[0] + handleRadius * 0.6f * 0.9f, crossPaint);

                        // 右下角
                        canvas.drawCircle(xHandles[1], yHandles[1], handleRadius, centerPaint);
                        // Same disc, ring and double arrow at the bottom-right corner.
                        canvas.drawCircle(xHandles[1], yHandles[1], handleRadius, ringPaint);
                        // 在旋转坐标系中绘制箭头
                        canvas.drawLine(xHandles[1] - handleRadius * 0.6f, yHandles[1], xHandles[1] + handleRadius * 0.6f, yHandles[1], crossPaint); // 水平线
                        canvas.drawLine(xHandles[1] - handleRadius * 0.6f, yHandles[1], xHandles[1] - handleRadius * 0.6f * 0.5f, yHandles[1] - handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[1] - handleRadius * 0.6f, yHandles[1], xHandles[1] - handleRadius * 0.6f * 0.5f, yHandles[1] + handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[1] + handleRadius * 0.6f, yHandles[1], xHandles[1] + handleRadius * 0.6f * 0.5f, yHandles[1] - handleRadius * 0.6f * 0.9f, crossPaint);
                        canvas.drawLine(xHandles[1] + handleRadius * 0.6f, yHandles[1], xHandles[1] + handleRadius * 0.6f * 0.5f, yHandles[1] + handleRadius * 0.6f * 0.9f, crossPaint);
                    }

                    // 恢复Canvas状态
                    canvas.restore();
                }
            }
        }

        // 恢复元素绘制前的状态
        canvas.restore();
    }

    /**
     * 处理触摸事件，用于元素选择、移动和调整大小。
     * 事件先交给缩放和双击手势检测器处理。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Separate Raw Touch Log and Hit Test Logic
        if (contextToolbar != null && contextToolbar.getVisibility() == View.VISIBLE) {
            // Raw coordinates are in screen space, which is what getLocationOnScreen reports for
            // the toolbar, so both can be compared directly.
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            int[] location = new int[2];
            contextToolbar.getLocationOnScreen(location);
            Rect toolbarRect = new Rect(location[0], location[1],
                    location[0] + contextToolbar.getWidth(),
                    location[1] + contextToolbar.getHeight());

            Log.d("EditorCanvasView", "DEBUG-TOUCH-RAW: Raw Touch Event: " +
                    "action=" + actionToString(event.getAction()) +
                    ", x=" + event.getX() + ", y=" + event.getY());
            Log.d("EditorCanvasView", "DEBUG-TOUCH-RAW: contextToolbarView VISIBILITY=" + contextToolbar.getVisibility() + " (VISIBLE=" + View.VISIBLE + ")");
            Log.d("EditorCanvasView", "DEBUG-TOUCH-RAW: contextToolbarView DIMS width=" + contextToolbar.getWidth() +
                    ", height=" + contextToolbar.getHeight());
            Log.d("EditorCanvasView", "DEBUG-TOUCH-RAW: Calculated toolbarScreenRect: " + toolbarRect);
            Log.d("EditorCanvasView", "DEBUG-TOUCH-RAW: Event Raw Coords: rawX=" + rawX + ", rawY=" + rawY);

            // Returning false means this view does not consume the event and starts no selection,
            // drag or resize for it.
            if (toolbarRect.contains((int) rawX, (int) rawY)) {
                Log.w("EditorCanvasView", "DEBUG-TOUCH-RAW: Touch event IS INSIDE context toolbar bounds!");
                Log.e("EditorCanvasView", "TOOLBAR TOUCH DETECTED at (" + rawX + ", " + rawY + ") - RETURNING FALSE");
                return false;
            }
        }

        // 画布内触摸事件处理
        float screenX = event.getX();
        // These are view-local pixels; screenToCanvasPoint turns them into label units where
        // needed.
        float screenY = event.getY();

        // 先检测缩放手势
        if (scaleDetector.onTouchEvent(event)) {
            // 如果是缩放手势，就不处理其他手势
            if (scaleDetector.isInProgress()) {
                // Only an active pinch stops processing here; a touch that is not part of a pinch
                // continues on to the gesture detector and the switch below.
                return true;
            }
        }

        // 手势检测器处理双击
        if (gestureDetector.onTouchEvent(event)) {
            // 已处理手势
            return true;
        }

        // 记录接收到的事件类型，方便调试
        Log.d("EditorCanvasView", "DEBUG-TOUCH: Touch event: " + screenX + ", " + screenY + ", action: " +
                actionToString(event.getAction()));

        // getAction keeps the pointer index bits, so secondary-finger down and up events do not
        // match the cases below and reach the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("EditorCanvasView", "【DEBUG-DRAG】ACTION_DOWN: x=" + screenX + ", y=" + screenY +
                      ", selectedElement=" + (selectedElement != null ? selectedElement.getId() + "(" + selectedElement.getType() + ")" : "null") +
                      ", selectedTable=" + (selectedTable != null ? selectedTable.getId() : "null") +
                      ", row=" + selectedRow + ", col=" + selectedCol + ", selectionEnabled=" + selectionEnabled);

                // 如果禁用了选择/交互（例如在预览模式下），则禁止
                if (!selectionEnabled) {
                    Log.d("EditorCanvasView", "DEBUG-TOUCH: 预览模式下，禁用元素交互");
                    // Not consuming ACTION_DOWN means Android sends this view no further events of
                    // the gesture, so nothing can be dragged in preview mode.
                    return false;
                }

                // 重置锁定提示标志，在新的触摸操作开始时
                lockToastShown = false;

                // 优先检查当前选中元素的控制点
                if (selectedElement != null) {
                    // 使用局部变量来避免重复访问方法
                    float elemX = selectedElement.getX();
                    float elemY = selectedElement.getY();
                    float elemWidth = selectedElement.getWidth();
                    float elemHeight = selectedElement.getHeight();

                    // 计算元素边界 (右下角坐标)
                    float bottomRight_x = elemX + elemWidth;
                    float bottomRight_y = elemY + elemHeight;

                    // 将触摸坐标转换为画布坐标
                    final float[] canvasPoint = screenToCanvasPoint(screenX, screenY);
                    // Touch point in label units for the handle test.
                    float touchX = canvasPoint[0];
                    float touchY = canvasPoint[1];

                    // Handle points come from the unrotated x, y, width and height, the same
                    // positions the overlay draws before its rotation.
                    float[] handlePoints = {
                            elemX, elemY,                       // 左上角 (手柄0)
                            bottomRight_x, bottomRight_y         // 右下角 (手柄1)
                        };

                    android.util.Log.d("EditorCanvasView", "DEBUG-TOUCH: 检查手柄 - 点击位置=(" + touchX + "," + touchY + ")");

                    int handleIndexFound = -1; // 使用新变量来存储索引
                    // Top-left is checked first, so on a very small element where both handle
                    // areas cover the touch, the top-left handle wins.
                    for (int i = 0; i < 2; i++) {
                        // 获取当前控制点坐标
                        float handleX = handlePoints[i*2];
                        float handleY = handlePoints[i*2+1];

                        android.util.Log.d("EditorCanvasView", "DEBUG-TOUCH: 手柄#" + i + " 位置=(" + handleX + "," + handleY + ")");

                        // 判定区域为控制点半径的两倍（画布坐标）
                        float adjustedRadius = handleRadius * 2.0f;
                        // The hit area is a square of half-width 2 × handleRadius in label units,
                        // so its size on screen grows with zoom; with radius 5 and scale 2 it
                        // reaches 20 screen pixels either side of the corner.
                        RectF handleRect = new RectF(handleX - adjustedRadius, handleY - adjustedRadius,
                                                    handleX + adjustedRadius, handleY + adjustedRadius);
                        if (handleRect.contains(touchX, touchY)) {
                            android.util.Log.d("EditorCanvasView", "DEBUG-TOUCH: 点击了手柄 #" + i);
                            // 转换索引: 0 -> 0 (左上角手柄), 1 -> 4 (右下角手柄)
                            handleIndexFound = (i == 0) ? 0 : 4;
                            // Index 0 stands for the top-left handle and 4 for the bottom-right,
                            // the two cases resizeSelectedElement handles.
                            break;
                        }
                    }

                    // Assigned on every ACTION_DOWN with a selection, so -1 also clears a handle
                    // left over from an earlier gesture.
                    activeHandleIndex = handleIndexFound; // 统一在此处赋值

                    // 如果点击在控制点上，开始缩放
                    if (activeHandleIndex >= 0) {
                        // Recording the DOWN point makes the first ACTION_MOVE delta measure from
                        // where the finger landed.
                        isResizing = true;
                        // 在ACTION_DOWN时也记录触摸点，用于后续ACTION_MOVE的增量计算
                        lastTouchX = screenX;
                        lastTouchY = screenY;
                        android.util.Log.d("EditorCanvasView", "DEBUG-TOUCH: 开始调整元素, 手柄索引=" + activeHandleIndex);
                        return true;
                    }

                    // 检查触摸点是否在元素内部 (在画布坐标系中)
                    float[] touchCanvasPoint = screenToCanvasPoint(screenX, screenY);
                    // The same label-space point is computed again for the body test.
                    float touchCanvasX = touchCanvasPoint[0];
                    float touchCanvasY = touchCanvasPoint[1];

                    // The body test also uses the unrotated box, even for rotated elements.
                    float currentElementX = selectedElement.getX();
                    float currentElementY = selectedElement.getY();
                    float currentElementWidth = selectedElement.getWidth();
                    float currentElementHeight = selectedElement.getHeight();

                    // 构建元素边界矩形 (画布坐标系)
                    RectF elementBounds = new RectF(currentElementX, currentElementY,
                                                  currentElementX + currentElementWidth,
                                                  currentElementY + currentElementHeight);

                    android.util.Log.d("EditorCanvasView", "【DEBUG-DRAG】检查点击：点(" + touchCanvasX + "," + touchCanvasY +
                          ") 是否在元素边界" + elementBounds + " 内");

                    // 使用touchCanvasX, touchCanvasY进行元素边界检查
                    if (elementBounds.contains(touchCanvasX, touchCanvasY)) {
                        // 检查选中的元素类型
                        if (selectedElement.getType() == ElementType.TABLE) {
                            // A touch inside a selected table does not decide yet between tapping
                            // a cell and moving the table; ACTION_MOVE and ACTION_UP decide by
                            // total distance from this point.
                            android.util.Log.d("EditorCanvasView", "【DEBUG-DRAG】点击在选中的表格元素内，检查单元格选择或拖动");

                            // 获取表格信息
                            final float tableX = selectedElement.getX();
                            final float tableY = selectedElement.getY();
                            final TableElement tableElement = (TableElement) selectedElement;
                            android.util.Log.d("EditorCanvasView", "【DEBUG-DRAG】表格大小：" + tableElement.getRowCount() + "行 x " +
                                  tableElement.getColumnCount() + "列，已选单元格：行=" + selectedRow + "，列=" + selectedCol);

                            // 为任何手势记录起始点（用于后续拖动）
                            dragStartX = screenX;
                            // Kept separately from lastTouchX/Y because those move with each drag
                            // step while the tap-or-drag test needs the original point.
                            dragStartY = screenY;

                            // 检查当前表格是否已有选中的单元格
                            boolean isInSelectedCell = (selectedTable == tableElement && selectedRow >= 0 && selectedCol >= 0);
                            // Only logs; dragging is allowed whether or not a cell is already
                            // selected.
                            if (isInSelectedCell) {
                                android.util.Log.d("EditorCanvasView", "【DEBUG-DRAG】已有选中单元格，允许拖动整个表格");
                            }

                            // 标记可能的拖动操作
                            isDragging = true;
                            // isDragging is set even if the gesture turns out to be a tap;
                            // ACTION_MOVE waits until the slop is exceeded before moving anything.
                            lastTouchX = screenX;
                            lastTouchY = screenY;
                            android.util.Log.d("EditorCanvasView", "【DEBUG-DRAG】记录起始点(" + screenX + "," + screenY + ")，进入待定状态，稍后判断是点击单元格还是拖动表格");

                            // Returning here skips the new-selection search below, so a tap inside
                            // the selected table never selects another element lying under it.
                            return true;
                        } else {
                            // 非表格元素，准备拖动
                            isDragging = true;
                            // Non-table elements start dragging on the first ACTION_MOVE, with no
                            // slop.
                            lastTouchX = screenX;
                            lastTouchY = screenY;
                            android.util.Log.d("EditorCanvasView", "DEBUG-TOUCH: 点击在选中元素内，开始拖动");
                            // The selected element keeps its selection even where another element
                            // is drawn over it at this point.
                            return true;
                        }
                    }
                }

                // 如果没有点击在选中元素上，则检查是否新选中元素
                android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 开始选中元素检查，屏幕坐标: " + screenX + ", " + screenY);

                if (!selectionEnabled) {
                    // 如果不允许选择，则跳过
                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 元素选择已禁用（预览模式），跳过选择检查");
                } else if (template != null) {
                    // 如果点击区域不在标签范围内，清除选择
                    final float[] canvasPointOutside = screenToCanvasPoint(screenX, screenY);
                    // Point in label units used both for the outside test and for hit-testing
                    // every element.
                    float canvasXOutside = canvasPointOutside[0];
                    float canvasYOutside = canvasPointOutside[1];
                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 转换后的画布坐标: " + canvasXOutside + ", " + canvasYOutside);

                    // Touches up to 10 label units outside the label still count as inside, so
                    // elements on the edge stay easy to grab.
                    RectF labelRect = new RectF(0, 0, labelWidthPx, labelHeightPx);
                    float tolerance = 10.0f;
                    RectF touchableLabelRect = new RectF(
                            labelRect.left - tolerance, labelRect.top - tolerance,
                            labelRect.right + tolerance, labelRect.bottom + tolerance);

                    // Outside that band everything is cleared: element, table and cell.
                    if (!touchableLabelRect.contains(canvasXOutside, canvasYOutside)) {
                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 点击在标签区域外");

                        // 清除元素选择
                        setSelectedElement(null);

                        // 检查单元格选择是否需要清除
                        if (selectedTable != null) {
                            // clearCellSelection is only reached if setSelectedElement(null) left
                            // a table set.
                            clearCellSelection();
                            android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 已清除单元格选择");
                        }

                        // 通知监听器选择已清除
                        if (elementSelectedListener != null) {
                            android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 点击标签区域外，通知监听器选择已清除");
                            // setSelectedElement(null) has already sent onSelectionCleared when a
                            // listener is set, so the listener receives it again here for the same
                            // tap.
                            elementSelectedListener.onSelectionCleared();
                        }

                        // Redraws without the selection outline and handles.
                        invalidate(); // 刷新视图
                    } else {
                        // 检查模板是否包含元素
                        List<LabelElement> elements = template.getElements();
                        // A null or empty list means nothing can be hit, so the current selection
                        // is left as it is.
                        boolean hasElements = (elements != null && !elements.isEmpty());

                        if (hasElements) {
                            // Count from the template, logged before the top-down search.
                            android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 检查模板元素，模板包含元素: " + template.getElementCount() + "个");

                            // 从顶层到底层检查元素
                            LabelElement topmostElement = null;
                            // Set when the tap landed on a table cell; selectTableCell then has
                            // already selected the table, so the plain element selection below is
                            // skipped.
                            boolean handledAsCell = false; // 标记是否作为单元格处理

                            // 逆序遍历元素列表，优先处理在上层的元素
                            List<LabelElement> reverseElements = new ArrayList<>(elements);
                            // The copy is reversed, so the order of the template's own list is
                            // untouched while the search runs from the topmost element down.
                            Collections.reverse(reverseElements); // 反转列表以便从上到下遍历
                            android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 获取到反序元素列表，包含 " + reverseElements.size() + " 个元素");

                            // The first element that contains the point wins and the loop stops.
                            for (LabelElement element : reverseElements) {
                                float elementLeft = element.getX();
                                float elementTop = element.getY();
                                float elementWidth = element.getWidth();
                                float elementHeight = element.getHeight();
                                // Axis-aligned box from x, y, width and height; the branches below
                                // widen it or replace it with a rotated test.
                                RectF bounds = new RectF(elementLeft, elementTop, elementLeft + elementWidth, elementTop + elementHeight);

                                // 检查元素是否旋转，如果是，则需要考虑旋转后的边界
                                if (element.getRotation() != 0) {
                                    // Any rotated element, a rotated table included, takes this
                                    // polygon test, so a rotated table is selected as a whole
                                    // without a cell test.
                                    float hitWidth = elementWidth;
                                    float hitHeight = elementHeight;
                                    float offsetX = 0;
                                    float offsetY = 0;

                                    // 线条的点击区域至少为10像素，保持中心点不变
                                    if (element.getType() == ElementType.SHAPE) {
                                        // getShapeType is looked up by reflection; if it is
                                        // missing or throws, the hit area simply stays the
                                        // element's own size.
                                        try {
                                            java.lang.reflect.Method method = element.getClass().getMethod("getShapeType");
                                            Object result = method.invoke(element);
                                            if (result != null && "LINE".equals(result.toString().toUpperCase())) {
                                                // A line's hit area is widened to at least 10 units
                                                // each way around the same centre; a 200×0 line
                                                // becomes 200×10 with an offset of 5, reaching 5
                                                // units above and below it.
                                                float width = Math.max(elementWidth, 10f);
                                                float height = Math.max(elementHeight, 10f);
                                                offsetX = (width - elementWidth) / 2;
                                                offsetY = (height - elementHeight) / 2;

                                                Log.d("EditorCanvasView", "DEBUG-SELECT: 旋转线条元素，扩展点击区域: " +
                                                        "原始(" + elementWidth + "x" + elementHeight + ") -> " +
                                                        "扩展(" + width + "x" + height + ")");
                                                hitWidth = width;
                                                hitHeight = height;
                                            }
                                        } catch (Exception e) {
                                            // 忽略异常
                                        }
                                    }

                                    // 应用扩展
                                    float left = elementLeft - offsetX;
                                    // The widened box is written back into bounds so the corner
                                    // list below uses it.
                                    float top = elementTop - offsetY;
                                    bounds.left = left;
                                    bounds.top = top;
                                    bounds.right = left + hitWidth;
                                    bounds.bottom = top + hitHeight;

                                    // 对于旋转的元素，我们需要判断点是否在旋转后的矩形内
                                    float centerOriginal_x = hitWidth / 2 + left;
                                    // Rotation pivot is the centre of the possibly widened box,
                                    // which is the same centre as the element's own box.
                                    float centerOriginal_y = hitHeight / 2 + top;

                                    // 计算旋转后的四个角点坐标
                                    float[] corners = new float[]{
                                            left, top,                                  // 左上
                                            bounds.right, top,                          // 右上
                                            bounds.right, bounds.bottom,                // 右下
                                            left, bounds.bottom                         // 左下
                                    };
                                    // Each corner is rotated about the centre by the element's
                                    // angle with the usual 2D rotation, the same direction as
                                    // Canvas.rotate; at 90° the relative corner (w/2, −h/2) moves
                                    // to (h/2, w/2).
                                    double angleRad = Math.toRadians(element.getRotation());
                                    float cosAngle = (float) Math.cos(angleRad);
                                    float sinAngle = (float) Math.sin(angleRad);

                                    // 对每个角点围绕中心进行旋转
                                    for (int i = 0; i < 8; i += 2) {
                                        float x = corners[i] - centerOriginal_x;
                                        float y = corners[i + 1] - centerOriginal_y;

                                        // 应用旋转矩阵
                                        corners[i] = x * cosAngle - y * sinAngle + centerOriginal_x;
                                        corners[i + 1] = y * cosAngle + x * sinAngle + centerOriginal_y;
                                    }

                                    // 使用射线法检测点是否在多边形内
                                    int crosses = 0;
                                    // Ray casting: j trails i around the four corners, and each
                                    // edge that straddles the touch's y and crosses to the right
                                    // of the touch adds one. The division never divides by zero
                                    // because a straddling edge has yi ≠ yj.
                                    for (int i = 0, j = 3; i < 4; j = i++) {
                                        float xi = corners[i*2], yi = corners[i*2+1];
                                        float xj = corners[j*2], yj = corners[j*2+1];

                                        if (((yi > canvasYOutside) != (yj > canvasYOutside)) &&
                                            (canvasXOutside < (canvasYOutside - yi) * (xj - xi) / (yj - yi) + xi)) {
                                            crosses++;
                                        }
                                    }
                                    // An odd number of crossings means the point lies inside the
                                    // rotated rectangle.
                                    boolean pointInside = (crosses % 2 == 1);

                                    // Rotated elements are chosen by this polygon test alone; the
                                    // box built above only served to create the corners.
                                    if (pointInside) {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 选中旋转元素 - ID: " + element.getId() +
                                              ", 类型: " + element.getType());
                                        topmostElement = element;
                                        // Stopping here keeps the topmost match.
                                        break;
                                    } else {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 旋转元素检查 - ID: " + element.getId() +
                                              ", 点(" + canvasXOutside + "," + canvasYOutside + ") 不在旋转区域内");
                                    }
                                } else if (element.getType() == ElementType.TABLE) {
                                    // 表格：检查是否点击在某个单元格内
                                    if (!(canvasXOutside >= bounds.left) || !(canvasXOutside <= bounds.right) ||
                                        !(canvasYOutside >= bounds.top) || !(canvasYOutside <= bounds.bottom)) {
                                        // The negated comparisons also treat a NaN coordinate as
                                        // outside.
                                        continue;
                                    }
                                    // Reached only for tables that are not rotated.
                                    TableElement tableElement = (TableElement) element;
                                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 点击在表格内 - ID: " + tableElement.getId());
                                    // hitTestCell receives coordinates relative to the table's
                                    // top-left and returns {row, col}, or null when no cell is
                                    // under the point.
                                    int[] cell = tableElement.hitTestCell(canvasXOutside - elementLeft, canvasYOutside - elementTop);
                                    if (cell != null) {
                                        int row = cell[0];
                                        int col = cell[1];
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 点击在表格单元格 [" + row + "," + col + "]");
                                        // selectTableCell also selects the table itself through
                                        // setSelectedElement when it is not yet the selected
                                        // element.
                                        selectTableCell(tableElement, row, col);
                                        // Keeps the plain element selection below from running
                                        // again for this table.
                                        handledAsCell = true;
                                    } else {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 选中表格元素 - ID: " + element.getId());
                                    }
                                    // A table is chosen as soon as the touch falls inside its box,
                                    // whether or not a cell was hit.
                                    topmostElement = element;
                                    break;
                                } else {
                                    // 未旋转元素使用普通的矩形边界判断

                                    // 对于特殊元素（如线条），添加触摸边距
                                    float touchMargin = 0;
                                    // Unrotated lines get a margin of 10 units on every side;
                                    // other shapes and element types use their exact box.
                                    boolean isSpecialElement = (element.getType() == ElementType.SHAPE);
                                    if (isSpecialElement) {
                                        try {
                                            java.lang.reflect.Method method = element.getClass().getMethod("getShapeType");
                                            Object shapeType = method.invoke(element);
                                            // The shape type string is compared in upper case, so
                                            // any case of line matches.
                                            if (shapeType != null && "LINE".equals(shapeType.toString().toUpperCase())) {
                                                Log.d("EditorCanvasView", "DEBUG-SELECT: 检测到线条元素，设置点击容忍区域: " + 10f);
                                                touchMargin = 10f; // 为线条添加触摸边距
                                            }
                                        } catch (Exception e) {
                                            // 忽略方法调用异常
                                        }
                                    }

                                    // 应用触摸边距扩展检测区域
                                    float extendedLeft = bounds.left - touchMargin;
                                    // Margin 0 leaves the box unchanged for anything that is not a
                                    // line.
                                    float extendedTop = bounds.top - touchMargin;
                                    float extendedRight = bounds.right + touchMargin;
                                    float extendedBottom = bounds.bottom + touchMargin;

                                    // Edges are inclusive, so a touch exactly on the border
                                    // selects the element.
                                    if (canvasXOutside >= extendedLeft && canvasXOutside <= extendedRight &&
                                        canvasYOutside >= extendedTop && canvasYOutside <= extendedBottom) {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 选中未旋转元素 - ID: " + element.getId() +
                                              ", 类型: " + element.getType() +
                                              (touchMargin > 0 ? " (线条，使用扩展点击区域)" : ""));
                                        // First inclusive match in top-down order.
                                        topmostElement = element;
                                        // Stopping here keeps the topmost match.
                                        break;
                                    } else {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 未旋转元素检查 - ID: " + element.getId() +
                                              ", 点(" + canvasXOutside + "," + canvasYOutside + ") 不在范围内: " +
                                              "原始(" + bounds.left + "," + bounds.top + "," + bounds.right + "," + bounds.bottom + ")" +
                                              (touchMargin > 0 ? ", 扩展(" + extendedLeft + "," + extendedTop + "," + extendedRight + "," + extendedBottom + ")" : ""));
                                    }
                                }
                            }

                            // When a cell was tapped, selectTableCell has already handled both the
                            // element and the cell selection.
                            if (topmostElement != null && !handledAsCell) {
                                android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 设置元素为选中状态: " + topmostElement.getType());
                                // Selecting a new element also sends onElementSelected to the
                                // listener.
                                setSelectedElement(topmostElement);

                                // 清除之前的单元格选择，除非新选中的元素是同一个表格
                                if (selectedTable != null &&
                                    (topmostElement.getType() != ElementType.TABLE || topmostElement != selectedTable)) {
                                    // Covers a different table being chosen while a cell is
                                    // selected: setSelectedElement keeps the old selectedTable
                                    // when a row and column are set, so it is cleared here.
                                    clearCellSelection();
                                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 已清除之前的单元格选择");
                                }
                            } else if (topmostElement == null) {
                                // The touch was inside the label band but hit no element.
                                android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 未点击任何元素，点击了空白区域");

                                // 检查之前的选择状态
                                boolean hadElementSelection = (selectedElement != null);
                                // Snapshot taken before clearing, so the notification below only
                                // fires when something was actually selected.
                                boolean hadCellSelection = (selectedTable != null);

                                if (selectedElement != null) {
                                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 清除当前选中元素：" + selectedElement.getId());
                                }

                                // 使用setSelectedElement清除所有选择状态（包括表格单元格）
                                setSelectedElement(null);

                                // 双重保险：确保单元格选择也被清除
                                if (selectedTable != null) {
                                    // setSelectedElement(null) sets selectedTable to null itself,
                                    // so this runs only if a listener callback selected a table
                                    // again in between.
                                    android.util.Log.e("EditorCanvasView", "DEBUG-SELECT: 警告 - setSelectedElement后单元格选择状态仍未清除，强制清除");
                                    clearCellSelection();
                                }

                                // 验证状态
                                if (selectedElement != null || selectedTable == null) {
                                    // Consistency checks that only write to the log.
                                    if (selectedElement != null && selectedElement.getType() == ElementType.TABLE && selectedTable != null && selectedElement != selectedTable) {
                                        android.util.Log.e("EditorCanvasView", "DEBUG-STATE: 状态不一致! selectedElement=" + selectedElement.getId() + ", 但selectedTable=" + selectedTable.getId() + " (不同的表格)");
                                    } else {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-STATE: 状态一致 - selectedElement=" + (selectedElement == null ? "null" : selectedElement.getId()) + ", selectedTable=" + (selectedTable == null ? "null" : selectedTable.getId()) + ", selectedRow=" + selectedRow + ", selectedCol=" + selectedCol);
                                    }
                                } else {
                                    android.util.Log.e("EditorCanvasView", "DEBUG-STATE: 状态不一致! selectedElement=null, 但selectedTable=" + selectedTable.getId() + ", selectedRow=" + selectedRow + ", selectedCol=" + selectedCol);
                                }

                                // 当从选中状态变为未选中状态时，通知监听器
                                if (hadElementSelection || hadCellSelection) {
                                    // 通知监听器选择已清除
                                    if (elementSelectedListener != null) {
                                        android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 点击空白区域，通知监听器选择已清除");
                                        // As with the outside tap, setSelectedElement(null) has
                                        // already sent onSelectionCleared, so this is a second
                                        // call for the same tap.
                                        elementSelectedListener.onSelectionCleared();
                                    }

                                    // A tap on empty space with nothing selected causes no redraw
                                    // here, but the invalidate at the end of onTouchEvent still
                                    // runs.
                                    invalidate(); // 刷新视图以移除选择边框和控制点
                                }
                            }
                        }
                    }
                } else {
                    // 没有模板，则不检查选择
                    android.util.Log.d("EditorCanvasView", "DEBUG-SELECT: 模板为空，不检查选择");
                }
                // 记录点击位置，为潜在的处理（例如表格拖动或选择）做准备
                lastTouchX = screenX;
                // Every ACTION_DOWN that reaches here records its point, even when nothing was
                // selected.
                lastTouchY = screenY;
                // Falls through to the final invalidate and returns true, so the view keeps
                // receiving this gesture.
                break; // ACTION_DOWN case ends
            }
            // Runs for every ACTION_MOVE of the gesture; which branch applies depends on the flags
            // ACTION_DOWN set.
            case MotionEvent.ACTION_MOVE: {
                Log.d("EditorCanvasView", "【DEBUG-DRAG】ACTION_MOVE: x=" + screenX + ", y=" + screenY + 
                      ", isDragging=" + isDragging +
                      ", selectedElement=" + (selectedElement != null ? selectedElement.getId() + "(" + selectedElement.getType() + ")" : "null") +
                      ", selectedTable=" + (selectedTable != null ? selectedTable.getId() : "null"));
                // An active resize takes priority over dragging.
                if (isResizing && selectedElement != null) {
                    // 处理调整元素大小
                    resizeSelectedElement(screenX, screenY);
                    // resizeSelectedElement updates lastTouchX/Y itself, so the next move measures
                    // from this point.
                    return true; // Event handled
                } else if (selectedElement != null && isDragging) {
                    // --- 统一处理所有元素的移动 --- 
                    String extraLog = ""; // 用于输出额外日志信息的变量

                    // Tables must first pass a slop check measured from the DOWN point, not from
                    // the previous move.
                    if (selectedElement.getType() == ElementType.TABLE) {
                        float dxTable = screenX - dragStartX;
                        float dyTable = screenY - dragStartY;
                        float distanceSq = dxTable * dxTable + dyTable * dyTable;
                        Log.d("EditorCanvasView", "【DEBUG-DRAG】MOVE 事件，移动距离=" + Math.sqrt(distanceSq) + 
                                 "，阈值=" + (5.0f) + // dragSlop
                                 "，selectedTable=" + (selectedTable != null ? selectedTable.getId() : "null") + 
                                 "，selectedElement类型=" + (selectedElement != null ? selectedElement.getType() : "null"));

                        // --- 首先判断是否超过了拖动阈值 --- 
                        float dragSlop = 5.0f;
                        // With a 5-pixel slop, a total move of (3,4) gives 25, which is not above
                        // 25, so the touch is still a tap; (4,4) gives 32 and starts the drag.
                        if (distanceSq > (dragSlop * dragSlop)) {
                            Log.d("EditorCanvasView", "【DEBUG-DRAG】确认为表格拖动操作");
                            if (selectedTable != null) {
                                Log.d("EditorCanvasView", "【DEBUG-DRAG】拖动操作，开始前清除单元格选择");
                                // Once dragging starts, the cell selection is dropped; on later
                                // moves selectedTable is already null and this is skipped.
                                clearCellSelection(); // 清除单元格选择状态
                            }
                            extraLog = "【DEBUG-DRAG】开始移动选中元素";
                        } else {
                            // 移动距离未超过阈值：消耗事件但不移动元素，等待 ACTION_UP 判断点击
                            return true;
                        }
                    } else {
                        // 对于非表格元素，直接开始移动，不清除可能存在的单元格选择
                        extraLog = "【DEBUG-DRAG】非表格元素，直接移动";
                    }

                    // 记录日志
                    Log.d("EditorCanvasView", extraLog);

                    // 执行移动操作 (对所有元素类型)
                    moveSelectedElement(screenX, screenY);
                    // lastTouchX/Y stayed at the DOWN point while the slop held, so the first real
                    // move carries the table the full distance covered so far.
                    lastTouchX = screenX;
                    lastTouchY = screenY;
                    // Each move moves the element by the label-space distance since the previous
                    // event.
                    return true; // Event handled for move

                } else {
                    // 既不是拖动也没有正在调整大小
                    invalidate(); 
                    return true; // Consume event
                }
            }
            // Both end and cancel close the gesture; a cancelled table gesture within slop is
            // still treated as a cell tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // 在ACTION_UP/CANCEL中判断是单元格点击还是拖动结束
                boolean cellClicked = false; // 标志是否是单元格点击
                // Only a table gesture that started inside a selected table is checked for a tap.
                if (isDragging && selectedElement != null && selectedElement.getType() == ElementType.TABLE) {
                    float finalDxTable = screenX - dragStartX;
                    float finalDyTable = screenY - dragStartY;
                    float finalDistanceSq = finalDxTable * finalDxTable + finalDyTable * finalDyTable;
                    Log.d("EditorCanvasView", "DEBUG-TOUCH-TABLE: UP/CANCEL 事件，检测移动距离=" + Math.sqrt(finalDistanceSq));

                    // --- 最终判断：根据总移动距离决定是拖动还是点击 ---
                    float dragSlop = 5.0f; // 保持一致的阈值

                    // The same 5-pixel slop as ACTION_MOVE, measured from the DOWN point to the UP
                    // point.
                    if (finalDistanceSq <= (dragSlop * dragSlop)) {
                        // 移动距离小，判定为点击单元格操作
                        Log.d("EditorCanvasView", "DEBUG-TOUCH-TABLE: 判定为点击单元格操作");
                        // The UP point, in label units, is used for the cell test.
                        final float[] canvasPointTable = screenToCanvasPoint(screenX, screenY);
                        float canvasXTable = canvasPointTable[0];
                        float canvasYTable = canvasPointTable[1];
                        // Offsets from the table's top-left, the form hitTestCell expects.
                        float relativeXTable = canvasXTable - selectedElement.getX();
                        float relativeYTable = canvasYTable - selectedElement.getY();

                        TableElement tableElement = (TableElement) selectedElement;
                        // A tap that misses every cell leaves cellClicked false and the table
                        // stays selected as an element.
                        int[] cell = tableElement.hitTestCell(relativeXTable, relativeYTable);

                        if (cell != null) {
                            int row = cell[0];
                            int col = cell[1];
                            Log.d("EditorCanvasView", "DEBUG-TOUCH-TABLE: ACTION_UP 检测到点击单元格 [" + row + ", " + col + "]");
                            // selectTableCell updates the fields, the TableElement and the cell
                            // listener.
                            selectTableCell(tableElement, row, col);
                            cellClicked = true; // 标记已处理单元格点击
                        }
                    } else {
                        // 移动距离大，判定为拖动表格操作
                        Log.d("EditorCanvasView", "DEBUG-TOUCH-TABLE: 判定为拖动表格操作，完成拖动");
                    }
                }

                // 重置所有状态标志，不论是否点击、拖动或调整大小结束
                isDragging = false;
                // Flags are cleared on every end or cancel, so the next gesture starts clean.
                isResizing = false;
                // No handle remains active after the gesture.
                activeHandleIndex = -1;

                // 如果没有处理单元格点击，并且选中了元素，通知监听器
                if (selectedElement != null && !cellClicked && elementSelectedListener != null) {
                    Log.d("EditorCanvasView", "DEBUG-TOUCH: ACTION_UP/CANCEL - 通知监听器元素已更新 (非单元格点击)");
                    // The listener receives the selected element again after each finished
                    // gesture, now with any position or size change from a drag or resize.
                    elementSelectedListener.onElementSelected(selectedElement);
                }

                // Continues to the shared invalidate below.
                break;
            }
            // Secondary-finger events and other actions only trigger the redraw below.
            default:
                break;
        }

        // A full redraw after every event not returned earlier; the partial invalidations in move
        // and resize come on top of this.
        invalidate();
        return true; // Event was handled
    }

    /**
     * 缩放调整当前选中的元素的大小。
     * 根据活动的手柄索引调整，线条元素使用单独的最小尺寸。
     * 确保元素在画布范围内，并强制执行最小尺寸。
     */
    public final void resizeSelectedElement(float screenX, float screenY) {
        // Does nothing unless a handle was hit on ACTION_DOWN.
        if (selectedElement == null || !isResizing || activeHandleIndex == -1) return;

        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize START - Element: " + selectedElement.getId() + ", HandleIndex: " + activeHandleIndex);
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - Initial Element Coords: X=" + selectedElement.getX() + ", Y=" + selectedElement.getY() + ", W=" + selectedElement.getWidth() + ", H=" + selectedElement.getHeight());

        // 检查元素是否被锁定
        if (selectedElement.isLocked()) {
            // A locked element is not resized; the toast appears once per gesture because
            // ACTION_DOWN resets lockToastShown.
            android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 元素已锁定，无法调整大小");
            // 只在第一次尝试操作时显示提示
            if (!lockToastShown) {
                android.widget.Toast.makeText(getContext(), "元素已锁定，无法调整大小", android.widget.Toast.LENGTH_SHORT).show();
                lockToastShown = true;
            }
            // lastTouchX/Y are not updated on this path, so they stay at the DOWN point for the
            // rest of the gesture.
            return;
        }

        android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 正在调整元素大小，手柄索引: " + activeHandleIndex);
        // Store old bounds for invalidation
        RectF oldBounds = new RectF();
        // The old bounds are grown by two handle radii so the area under the handles is redrawn
        // too.
        selectedElement.getBounds(oldBounds);
        oldBounds.inset(-2 * handleRadius, -2 * handleRadius); // Inset for handle draw area

        // 将屏幕坐标转换为画布坐标
        final float[] canvasCurrentPoint = screenToCanvasPoint(screenX, screenY);
        // Both points go through the current matrix, so the delta is in label units.
        final float[] canvasLastPoint = screenToCanvasPoint(lastTouchX, lastTouchY); // lastTouchX/Y是屏幕坐标
        // At scale 2, a finger movement of 30 screen pixels becomes a delta of 15 label units.
        float deltaX_canvas = canvasCurrentPoint[0] - canvasLastPoint[0];
        float deltaY_canvas = canvasCurrentPoint[1] - canvasLastPoint[1];
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - ScreenTouch: x=" + screenX + ", y=" + screenY + "; LastScreenTouch: lastX=" + lastTouchX + ", lastY=" + lastTouchY);
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - CanvasPoints: current=(" + canvasCurrentPoint[0] + "," + canvasCurrentPoint[1] + "), last=(" + canvasLastPoint[0] + "," + canvasLastPoint[1] + ")");
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - Calculated Canvas Deltas: deltaX=" + deltaX_canvas + ", deltaY=" + deltaY_canvas);

        // Working copies; the element is only written once all limits have been applied.
        float elementX = selectedElement.getX();
        float elementY = selectedElement.getY();
        float elementWidth = selectedElement.getWidth();
        float elementHeight = selectedElement.getHeight();

        // 添加日志：调整前状态
        android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 调整前 - 位置=(" + elementX + "," + elementY + "), 尺寸=" + elementWidth + "x" + elementHeight);

        // ===== 检测线条元素以应用特殊处理 =====
        boolean isLineElement = false;
        // The shape type is read by reflection and compared in lower case; any failure just leaves
        // the element treated as a non-line.
        try {
            // 检查元素是否是线条
            if (selectedElement.getType() == ElementType.SHAPE) {
                // 获取形状类型
                java.lang.reflect.Method getShapeTypeMethod = selectedElement.getClass().getMethod("getShapeType");
                Object shapeType = getShapeTypeMethod.invoke(selectedElement);
                if (shapeType != null && "line".equals(shapeType.toString().toLowerCase())) {
                    isLineElement = true;
                }
            }
        } catch (Exception e) {
            isLineElement = false;
        }

        // 根据不同的控制点调整大小（使用画布坐标的差值）

        // 针对线条特殊处理
        if (isLineElement) {
            // 线条元素：左上调整点移动线条起点，右下调整点移动线条终点
            switch (activeHandleIndex) {
                // Moving the top-left point shifts x and y by the delta and shrinks the size by
                // the same amount, so the opposite corner stays fixed; x=10, w=100 and a delta of
                // +5 give x=15, w=95, right edge still 110.
                case 0: // 起点控制点 (原左上角)
                    // 更新线条起点：调整x,y和宽高
                    elementX += deltaX_canvas;
                    elementY += deltaY_canvas;
                    elementWidth -= deltaX_canvas;
                    elementHeight -= deltaY_canvas;
                    android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 线条起点调整 - deltaX=" + deltaX_canvas + ", deltaY=" + deltaY_canvas);
                    break;
                // The bottom-right point only changes width and height; x and y stay put.
                case 4: // 终点控制点 (原右下角)
                    // 更新线条终点：增加宽高
                    elementWidth += deltaX_canvas;
                    elementHeight += deltaY_canvas;
                    android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 线条终点调整 - deltaX=" + deltaX_canvas + ", deltaY=" + deltaY_canvas);
                    break;
            }
        } else {
            // 非线条元素（使用画布 deltaX_canvas, deltaY_canvas）
            switch (activeHandleIndex) {
                // Same arithmetic as the line case: the bottom-right corner stays where it was.
                case 0: // 左上
                    elementX += deltaX_canvas;
                    elementY += deltaY_canvas;
                    elementWidth -= deltaX_canvas;
                    elementHeight -= deltaY_canvas;
                    break;
                // Only width and height grow.
                case 4: // 右下
                    elementWidth += deltaX_canvas;
                    elementHeight += deltaY_canvas;
                    break;
            }
        }
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - Calculated Coords/Dims (before clamping): X=" + elementX + ", Y=" + elementY + ", W=" + elementWidth + ", H=" + elementHeight);

        // ===== 检测元素是否为线条 =====
        boolean isLine = false;

        // isLine selects which minimum size is applied below.
        try {
            // 检查元素是否为形状类型
            if (selectedElement.getType() == ElementType.SHAPE) {
                // 使用反射获取getShapeType方法
                java.lang.reflect.Method getShapeTypeMethod = selectedElement.getClass().getMethod("getShapeType");
                Object shapeTypeObj = getShapeTypeMethod.invoke(selectedElement);
                android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 检测到SHAPE元素，shapeType=" + shapeTypeObj);

                // 检查shapeType是否为LINE
                if (shapeTypeObj != null) {
                    String shapeTypeStr = shapeTypeObj.toString().toLowerCase();
                    android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: shapeType字符串=" + shapeTypeStr);
                    if ("line".equals(shapeTypeStr)) {
                        isLine = true;
                        android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 确认为线条元素");
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("EditorCanvasView", "DEBUG-RESIZE: 获取形状类型失败: " + e.getMessage());
        }

        // 对于线条元素，特殊处理尺寸
        if (isLine) {
            // Lines keep at least 1 unit in each direction, so a horizontal line can have a height
            // near zero.
            android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 线条元素处理前 - 尺寸=" + elementWidth + "x" + elementHeight + ", deltaX=" + deltaX_canvas + ", deltaY=" + deltaY_canvas);

            // 线条特殊处理：保持最小值1像素
            if (elementWidth < 1) {
                // Keeps the width from going to zero or negative.
                elementWidth = 1;
            }

            if (elementHeight < 1) {
                // Same floor for the height.
                elementHeight = 1;
            }

            android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 线条元素特殊处理 - 调整后尺寸=" + elementWidth + "x" + elementHeight);
        } else {
            // 非线条元素最小尺寸为20像素
            if (elementWidth < 20) elementWidth = 20;
            // The 20-unit floor does not move x or y, so pushing the top-left handle past it moves
            // the far edge; x=10, w=25 with a delta of +10 gives x=20, w=15→20, and the right edge
            // goes from 35 to 40.
            if (elementHeight < 20) elementHeight = 20;
        }

        // --- Boundary Checks (画布坐标) ---
        float maxWidth = labelWidthPx;    // Use physical label width
        // The label size is the boundary for every resize.
        float maxHeight = labelHeightPx;  // Use physical label height

        // Adjust X and Width based on active handle and boundaries
        if (activeHandleIndex == 0) { // Left handle
            // If the left edge passes 0, the overshoot is taken off the width and x becomes 0,
            // keeping the right edge in place; x=-5, w=50 becomes x=0, w=45.
            if (elementX < 0) {
                elementWidth += elementX; // Reduce width
                elementX = 0;
            }
            // A right edge beyond the label is pulled back to it.
            if (elementX + elementWidth > maxWidth) { // Also check right edge if moving left handle too far right
                elementWidth = maxWidth - elementX; // Adjust width so right edge stays (or hits boundary)
            }
        } else if (activeHandleIndex == 4) { // Right handle
             // With the bottom-right handle, x only changes if it is already negative.
             if (elementX < 0) elementX = 0; // Clamp x to 0 if it somehow got negative
            // Width is cut so the right edge stops at the label width.
            if (elementX + elementWidth > maxWidth) {
                elementWidth = maxWidth - elementX;
            }
        }

        // Adjust Y and Height based on active handle and boundaries
        if (activeHandleIndex == 0) { // Top handle
            // Same rule vertically: the top overshoot comes off the height and y becomes 0.
            if (elementY < 0) {
                elementHeight += elementY; // Reduce height
                elementY = 0;
            }
             // Bottom edge clamped to the label height.
             if (elementY + elementHeight > maxHeight) { // Also check bottom edge
                elementHeight = maxHeight - elementY;
            }
        } else if (activeHandleIndex == 4) { // Bottom handle
             // With the bottom-right handle, y only changes if it is already negative.
             if (elementY < 0) elementY = 0; // Clamp y to 0 if it somehow got negative
            // Height is cut so the bottom edge stops at the label height.
            if (elementY + elementHeight > maxHeight) {
                elementHeight = maxHeight - elementY;
            }
        }
        // --- End Boundary Checks ---

        // 对于线条元素，确保最小尺寸不会让它消失 (最小为1像素)，即使边界限制了它
        if (isLine) {
            // Minimums are applied after the bounds, so they win; with the right handle at x=790
            // on an 800-wide label, width is clamped to 10 and then raised to 20, ending at 810.
            if (elementWidth < 1) elementWidth = 1;
            if (elementHeight < 1) elementHeight = 1;
        } else {
            // 非线条元素确保最小尺寸在应用限制之后 (最小为20像素)
            if (elementWidth < 20) elementWidth = 20;
            // Same 20-unit floor for height after clamping.
            if (elementHeight < 20) elementHeight = 20;
        }

        // Update element
        selectedElement.setX(elementX);
        // All four values are written together, after every limit has been applied.
        selectedElement.setY(elementY);
        selectedElement.setWidth(elementWidth);
        selectedElement.setHeight(elementHeight);

        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize - Canvas Boundaries for check: maxWidth=" + maxWidth + ", maxHeight=" + maxHeight);
        // 添加日志：调整后状态
        android.util.Log.d("EditorCanvasView", "DEBUG-RESIZE: 调整后 - 位置=(" + selectedElement.getX() + "," + selectedElement.getY() + "), 尺寸=" + selectedElement.getWidth() + "x" + selectedElement.getHeight());

        // Each resize step measures from this event, so steps add up without drift.
        lastTouchX = screenX;
        lastTouchY = screenY;

        // Invalidate
        RectF newBounds = new RectF();
        // New bounds with the same margin, joined with the old ones into one dirty area.
        selectedElement.getBounds(newBounds);
        newBounds.inset(-2 * handleRadius, -2 * handleRadius);
        RectF invalidateRect = new RectF(oldBounds);
        invalidateRect.union(newBounds);
        Rect r = new Rect();
        // roundOut rounds outward, so partly covered pixels are included.
        invalidateRect.roundOut(r);
        // The dirty area is given in label units; the full invalidate at the end of onTouchEvent
        // still redraws the whole view afterwards.
        invalidate(r);

        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: handleElementResize END - Final Element Coords: X=" + selectedElement.getX() + ", Y=" + selectedElement.getY() + ", W=" + selectedElement.getWidth() + ", H=" + selectedElement.getHeight());
    }

    /**
     * 将屏幕坐标转换为画布坐标
     * @param screenX 屏幕X坐标
     * @param screenY 屏幕Y坐标
     * @return 包含转换后的画布坐标的数组: [canvasX, canvasY]
     */
    public final float[] screenToCanvasPoint(float screenX, float screenY) {
        // 创建一个点数组
        float[] point = new float[] { screenX, screenY };

        // 计算视图逆变换矩阵
        Matrix inverse = new Matrix();
        // Inverting viewMatrix undoes scale and translation in one step.
        if (viewMatrix.invert(inverse)) {
            // 应用逆变换，将屏幕坐标转换为画布坐标
            inverse.mapPoints(point);
            // Maps a screen point into label units in place.
            android.util.Log.d("EditorCanvasView", "DEBUG-TRANSFORM: 转换结果 - 屏幕(" + screenX + "," + screenY + ") -> 画布(" + point[0] + "," + point[1] + ")");
        } else {
            // When the matrix cannot be inverted, the fields are used directly; scale 2 with
            // translation (40,100) maps screen (240,300) to (100,100).
            android.util.Log.e("EditorCanvasView", "DEBUG-TRANSFORM: 无法反转变换矩阵! 使用默认转换");
            // 备用转换 - 仅考虑平移和缩放
            point[0] = (screenX - translateX) / canvasScale;
            // Same formula for y.
            point[1] = (screenY - translateY) / canvasScale;
            android.util.Log.d("EditorCanvasView", "DEBUG-TRANSFORM: 备选转换结果 - 屏幕(" + screenX + "," + screenY + ") -> 画布(" + point[0] + "," + point[1] + ")");
        }

        // A new array on every call, so callers can keep the result.
        return point;
    }

    /**
     * 根据当前缩放和平移更新视图变换矩阵。
     * 平移量都为0时，计算默认位置（水平居中，顶部留出15%）。
     */
    public final void updateTransformMatrix() {
        // Rebuilt from the fields on every call, so earlier changes to the matrix do not carry
        // over.
        viewMatrix.reset();
        // Before layout the size is 0, which selects the fallback path at the end.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // A default position can only be computed once the view has a size.
        if (viewWidth > 0 && viewHeight > 0) {
            // (0,0) is replaced by a centred x and a top offset of 15% of the height; a 1080×1920
            // view with label width 800 at scale 1.2 gives x=(1080−960)/2=60 and y=288. Math.max
            // keeps a label wider than the view at x=0.
            if (translateX == 0 && translateY == 0) {
                float defaultX = Math.max(0, (viewWidth - labelWidthPx * canvasScale) / 2);
                float defaultY = viewHeight * 0.15f;
                translateX = defaultX;
                translateY = defaultY;
                android.util.Log.d("EditorCanvasView", "DEBUG-CENTER: 初始化默认位置 - 视图尺寸=" + viewWidth + "x" + viewHeight +
                        ", 标签尺寸=" + labelWidthPx + "x" + labelHeightPx + ", 缩放=" + canvasScale +
                        ", 计算的位置=(" + defaultX + "," + defaultY + ")");
            } else {
                android.util.Log.d("EditorCanvasView", "DEBUG-CENTER: 使用已设置的平移位置=(" + translateX + "," + translateY + ")");
            }
            // Scale first, then translate, so screen = label × scale + translation, which is what
            // screenToCanvasPoint inverts.
            viewMatrix.setScale(canvasScale, canvasScale);
            viewMatrix.postTranslate(translateX, translateY);
            // Copied out only for the log lines.
            viewMatrix.getValues(matrixValues);
            android.util.Log.d("EditorCanvasView", "DEBUG-MATRIX: 更新变换矩阵 - scaleX=" + matrixValues[0] + ", scaleY=" + matrixValues[4] +
                    ", transX=" + matrixValues[2] + ", transY=" + matrixValues[5]);
            // A laid-out view stops here.
            return;
        }
        // Because translateX/Y become 50 here, a later call after layout no longer sees the (0,0)
        // marker and keeps this offset until resetView or setCanvasTranslation(0,0) sets it back.
        android.util.Log.d("EditorCanvasView", "视图尺寸无效，使用默认变换 - 应用基本缩放和少量偏移");
        // Fixed 50-pixel offset used while the view has no size.
        viewMatrix.setScale(canvasScale, canvasScale);
        viewMatrix.postTranslate(50f, 50f);
        viewMatrix.getValues(matrixValues);
        android.util.Log.d("EditorCanvasView", "DEBUG-MATRIX: 默认变换矩阵 - scaleX=" + matrixValues[0] + ", scaleY=" + matrixValues[4] +
                ", transX=" + matrixValues[2] + ", transY=" + matrixValues[5]);
        translateX = 50f;
        // Stored so that drawing and the fallback inverse both use the same offset.
        translateY = 50f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass sets the measured size used for the fit below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        android.util.Log.d("EditorCanvasView", "DEBUG-MEASURE: onMeasure - width=" + measuredWidth + ", height=" + measuredHeight);
        // Fitting needs a positive label size.
        if (labelWidthPx > 0 && labelHeightPx > 0) {
            String scaleLog;
            // A scale within 0.1 of 1.0 counts as unset; 1080×1600 measured with an 800×600 label
            // gives scaleX = 972/800 = 1.215 and scaleY = 1440/600 = 2.4, so the scale becomes
            // 1.215, which later measures keep.
            if (!(canvasScale <= 0.1f) && !(Math.abs(canvasScale - 1.0f) < 0.1f)) {
                scaleLog = "DEBUG-MEASURE: 保持用户缩放比例=" + canvasScale;
            } else {
                // 未设置或为默认缩放时，按视图尺寸计算自适应缩放
                float scaleX = measuredWidth * 0.9f / labelWidthPx;
                float scaleY = measuredHeight * 0.9f / labelHeightPx;
                canvasScale = Math.min(scaleX, scaleY);
                canvasScale = Math.max(0.3f, Math.min(10.0f, canvasScale));
                // pinchScale follows so the next pinch starts from the fitted zoom.
                pinchScale = canvasScale;
                scaleLog = "DEBUG-MEASURE: 设置自适应初始缩放比例=" + canvasScale + " (scaleX=" + scaleX + ", scaleY=" + scaleY + ")";
            }
            android.util.Log.d("EditorCanvasView", scaleLog);
            android.util.Log.d("EditorCanvasView", "DEBUG-MEASURE: 标签尺寸 = " + labelWidthPx + " x " + labelHeightPx);
            android.util.Log.d("EditorCanvasView", "DEBUG-MEASURE: 初始缩放比例=" + canvasScale);
            // Measure can run before layout, when getWidth() is still 0, in which case
            // updateTransformMatrix takes its (50,50) fallback.
            updateTransformMatrix();
        }
    }

    /**
     * 移动当前选中的元素到新位置。
     * 使用画布坐标处理位置更新。
     * 更新视图的脏区域以进行高效重绘。
     */
    public final void moveSelectedElement(float screenX, float screenY) {
        // Nothing happens without a selection.
        if (selectedElement == null) return;

        // 添加状态检查
        if (selectedElement.isLocked()) {
            // A locked element does not move; the toast shows once per gesture.
            android.util.Log.d("EditorCanvasView", "DEBUG-MOVE: 元素已锁定，无法移动");
            // 只在第一次尝试操作时显示提示
            if (!lockToastShown) {
                android.widget.Toast.makeText(getContext(), "元素已锁定，无法移动", android.widget.Toast.LENGTH_SHORT).show();
                lockToastShown = true;
            }
            return;
        }

        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement START - Element: " + selectedElement.getId());
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Initial Coords: X=" + selectedElement.getX() + ", Y=" + selectedElement.getY());

        // 记录旧的边界（用于改善重绘）
        RectF oldBounds = new RectF();
        // Bounds before the move, joined later with the new bounds for the dirty area.
        selectedElement.getBounds(oldBounds);

        float handleMargin = -2 * handleRadius; // 留出边界范围用于重绘
        // A negative inset grows the rectangle by two handle radii on each side.
        oldBounds.inset(handleMargin, handleMargin);

        // 将屏幕上的触摸点与上一次的触摸点转换到画布坐标系
        float[] canvasPoint = screenToCanvasPoint(screenX, screenY);
        // Current touch in label units.
        float currentCanvasX = canvasPoint[0];
        float currentCanvasY = canvasPoint[1];

        float[] lastCanvasPoint = screenToCanvasPoint(lastTouchX, lastTouchY);
        // Previous touch converted with the current matrix, so both points use the same zoom.
        float lastCanvasX = lastCanvasPoint[0];
        float lastCanvasY = lastCanvasPoint[1];

        // 计算在画布坐标系中的移动距离
        float dx = currentCanvasX - lastCanvasX;
        // At scale 2, a 20-pixel finger move gives 10 label units.
        float dy = currentCanvasY - lastCanvasY;

        // 只有当有实际移动时才处理
        if (Math.abs(dx) < 0.1f && Math.abs(dy) < 0.1f) {
            // Movements under 0.1 units in both axes are dropped; onTouchEvent still updates
            // lastTouchX/Y afterwards, so the dropped part is not added to the next step.
            return;
        }

        android.util.Log.d("EditorCanvasView", "DEBUG-MOVE: 画布偏移量: dx=" + dx + ", dy=" + dy +
              ", 当前点: (" + currentCanvasX + "," + currentCanvasY +
              "), 上一点: (" + lastCanvasX + "," + lastCanvasY + ")");

        // 更新元素位置
        float newX = selectedElement.getX() + dx;
        // Proposed position before clamping.
        float newY = selectedElement.getY() + dy;

        // --- Enforce Boundary Constraints (using canvas coordinates) ---
        float elemWidth = selectedElement.getWidth();
        // Size and label bounds are used for clamping.
        float elemHeight = selectedElement.getHeight();
        float maxWidth = labelWidthPx;    // Use physical label width
        float maxHeight = labelHeightPx; // Use physical label height

        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Calculated New Coords (before clamping): newX=" + newX + ", newY=" + newY);
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Element Dims: W=" + elemWidth + ", H=" + elemHeight);
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Canvas Dims: W=" + maxWidth + ", H=" + maxHeight);

        // Check left/top boundaries
        if (newX < 0) {
            // Left and top edges stop at 0.
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Clamped newX to 0 (left boundary)");
            newX = 0;
        }
        if (newY < 0) {
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Clamped newY to 0 (top boundary)");
            newY = 0;
        }

        // Check right/bottom boundaries
        if (newX + elemWidth > maxWidth) {
            // A right edge past the label is pulled back; width 100 on an 800-wide label with
            // newX=750 becomes 700.
            newX = maxWidth - elemWidth;
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Clamped newX to " + newX + " (right boundary)");
        }
        if (newY + elemHeight > maxHeight) {
            newY = maxHeight - elemHeight;
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Clamped newY to " + newY + " (bottom boundary)");
        }

        // Special case handling if element is larger than canvas
        if (elemWidth > maxWidth) {
            // An element wider than the label would get a negative x from the rule above; forcing
            // 0 keeps its left edge on the label and the rest is clipped when drawn.
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Element wider than canvas, newX forced to 0");
            newX = 0; // Align left if too wide
        }
        if (elemHeight > maxHeight) {
            android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement - Element higher than canvas, newY forced to 0");
            newY = 0; // Align top if too high
        }
        android.util.Log.d("EditorCanvasView", "DEBUG-BOUNDS: Checking X - newX=" + newX + ", elemWidth=" + elemWidth + ", maxWidth=" + maxWidth);
        android.util.Log.d("EditorCanvasView", "DEBUG-BOUNDS: Checking Y - newY=" + newY + ", elemHeight=" + elemHeight + ", maxHeight=" + maxHeight);

        // Update element position in canvas coordinates
        selectedElement.setX(newX);
        // The element is written once, after all clamping.
        selectedElement.setY(newY);
        android.util.Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: moveSelectedElement END - Final Coords: X=" + selectedElement.getX() + ", Y=" + selectedElement.getY());

        // Invalidate the changed area for redraw
        RectF newBounds = new RectF();
        // New bounds with the same margin, for the dirty area.
        selectedElement.getBounds(newBounds); // Get bounds in canvas coordinates
        newBounds.inset(handleMargin, handleMargin);

        RectF invalidateRect = new RectF(oldBounds);
        invalidateRect.union(newBounds);

        Rect r = new Rect();
        invalidateRect.roundOut(r); // Round out to integer Rect
        // Partial invalidation of the area in label units; onTouchEvent also invalidates the whole
        // view afterwards.
        invalidate(r); // Invalidate the dirty rect region
    }

    /**
     * 设置背景颜色。
     */
    public void setBackgroundColorInt(int color) {
        // Used by onDraw for the label fill when no bitmap applies.
        backgroundColor = color;
        // fillPaint mirrors the colour, if it exists.
        if (fillPaint != null) {
            fillPaint.setColor(color);
        }
        // Redraws with the new colour.
        invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // The view only keeps a reference to the bitmap; a bitmap recycled later is skipped by
        // onDraw.
        this.backgroundBitmap = bitmap;
        invalidate(); // 重新绘制
    }

    /**
     * The scale is clamped to 0.3..10 and the translation is kept. pinchScale is set to match.
     */
    public void setCanvasScale(float scale) {
        // 设置画布缩放比例，确保在合理范围内
        canvasScale = Math.max(0.3f, Math.min(10.0f, scale));
        // The translation is kept, so the label's top-left stays fixed on screen while the zoom
        // changes, unless the translation is still (0,0), which triggers the default placement.
        pinchScale = canvasScale;
        // 更新变换矩阵
        updateTransformMatrix();
        invalidate(); // 重新绘制画布
    }
    
    /**
     * 设置画布平移量，用于实现画布居中显示
     */
    public void setCanvasTranslation(float x, float y) {
        // Passing (0,0) does not pin the label to the view origin: updateTransformMatrix reads it
        // as the marker and computes the centred default.
        translateX = x;
        translateY = y;
        // 更新变换矩阵
        updateTransformMatrix();
        invalidate();
        android.util.Log.d("EditorCanvasView", "DEBUG-TRANSLATION: 设置画布平移=(" + x + "," + y + ")");
    }

    /**
     * 更新用于初始化或模板更改的标签尺寸。
     * 触发视图重新布局和重绘。
     */
    public void setLabelSize(int widthPx, int heightPx) {
        // All later clamps, clips and the background use these values.
        this.labelWidthPx = widthPx;
        this.labelHeightPx = heightPx;

        // 基于画布上的物理标签尺寸计算mm尺寸
        float widthMm = widthPx / 10f; // 1像素 ≈ 0.1毫米
        float heightMm = heightPx / 10f;

        // 更新模板尺寸（以mm为单位）
        if (template != null) {
            // Without a template only the view's own size changes; a template set later keeps its
            // own mm size.
            template.setSize(widthMm, heightMm);
        }

        // 请求重新布局和重绘
        requestLayout();
        // requestLayout leads to onMeasure, which may refit the scale.
        invalidate();
    }

    /**
     * 获取当前选中的单元格的 [row, col]，或 null。
     */
    public int[] getSelectedCell() {
        // A cell only counts with a table and both indices set.
        if (selectedRow >= 0 && selectedCol >= 0 && selectedTable != null) {
            return new int[]{selectedRow, selectedCol};
        }
        return null;
    }

    public LabelElement getSelectedElement() {
        return selectedElement;
    }
    
    public TableElement getSelectedTable() {
        return selectedTable;
    }

    /**
     * 设置或清除模板中选中的单元格。
     * 触发回调侦听器并刷新视图。
     */
    public void selectTableCell(TableElement table, int row, int col) {
        // Log of the requested and current state.
        Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell 开始 - 表格: " + (table != null ? table.getId() : "null") +
              ", 行: " + row + ", 列: " + col +
              ", 当前状态: selectedElement=" + (selectedElement != null ? selectedElement.getId() + "(" + selectedElement.getType() + ")" : "null") +
              ", selectedTable=" + (selectedTable != null ? selectedTable.getId() : "null") +
              ", selectedRow=" + selectedRow + ", selectedCol=" + selectedCol);

        // 存储 *旧* 的 table 引用，用于后续比较和处理
        TableElement previouslySelectedTable = selectedTable;
        // Old values are kept to decide what changed and whom to notify.
        int oldRow = selectedRow;
        int oldCol = selectedCol;

        boolean changed = false;
        // Listeners are only called when this is set.
        boolean shouldNotifyCellListener = false; 

        // --- 特殊处理：如果传入的 table 为 null，强制清除 --- 
        if (table == null) {
            // A null table clears everything; clearCellSelection with no table ends up here too.
            Log.w("EditorCanvasView", "【DEBUG-CELL】setSelectedCell 警告: 传入的表格为 null，清除选择");
            // Notification only if there was something to clear.
            if (selectedRow != -1 || selectedCol != -1 || selectedTable != null) {
                changed = true; // 标记状态已改变
                shouldNotifyCellListener = true; // 需要通知取消选择
            }
            selectedTable = null;
            selectedRow = -1;
            // All three cell fields reset together.
            selectedCol = -1;
        } 
        // --- 处理正常的 setSelectedCell 调用 ---
        else {
            // 检查 selectedElement 是否正确指向传入的 table (作为一致性检查和可能的修复)
            if (previouslySelectedTable != table) {
                // A new table replaces any previous cell selection.
                Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell: 表格发生变化，从 " +
                      (previouslySelectedTable != null ? previouslySelectedTable.getId() : "null") +
                      " 变为 " + table.getId());
                // If the table is not the selected element, setSelectedElement(table) selects it
                // and notifies the element listener, then selectedTable is set directly.
                if (selectedElement != table) {
                    Log.w("EditorCanvasView", "【DEBUG-CELL】setSelectedCell: 传入的表格 " + table.getId() + 
                          " 与当前选中元素 " + (selectedElement != null ? selectedElement.getId() : "null") + " 不符，强制同步元素选择！");
                    setSelectedElement(table); // 同步回去
                    // Set directly, because setSelectedElement leaves selectedTable as it is while
                    // a row and column are set.
                    selectedTable = table;
                } else {
                    // 传入的表格就是当前选中的元素，更新 selectedTable 引用
                    selectedTable = table; 
                    // The table reference changed.
                    changed = true; // 表格引用改变
                }
                // 之前的单元格选择被隐式清除
                if (selectedRow != -1 || selectedCol != -1) {
                     // The old cell coordinates are replaced.
                     changed = true;
                }

                 // 更新单元格坐标
                selectedRow = row;
                // The new cell is stored, even -1,-1.
                selectedCol = col;
                // A table change always notifies the cell listener.
                shouldNotifyCellListener = true; // 表格变化时总是通知
            } else {
                // 表格没有变，只检查单元格坐标是否变化
                if (oldRow != row || oldCol != col) {
                    // Same table: only a new row or column counts; repeating the current cell
                    // changes nothing, notifies nobody and does not redraw.
                    Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell: 单元格坐标发生变化，从 [" + oldRow + "," + oldCol + "] 变为 [" + row + "," + col + "]");
                    selectedRow = row;
                    selectedCol = col;
                    changed = true; // 单元格坐标改变
                    shouldNotifyCellListener = true; // 需要通知单元格选择改变
                }
            }
        }

        // 清除旧的 TableElement 单元格选择状态 (如果需要)
        if (previouslySelectedTable != null && previouslySelectedTable != selectedTable) {
            // TableElement keeps its own copy of the selected cell; the old table's copy is reset
            // when the selection moves away from it.
            Log.d("EditorCanvasView", "【DEBUG-CELL】清除之前 TableElement (" + previouslySelectedTable.getId() + ") 的单元格选择: [" + oldRow + "," + oldCol + "]");
            previouslySelectedTable.setSelectedCell(-1, -1);
            changed = true; // 标记状态改变
        }
        
        // 同步单元格选择到当前的 TableElement (如果需要)
        if (selectedTable != null && (selectedRow != -1 || selectedCol != -1)) {
            // The new cell is written to the TableElement only when table, row or column differs
            // from before.
            if (selectedTable != previouslySelectedTable || selectedRow != oldRow || selectedCol != oldCol) {
                 Log.d("EditorCanvasView", "【DEBUG-CELL】同步单元格选择到 TableElement (" + selectedTable.getId() + "): [" + selectedRow + "," + selectedCol + "]");
                 // The element's copy now matches the view's fields.
                 selectedTable.setSelectedCell(selectedRow, selectedCol);
                 changed = true; // 标记状态改变
            }
        } else if (selectedTable != null && previouslySelectedTable == selectedTable && selectedRow == -1 && selectedCol == -1
                && (oldRow != -1 || oldCol != -1)) {
             // 取消选择当前的表格单元格
             Log.d("EditorCanvasView", "【DEBUG-CELL】同步单元格选择清除到 TableElement (" + selectedTable.getId() + "): [-1,-1]");
             // clearCellSelection on the same table reaches here: the row and column are now -1,
             // the old ones were set, so the table's copy is cleared too.
             selectedTable.setSelectedCell(-1, -1);
             changed = true;
        }
        
        // --- 检查 TableElement 内容 (调试) ---
        if (selectedTable != null && selectedRow >= 0 && selectedCol >= 0) {
            // Reads the cell content only for the log.
            TableElement.CellStyle styleToCheck = selectedTable.getCellStyle(selectedRow, selectedCol);
            String contentToCheck = (styleToCheck != null) ? styleToCheck.content : "<style_null>";
            Log.d("EditorCanvasView", "【DEBUG-CELL】单元格内容: [" + contentToCheck + "]");
        }
        // --- 结束内容检查 ---

        // --- 通知监听器 ---
        if (shouldNotifyCellListener && tableCellListener != null) {
            // A valid cell sends onCellSelected; otherwise onCellSelectionCleared is sent if a
            // table or cell was selected before.
            if (selectedTable != null && selectedRow >= 0 && selectedCol >= 0) {
                // 选中或更新了有效单元格
                Log.d("EditorCanvasView", "【DEBUG-CELL】准备调用onCellSelected回调");
                // The listener receives the final table, row and column.
                tableCellListener.onCellSelected(selectedTable, selectedRow, selectedCol);
                Log.d("EditorCanvasView", "【DEBUG-CELL】已调用onCellSelected回调");
            } else if (previouslySelectedTable != null || oldRow != -1 || oldCol != -1) {
                // 之前有选择，现在清除了
                Log.d("EditorCanvasView", "【DEBUG-CELL】准备调用onCellSelectionCleared回调");
                // Sent when the cell or table was dropped.
                tableCellListener.onCellSelectionCleared();
                Log.d("EditorCanvasView", "【DEBUG-CELL】已调用onCellSelectionCleared回调");
            }
        }
        
        // --- 最终一致性检查 (调试) ---
        if (selectedElement != null && selectedTable != null && selectedElement != selectedTable) {
             // Only logs a selected element and a table that differ.
             Log.e("EditorCanvasView", "【DEBUG-CELL】状态不一致警告！selectedElement=" + selectedElement.getId() + " 与 selectedTable=" + selectedTable.getId() + " 不匹配！");
        } else if (selectedElement == null && selectedTable != null) {
             Log.e("EditorCanvasView", "【DEBUG-CELL】状态不一致警告！selectedElement 为 null 但 selectedTable 不为 null！");
        }

        Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell 状态更新完成。旧: T=" + (previouslySelectedTable != null ? previouslySelectedTable.getId() : "null") + " C=[" + oldRow + "," + oldCol + "], 新: T=" + (selectedTable != null ? selectedTable.getId() : "null") + " C=[" + selectedRow + "," + selectedCol + "]");

        // 只有在状态真正改变时才刷新整个View
        if (changed) {
             // Redraw only when something changed.
             invalidate(); // 全量刷新
             Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell完成，已刷新视图");
        } else {
             Log.d("EditorCanvasView", "【DEBUG-CELL】setSelectedCell完成，选择未改变，未刷新视图");
        }
    }

    /**
     * 设置是否吸附到网格的标志。
     */
    public void setSnapToGrid(boolean snapToGrid) {
        // Stores the flag.
        this.snapToGrid = snapToGrid;
    }

    public void setTemplate(LabelTemplate template) {
        // Selection fields are left as they are when the template is replaced.
        this.template = template;
        invalidate();
    }

    /**
     * 设置/清除当前选择的便捷方法
     */
    public void setSelectedElement(LabelElement element) {
        // Log of the requested element.
        Log.d("EditorCanvasView", "DEBUG-SELECTION: setSelectedElement called with element: " + (element != null ? element.getId() : "null"));

        // Snapshot used to detect changes and to decide on cell notifications.
        LabelElement oldElement = this.selectedElement;
        TableElement oldTable = this.selectedTable;
        int oldRow = this.selectedRow;
        int oldCol = this.selectedCol;

        // 如果元素实例相同且不为null，选择状态实际上没有改变
        if (oldElement == element && element != null) {
            // Selecting the same element again returns at once for a non-table with no cell; for a
            // table, the rest still runs and listeners are notified again.
            Log.d("EditorCanvasView", "DEBUG-SELECTION: setSelectedElement - Element already selected, no change in instance. ID: " + element.getId());
            // 非表格元素且没有单元格选择时，无需继续处理
            if (!(element instanceof TableElement) && selectedRow == -1 && selectedCol == -1) {
                // Nothing to update or notify.
                return;
            }
        }

        // 清除旧的直接选择（如果发生变化）
        if (oldElement != null && oldElement != element) {
            // The previous element's own selected flag is reset.
            oldElement.setSelected(false); // 取消选中之前的元素
            Log.d("EditorCanvasView", "DEBUG-SELECTION: Deselected old element: " + oldElement.getId());
        }

        // 标记目标元素为选中状态
        this.selectedElement = element;

        // 处理表格单元格选择逻辑
        if (this.selectedElement instanceof TableElement) {
            // selectedTable is only set for a directly selected table when no cell is set; with a
            // cell on another table, the old selectedTable remains and onTouchEvent clears it
            // afterwards.
            if (selectedRow == -1 || selectedCol == -1) { // 只有在没有特定单元格被选中时，直接选中表格才设置 selectedTable
                // The table becomes the selected table with no cell.
                this.selectedTable = (TableElement) this.selectedElement;
                 Log.d("EditorCanvasView", "DEBUG-SELECTION: Table element selected, but no specific cell. Table ID: " + this.selectedTable.getId());
            }
        } else if (this.selectedElement != null) {
            // 如果选中的不是表格元素 (例如文本、图片等)
            // 并且之前有表格被选中（无论是整个表格还是其单元格），需要清除表格的状态。
            if (this.selectedTable != null) {
                // Choosing a non-table drops any table or cell selection.
                Log.d("EditorCanvasView", "DEBUG-SELECTION: New element is not a table, clearing previous table/cell selection. Old table: " + this.selectedTable.getId());
                this.selectedTable = null;
                this.selectedRow = -1;
                // All cell fields reset together.
                this.selectedCol = -1;
            }
        } else {
            // 如果 element 是 null (取消选择)
            this.selectedTable = null;
            // Clearing the selection also clears table and cell.
            this.selectedRow = -1;
            this.selectedCol = -1;
            Log.d("EditorCanvasView", "DEBUG-SELECTION: Element is null, clearing table and cell selection.");
        }
        
        // 检查状态是否发生了变化
        boolean stateChanged = (oldElement != this.selectedElement) || 
                               (oldTable != this.selectedTable) || 
                               (oldRow != this.selectedRow) || 
                               (oldCol != this.selectedCol);

        // stateChanged only decides whether to log.
        if (stateChanged) {
            Log.d("EditorCanvasView", "DEBUG-SELECTION: Selection state changed. Old: " + 
                  (oldElement != null ? oldElement.getId() : "null") + ", table=" + (oldTable != null ? oldTable.getId() : "null") + ", row=" + oldRow + ", col=" + oldCol +
                  ". New: " + 
                  (this.selectedElement != null ? this.selectedElement.getId() : "null") + ", table=" + (this.selectedTable != null ? this.selectedTable.getId() : "null") + ", row=" + this.selectedRow + ", col=" + this.selectedCol);
        }

        // 通知监听器元素选择变化
        if (this.selectedElement != null) {
            // The element is flagged and the listener told on every call with a non-null element,
            // even when nothing changed.
            this.selectedElement.setSelected(true);
            Log.d("EditorCanvasView", "DEBUG-SELECTION: Element marked as selected - ID: " + this.selectedElement.getId() +
                  ", Type: " + this.selectedElement.getType() +
                  ", Rotation: " + this.selectedElement.getRotation());
            if (elementSelectedListener != null) {
                 Log.d("EditorCanvasView", "DEBUG-SELECTION: Notifying listener: onElementSelected");
                // Listener receives the newly selected element.
                elementSelectedListener.onElementSelected(this.selectedElement);
            }
        } else {
            Log.d("EditorCanvasView", "DEBUG-SELECTION: Selection cleared (element is null)");
            if (elementSelectedListener != null) {
                Log.d("EditorCanvasView", "DEBUG-SELECTION: Notifying listener: onSelectionCleared");
                // A null selection always sends onSelectionCleared when a listener is set.
                elementSelectedListener.onSelectionCleared();
            }
        }

        // 单元格的选择状态（由 selectedTable, selectedRow, selectedCol 定义）也要通知
        if (this.selectedTable != null && this.selectedRow != -1 && this.selectedCol != -1) { 
            // 有单元格被选中
            if (tableCellListener != null) {
                 Log.d("EditorCanvasView", "DEBUG-SELECTION: Notifying listener: onCellSelected for table " + this.selectedTable.getId() + " cell (" + this.selectedRow + "," + this.selectedCol + ")");
                 // Fires when a cell remains selected after the change.
                 tableCellListener.onCellSelected(this.selectedTable, this.selectedRow, this.selectedCol);
            }
        } else if (oldTable != null && (this.selectedTable == null || this.selectedRow == -1 || this.selectedCol == -1) ) {
            // 之前有表格被选中，现在没有单元格选择
            if (tableCellListener != null) {
                Log.d("EditorCanvasView", "DEBUG-SELECTION: Notifying listener: onCellSelectionCleared (previously selected cell on table " + oldTable.getId() + ")");
                // A table was selected before and now there is no cell, so the cell listener is
                // told.
                tableCellListener.onCellSelectionCleared();
            }
        }

        // Always redraws, so the outline and handles match the new state.
        invalidate(); // 总是刷新以更新控制点和选择边框
        Log.d("EditorCanvasView", "DEBUG-SELECTION: setSelectedElement finished, full invalidate() called.");
    }

    /**
     * 指定是否为打印绘制（同时使用缩略图模式：无网格，无控制点）。
     */
    public void setDrawingForPrint(boolean enable) {
        Log.d("EditorCanvasView", "DEBUG-PRINT: setDrawingForPrint(" + enable + ")");
        // Print drawing turns on both flags: a white background, text that does not print is
        // hidden, and the grid, border and handles are left out.
        this.printMode = enable;
        // Both stay on until called again with false.
        this.thumbnailMode = enable;
    }

    /**
     * 指定是否需要绘制用于缩略图的特殊模式（例如，无网格，无控制点）。
     * 当用于创建项目缩略图时调用。
     */
    public void setDrawingForThumbnail(boolean enable) {
        Log.d("EditorCanvasView", "DEBUG-THUMBNAIL: setDrawingForThumbnail(" + enable + ")");
        // Thumbnails keep printMode off, so the background bitmap or colour is still drawn.
        this.thumbnailMode = enable;
        // Turning thumbnails on or off always ends print mode.
        this.printMode = false;
    }

    // 启用或禁用元素选择（例如预览模式）
    public void setElementSelectionEnabled(boolean enabled) {
        // When false, ACTION_DOWN returns false and no gesture starts.
        this.selectionEnabled = enabled;
        // Disabling also clears the current selection and notifies listeners.
        if (!enabled) {
            // 如果禁用选择，也清除当前选择
            setSelectedElement(null);
        }
        // Redraws so handles disappear or reappear.
        invalidate(); // 刷新视图以更新控制点等
    }

    /**
     * onElementSelected comes from setSelectedElement and from the end of each touch gesture with
     * a selection; onSelectionCleared from clearing, sometimes twice for one tap.
     */
    public interface OnElementSelectedListener {
        void onElementSelected(LabelElement element);
        void onSelectionCleared(); // 选择清除回调
    }

    /**
     * Declares no methods; an instance is only stored.
     */
    public interface OnCellSelectedListener {
    }

    /**
     * Calls come from selectTableCell and setSelectedElement.
     */
    public interface OnTableCellSelectedListener {
        void onCellSelected(TableElement tableElement, int row, int col);
        void onCellSelectionCleared();
    }

    public void setOnCellSelectedListener(OnCellSelectedListener listener) {
        // Stored only.
        this.cellSelectedListener = listener;
    }

    public void setOnElementSelectedListener(OnElementSelectedListener listener) {
        // Replaces any earlier listener; null stops notifications.
        this.elementSelectedListener = listener;
    }

    public void setOnTableCellSelectedListener(OnTableCellSelectedListener listener) {
        // Replaces any earlier cell listener.
        this.tableCellListener = listener;
    }

    /**
     * 获取附着到此视图的模板
     * @return 当前显示的模板
     */
    public LabelTemplate getTemplate() {
        return template;
    }

    /**
     * 设置是否显示网格
     */
    public void setShowGrid(boolean showGrid) {
        // Redraws with or without the centre lines.
        this.showGrid = showGrid;
        invalidate(); // 刷新视图
    }

    /**
     * 手势检测器 - 处理双击
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The second tap's ACTION_DOWN is consumed here, so it does not select an element; the
         * first tap is still handled as a normal touch.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 处理双击事件 - 重置视图
            resetView();
            // onTouchEvent returns right after this.
            return true; // 已处理
        }
    }

    /**
     * 用于手势缩放的监听器。
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Each step multiplies the zoom by the detector's factor; 2.0 × 1.1 gives 2.2, and the
         * result stays within 0.3..10.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // 从缩放手势检测器获取缩放因子
            float scaleFactor = detector.getScaleFactor();

            // 更新 pinchScale
            pinchScale *= scaleFactor;

            // 限制缩放范围 0.3 到 10
            pinchScale = Math.max(0.3f, Math.min(10.0f, pinchScale));

            // 将 canvasScale 设置为 pinchScale
            canvasScale = pinchScale;

            // 更新视图矩阵以应用新的缩放
            updateTransformMatrix();

            // 请求重绘
            invalidate();
            // The gesture's focus point is not used, and the translation is unchanged, so zooming
            // keeps the label's top-left fixed on screen.
            return true; // 表示事件已处理
        }
    }

    /**
     * 重置视图：重新计算缩放级别，恢复默认位置并更新变换矩阵。
     */
    public void resetView() {
        // Needs a laid-out view.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Without a template or a size there is nothing to fit.
        if (template == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // The template size in dots, from its mm size, is the fit target here rather than
        // labelWidthPx/labelHeightPx.
        float templateWidth = getTemplateWidth();
        float templateHeight = getTemplateHeight();
        android.util.Log.d("EditorCanvasView", "DEBUG-CENTER: 模板尺寸 = " + templateWidth + "x" + templateHeight);

        // 计算合适的缩放
        {
            // 80% of the view is used; a 1080×1920 view with an 800×600 template gives 1.08 and
            // 2.56, so the scale becomes 1.08.
            float scaleX = viewWidth * 0.8f / templateWidth; // 留出20%边距
            float scaleY = viewHeight * 0.8f / templateHeight;

            // 取较小的缩放值确保整个模板可见
            canvasScale = Math.min(scaleX, scaleY);
            // 限制缩放范围在0.3到10之间
            canvasScale = Math.max(0.3f, Math.min(10.0f, canvasScale));

            // 同步pinchScale以避免后续手势缩放冲突
            pinchScale = canvasScale;

            // The new scale is clamped to 0.3..10 and copied to pinchScale.
            android.util.Log.d("EditorCanvasView", "DEBUG-CENTER: 计算新的缩放比例 = " + canvasScale);
        }

        // Zero translation makes updateTransformMatrix compute the centred default; with scale
        // 1.08 and label width 800 that is x=(1080−864)/2=108 and y=288.
        translateX = 0;
        translateY = 0;
        // 更新变换矩阵
        updateTransformMatrix();
        // Redraws with the new transform.
        invalidate();
        android.util.Log.d("EditorCanvasView", "DEBUG-CENTER: 重置视图 - 缩放比例=" + canvasScale + ", 平移=(" + translateX + "," + translateY + ")");

    }
    
    /**
     * 获取当前元素显示的可见性边界（考虑缩放和平移）
     * @return 可见区域在画布坐标系中的矩形，如果无效则返回null
     */
    public RectF getVisibleTemplateArea() {
        // Needs a label size.
        if (labelWidthPx <= 0 || labelHeightPx <= 0) return null;
        
        // 获取视图尺寸
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        
        // Needs a laid-out view.
        if (viewWidth <= 0 || viewHeight <= 0) return null;
        
        // 创建临时矩阵用于计算
        android.graphics.Matrix tempMatrix = new android.graphics.Matrix();
        // A singular matrix gives null.
        if (!viewMatrix.invert(tempMatrix)) {
            android.util.Log.e("EditorCanvasView", "无法创建反向变换矩阵");
            return null;
        }
        
        // 视图的四个角点
        float[] viewCorners = {
                0, 0,                      // 左上
                viewWidth, 0,              // 右上
                viewWidth, viewHeight,     // 右下
                0, viewHeight              // 左下
        };
        
        // 转换到画布坐标系
        tempMatrix.mapPoints(viewCorners);
        
        // 找出变换后的最小包围矩形
        float minX = Float.MAX_VALUE;
        // Bounding box of the four mapped view corners.
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        
        // Corners are read in x,y pairs.
        for (int i = 0; i < viewCorners.length; i += 2) {
            minX = Math.min(minX, viewCorners[i]);
            maxX = Math.max(maxX, viewCorners[i]);
            minY = Math.min(minY, viewCorners[i+1]);
            maxY = Math.max(maxY, viewCorners[i+1]);
        }
        
        // 确保不超出标签范围
        minX = Math.max(0, minX);
        // Limited to the label.
        minY = Math.max(0, minY);
        maxX = Math.min(labelWidthPx, maxX);
        maxY = Math.min(labelHeightPx, maxY);
        
        // If the label is entirely off-screen, left can exceed right or top exceed bottom after
        // the limits.
        RectF visibleArea = new RectF(minX, minY, maxX, maxY);
        android.util.Log.d("EditorCanvasView", 
                "可见区域计算: 视图=" + viewWidth + "x" + viewHeight + 
                ", 变换矩阵=[" + matrixValues[0] + "," + matrixValues[2] + "," + matrixValues[5] + "]" + 
                ", 结果=" + visibleArea);
        
        // Result in label units.
        return visibleArea;
    }

    /**
     * 获取画布缩放比例
     */
    public float getCanvasScale() {
        return canvasScale;
    }

    // Helper to get template size in pixels
    private float getTemplateWidth() {
        // 使用模板的mm尺寸转换为像素
        return (template != null) ? template.mmToDots(template.getWidthMm()) : labelWidthPx;
    }

    /**
     * Converts the template's mm height to dots; without a template, labelHeightPx is used.
     */
    private float getTemplateHeight() {
        // 使用模板的mm尺寸转换为像素
        return (template != null) ? template.mmToDots(template.getHeightMm()) : labelHeightPx;
    }

    public int getLabelHeightPx() {
        return labelHeightPx;
    }

    /**
     * 获取物理标签宽度（像素）
     * 这是标签的实际物理尺寸，而不是屏幕上的视图大小
     */
    public int getLabelWidthPx() {
        return labelWidthPx;
    }

    /**
     * 绘制条形码元素到Canvas
     */
    public final void drawBarcodeElement(Canvas canvas, LabelElement element, Paint selectionPaint) {
        // 直接使用元素的方法，避免使用反射
        if (!(element instanceof com.example.Tobaccoprinter.model.BarcodeElement)) {
            // A non-barcode element is drawn as a red box with an error text; this changes the
            // colour, style and text size of the shared paint passed in.
            android.util.Log.e("EditorCanvasView", "drawBarcodeElement called with non-BarcodeElement: " +
                    element.getClass().getName());
            // Draw an error placeholder
            selectionPaint.setColor(Color.RED);
            selectionPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(element.getX(), element.getY(), element.getX() + element.getWidth(), element.getY() + element.getHeight(), selectionPaint);
            selectionPaint.setColor(Color.BLACK);
            selectionPaint.setTextSize(20f);
            canvas.drawText("Error: Not a Barcode", element.getX() + 10, element.getY() + 20, selectionPaint);
            return;
        }

        // Typed cast after the type check.
        com.example.Tobaccoprinter.model.BarcodeElement barcodeElem = (com.example.Tobaccoprinter.model.BarcodeElement) element;
        // Any failure below draws a red error box instead.
        try {
            // Get properties using typed methods
            String content = barcodeElem.getContent();
            // The format name chooses the symbology in drawBarcode; unknown names become CODE_128
            // there.
            String barcodeTypeName = barcodeElem.getBarcodeFormatName(); // Use method from BarcodeElement
            // Decides whether a text band is left below the bars.
            boolean showText = barcodeElem.isShowText(); // Use method from BarcodeElement

            // Fallback to hardcoded values if properties missing or empty
            if (content == null || content.isEmpty()) content = "12345678";
            
            // Box in label units.
            float elementX = barcodeElem.getX();
            float elementY = barcodeElem.getY();
            float width = barcodeElem.getWidth();
            float height = barcodeElem.getHeight();

            // 获取元素旋转角度
            float rotation = barcodeElem.getRotation();
            
            // 应用旋转到Canvas
            canvas.save();
            // Rotated about the box centre, the same pivot the selection overlay uses.
            if (rotation != 0) {
                float centerX = elementX + width/2;
                float centerY = elementY + height/2;
                canvas.rotate(rotation, centerX, centerY);
                android.util.Log.d("EditorCanvasView", "应用旋转绘制 - 条码元素: 旋转角度: " + rotation + ", 中心点: (" + centerX + "," + centerY + ")");
            }

            // Log of the values used.
            android.util.Log.d("EditorCanvasView", "DEBUG-BARCODE: 绘制条码 - 类型=" + barcodeTypeName + ", 内容='" + content + "', 位置=(" + elementX + "," + elementY + "), 尺寸=" + width + "x" + height + ", 显示文本=" + showText);

            // 渲染条形码
            drawBarcode(canvas, content, elementX, elementY, width, height, selectionPaint, barcodeTypeName, showText);
            
            element.isSelected();

            // 恢复旋转
            canvas.restore();
        } catch (Exception e) {
            // If drawing threw after the save, that save is undone by restoreToCount in onDraw.
            Log.e("EditorCanvasView", "绘制条码元素出错: " + e.getMessage(), e);
            float elementX = element.getX();
            float elementY = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();
            // The shared paint is reset before the error box is drawn.
            selectionPaint.reset();
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setStrokeWidth(2);
            canvas.drawRect(elementX, elementY, elementX + width, elementY + height, selectionPaint);
            selectionPaint.setStyle(Paint.Style.FILL);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setTextSize(20);
            canvas.drawText("条码绘制错误", elementX + 10, elementY + height/2, selectionPaint);
        }
    }

    /**
     * 实际绘制条形码图形的辅助方法，使用ZXing库生成条形码
     * @param showText 是否显示条码下方的文字
     */
    public final void drawBarcode(Canvas canvas, String content, float x, float y, float width, float height, Paint paint, String barcodeTypeName, boolean showText) {
        // 使用指定的条码格式
        com.google.zxing.BarcodeFormat format;
        // Maps names to ZXing formats; anything else falls back to CODE_128.
        switch (barcodeTypeName) {
            case "CODE_128": format = com.google.zxing.BarcodeFormat.CODE_128; break;
            case "CODE_39": format = com.google.zxing.BarcodeFormat.CODE_39; break;
            case "EAN_13": format = com.google.zxing.BarcodeFormat.EAN_13; break;
            case "EAN_8": format = com.google.zxing.BarcodeFormat.EAN_8; break;
            case "UPC_A": format = com.google.zxing.BarcodeFormat.UPC_A; break;
            case "UPC_E": format = com.google.zxing.BarcodeFormat.UPC_E; break;
            default:
                format = com.google.zxing.BarcodeFormat.CODE_128;
        }

        // 绘制白色背景
        paint.reset();
        // White fill over the whole element box.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The bars are drawn on this white box, so the background does not show through gaps.
        canvas.drawRect(x, y, x + width, y + height, paint);

        // 条码上方留出的空间
        float textHeightRatio = height * 0.15f;
        // Top gap is 15% of the height with text and 5% without.
        float textAreaHeight = showText ? textHeightRatio : height * 0.05f;

        // 计算条码图形区域
        float barcodeWidth = width - 2;

        // With text, bars run from 15% to 75% of the height and text uses the bottom 25%; without
        // text, from 5% to 95%. Height 100 with text gives bars from y+15 to y+75.
        float barcodeStartY = y + textAreaHeight;
        float barcodeEndY = showText ? (y + height - 0.25f * height) : (y + height - 0.05f * height);
        // Bar height passed to the encoder.
        float barcodeHeight = barcodeEndY - barcodeStartY;
        
        // Empty content falls back to a fixed sample value.
        if (content == null || content.isEmpty()) {
            content = "12345678"; // 默认内容
        }

        // Encoding failures are handled by the two catches below.
        try {
            com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();

            // Ensure dimensions are positive
            int targetWidth = (int) Math.round(barcodeWidth);
            // Target size rounded to whole pixels.
            int targetHeight = (int) Math.round(barcodeHeight);
            // Non-positive targets become 300×100.
            if (targetWidth <= 0) targetWidth = 300;
            if (targetHeight <= 0) targetHeight = 100;

            // 创建编码提示
            java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.EncodeHintType.class);
            // A margin of 1 adds a one-module quiet zone on each side of the symbol.
            hints.put(com.google.zxing.EncodeHintType.MARGIN, 1); // 留出一些边距

            android.util.Log.d("EditorCanvasView", "DEBUG-BARCODE-ENCODE: Encoding with type: " + format.name() + ", content: '" + content + "', width: " + targetWidth + ", height: " + targetHeight);

            // 使用指定的宽高生成条形码
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(
                content, 
                format, 
                    targetWidth, 
                    targetHeight, 
                hints
            );
            
            // Log of the matrix size.
            android.util.Log.d("EditorCanvasView", "DEBUG-BARCODE-ENCODE: BitMatrix generated. Width: " + bitMatrix.getWidth() + ", Height: " + bitMatrix.getHeight());
            
            // Set paint to black for barcode
            paint.setColor(Color.BLACK);
            // Black fill for the bars.
            paint.setStyle(Paint.Style.FILL);
            
            // 绘制条形码
            float modulePixelSize = barcodeWidth / bitMatrix.getWidth();
            // Each matrix column gets barcodeWidth / matrixWidth; only row 0 is read, since every
            // row of a 1D code is the same. Width 198 with 99 columns gives 2 units each, column i
            // starting at x + 1 + 2i.
            for (int i = 0; i < bitMatrix.getWidth(); i++) {
                if (bitMatrix.get(i, 0)) { // Assuming y=0 for 1D barcodes
                    float rectX = x + 1 + i * modulePixelSize; // Add 1 pixel offset to start after border
                    float rectY = barcodeStartY; // Align with calculation
                    float rectWidth = modulePixelSize;
                    // Each dark column is drawn as one rectangle from barcodeStartY to
                    // barcodeEndY.
                    canvas.drawRect(rectX, rectY, rectX + rectWidth, barcodeEndY, paint);
                }
            }
             android.util.Log.d("EditorCanvasView", "DEBUG-BARCODE: ZXing绘制完成 - 矩阵尺寸=" + bitMatrix.getWidth() + "x" + bitMatrix.getHeight());

        } catch (com.google.zxing.WriterException e) {
            // Red outline and centred error text on an encoding failure.
            Log.e("EditorCanvasView", "使用ZXing生成条码失败: " + e.getMessage());
            // Fallback or error display
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(20);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("条码生成错误", x + width / 2, y + height / 2, paint);
        } catch (IllegalArgumentException e) {
            // ZXing reports content the format does not accept, such as letters for EAN-13, with
            // IllegalArgumentException; its message is wrapped to width − 10 and redrawn at size
            // 14 if it is taller than height − 10.
            Log.e("EditorCanvasView", "条码内容或参数无效: " + e.getMessage());
            // Fallback or error display
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(20);
            paint.setTextAlign(Paint.Align.CENTER);
            String message = e.getMessage();
            if (message == null || message.isEmpty()) {
                message = "内容或参数无效";
            }
            // 绘制错误信息（长信息自动换行）
            TextPaint ePaint = new TextPaint(paint);
            ePaint.setTextSize(18);
            // StaticLayout wraps the message to fit the box.
            StaticLayout eLayout = new StaticLayout(message, ePaint, (int)(width - 10), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            if (eLayout.getHeight() > height - 10) {
                ePaint.setTextSize(14);
                eLayout = new StaticLayout(message, ePaint, (int)(width - 10), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }
            canvas.save();
            // The layout is centred in the element box.
            canvas.translate(x + (width - eLayout.getWidth()) / 2.0f, y + (height - eLayout.getHeight()) / 2.0f);
            eLayout.draw(canvas);
            canvas.restore();
        }

        // 根据showText参数决定是否绘制文本
        if (showText) {
            // Text settings start from a reset paint.
            paint.reset();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);

            // Text size is 15% of the height, at most 24; height 100 gives 15 and height 200 gives
            // 24.
            float barcodeTextSize = Math.min(24, height * 0.15f);
            paint.setTextSize(barcodeTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            
            String textToDraw = content;
            float maxTextWidth = width - 10;
            // breakText gives how many characters fit; with 12 fitting, the first 9 are kept and
            // "..." is added.
            if (paint.measureText(textToDraw) > maxTextWidth) {
                int textLength = paint.breakText(textToDraw, true, maxTextWidth, null);
                if (textLength > 3) { // Ensure enough space for "..."
                    textToDraw = textToDraw.substring(0, textLength - 3) + "...";
                } else {
                    textToDraw = textToDraw.substring(0, Math.min(textToDraw.length(), textLength));
                }
            }

            // 文本区域（条码下方到元素底部）的中心Y坐标
            float textCenterYInArea = (y + height - barcodeEndY) / 2.0f + barcodeEndY;

            // 将y坐标调整为实际的基线位置
            float yBaseline = (paint.descent() - paint.ascent()) / 2.0f + textCenterYInArea - paint.descent();

            // Baseline = band centre + (descent − ascent)/2 − descent centres the text box in the
            // band; with ascent −14, descent 4 and a band from 75 to 100, the baseline is 87.5 + 9
            // − 4 = 92.5.
            canvas.drawText(textToDraw, x + width / 2, yBaseline, paint);
        }
    }

    public void clearCellSelection() {
        // Log of the current table and cell.
        Log.d("EditorCanvasView", "【DEBUG-CELL】clearCellSelection 调用. 当前: T=" + (selectedTable != null ? selectedTable.getId() : "null") + ", C=[" + selectedRow + "," + selectedCol + "]");
        // Passes the current table with -1,-1; with no table this takes the null branch, which
        // also resets the row and column.
        selectTableCell(selectedTable, -1, -1); // 使用 selectTableCell 来处理状态更新和通知
    }

    public void setContextToolbar(View toolbar) {
        // Touches inside this view's on-screen bounds are refused while it is visible.
        this.contextToolbar = toolbar;
        android.util.Log.d("EditorCanvasView", "【调试】EditorCanvasView: 已设置上下文工具栏引用: " + (toolbar != null));
    }

    // 将触摸事件动作转换为可读字符串以进行调试
    public final String actionToString(int action) {
        // Because the raw action is passed, secondary-finger events with a pointer index show as
        // ACTION_ followed by the number.
        switch (action) {
            case MotionEvent.ACTION_DOWN: return "ACTION_DOWN";
            case MotionEvent.ACTION_MOVE: return "ACTION_MOVE";
            case MotionEvent.ACTION_UP: return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL: return "ACTION_CANCEL";
            case MotionEvent.ACTION_POINTER_DOWN: return "ACTION_POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP: return "ACTION_POINTER_UP";
            default: return "ACTION_" + action;
        }
    }

    /**
     * 根据文本元素的数据类型生成要显示的内容：
     * 1 = 序列号，2 = 普通数值文本，3/4 = 日期时间，其余为普通文本。
     */
    public final String resolveTextContent(TextElement element) {
        // The data type code chooses how the text is produced.
        int numericDataType = element.getNumericDataType();
        // Serial number: prefix, zero-padded value, suffix.
        if (numericDataType == 1) {
            String serialText;
            // Any failure gives a fixed fallback value.
            try {
                // Width used for zero padding.
                int serialDigits = element.getSerialDigits();
                String serialPrefix = element.getSerialPrefix();
                String serialSuffix = element.getSerialSuffix();
                int serialValue = element.getSerialStart();
                // The current value comes from the editor activity when it is the context;
                // otherwise, or on failure, the start value is used.
                try {
                    // 优先使用编辑页面维护的当前序列号值
                    if (getContext() instanceof TemplateEditorActivity) {
                        serialValue = ((TemplateEditorActivity) getContext()).getCurrentSerialValue(element);
                    }
                } catch (Exception e) {
                    Log.w("EditorCanvasView", "无法从Activity获取序列号当前值，使用起始值: " + e.getMessage());
                    serialValue = element.getSerialStart();
                }
                // "%0Nd" pads to N digits: 4 digits and value 7 give "0007", while 2 digits and
                // value 123 give "123" with nothing cut.
                String number = String.format("%0" + serialDigits + "d", serialValue);
                // Prefix and suffix are added only when non-empty.
                StringBuilder builder = new StringBuilder();
                if (serialPrefix != null && !serialPrefix.isEmpty()) {
                    builder.append(serialPrefix);
                }
                builder.append(number);
                if (serialSuffix != null && !serialSuffix.isEmpty()) {
                    builder.append(serialSuffix);
                }
                Log.d("EditorCanvasView", "生成序列号: " + builder.toString() + " (当前值=" + serialValue + ", 位数=" + serialDigits + ")");
                serialText = builder.toString();
            } catch (Exception e) {
                Log.e("EditorCanvasView", "生成序列号失败: " + e.getMessage());
                // Used when any of the getters or the formatting throws.
                serialText = "001";
            }
            return serialText;
        }
        // Type 2 returns the text as it is, or empty for null.
        if (numericDataType == 2) {
            String text = element.getText();
            return text != null ? text : "";
        }
        // Date and time: the offsets are added to the current time in day, hour, minute, second
        // order; realTime is only logged.
        if (numericDataType == 3 || numericDataType == 4) {
            String dateText;
            try {
                String dateTimeFormat = element.getDateTimeFormat();
                boolean realTime = element.isRealTime();
                int dayOffset = element.getDayOffset();
                int hourOffset = element.getHourOffset();
                int minuteOffset = element.getMinuteOffset();
                int secondOffset = element.getSecondOffset();
                Calendar calendar = Calendar.getInstance();
                if (dayOffset != 0) {
                    calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
                }
                if (hourOffset != 0) {
                    calendar.add(Calendar.HOUR_OF_DAY, hourOffset);
                }
                if (minuteOffset != 0) {
                    calendar.add(Calendar.MINUTE, minuteOffset);
                }
                if (secondOffset != 0) {
                    calendar.add(Calendar.SECOND, secondOffset);
                }
                // Formatted with the default locale; an invalid or null pattern throws and ends in
                // the fallback below.
                dateText = new SimpleDateFormat(dateTimeFormat, Locale.getDefault()).format(calendar.getTime());
                // Print mode logs every value; edit mode logs at most once every 10 seconds,
                // because this runs on every redraw.
                if (printMode) {
                    Log.d("EditorCanvasView", "生成日期时间: " + dateText + " (格式=" + dateTimeFormat + ", 实时=" + realTime + ")");
                } else {
                    // 编辑模式下最多每10秒记录一次日志
                    long now = System.currentTimeMillis();
                    if (lastDateRefreshMillis == 0 || now - lastDateRefreshMillis > 10000) {
                        Log.d("EditorCanvasView", "生成日期时间: " + dateText + " (格式=" + dateTimeFormat + ", 实时=" + realTime + ")");
                        lastDateRefreshMillis = now;
                    }
                }
            } catch (Exception e) {
                Log.e("EditorCanvasView", "生成日期时间失败: " + e.getMessage());
                // Fallback uses a fixed pattern, the current time and no offsets.
                dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            }
            return dateText;
        }
        // Other types: the text, else an empty string for data-bound elements, else a fixed
        // placeholder word.
        String text = element.getText();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        if (element.hasDataBinding()) {
            return "";
        }
        return "文本";
    }

    /**
     * 绘制文本元素，并按元素尺寸自动调整字号。
     */
    public final void drawTextElement(Canvas canvas, LabelElement element, Paint paint) {
        // Defaults used when the element exposes no such properties.
        String content = "";
        int textColor = Color.BLACK;
        float letterSpacing = 0; // 字间距
        float lineSpacingMultiplier = 1.0f; // 行间距倍数
        boolean participateInPrint = true; // 是否参与打印
        boolean reversePrint = false; // 是否反色打印

        TextElement textElement = null;
        // Default size for elements that are not TextElement and give no size.
        float textSize = 24; // 默认值

        // Any failure below draws a red error box instead.
        try {
            // 1. 获取基本文本属性
            try {
                // TextElement is read directly; other elements through reflection.
                if (element instanceof TextElement) {
                    textElement = (TextElement) element;
                    // Print mode skips elements that do not take part in printing.
                    participateInPrint = textElement.isParticipateInPrint();

                    // 如果是打印模式且元素不参与打印，则跳过绘制
                    if (!participateInPrint && printMode) {
                        // Returns before any canvas save, so nothing needs restoring.
                        return;
                    }

                    // 获取最终显示内容
                    content = resolveTextContent(textElement);

                    textColor = textElement.getTextColor();
                    // Starting size for the fitting below.
                    textSize = textElement.getTextSize(); // 使用元素存储的字体大小

                    // 对于不参与打印的元素，在编辑器中使用半透明的显示
                    if (!participateInPrint && !printMode) {
                        // 创建一个半透明版本的颜色用于编辑器显示
                        int alpha = 128; // 50%透明度
                        // Non-printing text is shown at alpha 128, about half transparent, while
                        // editing.
                        textColor = Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
                        android.util.Log.d("EditorCanvasView", "不参与打印的元素，设置半透明显示: " + textElement.getText());
                    }

                    // 获取打印属性
                    letterSpacing = textElement.getLetterSpacing();
                    // Multiplier used in both height calculations below.
                    lineSpacingMultiplier = textElement.getLineSpacingMultiplier();
                    // Reverse print fills the box and switches the text colour.
                    reversePrint = textElement.isReversePrint();
                    android.util.Log.d("EditorCanvasView", "TextElement属性 - 字间距: " + letterSpacing + ", 行间距倍数: " + lineSpacingMultiplier +
                            ", 参与打印: " + participateInPrint + ", 反色打印: " + reversePrint);
                } else {
                    // 对于非TextElement的元素，通过反射获取文本内容
                    Object textObj = element.getClass().getMethod("getText").invoke(element);
                    // getText is looked up by reflection; if it is missing, the outer catch sets
                    // the placeholder, and an empty result is replaced by getContent when that
                    // exists.
                    content = textObj != null ? textObj.toString() : "新文本";
                    if (content.isEmpty()) {
                        try {
                            Object contentObj = element.getClass().getMethod("getContent").invoke(element);
                            if (contentObj != null) content = contentObj.toString();
                        } catch (Exception e) {}
                    }
                    // 尝试获取其他属性，如果可能的话
                    try {
                        Object colorObj = element.getClass().getMethod("getTextColor").invoke(element);
                        // Non-integer or missing colours become black.
                        textColor = (colorObj instanceof Integer) ? (Integer) colorObj : Color.BLACK;
                    } catch (Exception e) { textColor = Color.BLACK; }
                    try {
                        Object sizeObj = element.getClass().getMethod("getTextSize").invoke(element);
                        // Only a number replaces the default size.
                        if (sizeObj instanceof Number) textSize = ((Number) sizeObj).floatValue();
                    } catch (Exception e) {}
                }
            } catch (Exception e) {
                Log.e("EditorCanvasView", "获取文本属性失败: " + e.getMessage());
                // Any failure above uses the placeholder.
                content = "文本";
            }

            // A data-bound TextElement with no text draws nothing; everything else gets the
            // placeholder.
            if (content == null || content.isEmpty()) {
                // 如果元素是TextElement且没有内容但有数据绑定，则不显示任何内容
                if (textElement != null && textElement.hasDataBinding()) {
                    return; // 直接返回，不绘制任何内容
                }
                content = "文本"; // 只有在没有数据绑定时才使用默认值
            }
            
            // 2. 自动换行模式2：在括号前换行
            if (textElement != null && textElement.getAutoWrapMode() == 2) {
                // Wrap mode 2 puts a line break before the first opening bracket when both
                // brackets are present and the bracket is not the first character; full-width
                // brackets are checked first. "Name(spec)" becomes "Name\n(spec)".
                if (content.contains("（") && content.contains("）")) {
                int bracketStart = content.indexOf("（");
                if (bracketStart > 0) {
                        content = content.substring(0, bracketStart) + "\n" + content.substring(bracketStart);
                }
                } else if (content.contains("(") && content.contains(")")) { // 支持英文括号
                int bracketStart = content.indexOf("(");
                if (bracketStart > 0) {
                        content = content.substring(0, bracketStart) + "\n" + content.substring(bracketStart);
                }
                }
            }
            
            // 3. 应用旋转
            float textX = element.getX();
            // Box in label units.
            float textY = element.getY();
            float textWidth = element.getWidth();
            float textHeight = element.getHeight();
            float rotation = element.getRotation();
            
            // This save is restored at the end of the try; on an exception, onDraw's
            // restoreToCount undoes it.
            canvas.save();
            // Rotation about the box centre.
            if (rotation != 0) {
                float centerX = textX + textWidth / 2;
                float centerY = textY + textHeight / 2;
                canvas.rotate(rotation, centerX, centerY);
                android.util.Log.d("EditorCanvasView", "应用旋转绘制 - 文本元素: 旋转角度: " + rotation + ", 中心点: (" + centerX + "," + centerY + ")");
            }

            // 反色打印：用文字颜色填充背景，再按背景亮度选择白色或黑色文字
            if (reversePrint) {
                // 创建一个临时Paint来绘制背景
                Paint backgroundPaint = new Paint();
                // The box is filled with the text colour; if the sum of red, green and blue is at
                // most 382, about half of 765, white text is used, else black. (200,50,50) sums to
                // 300 and gets white.
                backgroundPaint.setColor(textColor);
                backgroundPaint.setStyle(Paint.Style.FILL);
                
                canvas.drawRect(textX, textY, textX + textWidth, textY + textHeight, backgroundPaint);
                
                // 背景偏暗时使用白色文字，否则使用黑色文字
                int reverseTextColor = Color.BLACK;
                if (Color.red(textColor) + Color.green(textColor) + Color.blue(textColor) <= 382) {
                    reverseTextColor = Color.WHITE;
                }
                
                android.util.Log.d("EditorCanvasView", "反色打印 - 背景色: " + String.format("#%06X", (0xFFFFFF & textColor)) + ", 文本色: " + String.format("#%06X", (0xFFFFFF & reverseTextColor)));
                // The drawn text colour is now the contrasting one.
                textColor = reverseTextColor;
            }

            // 4. 解析和设置最终样式
            boolean isBold = false;
            // Style flags are read through reflection below.
            boolean isItalic = false;
            boolean isUnderline = false;
            // 0 left, 1 centre, 2 right.
            int textAlignment = 0; // 0: 左对齐, 1: 居中, 2: 右对齐

            // All four getters are read in one try, so the first missing one stops the rest and
            // they keep their defaults.
            try {
                java.lang.reflect.Method getBoldMethod = element.getClass().getMethod("isBold");
                Object boldResult = getBoldMethod.invoke(element);
                if (boldResult instanceof Boolean) isBold = (boolean) boldResult;

                java.lang.reflect.Method getItalicMethod = element.getClass().getMethod("isItalic");
                Object italicResult = getItalicMethod.invoke(element);
                if (italicResult instanceof Boolean) isItalic = (boolean) italicResult;

                java.lang.reflect.Method getUnderlineMethod = element.getClass().getMethod("isUnderline");
                Object underlineResult = getUnderlineMethod.invoke(element);
                if (underlineResult instanceof Boolean) isUnderline = (boolean) underlineResult;

                java.lang.reflect.Method getAlignmentMethod = element.getClass().getMethod("getTextAlignment");
                Object alignmentResult = getAlignmentMethod.invoke(element);
                if (alignmentResult instanceof Integer) textAlignment = (int) alignmentResult;

            } catch (Exception e) { Log.e("EditorCanvasView", "获取文本样式失败: " + e.getMessage()); }

            android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-STYLE: 粗体=" + isBold + ", 斜体=" + isItalic + ", 下划线=" + isUnderline + ", 大小: " + textSize + ", 对齐: " + textAlignment);

            // 设置文本画笔 - 不修改传入的paint参数
            Paint textPaint = new Paint();
            // A fresh paint, so the shared paint's state does not reach the text.
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setStyle(Paint.Style.FILL);
            
            // 应用字间距
            if (letterSpacing != 0) {
                // Paint letter spacing is in ems, so 0.1 adds a tenth of the text size between
                // characters.
                textPaint.setLetterSpacing(letterSpacing);
                android.util.Log.d("EditorCanvasView", "应用字间距: " + letterSpacing);
            }
            
            // 应用对齐方式
            Paint.Align align = Paint.Align.LEFT;
            // 1 centres and 2 right-aligns; any other value is left.
            if (textAlignment == 1) align = Paint.Align.CENTER;
            else if (textAlignment == 2) align = Paint.Align.RIGHT;
            textPaint.setTextAlign(align);

            // 5. 核心绘制逻辑：手动处理换行符
            String[] lines;
            // String.split drops trailing empty strings, so "A\n" yields one line.
            if (content.contains("\n")) {
                lines = content.split("\n");
            } else {
                lines = new String[]{content}; // 单行也放入数组统一处理
            }
            // Line count used in the height calculations.
            int numLines = lines.length;

            // 获取字体名称
            String specificFontName = "方正大黑简体"; // 默认字体
            // getFontName is read by reflection; without it the default name is used, and
            // resolveFontFileName maps unknown names to a default file.
            try {
                // 尝试获取字体名称
                java.lang.reflect.Method getFontMethod = element.getClass().getMethod("getFontName");
                Object result = getFontMethod.invoke(element);
                if (result != null && result instanceof String) {
                    specificFontName = (String) result;
                }
            } catch (Exception e) {
                Log.e("EditorCanvasView", "获取字体名称失败: " + e.getMessage());
            }
            
            // 计算字体样式
            int typefaceStyle = android.graphics.Typeface.NORMAL;
            // Bold and italic together become BOLD_ITALIC.
            if (isBold && isItalic) {
                typefaceStyle = android.graphics.Typeface.BOLD_ITALIC;
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-STYLE: 应用粗体+斜体样式 BOLD_ITALIC");
            } else if (isBold) {
                typefaceStyle = android.graphics.Typeface.BOLD;
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-STYLE: 应用粗体样式 BOLD");
            } else if (isItalic) {
                typefaceStyle = android.graphics.Typeface.ITALIC;
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-STYLE: 应用斜体样式 ITALIC");
            }

            // 添加日志，输出最终应用的样式信息
            android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-TYPEFACE: 字体名称: " + specificFontName + ", 设置的样式值: " + typefaceStyle + " (NORMAL=0, BOLD=1, ITALIC=2, BOLD_ITALIC=3)");

            // 使用字体文件加载自定义字体
            android.graphics.Typeface loadedTypeface = loadTypeface(specificFontName);
            // A font loaded from assets gets the style applied; if loading failed, a system
            // default of that style is used.
            if (loadedTypeface != null) {
                // 如果有样式需要应用，创建基于加载字体的样式化字体
                if (typefaceStyle != android.graphics.Typeface.NORMAL) {
                    loadedTypeface = android.graphics.Typeface.create(loadedTypeface, typefaceStyle);
                }
                textPaint.setTypeface(loadedTypeface);
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-TYPEFACE: 成功应用自定义字体: " + specificFontName);
            } else {
                // 如果加载失败，使用系统默认字体
                textPaint.setTypeface(android.graphics.Typeface.defaultFromStyle(typefaceStyle));
                // Log of the fallback style.
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-TYPEFACE: 使用系统默认字体，样式: " + typefaceStyle);
            }

            // 验证设置是否生效
            android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-TYPEFACE: 设置后的Typeface: " + textPaint.getTypeface() + ", isFakeBoldText=" + textPaint.isFakeBoldText() + ", textSkewX=" + textPaint.getTextSkewX());

            // 确保斜体效果明显
            if (isItalic) {
                // 应用额外的倾斜效果
                textPaint.setTextSkewX(-0.25f); // 增强斜体效果
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-TYPEFACE: 应用额外的手动倾斜效果 -0.25f");
            }

            // Underline is set as a paint flag.
            if (isUnderline) {
                textPaint.setFlags(textPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-STYLE: 应用下划线样式");
            }

            // 检查元素是否是日期时间类型，如果是则使用单独的缩放逻辑
            boolean isDateOrSerial = false;
            // Set only for data types 3 and 4; serial numbers, type 1, go through the general
            // fitting loop.
            if (element instanceof TextElement) {
                TextElement tempTextElement = (TextElement) element;
                int dataType = tempTextElement.getNumericDataType();
                isDateOrSerial = (dataType == 3 || dataType == 4); // 3、4 为日期时间类型
            }

            // 最大字号
            float maxTextSize = Math.max(textSize * 1.5f, 80f);

            // 元素的原始字号，后续可能会被缩放逻辑修改
            float originalTextSize = textSize;

            // *** 计算可用空间 ***
            float availableWidth = textWidth * 0.98f; // 留出少量内边距
            // 98% of the box is available; maxTextSize is the larger of 1.5 × size and 80, so 24
            // gives 80 and 60 gives 90.
            float availableHeight = textHeight * 0.98f; // 同样为垂直方向留出少量内边距

            android.util.Log.d("EditorCanvasView", "DEBUG-OVERFLOW-CHECK: 元素尺寸=" + textWidth + "x" + textHeight + ", 可用空间=" + availableWidth + "x" + availableHeight + ", 文本内容='" + content + "'");

            // No size goes below 8.
            float minTextSize = 8f; // 最小字号
            textSize = originalTextSize; // 初始使用原始字号

            // 是否需要继续调整字号
            boolean needShrink = false;

            // 智能文本缩放 - 确保文本适应元素大小
            int iterationCount = 0;

            // *** 智能缩放逻辑：检查文本是否超出边界并适当调整 ***
            if (!isDateOrSerial) {
            // Each pass measures the widest line and the block height at the current size.
            // Overflow shrinks by the smaller ratio × 0.95; text under 80% in both directions,
            // within the first five passes, grows by up to 1.1 when the gain exceeds 1.05. The
            // loop stops after ten passes or once no change is made.
            do {
                iterationCount++;

                // 设置当前字体大小进行测量
                textPaint.setTextSize(textSize);

                // 计算实际文本尺寸
                float actualTextWidth = 0;
                // Width is the widest line.
                for (String line : lines) {
                    float lineWidth = textPaint.measureText(line);
                    actualTextWidth = Math.max(actualTextWidth, lineWidth);
                }

                // 计算实际行高 - 使用FontMetrics测量
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // The block height leaves out spacing after the last line: single height 30,
                // multiplier 1.5 and 3 lines give 3 × 45 − 15 = 120.
                float singleLineHeight = fm.descent - fm.ascent;
                // 应用行间距
                float lineHeight = singleLineHeight * lineSpacingMultiplier;
                    // 计算总高度时应用行间距
                float actualTextHeight = numLines * lineHeight - (lineHeight - singleLineHeight); // 调整最后一行

                // 记录日志，方便调试
                if (iterationCount <= 3) { // 只记录前几次迭代，避免日志过多
                    android.util.Log.d("EditorCanvasView", "DEBUG-OVERFLOW-DETAIL: 迭代" + iterationCount +
                        ", 字体大小=" + textSize +
                        ", 实际文本宽度=" + actualTextWidth + ", 可用宽度=" + availableWidth + ", 宽度溢出=" + (actualTextWidth > availableWidth) +
                        ", 实际文本高度=" + actualTextHeight + ", 可用高度=" + availableHeight + ", 高度溢出=" + (actualTextHeight > availableHeight));
                }

                if (iterationCount <= 3) {
                    // 输出文本指标的详细信息
                    android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-METRICS-DETAIL: ascent=" + fm.ascent +
                        ", descent=" + fm.descent + ", top=" + fm.top + ", bottom=" + fm.bottom +
                        ", leading=" + fm.leading + ", 行间距倍数=" + lineSpacingMultiplier);
                }

                    // 检查是否超出边界
                if (actualTextWidth > availableWidth || actualTextHeight > availableHeight) {
                        // 计算合适的缩小比例
                        float widthRatio = availableWidth / actualTextWidth;
                        // Available 196 for an actual width of 245 gives 0.8; with a larger height
                        // ratio the factor is 0.8 × 0.95 = 0.76, turning 24 into 18.24.
                        float heightRatio = availableHeight / actualTextHeight;
                        // 留出5%余量
                        float scaleRatio = Math.min(widthRatio, heightRatio) * 0.95f;

                        // 变化太小时不再继续迭代，避免无限微调
                        if (scaleRatio > 0.98f) {
                            needShrink = false;
                    } else {
                            // New size for the next measurement.
                            textSize = textSize * scaleRatio;
                            // Another pass checks the new size.
                            needShrink = true;

                            // 在字体缩小时记录日志
                            if (iterationCount <= 3) {
                                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-SCALE: 缩小文本: 比例: " + scaleRatio +
                                    ", 旧大小: " + (textSize / scaleRatio) + " -> 新大小: " + textSize +
                                    ", 原因: " + (actualTextWidth > availableWidth ? "宽度溢出" : "高度溢出") +
                                    ", 宽度比例=" + widthRatio + ", 高度比例=" + heightRatio);
                            }
                        }
                    }
                    // 检查是否字体过小，需要放大
                    else if (textSize < maxTextSize && actualTextWidth < availableWidth * 0.8f
                            && actualTextHeight < availableHeight * 0.8f && iterationCount <= 5) { // 最多迭代5次用于放大
                        // 计算放大比例，但不超过1.1倍
                        float widthRatio = availableWidth / actualTextWidth;
                        // Available 196×98 against text 100×30 gives 1.76 and 2.94 after the 0.9
                        // factor, capped at 1.1, so 24 becomes 26.4.
                        float heightRatio = availableHeight / actualTextHeight;
                        float scaleRatio = Math.min(Math.min(widthRatio * 0.9f, heightRatio * 0.9f), 1.1f); // 0.9是安全系数，留出边距

                        // 如果放大比例显著大于1才进行调整
                        if (scaleRatio > 1.05f) {
                            // Growth by the capped ratio.
                            textSize = textSize * scaleRatio;

                            // 在字体放大时记录日志
                            if (iterationCount <= 3) {
                                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-SCALE: 放大文本: 比例: " + scaleRatio +
                                    ", 初始大小: " + (textSize / scaleRatio) + " -> 放大后: " + textSize +
                                    ", 可用空间: 宽度=" + availableWidth + "x高度=" + availableHeight +
                                    ", 文本尺寸: 宽度=" + actualTextWidth + "x高度=" + actualTextHeight);
                            }
                            // needShrink also means "keep iterating" when growing.
                            needShrink = true;
                        } else {
                            // Growth under 1.05 stops the loop.
                            needShrink = false;
                        }
                    } else {
                        // 文本大小合适，跳出循环
                        needShrink = false;
                    }

                // 防止字号过小
                if (textSize < minTextSize) {
                    // Limits end the loop at once.
                    textSize = minTextSize;
                    needShrink = false; // 已经是最小字号，不再继续尝试
                } else if (textSize > maxTextSize) {
                    // The upper limit also ends the loop.
                    textSize = maxTextSize;
                    needShrink = false; // 已经是最大字号，不再继续尝试
                }

                    // 防止无限循环
                if (iterationCount >= 10) {
                        // Safety stop after ten passes.
                        android.util.Log.w("EditorCanvasView", "文本缩放达到最大迭代次数，强制停止以防无限循环");
                    // Ends the loop even if the text still does not fit.
                    needShrink = false;
                }

            } while (needShrink && iterationCount < 10); // 继续循环直到字体大小合适
            }

            // *** 日期时间类型：按原始字号与可用空间计算缩放 ***
            if (isDateOrSerial) {
                // 使用原始字号进行测量
                textPaint.setTextSize(originalTextSize);

                // 全面测量文本
                float maxLineWidth = 0;
                // Date text is fitted in a single pass from the stored size.
                for (String line : lines) {
                    float lineWidth = textPaint.measureText(line);
                    maxLineWidth = Math.max(maxLineWidth, lineWidth);
                }

                // 计算总高度
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Unlike the loop, the block height here includes spacing after every line.
                float singleLineHeight = fm.descent - fm.ascent;
                float totalTextHeight = singleLineHeight * lineSpacingMultiplier * numLines;

                // 检查是否超出可用空间（0.95是安全系数）
                float widthScale = maxLineWidth > availableWidth ? availableWidth / maxLineWidth * 0.95f : 1.0f;
                // Each direction shrinks to 95% of a fit only when it overflows.
                float heightScale = totalTextHeight > availableHeight ? availableHeight / totalTextHeight * 0.95f : 1.0f;

                // 取较小的缩放比例，适应宽度和高度
                float finalScale = Math.min(widthScale, heightScale);

                // 如果需要智能放大(当文本比例很小的情况下)
                if (finalScale >= 1.0f && maxLineWidth < availableWidth * 0.7f && totalTextHeight < availableHeight * 0.7f) {
                    // 计算合适的放大比例，但最大不超过原字号的2倍
                    float scaleUp = Math.min(
                        Math.min(availableWidth / maxLineWidth * 0.8f, availableHeight / totalTextHeight * 0.8f),
                        2.0f
                    );
                    // Text under 70% in both directions grows to 80% of a fit, at most twice; size
                    // 20 with a 100-wide line in 300 and 30 tall in 98 gives 2.4 and 2.61, capped
                    // at 2, so 40.
                    finalScale = scaleUp;
                }

                // 更新字号，确保在合理范围内
                textSize = Math.max(minTextSize, Math.min(maxTextSize, originalTextSize * finalScale));

                // The result is held between 8 and maxTextSize.
                android.util.Log.d("EditorCanvasView", "时间元素智能缩放: 原始=" + originalTextSize +
                                 ", 宽度比例=" + widthScale + ", 高度比例=" + heightScale +
                                 ", 最终比例=" + finalScale +
                                 ", 结果=" + textSize);
            }

            // 设置最终计算出的字体大小
            textPaint.setTextSize(textSize);

            // *** 字号变化超过10%时，更新元素存储的字体大小 ***
            if (Math.abs(textSize - originalTextSize) / originalTextSize > 0.1) {
                // A change of more than 10% is written back through setTextSize, limited to
                // 8..140, so later draws start from the fitted size; 24 → 18.24 is 24% and is
                // stored.
                try {
                    // Stored size limited to 8..140.
                    float storedTextSize = Math.max(8f, Math.min(140f, textSize));
                    // Looked up by reflection with a float parameter.
                    element.getClass().getMethod("setTextSize", float.class).invoke(element, storedTextSize);
                    android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-UPDATE: 更新元素存储的字体大小: " + originalTextSize + " -> " + storedTextSize);
                } catch (Exception e) {
                    Log.e("EditorCanvasView", "更新文本元素字体大小失败: " + e.getMessage());
                }
            }

            // Line height here uses bottom − top, which is taller than the ascent-to-descent
            // height used while fitting, times the multiplier.
            android.graphics.Paint.FontMetrics finalFontMetrics = textPaint.getFontMetrics();
            float finalTextHeight = (finalFontMetrics.bottom - finalFontMetrics.top) * lineSpacingMultiplier;

            android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-METRICS: 元素尺寸=" + textWidth + "x" + textHeight +
                                     ", 原始字体大小=" + originalTextSize +
                                     ", 实际绘制大小=" + textSize + ", 文本内容='" + content + "'" +
                                     ", 行数=" + numLines + ", 行间距倍数=" + lineSpacingMultiplier);

            // 计算文本绘制起始位置
            float totalBlockHeight = numLines * finalTextHeight;
            // 使用ascent定位文本基线
            float startY = textY + (textHeight - totalBlockHeight) / 2f - finalFontMetrics.ascent;

            // 添加日志，记录计算结果
            android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-POSITION: 计算位置: startY=" + startY +
                                     ", elementY=" + textY + ", elementHeight=" + textHeight +
                                     ", ascent=" + finalFontMetrics.ascent + ", descent=" + finalFontMetrics.descent);

            // 7. 实际绘制文本行
            for (int i = 0; i < lines.length; i++) {
                // 计算当前行的绘制Y坐标基线
                float currentLineDrawY = startY;
                // Baseline of line i = startY + i × lineHeight, where startY = top + (box height −
                // block height)/2 − ascent centres the block; one line of height 30 with ascent
                // −22 in a 100-high box at y 0 gives startY 57.
                if (numLines > 1) { // 如果是多行，则根据行索引偏移基线
                    currentLineDrawY = startY + i * finalTextHeight;
                }

                // 根据对齐方式计算X坐标
                float anchorX;
                // Centre uses the box middle; left and right keep 5 units from the edge, and the
                // paint alignment positions each line against this anchor.
                switch (align) {
                    case CENTER:
                        anchorX = textX + textWidth / 2f;
                        break;
                    case RIGHT:
                        anchorX = textX + textWidth - (5); // 留出右侧5的边距
                        break;
                    case LEFT:
                    default:
                        anchorX = textX + (5); // 留出左侧5的边距
                        break;
                }
                
                // Lines are drawn one by one because drawText does not break lines.
                canvas.drawText(lines[i], anchorX, currentLineDrawY, textPaint);
                android.util.Log.d("EditorCanvasView", "DEBUG-TEXT-DRAW: 绘制行 " + i + ": '" + lines[i] + "', 位置=(" + anchorX + "," + currentLineDrawY + ")");
            }

            // 8. 恢复Canvas状态
            element.isSelected();
            // Matches the save made before the rotation.
            canvas.restore();

        } catch (Exception e) {
            // The error text includes the exception message.
            Log.e("EditorCanvasView", "绘制文本元素出错: " + e.getMessage(), e);
            // Fallback drawing
            float elementX = element.getX();
            float elementY = element.getY();
            float elementWidth = element.getWidth();
            float elementHeight = element.getHeight();
            // The shared paint is reset before the error box.
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            canvas.drawRect(elementX, elementY, elementX + elementWidth, elementY + elementHeight, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(20);
            canvas.drawText("文本绘制错误: " + e.getMessage(), elementX + 10, elementY + elementHeight / 2, paint);
        }
    }

    /**
     * 绘制图片元素到Canvas - 通过反射访问
     */
    public final void drawImageElement(Canvas canvas, LabelElement element, Paint selectionPaint) {
        // Any failure draws a red error box.
        try {
            // 尝试获取图像数据
            Bitmap imageBitmap = null;
            try {
                // getImageBitmap is read by reflection; a missing method or a non-bitmap result
                // leads to the placeholder.
                java.lang.reflect.Method getImageBitmapMethod = element.getClass().getMethod("getImageBitmap");
                Object result = getImageBitmapMethod.invoke(element);
                if (result != null && result instanceof Bitmap) {
                    imageBitmap = (Bitmap) result;
                }
            } catch (Exception e) {
                Log.e("EditorCanvasView", "获取图像数据失败: " + e.getMessage());
            }
            
            // 获取基本属性
            float elementX = element.getX();
            // Box in label units.
            float elementY = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();

            // 获取元素旋转角度
            float rotation = element.getRotation();
            
            // 应用旋转到Canvas
            canvas.save();
            // Rotation about the box centre.
            if (rotation != 0) {
                float centerX = elementX + width/2;
                float centerY = elementY + height/2;
                canvas.rotate(rotation, centerX, centerY);
                android.util.Log.d("EditorCanvasView", "应用旋转绘制 - 图像元素: 旋转角度: " + rotation + ", 中心点: (" + centerX + "," + centerY + ")");
            }

            // 如果有图像数据，绘制图像
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                // The bitmap is stretched to the element box without keeping its aspect ratio.
                RectF destRect = new RectF(elementX, elementY, elementX + width, elementY + height);
                Rect srcRect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());
                canvas.drawBitmap(imageBitmap, srcRect, destRect, null);
            } else {
                // 没有图像数据或图像已回收，绘制占位符
                selectionPaint.reset();
                // Light grey box with a grey outline marks an image without data.
                selectionPaint.setStyle(Paint.Style.FILL);
                selectionPaint.setColor(Color.LTGRAY);
                canvas.drawRect(elementX, elementY, elementX + width, elementY + height, selectionPaint);
                
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setColor(Color.GRAY);
                selectionPaint.setStrokeWidth(2);
                canvas.drawRect(elementX, elementY, elementX + width, elementY + height, selectionPaint);
                
                // 绘制图像图标
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setColor(Color.DKGRAY);
                selectionPaint.setStrokeWidth(2);
                // Icon size is 40% of the shorter side; a 100×80 box gives 32, a frame 32 by about
                // 21.3, a circle of radius 8 and label text of size about 10.7.
                float iconSize = Math.min(width, height) * 0.4f;
                float iconX = elementX + width / 2;
                float iconY = elementY + height / 2;
                
                // 画一个简单的图像图标
                float rectWidth = iconSize / 2;
                float rectHeight = iconSize / 3;
                canvas.drawRoundRect(
                    new RectF(iconX - rectWidth, iconY - rectHeight, iconX + rectWidth, iconY + rectHeight), 
                    5, 5, selectionPaint);
                float circleRadius = iconSize / 4;
                canvas.drawCircle(iconX, iconY, circleRadius, selectionPaint);
                
                selectionPaint.setStyle(Paint.Style.FILL);
                selectionPaint.setColor(Color.DKGRAY);
                selectionPaint.setTextSize(rectHeight);
                selectionPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("图像", iconX, elementY + height - circleRadius, selectionPaint);
            }
            
            element.isSelected();

            // 恢复旋转
            canvas.restore();
        } catch (Exception e) {
            // A failure after the save is undone by onDraw's restoreToCount.
            Log.e("EditorCanvasView", "绘制图像元素出错: " + e.getMessage());
            
            // 获取当前位置尺寸以绘制错误占位符
            float elementX = element.getX();
            float elementY = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();
            
            // 绘制错误占位符
            selectionPaint.reset();
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setStrokeWidth(2);
            canvas.drawRect(elementX, elementY, elementX + width, elementY + height, selectionPaint);
            
            selectionPaint.setStyle(Paint.Style.FILL);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setTextSize(20);
            canvas.drawText("图像绘制错误", elementX + 10, elementY + height / 2, selectionPaint);
        }
    }

    /**
     * 绘制形状元素到Canvas - 通过反射访问形状属性
     */
    public final void drawShapeElement(Canvas canvas, LabelElement element, Paint selectionPaint) {
        // Any failure draws a red error box.
        try {
            // 尝试获取形状属性
            String shapeType = "rectangle"; // 默认矩形
            // A transparent fill means only the outline is drawn.
            int fillColor = Color.TRANSPARENT;
            int strokeColor = Color.BLACK;
            float strokeWidth = 2;
            
            // The colour and width getters are inside this try, so a missing getShapeType also
            // skips them; each of them may fail on its own without affecting the others.
            try {
                // 获取形状类型
                java.lang.reflect.Method getShapeTypeMethod = element.getClass().getMethod("getShapeType");
                // Shape type by reflection.
                Object result = getShapeTypeMethod.invoke(element);
                if (result != null) {
                    // Lower case matches the case labels in drawShapeGeometry.
                    shapeType = result.toString().toLowerCase();
                }
                
                // 获取描边颜色
                try {
                    java.lang.reflect.Method getStrokeColorMethod = element.getClass().getMethod("getStrokeColor");
                    Object strokeColorObj = getStrokeColorMethod.invoke(element);
                    if (strokeColorObj != null && strokeColorObj instanceof Integer) {
                        strokeColor = (Integer) strokeColorObj;
                    }
                } catch (Exception e) {}
                
                // 获取填充颜色
                try {
                    java.lang.reflect.Method getFillColorMethod = element.getClass().getMethod("getFillColor");
                    Object fillColorObj = getFillColorMethod.invoke(element);
                    if (fillColorObj != null && fillColorObj instanceof Integer) {
                        fillColor = (Integer) fillColorObj;
                    }
                } catch (Exception e) {}
                
                // 获取描边宽度
                try {
                    java.lang.reflect.Method getStrokeWidthMethod = element.getClass().getMethod("getStrokeWidth");
                    Object strokeWidthObj = getStrokeWidthMethod.invoke(element);
                    if (strokeWidthObj != null && strokeWidthObj instanceof Number) {
                        strokeWidth = ((Number) strokeWidthObj).floatValue();
                    }
                } catch (Exception e) {}
            } catch (Exception e) {
                Log.e("EditorCanvasView", "获取形状属性失败: " + e.getMessage());
            }
            
            // 尺寸和位置
            float x = element.getX();
            // Box in label units.
            float y = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();

            // 获取元素旋转角度
            float rotation = element.getRotation();
            
            // 应用旋转到Canvas
            canvas.save();
            // Rotation about the box centre.
            if (rotation != 0) {
                float centerX = x + width/2;
                float centerY = y + height/2;
                canvas.rotate(rotation, centerX, centerY);
                android.util.Log.d("EditorCanvasView", "应用旋转绘制 - 形状元素: 旋转角度: " + rotation + ", 中心点: (" + centerX + "," + centerY + ")");
            }
            
            // 绘制填充
            if (fillColor != Color.TRANSPARENT) {
                // Fill first, then outline, so the outline sits on top.
                selectionPaint.reset();
                selectionPaint.setColor(fillColor);
                selectionPaint.setStyle(Paint.Style.FILL);
                selectionPaint.setAntiAlias(true);
                
                // Same geometry drawn filled.
                drawShapeGeometry(canvas, shapeType, x, y, width, height, selectionPaint);
            }
            
            // 绘制描边
            selectionPaint.reset();
            // The stroke is centred on the edge, so half of it lies outside the box.
            selectionPaint.setColor(strokeColor);
            selectionPaint.setStrokeWidth(strokeWidth);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setAntiAlias(true);
            
            // The outline is drawn for every shape.
            drawShapeGeometry(canvas, shapeType, x, y, width, height, selectionPaint);
            
            element.isSelected();

            // 恢复旋转
            canvas.restore();
        } catch (Exception e) {
            // A failure after the save is undone by onDraw's restoreToCount.
            Log.e("EditorCanvasView", "绘制形状元素出错: " + e.getMessage());

            // 获取当前位置尺寸以绘制错误占位符
            float elementX = element.getX();
            float elementY = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();

            // 绘制错误占位符
            selectionPaint.reset();
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setStrokeWidth(2);
            canvas.drawRect(elementX, elementY, elementX + width, elementY + height, selectionPaint);

            selectionPaint.setStyle(Paint.Style.FILL);
            selectionPaint.setColor(Color.RED);
            selectionPaint.setTextSize(20);
            canvas.drawText("形状绘制错误", elementX + 10, elementY + height / 2, selectionPaint);
        }
    }

    /**
     * 实际绘制形状几何图形的辅助方法
     */
    public final void drawShapeGeometry(Canvas canvas, String shapeType, float x, float y, float width, float height, Paint paint) {
        // Circle and oval both fill the box, so a circle is only round in a square box; line runs
        // from top-left to bottom-right; triangle has its apex at the top centre; unknown names
        // become rectangles.
        switch (shapeType) {
            case "rectangle":
                canvas.drawRect(x, y, x + width, y + height, paint);
                break;
            case "circle":
            case "oval":
                canvas.drawOval(x, y, x + width, y + height, paint);
                break;
            case "line":
                canvas.drawLine(x, y, x + width, y + height, paint);
                break;
            case "triangle":
                Path path = new Path();
                path.moveTo(x + width / 2, y);
                path.lineTo(x, y + height);
                path.lineTo(x + width, y + height);
                path.close();
                canvas.drawPath(path, paint);
                break;
            default:
                // 默认绘制矩形
                canvas.drawRect(x, y, x + width, y + height, paint);
                break;
        }
    }

    public final void drawQrCodeElement(Canvas canvas, LabelElement element, Paint paint) {
        // Any failure draws a red error box.
        try {
            String content = null;
            // getContent first; if it is missing, getText; if both fail, an empty string.
            try {
                // 尝试先获取content，这是标准属性名
                java.lang.reflect.Method getContentMethod = element.getClass().getMethod("getContent");
                Object contentObj = getContentMethod.invoke(element);
                if (contentObj != null) {
                    content = contentObj.toString();
                } else {
                    content = ""; // 确保非null
                }
            } catch (Exception e) {
                // 如果获取content失败，尝试获取text作为备选方案
                try {
                    java.lang.reflect.Method getTextMethod = element.getClass().getMethod("getText");
                    Object textObj = getTextMethod.invoke(element);
                    if (textObj != null) {
                        content = textObj.toString();
                    } else {
                        content = ""; // 确保非null
                    }
                } catch (Exception e2) {
                    Log.e("EditorCanvasView", "获取二维码内容失败: " + e2.getMessage());
                    content = ""; // 确保非null
                }
            }
            
            // 如果内容为空，提供一个默认值
            if (content == null || content.isEmpty()) {
                // Empty content falls back to a fixed sample value.
                content = "https://example.com";
            }
            
            float x = element.getX();
            // Box in label units.
            float y = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();
            
            // 获取元素旋转角度
            float rotation = element.getRotation();
            
            // 应用旋转到Canvas
            canvas.save();
            // Rotation about the box centre.
            if (rotation != 0) {
                float centerX = x + width/2;
                float centerY = y + height/2;
                canvas.rotate(rotation, centerX, centerY);
                android.util.Log.d("EditorCanvasView", "应用旋转绘制 - 二维码元素: 旋转角度: " + rotation + ", 中心点: (" + centerX + "," + centerY + ")");
            }
            
            // 绘制白色背景
            paint.reset();
            // After reset the paint fills, so the whole box is white.
            paint.setColor(Color.WHITE);
            canvas.drawRect(x, y, x + width, y + height, paint);

            if (content.isEmpty()) {
                Log.w("EditorCanvasView", "QR Code content is empty. Drawing placeholder.");
                paint.setColor(Color.RED);
                paint.setTextSize(20);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("无内容", x + width / 2, y + height / 2, paint);
                canvas.restore();
                return;
            } else {
                // 使用ZXing库生成实际二维码
                com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
                // Encoding failures are handled by the two catches below.
                try {
                    // 创建编码提示
                    java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.EncodeHintType.class);
                    // Margin 1 and the lowest error correction level L keep the symbol as small as
                    // possible for its content.
                    hints.put(com.google.zxing.EncodeHintType.MARGIN, 1); // 留出一些边距
                    hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L);

                    // Ensure width and height are positive for BitMatrix creation
                    int qrSize = (int) Math.min(width, height);
                    // Side is the shorter side truncated to an int; non-positive sizes become 200.
                    if (qrSize <=0) qrSize = 200; // Default size if dimensions are invalid

                    android.util.Log.d("EditorCanvasView", "DEBUG-QR-ENCODE: Encoding QR with content: '" + content + "', targetSize: " + qrSize);

                    // 生成二维码
                    com.google.zxing.common.BitMatrix bitMatrix = writer.encode(
                        content, 
                        com.google.zxing.BarcodeFormat.QR_CODE, 
                        qrSize, 
                        qrSize,
                        hints
                    );
                    
                    // Log of the matrix size.
                    android.util.Log.d("EditorCanvasView", "DEBUG-QR-ENCODE: QR BitMatrix generated. Width: " + bitMatrix.getWidth() + ", Height: " + bitMatrix.getHeight());
                    
                    // 黑色画笔绘制二维码模块
                    paint.setColor(Color.BLACK);
                    // Black fill for the modules.
                    paint.setStyle(Paint.Style.FILL);
                    
                    // 绘制二维码
                    float scale = Math.min(width / bitMatrix.getWidth(), height / bitMatrix.getHeight());
                    // The square is centred: a 200×150 box requests 150, and a 150×150 matrix
                    // gives scale 1 with startX = x + 25 and startY = y.
                    float startX = x + (width - scale * bitMatrix.getWidth()) / 2;
                    float startY = y + (height - scale * bitMatrix.getHeight()) / 2;

                    // One rectangle per dark matrix pixel, so a matrix the size of the requested
                    // side can mean many small rectangles per draw.
                    for (int i = 0; i < bitMatrix.getWidth(); i++) {
                        for (int j = 0; j < bitMatrix.getHeight(); j++) {
                            if (bitMatrix.get(i, j)) {
                                float moduleX = startX + i * scale;
                                float moduleY = startY + j * scale;
                                canvas.drawRect(moduleX, moduleY, startX + (i + 1) * scale, startY + (j + 1) * scale, paint);
                            }
                        }
                    }
                    android.util.Log.d("EditorCanvasView", "DEBUG-QR: ZXing QR Code绘制完成");
                } catch (com.google.zxing.WriterException e) {
                    // Content too long for a QR code, for example, ends here with a red message.
                    Log.e("EditorCanvasView", "使用ZXing生成QR码失败: " + e.getMessage());
                    // Fallback or error display for QR code generation
                    paint.setColor(Color.RED); // Back to red for error display
                    paint.setTextSize(20);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("QR生成错误", x + width / 2, y + height / 2, paint);
                } catch (IllegalArgumentException e) {
                     // Invalid content or parameters show the exception message in the box.
                     Log.e("EditorCanvasView", "QR码内容或参数无效: " + e.getMessage());
                     paint.setColor(Color.RED);
                     paint.setTextSize(18);
                     paint.setTextAlign(Paint.Align.CENTER);
                     String message = e.getMessage();
                     canvas.drawText(message, x + width / 2, y + height / 2, paint);
                }
            }
            
            element.isSelected();

            // 恢复旋转
            canvas.restore();
        } catch (Exception e) {
            // A failure after the save is undone by onDraw's restoreToCount.
            Log.e("EditorCanvasView", "绘制二维码元素出错: " + e.getMessage());
            
            // 获取当前位置尺寸以绘制错误占位符
            float elementX = element.getX();
            float elementY = element.getY();
            float width = element.getWidth();
            float height = element.getHeight();
            
            // 绘制错误占位符
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2);
            canvas.drawRect(elementX, elementY, elementX + width, elementY + height, paint);
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(20);
            canvas.drawText("二维码绘制错误", elementX + 10, elementY + height / 2, paint);
        }
    }

    /**
     * 根据字体名称加载Typeface
     * @param fontName 字体名称
     * @return 加载的Typeface对象，如果加载失败则返回null
     */
    public final android.graphics.Typeface loadTypeface(String fontName) {
        // The font file is loaded from assets on every call; a missing file throws and the method
        // returns null, so the text uses a system typeface.
        try {
            // 获取字体文件名
            String fontFileName = resolveFontFileName(fontName);
            
            // 直接从assets加载字体
            return android.graphics.Typeface.createFromAsset(getContext().getAssets(), fontFileName);
        } catch (Exception e) {
            Log.e("EditorCanvasView", "从assets加载字体失败: " + fontName, e);
            return null;
        }
    }
    
    /**
     * 解析字体名称对应的字体文件名
     * @param fontName 字体名称
     * @return 字体文件名
     */
    public final String resolveFontFileName(String fontName) {
        // 字体名称到assets文件的映射
        switch (fontName) {
            // Display names map to asset file names, which must match the case of the asset names;
            // unknown names use the same file as one of the named entries, and a null name throws,
            // which loadTypeface catches.
            case "方正大黑简体":
                return "font2.ttf";
            case "方正小标宋简体":
                return "fangzhengxiaobiaosongjianti.ttf";
            case "方正中等线简体":
                return "font1.TTF";
            case "LiquidCrystal":
                return "LiquidCrystal.TTF";
            case "方正黑体简体":
                return "simhei.ttf";
            case "方正宋体简体":
                return "simsun.ttf";
            case "Georgia":
                return "Georgia.ttf";
            default:
                // 默认返回黑体字体
                Log.w("EditorCanvasView", "未知字体名称: " + fontName + "，使用默认字体");
                // Fallback file for unknown names.
                return "simhei.ttf";
        }
    }
}
