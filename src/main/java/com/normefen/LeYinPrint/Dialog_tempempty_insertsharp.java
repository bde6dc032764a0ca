/*
 * Shows a form for a new shape with width, height, border, corner and fill mode, prefilled from
 * the default fields. On confirm it packs the parsed numbers into a Bundle tagged with messageKey
 * and posts it to TemplateEmpty.mainHandler. A width above classGlobal.labelWidth / 8 is rejected
 * with a toast and the dialog stays open. Any field that fails to parse is sent as 0. The defaults
 * are read in onCreate and messageKey is read on each confirm, so a caller can change these public
 * fields after construction, as long as it does so before the dialog is first shown.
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

public class Dialog_tempempty_insertsharp extends Dialog {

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
     * Computed once, at construction, by integer division of the preview width by 8 and then by
     * the copy count. For example, 384 / 8 / 2 = 24. copyCount must be nonzero, because integer
     * division by zero throws ArithmeticException before the dialog exists. Height copies this
     * value, so the default shape is square.
     */
    public int defaultWidth = classGlobal.previewWidth / 8 / classGlobal.copyCount;
    public int defaultHeight = defaultWidth;
    public int defaultBorder = 5;
    public int defaultCorner = 0;
    public int defaultFill = 0; // 0轮廓 1填充

    /**
     * Placed under "key" so the handler can tell a shape request apart from the other dialogs'
     * messages.
     */
    public int messageKey = 301;

    public Dialog_tempempty_insertsharp(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_tempempty_insertshape);

        // A single try wraps view lookup, listener wiring and prefill. A failure at any step, such
        // as a view id missing from the layout, is logged, and everything after that step stays
        // unwired.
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

                    // 先执行检测
                    try {
                        // Parsing throws on empty or non-numeric text. The empty catch then skips
                        // the limit check instead of blocking, and the field is sent as 0 below.
                        // For example, if labelWidth is 384 the limit is 48, so 50 is rejected and
                        // 48 passes.
                        int width = Integer.parseInt(widthEdit.getText().toString());
                        if (width > classGlobal.labelWidth / 8){
                            Toast.makeText(context,"宽度超过了有效打印宽度！",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch (Exception e){
                    }

                    // Each field is parsed again, on its own, so one bad entry becomes 0 without
                    // affecting the others.
                    Bundle data = new Bundle();
                    data.putInt("key", messageKey);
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
                        // The border value is sent under the key "boarde", and the receiver must
                        // read it with exactly that spelling.
                        data.putInt("boarde",Integer.parseInt(borderEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("boarde",0);
                    }
                    try {
                        data.putInt("corner",Integer.parseInt(cornerEdit.getText().toString()));
                    }catch (Exception e){
                        data.putInt("corner",0);
                    }

                    // Any state other than the two known radio buttons, including no selection
                    // (-1), falls back to outline, which is sent as 0.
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
                    TemplateEmpty.mainHandler.sendMessage(m);
                    // The message is queued before dismiss, so the handler receives the values
                    // even though the form is gone by the time it runs.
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
            // Checks the radio button that matches defaultFill. Any nonzero value selects the fill
            // button, not only 1.
            fillGroup.check(defaultFill == 0 ? outlineRadio.getId() : fillRadio.getId());
        }catch (Exception e){
            Log.e("Dialog_tempempty_insertsharp",classpublic.describeException(e));
        }

    }

}
