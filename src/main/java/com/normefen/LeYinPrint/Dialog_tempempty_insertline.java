/*
 * Collects a line's angle, length and border width, pre-filled from the public defaults. Confirm
 * posts them in a Bundle, as the Message object, to TemplateEmpty.mainHandler under lineMessageKey
 * and then dismisses. Parse failures become 0.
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

public class Dialog_tempempty_insertline extends Dialog {

    public Button confirmButton;
    public Button cancelButton;
    public EditText lengthEdit;
    public EditText borderEdit;

    public RadioGroup angleGroup;
    public RadioButton angle0Radio;
    public RadioButton angle45Radio;
    public RadioButton angle90Radio;
    public RadioButton angle135Radio;
    /**
     * Any degree value is accepted; onCreate rounds it down into one of four buckets when it picks
     * the radio button.
     */
    public int defaultAngle = 0;

    public int defaultLength = 25;
    public int defaultBorder = 5;
    /**
     * Read at click time, so whatever value it holds when confirm is pressed is what gets sent.
     */
    public int lineMessageKey = 302;

    public Dialog_tempempty_insertline(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_tempempty_insertline);

        confirmButton = (Button) findViewById(R.id.dialog_confirmButton);
        cancelButton = (Button) findViewById(R.id.dialog_cancelButton);
        angleGroup = (RadioGroup) findViewById(R.id.dialog_tempempty_insertline_angleGroup);
        angle0Radio = (RadioButton) findViewById(R.id.radio0);
        angle45Radio = (RadioButton) findViewById(R.id.radio2);
        angle90Radio = (RadioButton) findViewById(R.id.radio3);
        angle135Radio = (RadioButton) findViewById(R.id.radio4);
        lengthEdit = (EditText) findViewById(R.id.dialog_tempempty_insertline_lengthEdit);
        borderEdit = (EditText) findViewById(R.id.dialog_borderEdit);

        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("key", lineMessageKey);
                // radio0 and any unmatched id, including no selection, share the 0 branch.
                switch (angleGroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                    default:
                        b.putInt("angle", 0);
                        break;
                    case R.id.radio2:
                        b.putInt("angle", 45);
                        break;
                    case R.id.radio3:
                        b.putInt("angle", 90);
                        break;
                    case R.id.radio4:
                        b.putInt("angle", 135);
                        break;
                }

                try {
                    // Empty or non-numeric text is sent as 0 with no range check, so negative
                    // numbers pass through.
                    b.putInt("length", Integer.parseInt(lengthEdit.getText().toString()));
                } catch (Exception e1) {
                    b.putInt("length", 0);
                }

                try {
                    // The key is spelled "boarde" here, and the receiver must read this exact
                    // string.
                    b.putInt("boarde", Integer.parseInt(borderEdit.getText().toString()));
                } catch (Exception e1) {
                    b.putInt("boarde", 0);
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

        // Buckets are half-open: 60 selects 45 and 134 selects 90, while negative values or 180
        // and above fall back to 0.
        if (defaultAngle >= 45 && defaultAngle < 90) angleGroup.check(angle45Radio.getId());
        else if (defaultAngle >= 90 && defaultAngle < 135) angleGroup.check(angle90Radio.getId());
        else if (defaultAngle >= 135 && defaultAngle < 180) angleGroup.check(angle135Radio.getId());
        else angleGroup.check(angle0Radio.getId());

        // Defaults are only copied in onCreate, so they must be set before the dialog is first
        // shown.
        lengthEdit.setText(String.valueOf(defaultLength));
        borderEdit.setText(String.valueOf(defaultBorder));
    }
}
