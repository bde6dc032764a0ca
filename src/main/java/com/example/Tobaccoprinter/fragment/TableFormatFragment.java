/*
 * Drives the table formatting panel, showing a TableElement's row count, column count, line width
 * and style in editable controls, writing user edits back to that element and then asking the
 * editor canvas to redraw. Text fields report changes through watchers that parse and check input
 * before touching the model, while the plus and minus buttons only rewrite field text and let
 * those watchers carry the change. The element can arrive before or after the view exists, and
 * onResume and setTableElement both lead into updateUiForTable, which detaches the listeners,
 * refreshes the controls and reattaches them.
 */
package com.example.Tobaccoprinter.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.Tobaccoprinter.R;
import com.example.Tobaccoprinter.TemplateEditorActivity;
import com.example.Tobaccoprinter.model.TableElement;
import com.example.Tobaccoprinter.view.EditorCanvasView;

import java.util.Locale;

public class TableFormatFragment extends Fragment {

    private static final String TAG = "TableFormatFragment";
    /**
     * May be null; every change handler then returns early, and a refresh disables the controls.
     */
    private TableElement currentTableElement;

    // Define listeners as fields
    private TextWatcher rowCountWatcher;
    private TextWatcher colCountWatcher;
    private TextWatcher lineWidthWatcher;
    private AdapterView.OnItemSelectedListener styleSpinnerListener;

    private View rootView;
    private EditText rowCountEdit;
    private EditText colCountEdit;
    private EditText lineWidthEdit;
    private Spinner tableStyleSpinner;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // 使用 inflater 加载你的布局文件
        rootView = inflater.inflate(R.layout.layout_table_format_panel, container, false);

        // 使用 findViewById() 查找布局中的控件，注意 ID 必须和布局文件里的一致
        rowCountEdit = rootView.findViewById(R.id.edit_row_count);
        colCountEdit = rootView.findViewById(R.id.edit_col_count);
        lineWidthEdit = rootView.findViewById(R.id.edit_line_width);
        tableStyleSpinner = rootView.findViewById(R.id.spinner_table_style);

        // 检查控件是否找到
        if (rowCountEdit == null || colCountEdit == null || tableStyleSpinner == null || lineWidthEdit == null) {
            // Execution continues after this log, but setupListeners returns without wiring
            // anything if any of the four controls is missing.
            Log.e(TAG, "Error: One or more views not found in layout_table_format_panel.xml");
        }
        
        // Listeners are attached before any element may be set; their handlers do nothing while
        // currentTableElement is null.
        setupListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Ensure UI is updated with the latest element when the fragment becomes visible
        updateUiForTable();
    }

    // 接收从 Activity 传递过来的表格对象
    public void setTableElement(TableElement tableElement) {
        Log.d(TAG, "setTableElement: " + (tableElement != null ? tableElement.getId() : "null"));
        // Before the view exists, storing the element is enough, because onResume refreshes the
        // controls from it later.
        this.currentTableElement = tableElement;
        // Only update UI if the view has been created
        if (rootView != null && isAdded()) { // Check isAdded() as well
             updateUiForTable();
        }
    }

    private void updateUiForTable() {
        // With no element, the controls are disabled rather than left showing stale values; with
        // no view, setControlsEnabled returns at once.
        if (currentTableElement == null || !isAdded() || rootView == null) { // Ensure fragment is added and view is created
            Log.d(TAG, "updateUiForTable: Cannot update, table="+ currentTableElement +", isAdded="+ isAdded() +", rootView="+ rootView);
            setControlsEnabled(false);
            return;
        }
        Log.d(TAG, "updateUiForTable: Updating controls for table " + currentTableElement.getId());
        setControlsEnabled(true);

        // 在更新 UI 前，先移除旧监听器
        removeListeners();

        // setText fires text watchers, so detaching them first keeps this refresh from writing
        // values back into the model or redrawing.
        rowCountEdit.setText(String.valueOf(currentTableElement.getRowCount()));
        colCountEdit.setText(String.valueOf(currentTableElement.getColumnCount()));
        // Locale.US keeps a dot as the decimal separator, which Float.parseFloat reads back;
        // rounding to one place shows a stored 1.25 as "1.3".
        lineWidthEdit.setText(String.format(Locale.US, "%.1f", currentTableElement.getLineWidth()));

        // 设置 Spinner
        if (tableStyleSpinner.getAdapter() == null) {
            // 创建一个包含选项文本的字符串数组
            String[] styleItems = new String[]{"标准表格", "无边框", "仅外边框", "网格线"};
            
            // 使用 ArrayAdapter 来显示这些文本
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_item, styleItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tableStyleSpinner.setAdapter(adapter);
        }
        // The style is stored as a spinner position, so it must lie within 0 to 3 to match the
        // four entries; the adapter itself is only built on the first refresh.
        tableStyleSpinner.setSelection(currentTableElement.getTableStyle());

        // 重新设置监听器
        setupListeners();
    }

    private void removeListeners() {
        if (rowCountWatcher != null && rowCountEdit != null) {
            rowCountEdit.removeTextChangedListener(rowCountWatcher);
        }
        if (colCountWatcher != null && colCountEdit != null) {
            colCountEdit.removeTextChangedListener(colCountWatcher);
        }
        if (lineWidthWatcher != null && lineWidthEdit != null) {
            lineWidthEdit.removeTextChangedListener(lineWidthWatcher);
        }
        if (styleSpinnerListener != null && tableStyleSpinner != null) {
            // A spinner holds one listener, so passing null detaches it, while the field keeps the
            // instance for reuse.
            tableStyleSpinner.setOnItemSelectedListener(null);
        }
    }

    private void setupListeners() {
        if (rowCountEdit == null || colCountEdit == null || tableStyleSpinner == null || lineWidthEdit == null) return;// Guard against null views

        // 初始化 Watcher 和 Listener (如果尚未初始化)
        if (rowCountWatcher == null) {
            // Each listener is created once and reused, because removeTextChangedListener only
            // detaches the exact instance added; a new watcher on each refresh would stay attached
            // beside the old one.
            rowCountWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    handleRowCountChange(s.toString());
                }
            };
        }
        if (colCountWatcher == null) {
            colCountWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    handleColCountChange(s.toString());
                }
            };
        }
        if (lineWidthWatcher == null) {
            lineWidthWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    handleLineWidthChange(s.toString());
                }
            };
        }
        if (styleSpinnerListener == null) {
            styleSpinnerListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (currentTableElement != null) {
                        Log.d(TAG,"Spinner style changed to: "+position);
                        currentTableElement.setTableStyle(position);
                        invalidateCanvas();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            };
        }

        // 添加监听器
        rowCountEdit.addTextChangedListener(rowCountWatcher);
        // Each call adds the watchers again; repeated refreshes avoid duplicates only because
        // updateUiForTable removes the same instances first.
        colCountEdit.addTextChangedListener(colCountWatcher);
        lineWidthEdit.addTextChangedListener(lineWidthWatcher);
        tableStyleSpinner.setOnItemSelectedListener(styleSpinnerListener);

        // 设置行数、列数和线宽的加减按钮
        rootView.findViewById(R.id.btn_row_plus).setOnClickListener(new TableFormatClickListener(this, 0));
        rootView.findViewById(R.id.btn_row_minus).setOnClickListener(new TableFormatClickListener(this, 1));
        rootView.findViewById(R.id.btn_col_plus).setOnClickListener(new TableFormatClickListener(this, 2));
        rootView.findViewById(R.id.btn_col_minus).setOnClickListener(new TableFormatClickListener(this, 3));
        rootView.findViewById(R.id.btn_linewidth_plus).setOnClickListener(new TableFormatClickListener(this, 4));
        rootView.findViewById(R.id.btn_linewidth_minus).setOnClickListener(new TableFormatClickListener(this, 5));
    }
    
    private void setControlsEnabled(boolean enabled) {
        if (rootView == null) return;
        rowCountEdit.setEnabled(enabled);
        colCountEdit.setEnabled(enabled);
        lineWidthEdit.setEnabled(enabled);
        tableStyleSpinner.setEnabled(enabled);
        // 使用 rootView.findViewById(...)
        rootView.findViewById(R.id.btn_row_plus).setEnabled(enabled);
        rootView.findViewById(R.id.btn_row_minus).setEnabled(enabled);
        rootView.findViewById(R.id.btn_col_plus).setEnabled(enabled);
        rootView.findViewById(R.id.btn_col_minus).setEnabled(enabled);
        rootView.findViewById(R.id.btn_linewidth_plus).setEnabled(enabled);
        rootView.findViewById(R.id.btn_linewidth_minus).setEnabled(enabled);
    }

    /**
     * Button actions only change the field text; the attached watcher then parses it and updates
     * the model and canvas.
     */
    void incrementRowCount() { adjustCount(rowCountEdit, 1); }
    void decrementRowCount() { adjustCount(rowCountEdit, -1); }
    void incrementColCount() { adjustCount(colCountEdit, 1); }
    void decrementColCount() { adjustCount(colCountEdit, -1); }
    void increaseLineWidth() { adjustLineWidth(lineWidthEdit, 0.1f); }
    void decreaseLineWidth() { adjustLineWidth(lineWidthEdit, -0.1f); }

    private void adjustLineWidth(EditText editText, float delta) {
         try {
            float currentWidth = Float.parseFloat(editText.getText().toString());
            // Floors at 0.1: 0.1 minus 0.1 gives max(0.1, 0.0) = 0.1, and 1.0 plus 0.1 becomes
            // "1.1" after rounding to one decimal.
            float newWidth = Math.max(0.1f, currentWidth + delta);
            editText.setText(String.format(Locale.US, "%.1f", newWidth));
        } catch (NumberFormatException e) {
            // Unparsable text, such as an empty field, resets to "1.0", which the watcher then
            // applies as a width of 1.0.
            editText.setText("1.0");
        }
    }

    private void adjustCount(EditText editText,int delta) {
        try {      
            int currentCount = Integer.parseInt(editText.getText().toString());
            // Counts never drop below 1: "1" minus 1 gives max(1, 0) = 1, and "2147483647" plus 1
            // wraps to a negative int that is also raised to 1.
            int newCount = Math.max(1, currentCount + delta);
            editText.setText(String.valueOf(newCount));
        } catch (NumberFormatException e) {
            editText.setText("1");
        }
    }

    private void handleRowCountChange(String text) {
        if (currentTableElement == null) return;
        try {
            int newRowCount = Integer.parseInt(text);
            // Zero, negatives and the current count are ignored, so re-setting the same text, as
            // the minus button does at 1, causes no redraw; an empty field mid-typing throws and
            // is only logged.
            if (newRowCount > 0 && newRowCount != currentTableElement.getRowCount()) {
                Log.d(TAG, "Row count changed to: " + newRowCount);
                currentTableElement.setRowCount(newRowCount);
                invalidateCanvas();
            }
        } catch (NumberFormatException e) { Log.e(TAG, "Invalid row count input"); }
    }

    private void handleColCountChange(String text) {
         if (currentTableElement == null) return;
         try {
            int newColCount = Integer.parseInt(text);
            if (newColCount > 0 && newColCount != currentTableElement.getColumnCount()) {
                Log.d(TAG, "Col count changed to: " + newColCount);
                currentTableElement.setColumnCount(newColCount);
                invalidateCanvas();
            }
        } catch (NumberFormatException e) { Log.e(TAG, "Invalid col count input"); }
    }

    private void handleLineWidthChange(String text) {
        if (currentTableElement == null) return;
        try {
            float newLineWidth = Float.parseFloat(text);
            // Typed input accepts 0, unlike the buttons' 0.1 floor; with exact float comparison,
            // typing "1.0" over a stored 1.0 changes nothing.
            if (newLineWidth >= 0 && newLineWidth != currentTableElement.getLineWidth()) {
                Log.d(TAG, "Line width changed to: " + newLineWidth);
                currentTableElement.setLineWidth(newLineWidth);
                invalidateCanvas();
            }
        } catch (NumberFormatException e) { Log.e(TAG, "Invalid line width input"); }
    }

    private void invalidateCanvas() {
        // A redraw only happens when the host is TemplateEditorActivity and has an editorCanvas
        // view; otherwise the model still changes, but nothing is invalidated.
        if (getActivity() instanceof TemplateEditorActivity) {
            EditorCanvasView canvas = getActivity().findViewById(R.id.editorCanvas);
            if (canvas != null) canvas.invalidate();
        }
    }
    
    // Helper class to simplify TextWatcher implementation
    private static abstract class SimpleTextWatcher implements TextWatcher {
        /**
         * Both are no-ops, so each anonymous watcher above needs to define only afterTextChanged.
         */
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        // afterTextChanged is intentionally left abstract so subclasses must implement it
    }
}
