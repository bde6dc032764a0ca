/*
 * Shows a dialog with three action buttons, each of which posts a Bundle to the static
 * TemplateLabelSimple.uiHandler and then closes the dialog. The Bundle's int "key" tells the
 * handler which button was pressed. Confirm sends 201 and also carries the trimmed input text
 * under "value". The two option buttons send 202 or 203 and carry no text. Cancel only dismisses,
 * so the handler receives nothing.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Dialog_templabelsimple_insertqrcode extends Dialog {
    public Button buttonOption202;
    public Button buttonOption203;
    public Button buttonConfirmText;
    public Button buttonCancel;
    public EditText inputText;

    /**
     * themeResId is passed straight to Dialog, so the caller picks the window style.
     */
    public Dialog_templabelsimple_insertqrcode(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口对话框
        this.setContentView(R.layout.dialog_templabelsimple_insertqrcode);

        //指定具体的控件初始化
        this.buttonOption202 = (Button)this.findViewById(R.id.button_templabelsimple_insertqrcode_option202);
        // These lookups must come after setContentView, because findViewById searches the layout
        // that call inflated.
        this.buttonConfirmText = (Button)this.findViewById(R.id.button_templabelsimple_insert_confirm);
        this.buttonCancel = (Button)this.findViewById(R.id.button_templabelsimple_insert_cancel);
        this.buttonOption203 = (Button)this.findViewById(R.id.button_templabelsimple_insertqrcode_option203);

        this.inputText = (EditText)this.findViewById(R.id.editText_templabelsimple_insert);

        //为按钮绑定一个单击事件监听器
        this.buttonOption202.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle oData = new Bundle();
                oData.putInt("key", 202);

                // Message.obtain hands back a pooled Message whose what is 0, so the handler has
                // to tell messages apart by the Bundle placed in obj.
                Message oMessage = Message.obtain();
                oMessage.obj = oData;

                TemplateLabelSimple.uiHandler.sendMessage( oMessage );

                // sendMessage only enqueues the message and returns, so dismissing right after it
                // does not wait on the handler.
                dismiss();
            }
        });

        this.buttonOption203.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle oData = new Bundle();
                oData.putInt("key", 203);

                Message oMessage = Message.obtain();
                oMessage.obj = oData;

                TemplateLabelSimple.uiHandler.sendMessage( oMessage );

                dismiss();
            }
        });


        //为按钮绑定一个单击事件监听器
        this.buttonConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle oData = new Bundle();
                oData.putInt("key", 201);
                // The text is trimmed, so "  abc " arrives as "abc", and an all-blank field
                // arrives as an empty string with no fallback.
                oData.putString("value", inputText.getText().toString().trim());

                Message oMessage = Message.obtain();
                oMessage.obj = oData;

                TemplateLabelSimple.uiHandler.sendMessage( oMessage );

                dismiss();
            }
        });

        //为按钮绑定一个单击事件监听器
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts no message, so the handler cannot tell this close apart from any
                // other dismissal.
                dismiss();
            }
        });

        return;
    }

}
