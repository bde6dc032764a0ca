/*
 * Holds a table-shaped label element: a rowCount × columnCount grid of styled text cells that it
 * draws onto an Android Canvas, turns into JSON and back, hit-tests and can show a selected cell.
 * The cellStyles matrix is the shared state. The constructors, the row and column setters, copy
 * and fromJsonObject build or resize it, while draw, getCellStyle and toJsonObject read it. The
 * matrix must always be created after rowCount and columnCount hold their final values, so
 * fromJsonObject assigns the sizes first, then calls initCellStyles, then writes the parsed cells
 * over the defaults. draw rotates around the table centre, fills the background, draws each cell's
 * clipped text and grid edges, then outlines the selected cell.
 */
package com.example.Tobaccoprinter.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableElement extends LabelElement {

    private static final String TAG = "TableElement";

    // --- 属性 ---
    private int rowCount = 2;
    /**
     * Field initializers run after super() returns and before the constructor body, so the
     * position constructor's initCellStyles call sees this default 2×2 size.
     */
    private int columnCount = 2; // 确保在构造函数之前初始化
    private float cellPadding = 4f;
    private int lineColor = Color.BLACK;
    private float lineWidth = 1f;
    private boolean showHeader = true;
    private boolean showGrid = true;
    private boolean showBorder = true;
    /**
     * Style code read both by setTableStyle, which derives showGrid and showBorder from it, and
     * directly by draw when choosing which cell edges to stroke; values 0 to 3 have meaning there.
     */
    private int tableStyle = 0;
    private int headerTextColor = Color.BLACK;
    private float headerTextSize = 26f;
    private boolean headerBold = true;
    private int headerBackgroundColor = Color.LTGRAY;
    private int backgroundColor = Color.WHITE;

    // --- 状态 ---
    private int selectedRow = -1;
    private int selectedCol = -1;

    // --- 数据结构 ---
    public static class CellStyle implements Serializable {
        private static final long serialVersionUID = 1L;

        public String content = "";
        public float textSize = 24f;
        public int textColor = Color.BLACK;
        public boolean isBold = false;
        public boolean isItalic = false;
        public boolean isUnderline = false;
        /**
         * Stored as a Paint.Align ordinal (LEFT 0, CENTER 1, RIGHT 2); draw treats any index
         * outside the enum as LEFT.
         */
        public int horizontalAlignment = Paint.Align.LEFT.ordinal();
        /**
         * 0 is top, 1 middle, 2 bottom; draw places any other value in the middle.
         */
        public int verticalAlignment = 1;

        public CellStyle() {}

        /**
         * Field-by-field copy used by copy() so the new table's cells can be edited without
         * touching the original's CellStyle objects.
         */
        public CellStyle(CellStyle other) {
            this.content = other.content;
            this.textSize = other.textSize;
            this.textColor = other.textColor;
            this.isBold = other.isBold;
            this.isItalic = other.isItalic;
            this.isUnderline = other.isUnderline;
            this.horizontalAlignment = other.horizontalAlignment;
            this.verticalAlignment = other.verticalAlignment;
        }

        /**
         * Colors are written as "#AARRGGBB" with eight upper-case hex digits, e.g. opaque black
         * 0xFF000000 becomes "#FF000000", a form Color.parseColor reads back in fromJsonObject;
         * the caller adds the row and col keys.
         */
        public JSONObject toJsonObject2() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("content", content);
            json.put("textSize", textSize);
            json.put("textColor", String.format("#%08X", textColor));
            json.put("isBold", isBold);
            json.put("isItalic", isItalic);
            json.put("isUnderline", isUnderline);
            json.put("horizontalAlignment", horizontalAlignment);
            json.put("verticalAlignment", verticalAlignment);
            return json;
        }
    }

    /**
     * Indexed [row][col]; each slot is filled with a default CellStyle by initCellStyles or the
     * setters, and getCellStyle fills any null slot it meets.
     */
    private CellStyle[][] cellStyles; // 必须在rowCount/columnCount初始化后创建

    public TableElement(float x, float y, float width, float height) {
        super(x, y, width, height);
        // 在rowCount/columnCount被赋值之后调用 initCellStyles
        initCellStyles();
    }

    /**
     * Leaves cellStyles null; until initCellStyles runs, getCellStyle returns null, toJsonObject
     * writes an empty cells array and draw shows the empty-table placeholder. fromJsonObject calls
     * initCellStyles after it sets the size.
     */
    public TableElement(String id, float x, float y, float width, float height) {
        super(id, x, y, width, height);
        // 在rowCount/columnCount被赋值之后调用 initCellStyles (如果从 fromJsonObject 调用，也需要在那里处理)
    }

    /**
     * Replaces the whole matrix with fresh defaults for the current size, dropping any existing
     * content; being final, subclasses cannot change what the constructor calls.
     */
    public final void initCellStyles() {
        cellStyles = new CellStyle[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                cellStyles[r][c] = new CellStyle();
            }
        }
    }


    // --- Getters and Setters ---
    public int getRowCount() { return rowCount; }
    /**
     * Zero or negative counts are ignored. Cells inside both the old and new size keep their
     * existing CellStyle objects, not copies. New rows get defaults and rows past the new count
     * are dropped; e.g. 2×2 to 3 rows reuses rows 0–1 and creates row 2.
     */
    public void setRowCount(int rows) {
        if (rows <= 0) return;
        // 重新初始化 cellStyles
        CellStyle[][] oldStyles = cellStyles;
        int oldRows = rowCount;
        int oldCols = columnCount;
        rowCount = rows;
        cellStyles = new CellStyle[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (oldStyles != null && r < oldRows && c < oldCols && oldStyles[r][c] != null) {
                    cellStyles[r][c] = oldStyles[r][c];
                } else {
                    cellStyles[r][c] = new CellStyle();
                }
            }
        }
    }

    public int getColumnCount() { return columnCount; }
    /**
     * Same resize rule as setRowCount, applied to columns: e.g. 3×2 to 1 column keeps column 0 of
     * each row and drops column 1.
     */
    public void setColumnCount(int cols) {
        if (cols <= 0) return;
        // 重新初始化 cellStyles
        CellStyle[][] oldStyles = cellStyles;
        int oldRows = rowCount;
        int oldCols = columnCount;
        columnCount = cols;
        cellStyles = new CellStyle[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (oldStyles != null && r < oldRows && c < oldCols && oldStyles[r][c] != null) {
                    cellStyles[r][c] = oldStyles[r][c];
                } else {
                    cellStyles[r][c] = new CellStyle();
                }
            }
        }
    }

    /**
     * Returns the live object, so edits to the returned style change the table directly. Returns
     * null for indices outside the size or before the matrix exists.
     */
    public CellStyle getCellStyle(int row, int col) {
        if (cellStyles != null && row >= 0 && row < rowCount && col >= 0 && col < columnCount) {
            if (cellStyles[row][col] == null) { // 防御性编程，确保样式不为空
                cellStyles[row][col] = new CellStyle();
            }
            return cellStyles[row][col];
        }
        return null;
    }

    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public int getTableStyle() { return tableStyle; }

    // 设置表格样式，并同步网格与边框的显示
    public void setTableStyle(int style) {
        this.tableStyle = style;
        switch (style) {
            case 0: showGrid = true; showBorder = true; break;
            case 1: showGrid = false; showBorder = false; break;
            case 2: showGrid = false; showBorder = true; break;
            case 3: showGrid = true; showBorder = true; break;
            default: break;
        }
    }

    /**
     * Takes coordinates relative to the table's unrotated top-left corner and returns {row, col},
     * or null when outside the table or when the size is zero. E.g. width 200 with 2 columns gives
     * colWidth 100, so localX 150 maps to column 1.
     */
    public int[] hitTestCell(float localX, float localY) {
        if (columnCount <= 0 || rowCount <= 0) return null;
        float colWidth = width / columnCount;
        float rowHeight = height / rowCount;

        // The far edges count as inside, which makes the clamp below needed: localX equal to width
        // (200) divides to column 2 and is pulled back to column 1.
        if (localX < 0 || localX > width || localY < 0 || localY > height) {
            return null;
        }

        int col = (int) (localX / colWidth);
        int row = (int) (localY / rowHeight);

        col = Math.max(0, Math.min(col, columnCount - 1));
        row = Math.max(0, Math.min(row, rowCount - 1));

        return new int[]{row, col};
    }

    /**
     * -1 is accepted so a caller can clear the selection. A pair such as (-1, 2) is stored but
     * never drawn, and any index past the size clears both.
     */
    public void setSelectedCell(int row, int col) {
        if (row >= -1 && row < rowCount && col >= -1 && col < columnCount) {
            this.selectedRow = row;
            this.selectedCol = col;
        } else {
            this.selectedRow = -1;
            this.selectedCol = -1;
        }
    }

    @Override
    public ElementType getType() { return ElementType.TABLE; }

    @Override
    public void draw(Canvas canvas, Paint basePaint, RectF labelRect) {
        // The save call sits inside the log message argument, so deleting this line would leave
        // the restore at the end of draw without a matching save.
        Log.d(TAG, "【SAVE/RESTORE】 TableElement.draw SAVE 1 (level:" + canvas.save() + ")");
        // x and y are offsets from the label's top-left, so the table is placed relative to
        // labelRect on the canvas.
        float currentDrawX_on_canvas = labelRect.left + x;
        float currentDrawY_on_canvas = labelRect.top + y;

        // Rotating about the table centre inside the saved state means every later draw call,
        // including cell clips and the highlight, follows the rotation until the final restore.
        if (rotation != 0) {
            // 调整旋转中心和轴心的计算
            float pivotX = currentDrawX_on_canvas + width / 2f;
            float pivotY = currentDrawY_on_canvas + height / 2f;
            canvas.rotate(rotation, pivotX, pivotY);

        }

        float right = currentDrawX_on_canvas + width;
        float bottom = currentDrawY_on_canvas + height;
        RectF drawArea = new RectF(currentDrawX_on_canvas, currentDrawY_on_canvas, right, bottom);

        // Placeholder for a missing matrix or a zero size, which fromJsonObject accepts. Text size
        // is a quarter of the shorter side, e.g. 200×80 gives 20. Subtracting the
        // ascent-plus-descent midpoint from centerY centres the glyphs vertically.
        if (cellStyles == null || rowCount <= 0 || columnCount <= 0) {
            Paint defaultPaint = new Paint(basePaint);
            defaultPaint.setStyle(Paint.Style.FILL);
            defaultPaint.setColor(Color.LTGRAY);
            canvas.drawRect(drawArea, defaultPaint);
            Paint borderPaint = new Paint(basePaint);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(lineColor);
            borderPaint.setStrokeWidth(lineWidth);
            canvas.drawRect(drawArea, borderPaint);
            Paint textPaint = new Paint(basePaint);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(Math.min(drawArea.width(), drawArea.height()) / 4f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textY = drawArea.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2f);
            canvas.drawText("空表格", drawArea.centerX(), textY, textPaint);
        } else {
            // 绘制背景
            Paint bgPaint = new Paint(basePaint);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(backgroundColor);
            canvas.drawRect(drawArea, bgPaint);

            // Cells share the area evenly; e.g. width 300 and 3 columns give 100 per column.
            float cellWidth = drawArea.width() / columnCount;
            float cellHeight = drawArea.height() / rowCount;

            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    float cellLeft = drawArea.left + c * cellWidth;
                    float cellTop = drawArea.top + r * cellHeight;
                    // Right and bottom come from (c+1)*cellWidth rather than left plus width, so
                    // neighbouring cells use the same computed edge value.
                    float cellRight = drawArea.left + (c + 1) * cellWidth;
                    float cellBottom = drawArea.top + (r + 1) * cellHeight;
                    RectF cellRect = new RectF(cellLeft, cellTop, cellRight, cellBottom);

                    // getCellStyle replaces a null slot with a default, so empty cells skip the
                    // text block but still get their edges drawn below.
                    CellStyle cell = getCellStyle(r, c);
                    if (cell != null && cell.content != null && !cell.content.isEmpty()) {
                        Paint textPaint = new Paint(basePaint);
                        textPaint.setColor(cell.textColor);
                        textPaint.setTextSize(cell.textSize);
                        textPaint.setUnderlineText(cell.isUnderline);
                        int style = Typeface.NORMAL;
                        if (cell.isBold && cell.isItalic) style = Typeface.BOLD_ITALIC;
                        else if (cell.isBold) style = Typeface.BOLD;
                        else if (cell.isItalic) style = Typeface.ITALIC;
                        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), style));
                        // On top of the italic typeface, a -0.25 skew slants the glyphs rightward,
                        // so italic text appears slanted even if the typeface itself is not.
                        if (cell.isItalic) textPaint.setTextSkewX(-0.25f);
                        Paint.Align[] aligns = Paint.Align.values();
                        int hAlign = cell.horizontalAlignment;
                        textPaint.setTextAlign(hAlign >= 0 && hAlign < aligns.length ? aligns[hAlign] : Paint.Align.LEFT);
                        Rect textBounds = new Rect();
                        textPaint.getTextBounds(cell.content, 0, cell.content.length(), textBounds);

                        float textOriginX_on_canvas;
                        // Paint.Align decides which end of the text sits at x: RIGHT ends it at
                        // the right edge minus padding, CENTER centres it on the cell, LEFT starts
                        // it at the left edge plus padding.
                        switch (textPaint.getTextAlign()) {
                            case RIGHT: textOriginX_on_canvas = cellRect.right - cellPadding; break;
                            case CENTER: textOriginX_on_canvas = cellRect.centerX(); break;
                            default: textOriginX_on_canvas = cellRect.left + cellPadding; break;
                        }

                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        float textDrawY_on_canvas;

                        // Computes the baseline: TOP moves down by the ascent, e.g. top 10, ascent
                        // -22, padding 4 gives 36; BOTTOM lifts the baseline by descent and
                        // padding; MIDDLE centres the glyph box on the cell.
                        switch (cell.verticalAlignment) {
                            case 0: // TOP
                                textDrawY_on_canvas = cellRect.top - fm.ascent + cellPadding; // ascent是负数或0
                                break;
                            case 2: // BOTTOM
                                textDrawY_on_canvas = cellRect.bottom - fm.descent - cellPadding; // descent是正数或0
                                break;
                            case 1: // MIDDLE
                            default:
                                // 文字在单元格内垂直居中
                                textDrawY_on_canvas = cellRect.centerY() - (fm.descent + fm.ascent) / 2f;
                                break;
                        }

                        // Clipping to the cell cuts off text that overflows into neighbours. The
                        // restore in finally pops this save even if drawing throws, keeping the
                        // outer save and restore paired.
                        int cellClipSave = canvas.save();
                        Log.d(TAG, "【SAVE/RESTORE】 drawTable SAVE clip [" + r + "," + c + "] (level:" + cellClipSave + ")");
                        try {
                            canvas.clipRect(cellRect); // cellRect is in the coordinate system before rotation
                            canvas.drawText(cell.content, textOriginX_on_canvas, textDrawY_on_canvas, textPaint);

                        } finally {
                            Log.d(TAG, "【SAVE/RESTORE】 drawTable RESTORE clip [" + r + "," + c + "] PRE (level:" + canvas.getSaveCount() + ")");
                            canvas.restore();
                            Log.d(TAG, "【SAVE/RESTORE】 drawTable RESTORE clip [" + r + "," + c + "] POST (level:" + canvas.getSaveCount() + ")");
                        }
                    }

                    // 绘制单元格边线
                    Paint linePaint = new Paint(basePaint);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setColor(lineColor);
                    linePaint.setStrokeWidth(lineWidth);

                    // Styles 0 and 3 use the same edge rule (top and left only away from the outer
                    // edge, bottom and right always), style 2 marks outer edges only, and style 1
                    // or any other value starts with no edges.
                    boolean drawTopLine = false, drawBottomLine = false, drawLeftLine = false, drawRightLine = false;

                    // 根据表格样式和网格设置确定是否绘制线条
                    switch (tableStyle) {
                        case 0: drawTopLine = (r > 0); // 不包括外边框
                            drawLeftLine = (c > 0);    // 不包括外边框
                            drawBottomLine = true; drawRightLine = true; break;
                        case 2: drawTopLine = (r == 0); drawBottomLine = (r == rowCount - 1); drawLeftLine = (c == 0); drawRightLine = (c == columnCount - 1); break;
                        case 3: drawTopLine = (r > 0); drawLeftLine = (c > 0); drawBottomLine = true; drawRightLine = true; break;
                        default: break;
                    }

                    // Forces the outer edges on for cells in the first or last row or column,
                    // whatever the style chose.
                    if (showBorder) { // 确保外边框在需要时被绘制
                        if (r == 0) drawTopLine = true;
                        if (r == rowCount - 1) drawBottomLine = true;
                        if (c == 0) drawLeftLine = true;
                        if (c == columnCount - 1) drawRightLine = true;
                    }

                    // 如果不显示网格线，则只显示外部边框 (如果 showBorder 也为 true)
                    if (!showGrid && tableStyle != 2) {
                        drawTopLine = (r == 0 && showBorder);
                        drawBottomLine = (r == rowCount - 1 && showBorder);
                        drawLeftLine = (c == 0 && showBorder);
                        drawRightLine = (c == columnCount - 1 && showBorder);
                    }


                    if (drawTopLine) canvas.drawLine(cellRect.left, cellRect.top, cellRect.right, cellRect.top, linePaint);
                    if (drawBottomLine) canvas.drawLine(cellRect.left, cellRect.bottom, cellRect.right, cellRect.bottom, linePaint);
                    if (drawLeftLine) canvas.drawLine(cellRect.left, cellRect.top, cellRect.left, cellRect.bottom, linePaint);
                    if (drawRightLine) canvas.drawLine(cellRect.right, cellRect.top, cellRect.right, cellRect.bottom, linePaint);
                }
            }
        }


        // 绘制选中单元格的高亮 (在所有其他绘制之后)
        if (selectedRow >= 0 && selectedCol >= 0 && selectedRow < rowCount && selectedCol < columnCount) {
            float cellWidth = this.width / columnCount;
            float cellHeight = this.height / rowCount;

            // selectedCellRect 的坐标系是表格的本地坐标系
            // 需要将其转换为画布当前的绘制坐标
            float highlightLocalX = drawArea.left + selectedCol * cellWidth;
            float highlightLocalY = drawArea.top + selectedRow * cellHeight;

            // 这个 RectF 代表了选中单元格在表格本地坐标系中的位置和大小
            RectF selectedCellRect = new RectF(
                    highlightLocalX,
                    highlightLocalY,
                    drawArea.left + (selectedCol + 1) * cellWidth,
                    drawArea.top + (selectedRow + 1) * cellHeight
            );

            Paint highlightPaint = new Paint(basePaint);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setColor(Color.BLUE);
            highlightPaint.setStrokeWidth(3f);
            // drawRect 使用的也是表格本地坐标系 (在canvas已经旋转后，这些坐标会被正确变换)
            canvas.drawRect(selectedCellRect, highlightPaint);
        }
        Log.d(TAG, "【SAVE/RESTORE】 TableElement.draw RESTORE 1 (level:" + canvas.getSaveCount() + ")");
        // Pops the state saved at the start, undoing the rotation before the next element draws.
        canvas.restore(); // 对应顶部的 canvas.save() (如果存在旋转，这个save/restore对包含了旋转)
    }

    @Override
    public LabelElement copy() {
        // The position constructor builds a default 2×2 matrix; the size is then set on the fields
        // directly, not through the setters, and the matrix is replaced below.
        TableElement newElement = new TableElement(this.x, this.y, this.width, this.height);

        // 从父类复制属性
        newElement.setRotation(this.rotation);
        newElement.setSelected(false); // 新副本不处于选中状态
        newElement.setLocked(this.locked);

        // 从 TableElement 复制属性
        newElement.rowCount = this.rowCount;
        newElement.columnCount = this.columnCount;
        newElement.cellPadding = this.cellPadding;
        newElement.lineColor = this.lineColor;
        newElement.lineWidth = this.lineWidth;
        newElement.showHeader = this.showHeader;
        newElement.showGrid = this.showGrid;
        newElement.showBorder = this.showBorder;
        newElement.tableStyle = this.tableStyle;
        newElement.headerTextColor = this.headerTextColor;
        newElement.headerTextSize = this.headerTextSize;
        newElement.headerBold = this.headerBold;
        newElement.backgroundColor = this.backgroundColor;
        newElement.headerBackgroundColor = this.headerBackgroundColor;

        // 复制时重置选中状态
        newElement.selectedRow = -1;
        newElement.selectedCol = -1;


        // 深拷贝 cellStyles 数组
        if (this.cellStyles != null) {
            newElement.cellStyles = new CellStyle[this.rowCount][this.columnCount];
            for (int r = 0; r < this.rowCount; r++) {
                for (int c = 0; c < this.columnCount; c++) {
                    if (this.cellStyles[r][c] != null) {
                        // 调用 CellStyle 的拷贝构造函数
                        newElement.cellStyles[r][c] = new CellStyle(this.cellStyles[r][c]);
                    } else {
                        // 如果原始的单元格样式是null，新副本中创建一个默认样式
                        newElement.cellStyles[r][c] = new CellStyle();
                    }
                }
            }
        } else {
            // 如果原始表格的 cellStyles 是 null，新副本也调用初始化方法
            // initCellStyles 会根据新副本的 rowCount 和 columnCount 创建样式
            newElement.initCellStyles();
        }
        return newElement;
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

        json.put("rowCount", rowCount);
        json.put("columnCount", columnCount);
        json.put("cellPadding", cellPadding);
        json.put("lineColor", String.format("#%08X", lineColor));
        json.put("lineWidth", lineWidth);
        json.put("showHeader", showHeader);
        json.put("showGrid", showGrid);
        json.put("showBorder", showBorder);
        json.put("tableStyle", tableStyle);
        json.put("headerTextColor", String.format("#%08X", headerTextColor));
        json.put("headerTextSize", headerTextSize);
        json.put("headerBold", headerBold);
        json.put("headerBackgroundColor", String.format("#%08X", headerBackgroundColor));
        json.put("backgroundColor", String.format("#%08X", backgroundColor));

        JSONArray cellsArray = new JSONArray();
        // A null matrix produces an empty cells array; the row and column counts are still
        // written.
        if (cellStyles != null) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    CellStyle cell = getCellStyle(r, c); // 使用 getter 以防 cellStyles[r][c] 为 null
                    if (cell == null) {
                        Log.w(TAG, "Null CellStyle at row " + r + ", col " + c + " during serialization.");
                        cell = new CellStyle(); // 创建一个默认的
                    }
                    JSONObject cellJson = cell.toJsonObject2();
                    cellJson.put("row", r);
                    cellJson.put("col", c);
                    cellsArray.put(cellJson);
                }
            }
        }
        json.put("cells", cellsArray);
        return json;
    }

    /**
     * x, y, width, height, rowCount and columnCount are required, since getDouble and getInt throw
     * JSONException when they are absent; every other key falls back to the same default as the
     * field initializer.
     */
    public static TableElement fromJsonObject(JSONObject json) throws JSONException {
        Log.d(TAG, "fromJsonObject - START - JSON: " + json.toString().substring(0, Math.min(json.toString().length(), 200)));

        // Passing null as the fallback yields null for a missing id, which sends construction to
        // the position constructor below.
        String id = json.optString("id", null);
        float x = (float) json.getDouble("x");
        float y = (float) json.getDouble("y");
        float width = (float) json.getDouble("width");
        float height = (float) json.getDouble("height");

        TableElement element;
        if (id != null && !id.isEmpty()) {
            element = new TableElement(id, x, y, width, height);
        } else {
            element = new TableElement(x, y, width, height);
        }

        element.setRotation((float) json.optDouble("rotation", 0));
        element.setLocked(json.optBoolean("locked", false));

        int rows = json.getInt("rowCount");
        int cols = json.getInt("columnCount");
        // Negative sizes are rejected while zero is accepted, giving an empty matrix that draw
        // renders as the placeholder and hitTestCell answers with null.
        if (rows < 0 || cols < 0) {
            throw new JSONException("Invalid table size: rowCount=" + rows + ", columnCount=" + cols);
        }
        // Assigned to the fields directly rather than through the setters, so no resize runs
        // against the constructor's default matrix; initCellStyles rebuilds it below.
        element.rowCount = rows;
        element.columnCount = cols;
        element.cellPadding = (float) json.optDouble("cellPadding", 4f);

        // All four colors share one try block, so a malformed string stops the block there. Colors
        // parsed before it keep their new values and later ones keep their defaults; e.g. a bad
        // headerTextColor leaves headerBackgroundColor and backgroundColor at their defaults.
        try {
            String lineColorStr = json.optString("lineColor");
            if (lineColorStr != null && !lineColorStr.isEmpty()) {
                element.lineColor = Color.parseColor(lineColorStr);
            }
            String headerTextColorStr = json.optString("headerTextColor");
            if (headerTextColorStr != null && !headerTextColorStr.isEmpty()) {
                element.headerTextColor = Color.parseColor(headerTextColorStr);
            }
            String headerBgColorStr = json.optString("headerBackgroundColor");
            if (headerBgColorStr != null && !headerBgColorStr.isEmpty()) {
                element.headerBackgroundColor = Color.parseColor(headerBgColorStr);
            }
            String bgColorStr = json.optString("backgroundColor");
            if (bgColorStr != null && !bgColorStr.isEmpty()) {
                element.backgroundColor = Color.parseColor(bgColorStr);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid color string in JSON for TableElement: " + e.getMessage());
        }


        element.lineWidth = (float) json.optDouble("lineWidth", 1f);
        element.showHeader = json.optBoolean("showHeader", true);
        element.showGrid = json.optBoolean("showGrid", true);
        element.showBorder = json.optBoolean("showBorder", true);
        // Set directly instead of via setTableStyle, so showGrid and showBorder keep their saved
        // values rather than being derived again from the style.
        element.tableStyle = json.optInt("tableStyle", 0);
        element.headerTextSize = (float) json.optDouble("headerTextSize", 26f);
        element.headerBold = json.optBoolean("headerBold", true);

        // cellStyles 数组需要在 rowCount 和 columnCount 确定后初始化
        element.initCellStyles(); // 调用确保 cellStyles 被创建和填充

        // Without a cells array every cell keeps its default. Each entry lands at its own row and
        // col, a later entry for the same cell replaces an earlier one, and out-of-range entries
        // are logged and skipped.
        if (json.has("cells")) {
            JSONArray cellsArray = json.getJSONArray("cells");
            for (int i = 0; i < cellsArray.length(); i++) {
                JSONObject cellJson = cellsArray.getJSONObject(i);
                int r = cellJson.getInt("row");
                int c = cellJson.getInt("col");

                // 确保索引在有效范围内
                if (r >= 0 && r < element.rowCount && c >= 0 && c < element.columnCount) {
                    CellStyle cell = new CellStyle();
                    cell.content = cellJson.optString("content", "");
                    cell.textSize = (float) cellJson.optDouble("textSize", 24f);
                    try {
                        String cellTextColorStr = cellJson.optString("textColor");
                        if (cellTextColorStr != null && !cellTextColorStr.isEmpty()) {
                            cell.textColor = Color.parseColor(cellTextColorStr);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Invalid textColor string in cell JSON: " + e.getMessage());
                        // A malformed cell color falls back to black while the rest of the cell is
                        // still read.
                        cell.textColor = Color.BLACK; // 默认颜色
                    }
                    cell.isBold = cellJson.optBoolean("isBold", false);
                    cell.isItalic = cellJson.optBoolean("isItalic", false);
                    cell.isUnderline = cellJson.optBoolean("isUnderline", false);
                    cell.horizontalAlignment = cellJson.optInt("horizontalAlignment", Paint.Align.LEFT.ordinal());
                    cell.verticalAlignment = cellJson.optInt("verticalAlignment", 1);
                    element.cellStyles[r][c] = cell;
                } else {
                    Log.w(TAG, "Cell index out of bounds: row " + r + ", col " + c);
                }
            }
        }
        Log.d(TAG, "fromJsonObject - END - Element fully parsed: " + element.getId());
        return element;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists only the grid size before the base element's own text.
        return "TableElement{" + "rowCount=" + rowCount + ", columnCount=" + columnCount + "} " + super.toString();
    }
}
