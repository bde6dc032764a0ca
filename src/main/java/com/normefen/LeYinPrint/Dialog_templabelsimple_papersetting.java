/*
 * Edits label paper settings: label height, print orientation and print density. onCreate seeds
 * the edit box and both radio groups from the public default values, so callers must change them
 * before the dialog is first shown. Confirm turns the height into an int, maps the checked radio
 * buttons to small codes, and posts the Bundle, always tagged 401, to
 * TemplateLabelSimple.uiHandler before dismissing. Cancel only dismisses.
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

public class Dialog_templabelsimple_papersetting extends Dialog {

    public Button buttonOk;        //"确认"按钮
    public Button buttonCancel;    //"取消"按钮

    public EditText editPaperHeight;           //标签高度文本编辑框
    public RadioGroup  orientationGroup;       //打印方向单选框组
    public RadioGroup  qualityGroup;           //打印浓度单选框组
    public RadioButton radioPortrait;          //打印方向-垂直单选框
    public RadioButton radioLandscape;         //打印方向-水平单选框
    public RadioButton radioQualityLow;        //打印浓度-淡单选框
    public RadioButton radioQualityMedium;     //打印浓度-中单选框
    public RadioButton radioQualityHigh;       //打印浓度-浓单选框

    /**
     * Written to the height box when the dialog is first created, while the value sent is whatever
     * the box holds on confirm.
     */
    public int  defaultPaperHeight  = 92;                   //标签高度
    /**
     * 0 preselects the portrait button, and any other value preselects landscape.
     */
    public int  defaultOrientation  = 0;                    //打印方向
    /**
     * 0 preselects low, 1 medium, and any other value high, so for example 5 shows as high.
     */
    public int  defaultQuality      = 1;                    //打印浓度

    public Dialog_templabelsimple_papersetting(Context context, int themeResId) {
        super(context, themeResId);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口
        this.setContentView(R.layout.dialog_templabelsimple_papersetting);

        try {
            //从布局文件中获取控件对象
            this.buttonOk               = (Button)this.findViewById(R.id.button_templabelsimple_ok);
            this.buttonCancel           = (Button)this.findViewById(R.id.button_templabelsimple_insert_cancel);
            this.editPaperHeight        = (EditText)this.findViewById(R.id.editText_templabelsimple_papersetting);
            this.orientationGroup       = (RadioGroup)this.findViewById(R.id.radioGroup_templabelsimple_first);
            this.qualityGroup           = (RadioGroup)this.findViewById(R.id.radioGroup_templabelsimple_second);
            this.radioPortrait          = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_first);
            this.radioLandscape         = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_second);
            this.radioQualityLow        = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_third);
            this.radioQualityMedium     = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_fourth);
            this.radioQualityHigh       = (RadioButton)this.findViewById(R.id.radioButton_templabelsimple_fifth);

            //为"确认"按钮绑定一个单击事件监听器
            this.buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //生成消息数据
                    Bundle oData = new Bundle();
                    // The key is fixed at 401 rather than taken from a field, so every confirmed
                    // result of this dialog carries the same code.
                    oData.putInt("key", 401);

                    try {
                        // Sent under the key "paperhight". An empty or non-integer entry, such as
                        // "92.5", is sent as 0.
                        oData.putInt("paperhight", Integer.parseInt(editPaperHeight.getText().toString()));
                    } catch (Exception e1) {
                        oData.putInt("paperhight", 0);
                    }

                    // Orientation is 1 only when the second button is checked, and the first
                    // button or no selection gives 0.
                    switch ( orientationGroup.getCheckedRadioButtonId() ) {
                        case R.id.radioButton_templabelsimple_second:
                            oData.putInt("orientation", 1);
                            break;
                        default:
                            oData.putInt("orientation", 0);
                            break;
                    }

                    // Density codes are 0 for the third button, 2 for the fifth, and 1 for the
                    // fourth button or no selection. Tracing the defaults, defaultQuality 1 checks
                    // the fourth button, which this switch maps back to 1.
                    switch ( qualityGroup.getCheckedRadioButtonId() ) {
                        case R.id.radioButton_templabelsimple_third:
                            oData.putInt("quality", 0);
                            break;
                        case R.id.radioButton_templabelsimple_fifth:
                            oData.putInt("quality", 2);
                            break;
                        default:
                            oData.putInt("quality", 1);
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
            editPaperHeight.setText(String.valueOf(defaultPaperHeight));
            if ( defaultOrientation == 0 ) {
                orientationGroup.check(radioPortrait.getId());
            } else {
                orientationGroup.check(radioLandscape.getId());
            }
            if (defaultQuality==0) {
                qualityGroup.check(radioQualityLow.getId());
            } else if (defaultQuality==1) {
                qualityGroup.check(radioQualityMedium.getId());
            } else {
                qualityGroup.check(radioQualityHigh.getId());
            }
        } catch (Exception e) {
            // The exception is logged with a description from classpublic.describeException, and
            // the dialog stays open with whatever setup completed.
            Log.e("Dialog_tempempty_papersetting", classpublic.describeException(e));
        }

        return;
    }

}
