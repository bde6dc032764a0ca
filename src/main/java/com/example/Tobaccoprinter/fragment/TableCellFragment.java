/*
 * Shows an editing panel for one cell of a table element: a text box for the cell's content plus
 * controls for bold, italic, underline, text size and horizontal and vertical alignment. The host
 * calls setSelectedCell (or clearSelectedCell), which stores the table and row/column indices and
 * shows the panel only when all three are valid, then fills the controls from the table's
 * CellStyle for that cell. Every edit writes straight into the CellStyle object returned by
 * getCellStyle, and style changes then ask the editor canvas to redraw. The stored table and
 * indices are shared state: the content watcher and the style supplier read them when an event
 * fires, not when the listener is built. Click listeners are TableCellClickListener objects given
 * an action index; the static handle methods forward to private instance methods that do the work.
 */
package com.example.Tobaccoprinter.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.TemplateEditorActivity;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.view.EditorCanvasView;

import java.util.function.Supplier;

public class TableCellFragment extends Fragment {

    private static final String TAG = "TableCellFragment";

    private TextView cellTitleText;
    private EditText cellContentEdit;

    /**
     * The formatting views below come from the cell_format_controls layout placed in this
     * container; each is looked up by id and may be null, so every use checks for null first.
     */
    private LinearLayout formatControlsContainer;
    private View cellFormatControlsView;
    private Button cellTextStyleBold, cellTextStyleItalic;
    private android.widget.ToggleButton cellTextStyleUnderline;
    private android.widget.ToggleButton cellTextAlignLeft, cellTextAlignCenter, cellTextAlignRight;
    private android.widget.ToggleButton cellTextAlignTop, cellTextAlignMiddle, cellTextAlignBottom;
    private Button cellTextSizeDecrease, cellTextSizeIncrease;
    private TextView cellTextSizeValue;


    private View rootView;

    /**
     * The selected table and its cell indices; -1 in either index means no cell is selected, and
     * the panel is hidden in that state.
     */
    private TableElement currentTableElement;
    private int selectedRow = -1;
    private int selectedCol = -1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_table_cell, container, false);

        cellTitleText = rootView.findViewById(R.id.cell_title_text);
        cellContentEdit = rootView.findViewById(R.id.cell_content_edit);

        formatControlsContainer = rootView.findViewById(R.id.format_controls_container);
        // The formatting controls are a separate layout inflated into format_controls_container,
        // so findCellFormattingViews must run after this addView and search cellFormatControlsView
        // rather than rootView.
        cellFormatControlsView = inflater.inflate(R.layout.cell_format_controls, formatControlsContainer, false);
        formatControlsContainer.addView(cellFormatControlsView);

        findCellFormattingViews();

        // The content watcher is installed once per view creation and kept in the edit box's tag,
        // where updateUiForSelectedCell finds it again.
        setupContentChangeListener();

        // The panel starts hidden and becomes visible only once a valid cell is selected.
        rootView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // If setSelectedCell ran before the view existed, it only stored the fields; this refresh
        // fills in the panel for that stored selection.
        updateUiForSelectedCell();
    }


    /**
     * 设置当前选中的单元格
     * @param tableElement 选中的 TableElement
     * @param rowIndex 选中的行索引
     * @param colIndex 选中的列索引
     */
    public void  setSelectedCell(TableElement tableElement, int rowIndex, int colIndex) {
        Log.d(TAG, "setSelectedCell: table=" + (tableElement != null ? tableElement.getId() : "null") + ", row=" + rowIndex + ", col=" + colIndex);
        // Tables are compared by reference, so selecting the same table and cell again is not new,
        // and the edit box is not refilled, which keeps the user's cursor and any text being
        // typed.
        boolean isNewSelection = (this.currentTableElement != tableElement || this.selectedRow != rowIndex || this.selectedCol != colIndex);

        this.currentTableElement = tableElement;
        this.selectedRow = rowIndex;
        this.selectedCol = colIndex;

        // Without a view or while the fragment is not added, only the fields are updated; onResume
        // applies them later.
        if (rootView != null && isAdded()) {
            if (this.currentTableElement != null && this.selectedRow >= 0 && this.selectedCol >= 0) {
                rootView.setVisibility(View.VISIBLE);
                if (isNewSelection) {
                    updateUiForSelectedCell();
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    public void clearSelectedCell() {
        // Passing null and -1 indices takes the hiding branch of setSelectedCell.
        setSelectedCell(null, -1, -1);
    }

    /**
     * Refills the title, the content box and the formatting controls from the selected cell's
     * style, then rebuilds the click listeners.
     */
    private void updateUiForSelectedCell() {
        if (currentTableElement == null || selectedRow < 0 || selectedCol < 0 || !isAdded() || rootView == null) {
            Log.d(TAG, "updateUiForSelectedCell: Hiding panel, no valid cell selected.");
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        Log.d(TAG, "updateUiForSelectedCell: Updating UI for cell [" + selectedRow + "," + selectedCol + "]");
        // Indices are shown 1-based, so row 0, column 2 appears as row 1, column 3.
        cellTitleText.setText("单元格编辑 (行:" + (selectedRow + 1) + ", 列:" + (selectedCol + 1) + ")");

        TableElement.CellStyle style = currentTableElement.getCellStyle(selectedRow, selectedCol);
        // When no style is returned, the content box and controls keep whatever they showed
        // before, and the listeners are not rebuilt.
        if (style == null) {
            Log.e(TAG, "Error getting cell style for [" + selectedRow + "," + selectedCol + "]");
            return;
        }

        // Detach the content watcher so that filling in the text does not write back to the cell
        String currentContent = style.content;
        // The tag holds the watcher stored by setupContentChangeListener; removing it and adding
        // it back around setText keeps the text set here from being written back into the cell.
        TextWatcher existingWatcher = (TextWatcher) cellContentEdit.getTag();
        if (existingWatcher != null) {
            cellContentEdit.removeTextChangedListener(existingWatcher);
        }
        cellContentEdit.setText(currentContent);
        // The cursor is placed at the end of the text; null content places it at 0.
        cellContentEdit.setSelection(currentContent != null ? currentContent.length() : 0);
        if (existingWatcher != null) {
            cellContentEdit.addTextChangedListener(existingWatcher);
        }

        updateCellFormattingControls(style);
        // Each refresh creates new listener objects that replace the old ones on every control.
        setupCellFormattingListeners();
    }


    private void findCellFormattingViews() {
        if (cellFormatControlsView == null) {
            Log.e(TAG, "findCellFormattingViews: cellFormatControlsView is null!");
            return;
        }
        cellTextStyleBold = cellFormatControlsView.findViewById(R.id.cell_text_style_bold);
        cellTextStyleItalic = cellFormatControlsView.findViewById(R.id.cell_text_style_italic);
        cellTextStyleUnderline = cellFormatControlsView.findViewById(R.id.cell_text_style_underline);
        cellTextAlignLeft = cellFormatControlsView.findViewById(R.id.cell_text_align_left);
        cellTextAlignCenter = cellFormatControlsView.findViewById(R.id.cell_text_align_center);
        cellTextAlignRight = cellFormatControlsView.findViewById(R.id.cell_text_align_right);
        cellTextAlignTop = cellFormatControlsView.findViewById(R.id.cell_text_align_top);
        cellTextAlignMiddle = cellFormatControlsView.findViewById(R.id.cell_text_align_middle);
        cellTextAlignBottom = cellFormatControlsView.findViewById(R.id.cell_text_align_bottom);
        cellTextSizeDecrease = cellFormatControlsView.findViewById(R.id.cell_text_size_decrease);
        cellTextSizeIncrease = cellFormatControlsView.findViewById(R.id.cell_text_size_increase);
        cellTextSizeValue = cellFormatControlsView.findViewById(R.id.cell_text_size_value);
    }

    private void setupCellFormattingListeners() {
        if (cellFormatControlsView == null) return;
        Log.d(TAG, "Setting up formatting listeners for cell [" + selectedRow + "," + selectedCol + "]");
        // The style is looked up when a control is clicked, so a listener always acts on whichever
        // cell is selected at that moment; it returns null when no cell is selected.
        Supplier<TableElement.CellStyle> currentStyleSupplier = () -> {
            if (currentTableElement != null && selectedRow >= 0 && selectedCol >= 0) {
                return currentTableElement.getCellStyle(selectedRow, selectedCol);
            }
            Log.e(TAG, "Listener error: Could not get current table/cell!");
            return null;
        };

        // Action index: 0 bold, 1 italic, 2 underline, 3 size decrease, 4 size increase,
        // 5 horizontal alignment, 6 vertical alignment
        setOnClickListener(cellTextStyleBold, new TableCellClickListener(this, currentStyleSupplier, 0));
        setOnClickListener(cellTextStyleItalic, new TableCellClickListener(this, currentStyleSupplier, 1));
        setOnClickListener(cellTextStyleUnderline, new TableCellClickListener(this, currentStyleSupplier, 2));
        setOnClickListener(cellTextSizeDecrease, new TableCellClickListener(this, currentStyleSupplier, 3));
        setOnClickListener(cellTextSizeIncrease, new TableCellClickListener(this, currentStyleSupplier, 4));
        // Each alignment group shares one listener; the handler tells the three buttons apart by
        // view id.
        TableCellClickListener hAlignListener = new TableCellClickListener(this, currentStyleSupplier, 5);
        setOnClickListener(cellTextAlignLeft, hAlignListener);
        setOnClickListener(cellTextAlignCenter, hAlignListener);
        setOnClickListener(cellTextAlignRight, hAlignListener);
        TableCellClickListener vAlignListener = new TableCellClickListener(this, currentStyleSupplier, 6);
        setOnClickListener(cellTextAlignTop, vAlignListener);
        setOnClickListener(cellTextAlignMiddle, vAlignListener);
        setOnClickListener(cellTextAlignBottom, vAlignListener);
    }

    /**
     * Skips controls that the layout does not provide.
     */
    private void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void setupContentChangeListener() {
        TextWatcher contentWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs after every edit and stores the whole text in the selected cell; nothing
            // happens while no cell is selected.
            @Override public void afterTextChanged(Editable s) {
                if (currentTableElement != null && selectedRow >= 0 && selectedCol >= 0) {
                    String newContent = s.toString();
                    TableElement.CellStyle style = currentTableElement.getCellStyle(selectedRow, selectedCol);
                    if (style != null) {
                        style.content = newContent != null ? newContent : "";
                    } else {
                        System.err.println("Warning: Attempted to set content for invalid cell [" + selectedRow + "," + selectedCol + "]");
                    }
                    Log.d(TAG,"Cell content updated: " + newContent);
                }
            }
        };
        cellContentEdit.addTextChangedListener(contentWatcher);
        // The tag is the only reference to the watcher that updateUiForSelectedCell can reach.
        cellContentEdit.setTag(contentWatcher);
    }

    private void updateCellFormattingControls(TableElement.CellStyle style) {
        if (style == null || cellFormatControlsView == null) return;
        Log.d(TAG,"Updating controls state for style: Bold=" + style.isBold + ", Size=" + style.textSize);
        if (cellTextStyleBold != null) cellTextStyleBold.setSelected(style.isBold);
        if (cellTextStyleItalic != null) cellTextStyleItalic.setSelected(style.isItalic);
        if (cellTextStyleUnderline != null) cellTextStyleUnderline.setChecked(style.isUnderline);
        // The size is a float shown rounded, so 12.5 shows as 13 and 13.0 as 13.
        if (cellTextSizeValue != null) cellTextSizeValue.setText(String.valueOf(Math.round(style.textSize)));
        // horizontalAlignment holds a Paint.Align ordinal, so each button is checked when its
        // ordinal matches.
        if (cellTextAlignLeft != null) cellTextAlignLeft.setChecked(style.horizontalAlignment == Paint.Align.LEFT.ordinal());
        if (cellTextAlignCenter != null) cellTextAlignCenter.setChecked(style.horizontalAlignment == Paint.Align.CENTER.ordinal());
        if (cellTextAlignRight != null) cellTextAlignRight.setChecked(style.horizontalAlignment == Paint.Align.RIGHT.ordinal());
        // Vertical alignment: 0 top, 1 middle, 2 bottom
        if (cellTextAlignTop != null) cellTextAlignTop.setChecked(style.verticalAlignment == 0);
        if (cellTextAlignMiddle != null) cellTextAlignMiddle.setChecked(style.verticalAlignment == 1);
        if (cellTextAlignBottom != null) cellTextAlignBottom.setChecked(style.verticalAlignment == 2);
    }

    private void invalidateCanvas() {
        // Only redraws when hosted by TemplateEditorActivity and its layout contains
        // editorCanvas; otherwise the style change stays unseen until the next redraw.
        if (getActivity() instanceof TemplateEditorActivity) {
            EditorCanvasView canvasView = getActivity().findViewById(R.id.editorCanvas);
            if (canvasView != null) {
                canvasView.invalidate();
            }
        }
    }


    /**
     * Static entry points take the fragment explicitly and forward to its private instance method;
     * each toggle reads the style through the supplier and does nothing when it returns null.
     */
    public static void handleBoldToggle(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.toggleBold(styleSupplier, v);
    }

    private void toggleBold(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;
        // The clicked view's selected state is set from the new value, so the button follows the
        // model rather than its own earlier state.
        style.isBold = !style.isBold;
        v.setSelected(style.isBold);
        invalidateCanvas();
    }

    public static void handleItalicToggle(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.toggleItalic(styleSupplier, v);
    }

    private void toggleItalic(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;
        style.isItalic = !style.isItalic;
        v.setSelected(style.isItalic);
        invalidateCanvas();
    }

    public static void handleUnderlineToggle(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.toggleUnderline(styleSupplier, v);
    }

    private void toggleUnderline(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;
        style.isUnderline = !style.isUnderline;
        ((android.widget.ToggleButton) v).setChecked(style.isUnderline);
        invalidateCanvas();
    }

    public static void handleSizeDecrease(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.decreaseTextSize(styleSupplier, v);
    }

    private void decreaseTextSize(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;
        // Steps down by 2 with a floor of 8: 12 becomes 10, 9 becomes 8, and 8 stays 8.
        style.textSize = Math.max(8.0f, style.textSize - 2.0f);
        if (cellTextSizeValue != null) {
            cellTextSizeValue.setText(String.valueOf(Math.round(style.textSize)));
        }
        invalidateCanvas();
    }

    public static void handleSizeIncrease(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.increaseTextSize(styleSupplier, v);
    }

    private void increaseTextSize(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;
        // Steps up by 2 with a ceiling of 72: 70 becomes 72, 71 becomes 72, and 72 stays 72.
        style.textSize = Math.min(72.0f, style.textSize + 2.0f);
        if (cellTextSizeValue != null) {
            cellTextSizeValue.setText(String.valueOf(Math.round(style.textSize)));
        }
        invalidateCanvas();
    }

    public static void handleHorizontalAlign(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.applyHorizontalAlign(styleSupplier, v);
    }

    private void applyHorizontalAlign(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;

        // Clicking the active alignment must not uncheck it
        android.widget.ToggleButton clickedToggle = (android.widget.ToggleButton) v;
        // A ToggleButton flips its checked state before its click listener runs, so an unchecked
        // button here means the user clicked the alignment that was already active; it is checked
        // again and nothing else changes.
        if (!clickedToggle.isChecked()) {
            clickedToggle.setChecked(true);
            return;
        }

        // Starts from the stored value, so a view whose id matches none of the three keeps the
        // current alignment.
        int newAlign = style.horizontalAlignment;
        if (v.getId() == R.id.cell_text_align_left) newAlign = Paint.Align.LEFT.ordinal();
        if (v.getId() == R.id.cell_text_align_center) newAlign = Paint.Align.CENTER.ordinal();
        if (v.getId() == R.id.cell_text_align_right) newAlign = Paint.Align.RIGHT.ordinal();

        // Unchecking the other two buttons leaves exactly one checked, so the group acts like
        // radio buttons.
        if (newAlign != Paint.Align.LEFT.ordinal() && cellTextAlignLeft != null) cellTextAlignLeft.setChecked(false);
        if (newAlign != Paint.Align.CENTER.ordinal() && cellTextAlignCenter != null) cellTextAlignCenter.setChecked(false);
        if (newAlign != Paint.Align.RIGHT.ordinal() && cellTextAlignRight != null) cellTextAlignRight.setChecked(false);

        // The canvas is redrawn only when the stored alignment actually changes.
        if (style.horizontalAlignment != newAlign) {
            style.horizontalAlignment = newAlign;
            invalidateCanvas();
        }
    }

    public static void handleVerticalAlign(TableCellFragment fragment, Supplier<TableElement.CellStyle> styleSupplier, View v) {
        fragment.applyVerticalAlign(styleSupplier, v);
    }

    /**
     * Same steps as horizontal alignment, using the codes 0, 1 and 2 for the top, middle and
     * bottom buttons.
     */
    private void applyVerticalAlign(Supplier<TableElement.CellStyle> styleSupplier, View v) {
        TableElement.CellStyle style = styleSupplier.get();
        if (style == null) return;

        // Clicking the active alignment must not uncheck it
        android.widget.ToggleButton clickedToggle = (android.widget.ToggleButton) v;
        // The click has already unchecked the active button, so it is checked again and the stored
        // alignment stays as it was.
        if (!clickedToggle.isChecked()) {
            clickedToggle.setChecked(true);
            return;
        }

        int newAlign = style.verticalAlignment;
        if (v.getId() == R.id.cell_text_align_top) newAlign = 0;
        if (v.getId() == R.id.cell_text_align_middle) newAlign = 1;
        if (v.getId() == R.id.cell_text_align_bottom) newAlign = 2;

        // Clears the two buttons that do not match the new code, keeping a single checked vertical
        // option.
        if (newAlign != 0 && cellTextAlignTop != null) cellTextAlignTop.setChecked(false);
        if (newAlign != 1 && cellTextAlignMiddle != null) cellTextAlignMiddle.setChecked(false);
        if (newAlign != 2 && cellTextAlignBottom != null) cellTextAlignBottom.setChecked(false);

        // verticalAlignment is written and the canvas redrawn only when the new code differs from
        // the stored one.
        if (style.verticalAlignment != newAlign) {
            style.verticalAlignment = newAlign;
            invalidateCanvas();
        }
    }

}
