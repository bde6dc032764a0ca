/*
 * Three-button dialog for a background image. Each of the first two buttons posts a Bundle holding
 * only its own key, 1011 or 1022, as the Message object to TemplateEmpty.mainHandler and then
 * closes the dialog. Cancel closes it without sending anything.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class Dialog_tempempty_insertbackgroundimage extends Dialog {

    public Button selectBackgroundButton;
    public Button resetBackgroundButton;
    public Button cancelButton;

    public Dialog_tempempty_insertbackgroundimage(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tempempty_insertbackgroundimage);

        selectBackgroundButton = (Button) findViewById(R.id.dialog_firstButton);
        resetBackgroundButton = (Button) findViewById(R.id.dialog_secondButton);
        cancelButton = (Button) findViewById(R.id.dialog_cancelButton);

        selectBackgroundButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver tells the two actions apart only by this key value.
                Bundle b = new Bundle();
                b.putInt("key", 1011);
                Message m = Message.obtain();
                m.obj = b;
                TemplateEmpty.mainHandler.sendMessage(m);

                // Dismissing after sending means one click posts exactly one message.
                dismiss();
            }
        });

        resetBackgroundButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key differs from the select button's, so the receiver takes the other
                // branch.
                Bundle b = new Bundle();
                b.putInt("key", 1022);
                Message m = Message.obtain();
                m.obj = b;
                TemplateEmpty.mainHandler.sendMessage(m);

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No message is posted, so the template sees no change.
                dismiss();
            }
        });

    }
}
