/*
 * Collects an oval's width, height, border and fill choice, pre-filled from the public defaults.
 * On confirm, a width above a limit taken from classGlobal.labelWidth shows a toast and keeps the
 * dialog open. Otherwise the values are posted in a Bundle, as the Message object, to
 * TemplateEmpty.mainHandler under ovalMessageKey, and the dialog dismisses.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class Dialog_tempempty_insertoval extends Dialog {

    public Button confirmButton;
    public Button cancelButton;
    public EditText widthEdit;
    public EditText heightEdit;
    public EditText borderEdit;
    public RadioGroup fillGroup;
    public RadioButton fillRadio;
    public RadioButton noFillRadio;
    public int defaultWidth = 25;
    public int defaultHeight = 15;
    public int defaultBorder = 5;
    /**
     * Zero selects the no-fill button, and any other value selects fill.
     */
    public int defaultFill = 0;
    public int ovalMessageKey = 303;
    /**
     * Kept so the confirm listener can show a toast.
     */
    public Context context;

    public Dialog_tempempty_insertoval(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tempempty_insertoval);

        confirmButton = (Button) findViewById(R.id.dialog_confirmButton);
        cancelButton = (Button) findViewById(R.id.dialog_cancelButton);
        widthEdit = (EditText) findViewById(R.id.dialog_tempempty_insertoval_widthEdit);
        heightEdit = (EditText) findViewById(R.id.dialog_tempempty_insertoval_heightEdit);
        borderEdit = (EditText) findViewById(R.id.dialog_borderEdit);
        fillGroup = (RadioGroup) findViewById(R.id.dialog_tempempty_insertoval_fillGroup);
        noFillRadio = (RadioButton) findViewById(R.id.radio0);
        fillRadio = (RadioButton) findViewById(R.id.dialog_tempempty_insertoval_fillRadio);

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Integer division sets the limit: a labelWidth of 384 allows widths up to 48,
                    // so 49 is rejected.
                    if (Integer.parseInt(widthEdit.getText().toString()) > classGlobal.labelWidth / 8) {
                        Toast.makeText(context, "宽度超过了有效打印宽度！", Toast.LENGTH_LONG).show();
                        // Returning without dismissing leaves the dialog open so the width can be
                        // corrected.
                        return;
                    }
                } catch (Exception e) {
                }

                Bundle b = new Bundle();
                b.putInt("key", ovalMessageKey);
                try {
                    b.putInt("width", Integer.parseInt(widthEdit.getText().toString()));
                } catch (Exception e1) {
                    b.putInt("width", 0);
                }
                try {
                    b.putInt("height", Integer.parseInt(heightEdit.getText().toString()));
                } catch (Exception e1) {
                    // Height has no limit check, and bad text becomes 0.
                    b.putInt("height", 0);
                }
                try {
                    // Uses the same "boarde" key spelling as the line dialog, which the receiver
                    // must match.
                    b.putInt("boarde", Integer.parseInt(borderEdit.getText().toString()));
                } catch (Exception e1) {
                    b.putInt("boarde", 0);
                }
                // Only the fill button sends 1; the no-fill button or no selection sends 0.
                switch (fillGroup.getCheckedRadioButtonId()) {
                    case R.id.dialog_tempempty_insertoval_fillRadio:
                        b.putInt("fill", 1);
                        break;
                    default:
                        b.putInt("fill", 0);
                        break;
                }

                Message m = Message.obtain();
                m.obj = b;
                TemplateEmpty.mainHandler.sendMessage(m);

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        widthEdit.setText(String.valueOf(defaultWidth));
        heightEdit.setText(String.valueOf(defaultHeight));
        borderEdit.setText(String.valueOf(defaultBorder));
        // Any nonzero default, for example 2, checks the fill button.
        if (defaultFill == 0)
            fillGroup.check(noFillRadio.getId());
        else
            fillGroup.check(fillRadio.getId());
    }
}
