/*
 * Asks for an end-feed amount and a print quality, filled in from the public defaults. Confirm
 * packs both into a Bundle under message key 401 and posts it as the Message object to
 * Template2.mainHandler before dismissing. Cancel only dismisses.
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

public class Dialog_temp2_papersetting extends Dialog {

    public Button confirmButton;
    public Button cancelButton;
    public EditText endFeedEdit;
    public RadioGroup qualityGroup;
    public RadioButton draftRadio;
    public RadioButton normalRadio;
    public RadioButton highRadio;
    /**
     * Read only in onCreate, so the caller must set them before the dialog is first shown; quality
     * 0, 1 and 2 select the draft, normal and high buttons.
     */
    public int defaultEndFeed = 20;
    public int defaultQuality = 1;

    public Dialog_temp2_papersetting(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_temp2_papersetting);
        try {
            confirmButton = (Button) findViewById(R.id.dialog_temp2_papersetting_confirmButton);
            cancelButton = (Button) findViewById(R.id.dialog_cancelButton);
            endFeedEdit = (EditText) findViewById(R.id.dialog_temp2_papersetting_endfeedEdit);
            qualityGroup = (RadioGroup) findViewById(R.id.dialog_temp2_papersetting_qualityGroup);
            draftRadio = (RadioButton) findViewById(R.id.radio2);
            normalRadio = (RadioButton) findViewById(R.id.radio3);
            highRadio = (RadioButton) findViewById(R.id.radio4);

            confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putInt("key", 401);
                    try {
                        // Empty or non-numeric text is sent as 0, and no range check applies to
                        // the number.
                        b.putInt("endfeed", Integer.parseInt(endFeedEdit.getText().toString()));
                    } catch (Exception e) {
                        b.putInt("endfeed", 0);
                    }
                    // radio2 maps to 0 and radio4 to 2; radio3, or no checked button, falls to 1.
                    switch (qualityGroup.getCheckedRadioButtonId()) {
                        case R.id.radio2:
                            b.putInt("quality", 0);
                            break;
                        case R.id.radio4:
                            b.putInt("quality", 2);
                            break;
                        default:
                            b.putInt("quality", 1);
                            break;
                    }
                    Message m = Message.obtain();
                    // The Bundle travels in obj rather than as the message data, so the receiver
                    // must read it from there.
                    m.obj = b;
                    Template2.mainHandler.sendMessage(m);

                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            endFeedEdit.setText(String.valueOf(defaultEndFeed));
            // Any value other than 0 or 1, for example 5, checks the high-quality button.
            if (defaultQuality == 0) {
                qualityGroup.check(draftRadio.getId());
            } else if (defaultQuality == 1) {
                qualityGroup.check(normalRadio.getId());
            } else {
                qualityGroup.check(highRadio.getId());
            }
        } catch (Exception e) {
            // A setup failure is logged, and the dialog stays on screen with whatever was wired
            // before the exception.
            Log.e("Dialog_temp2_papersetting", classpublic.describeException(e));
        }

    }
}
