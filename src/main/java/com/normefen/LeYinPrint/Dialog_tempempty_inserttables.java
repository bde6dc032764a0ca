/*
 * Shows the same width, height, border, corner and fill form as the shape dialog, but for a table,
 * and posts the result with key 304 to TemplateEmpty.mainHandler. The confirm check reads the
 * number in cornerEdit as a column count. It rejects the input when width times that count exceeds
 * classGlobal.labelWidth / 8. Unparsable fields skip that check and are sent as 0. The public
 * defaults and messageKey can be changed by the caller before the dialog is first shown, because
 * onCreate and the click handler read them then.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Dialog_tempempty_inserttables extends Dialog {

    public Context context;
    public Button confirmButton;
    public Button cancelButton;
    public EditText widthEdit;
    public EditText heightEdit;
    public EditText borderEdit;
    public EditText cornerEdit;
    public RadioGroup fillGroup;
    public RadioButton outlineRadio;
    public RadioButton fillRadio;

    /**
     * Fixed starting values. With them the confirm check computes 23 * 2 = 46, which passes only
     * when labelWidth / 8 is at least 46.
     */
    public int defaultWidth = 23;
    public int defaultHeight = 10;
    public int defaultBorder = 5;
    public int defaultCorner = 2;
    public int defaultFill = 0; // 0轮廓 1填充

    /**
     * Sent under "key" so the handler can route this payload as a table rather than a single
     * shape.
     */
    public int messageKey = 304;

    public Dialog_tempempty_inserttables(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_tempempty_inserttable);


        // A single try covers lookup, listeners and prefill. An exception at any point is logged,
        // and the remaining steps are skipped.
        try {
            confirmButton = findViewById(R.id.templateempty_dialog_insertbarcode_confirmbtn);
            cancelButton = findViewById(R.id.templateempty_dialog_insertbarcode_cancelbtn);
            widthEdit = findViewById(R.id.templateempty_dialog_insertbarcode_widthedit);
            heightEdit = findViewById(R.id.templateempty_dialog_insertbarcode_heightedit);
            borderEdit = findViewById(R.id.templateempty_dialog_insertshape_boardeedit);
            cornerEdit = findViewById(R.id.templateempty_dialog_insertshape_cornedit);
            fillGroup = findViewById(R.id.templateempty_dialog_insertshape_fillmode_radiogroup);
            outlineRadio = findViewById(R.id.templateempty_dialog_insertshape_outline_radiobtn);
            fillRadio = findViewById(R.id.templateempty_dialog_insertshape_fill_radiobtn);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        int width = Integer.parseInt(widthEdit.getText().toString());
                        // The field read here as the column count is the same one sent below as
                        // "corner". The receiver gets no separate column entry.
                        int column = Integer.parseInt(cornerEdit.getText().toString());
                        // Example: width 23 with 3 columns gives 69, which is rejected when the
                        // limit is 48. If either field fails to parse, the empty catch skips the
                        // whole check.
                        if (width * column > classGlobal.labelWidth / 8){
                            Toast.makeText(context,"表格整体宽度超过了有效打印宽度！",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch (Exception e){
                    }

                    Bundle data = new Bundle();
                    data.putInt("key", messageKey);
                    // Each value is parsed on its own, with 0 as the fallback, so an empty height
                    // still lets width through.
                    try {
                        data.putInt("width",Integer.parseInt(widthEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("width",0);
                    }
                    try {
                        data.putInt("height",Integer.parseInt(heightEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("height",0);
                    }
                    try {
                        // The key "boarde" must match the spelling the receiver reads.
                        data.putInt("boarde",Integer.parseInt(borderEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("boarde",0);
                    }
                    try {
                        data.putInt("corner",Integer.parseInt(cornerEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("corner",0);
                    }

                    // Falls back to outline (0) when the checked id is neither known button, which
                    // includes the -1 returned for no selection.
                    switch (fillGroup.getCheckedRadioButtonId()) {
                        case R.id.templateempty_dialog_insertshape_outline_radiobtn:
                            data.putInt("fill",0);
                            break;
                        case R.id.templateempty_dialog_insertshape_fill_radiobtn:
                            data.putInt("fill",1);
                            break;
                        default:
                            data.putInt("fill",0);
                            break;
                    }

                    Message m = Message.obtain();
                    m.obj = data;
                    // Queued for the handler's thread, so the table is added after this click
                    // handler returns and the dialog is dismissed.
                    TemplateEmpty.mainHandler.sendMessage(m);
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            widthEdit.setText(String.valueOf(defaultWidth));
            heightEdit.setText(String.valueOf(defaultHeight));
            borderEdit.setText(String.valueOf(defaultBorder));
            cornerEdit.setText(String.valueOf(defaultCorner));
            // Any nonzero defaultFill selects the fill button.
            fillGroup.check(defaultFill == 0 ? outlineRadio.getId() : fillRadio.getId());
        }catch (Exception e){
            Log.e("Dialog_tempempty_inserttables",classpublic.describeException(e));
        }

    }

}
