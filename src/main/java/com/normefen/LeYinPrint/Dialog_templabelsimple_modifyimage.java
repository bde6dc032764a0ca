/*
 * Asks for a new width and height for an image, posts them in a Bundle tagged with messageKey to
 * TemplateLabelSimple.uiHandler, and then dismisses. Cancel dismisses without posting. The fields
 * start from defaultWidth and defaultHeight, which onCreate reads, so callers must set them before
 * the dialog is first shown.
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

public class Dialog_templabelsimple_modifyimage extends Dialog {

    public Button buttonOk;        //"确认"按钮
    public Button buttonCancel;    //"取消"按钮

    public EditText editWidth;     //宽度编辑框
    public EditText editHeight;    //高度编辑框

    /**
     * These appear in the fields when the dialog first opens, but the confirmed values come from
     * the fields, not from these.
     */
    public int  defaultWidth    = 25;   //宽度
    public int  defaultHeight   = 15;   //高度

    /**
     * Read when confirm is clicked, so the handler receives whatever value this field holds at
     * that moment.
     */
    public int  messageKey      = 951;  //返回消息码

    public Dialog_templabelsimple_modifyimage(Context context, int themeResId) {
        super(context, themeResId);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口
        this.setContentView(R.layout.dialog_templabelsimple_modifyimage);

        // An exception anywhere in this block is logged and stops the remaining setup, including
        // the listeners and initial values below it.
        try {
            //从布局文件中获取控件对象
            this.buttonOk           = (Button)this.findViewById(R.id.button_templabelsimple_insert_confirm);
            this.buttonCancel       = (Button)this.findViewById(R.id.button_templabelsimple_insert_cancel);
            this.editWidth          = (EditText)this.findViewById(R.id.editText_templabelsimple_width);
            this.editHeight         = (EditText)this.findViewById(R.id.editText_templabelsimple_height);

            //为"确认"按钮绑定一个单击事件监听器
            this.buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //生成消息数据
                    Bundle oData = new Bundle();
                    oData.putInt("key", messageKey);

                    try {
                        // Unparsable input becomes 0, for example empty text or "30mm". The value
                        // is not range-checked, so 0 or negative numbers reach the handler.
                        oData.putInt("width", Integer.parseInt(editWidth.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("width", 0);
                    }

                    try {
                        oData.putInt("height", Integer.parseInt( editHeight.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("height", 0);
                    }

                    //发送消息
                    Message oMessage = Message.obtain();
                    oMessage.obj = oData;

                    // Only the ints "key", "width" and "height" are sent, and the Message's what
                    // stays 0.
                    TemplateLabelSimple.uiHandler.sendMessage(oMessage);

                    //关闭窗口
                    dismiss();

                    return;
                }

            });

            //为"取消"按钮绑定一个单击事件监听器
            this.buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
 
                    //关闭窗口
                    dismiss();

                    return;
                }
            });

            //同步显示需要显示的内容
            editWidth.setText(String.valueOf(defaultWidth));
            editHeight.setText(String.valueOf(defaultHeight));
        } catch (Exception e) {
            Log.e("Dialog_templabelsimple_modifyimage", classpublic.describeException(e));
        }

        return;
    }
}
