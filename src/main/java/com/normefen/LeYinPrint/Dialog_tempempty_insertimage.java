/*
 * Three-button dialog for inserting an image. The first two buttons each post a Bundle with a
 * single key, 101 or 102, as the Message object to TemplateEmpty.mainHandler and then dismiss.
 * Cancel only dismisses.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class Dialog_tempempty_insertimage extends Dialog {

    public Button pickImageButton;
    public Button captureImageButton;
    public Button cancelButton;

    public Dialog_tempempty_insertimage(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tempempty_insertimage);

        pickImageButton = (Button) findViewById(R.id.dialog_firstButton);
        captureImageButton = (Button) findViewById(R.id.dialog_secondButton);
        cancelButton = (Button) findViewById(R.id.dialog_cancelButton);

        pickImageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Only the key separates this action from the second button's, and no other value
                // is sent.
                b.putInt("key", 101);
                Message m = Message.obtain();
                m.obj = b;
                TemplateEmpty.mainHandler.sendMessage(m);

                dismiss();
            }
        });

        captureImageButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Same message shape as the first button, with key 102.
                b.putInt("key", 102);
                Message m = Message.obtain();
                m.obj = b;
                TemplateEmpty.mainHandler.sendMessage(m);

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without notifying the template.
                dismiss();
            }
        });


    }
}
