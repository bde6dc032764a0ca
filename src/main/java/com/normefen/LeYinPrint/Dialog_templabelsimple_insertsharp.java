/*
 * Collects the size and style of a shape to insert: width, height, border, corner, and a hollow or
 * filled choice. onCreate fills the fields from the public default values, so a caller that wants
 * other starting values must set them before the dialog is first shown. Confirm parses each field
 * to an int, falling back to 0, posts one Bundle tagged with messageKey to
 * TemplateLabelSimple.uiHandler, and then dismisses. Cancel dismisses without posting.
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

public class Dialog_templabelsimple_insertsharp extends Dialog {

    public Button buttonOk;                    //"确认"按钮
    public Button buttonCancel;                //"取消"按钮

    public EditText editWidth;                 //宽度文本编辑框
    public EditText editHeight;                //高度文本编辑框
    public EditText editBorder;                //边框文本编辑框
    public EditText editCorner;                //圆角文本编辑框
    public RadioGroup    fillGroup;
    public RadioButton   radioHollow;
    public RadioButton   radioFilled;

    /**
     * These defaults are read only in onCreate, which Dialog runs once when the dialog is first
     * shown, so changes made after that do not reach the fields.
     */
    public int  defaultWidth    = 25;   //宽度
    public int  defaultHeight   = 15;   //高度
    public int  defaultBorder   = 5;    //边框宽度
    public int  defaultCorner   = 0;    //圆角弧度
    /**
     * Any value other than 0 preselects the filled button.
     */
    public int  defaultFillMode = 0;    //填充模式（0-空心、1-实心）

    /**
     * Sent as the Bundle's "key" so the handler can tell this dialog's result apart. It is read
     * when confirm is clicked, so a later change still takes effect.
     */
    public int  messageKey      = 301;  //返回消息码

    public Dialog_templabelsimple_insertsharp(Context context, int themeResId) {
        super(context, themeResId);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口
        this.setContentView(R.layout.dialog_templabelsimple_insertsharp);

        // If any lookup or setup step throws, the rest of this block is skipped and the exception
        // is only logged. Later fields may then stay unset and buttons may have no listeners.
        try {
            //从布局文件中获取控件对象
            this.buttonOk           = (Button)this.findViewById(R.id.button_templabelsimple_insert_confirm);
            this.buttonCancel       = (Button)this.findViewById(R.id.button_templabelsimple_insert_cancel);
            this.editWidth          = (EditText)this.findViewById(R.id.editText_templabelsimple_width);
            this.editHeight         = (EditText)this.findViewById(R.id.editText_templabelsimple_height);
            this.editBorder         = (EditText)this.findViewById(R.id.editText_templabelsimple_insertsharp_border);
            this.editCorner         = (EditText)this.findViewById(R.id.editText_templabelsimple_insertsharp_corner);
            this.fillGroup          = (RadioGroup)this.findViewById(R.id.radioGroup_templabelsimple_first);
            this.radioHollow        = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_first);
            this.radioFilled        = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_second);

            //为"确认"按钮绑定一个单击事件监听器
            this.buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //生成消息数据
                    Bundle oData = new Bundle();
                    oData.putInt("key", messageKey);

                    try {
                        // A parse failure becomes 0: an empty field, "12.5", or "9999999999" (past
                        // int range) all throw NumberFormatException. A value such as "-3" parses
                        // to -3 and is passed through unchanged.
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
                        // The border is sent under the key "boarde", and the handler must read it
                        // under that exact name.
                        oData.putInt("boarde", Integer.parseInt( editBorder.getText().toString() ));
                    } catch (Exception e1) {
                        oData.putInt("boarde", 0);
                    }

                    try {
                        oData.putInt("corner", Integer.parseInt(editCorner.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("corner", 0);
                    }

                    // Only the second radio button yields fill 1. The first button, or no
                    // selection (id -1), yields 0.
                    switch ( fillGroup.getCheckedRadioButtonId() ) {
                        case R.id.radioButton_templabelsimple_second:
                            oData.putInt("fill", 1);
                            break;
                        default:
                            oData.putInt("fill", 0);
                            break;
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
            editBorder.setText(String.valueOf(defaultBorder));
            editCorner.setText(String.valueOf(defaultCorner));
            if ( defaultFillMode == 0 ) {
                fillGroup.check(radioHollow.getId());
            } else {
                fillGroup.check(radioFilled.getId());
            }
        } catch (Exception e) {
            // The log text comes from classpublic.describeException, and the dialog still opens
            // with whatever setup finished before the throw.
            Log.e("Dialog_tempempty_insertsharp", classpublic.describeException(e));
        }

        return;
    }

}
