/*
 * Edits a barcode's width, height and text, then posts them as a Bundle to
 * TemplateLabelSimple.uiHandler under messageKey. onCreate seeds the fields from the public
 * default values and picks the keyboard from messageKey, so these must be set before the dialog is
 * first shown. On confirm, unparsable sizes become 0 and blank text falls back to defaultText.
 * Cancel just dismisses.
 */
package com.normefen.LeYinPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Dialog_templabelsimple_modifybarcode extends Dialog {

    public Button buttonOk;        //"确认"按钮
    public Button buttonCancel;    //"取消"按钮

    public EditText editWidth;     //宽度编辑框
    public EditText editHeight;    //高度编辑框
    public EditText editText;      //字符编辑框

    public int      defaultWidth = 25;  //宽度
    public int      defaultHeight = 15; //高度
    public String   defaultText = "";   //条码字符

    /**
     * Besides tagging the result, this value decides the text field's input type in onCreate. The
     * key that is sent is read again when confirm is clicked.
     */
    public int      messageKey = 952;   //返回消息码

    public Dialog_templabelsimple_modifybarcode(Context context, int themeResId) {
        super(context, themeResId);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口
        this.setContentView(R.layout.dialog_templabelsimple_modifybarcode);

        try {
            //从布局文件中获取控件对象
            this.buttonOk       = (Button)this.findViewById(R.id.button_templabelsimple_insert_confirm);
            this.buttonCancel   = (Button)this.findViewById(R.id.button_templabelsimple_insert_cancel);
            this.editWidth      = (EditText)this.findViewById(R.id.editText_templabelsimple_width);
            this.editHeight     = (EditText)this.findViewById(R.id.editText_templabelsimple_height);
            this.editText       = (EditText)this.findViewById(R.id.editText_templabelsimple_modifybarcode_text);

            // With 952 the field gets a numeric keyboard, and any other value gives plain text.
            // The input type is set only once here, so changing messageKey after the first show
            // changes the key that is sent but not the keyboard.
            if ( messageKey == 952 ) {
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            //为"确认"按钮绑定一个单击事件监听器
            this.buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //生成消息数据
                    Bundle oData = new Bundle();
                    oData.putInt("key", messageKey);

                    try {
                        // An empty entry, "7.5", or a value past int range all become 0.
                        oData.putInt("width", Integer.parseInt(editWidth.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("width", 0);
                    }

                    try {
                        oData.putInt("height", Integer.parseInt( editHeight.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("height", 0);
                    }

                    try {
                        String temp = editText.getText().toString().trim();
                        // Blank input is replaced: "   " trims to "", and defaultText is sent
                        // instead, which stays empty unless the caller set it.
                        if ( temp.equals("") ) {
                            temp = defaultText;
                        }

                        oData.putString("text", temp);
                    } catch (Exception e1) {
                        oData.putString("text", defaultText);
                    }

                    //发送消息
                    Message oMessage = Message.obtain();
                    oMessage.obj = oData;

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
            editText.setText(defaultText);
            // Selecting the preset text lets typing replace it instead of appending to it.
            editText.selectAll();
        } catch (Exception e) {
            Log.e("Dialog_templabelsimple_modifybarcode", classpublic.describeException(e));
        }

        return;
    }
}
