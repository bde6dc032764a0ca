/*
 * Base Activity that closes itself through ChangeActivityFunc.finishActivity on both a back view
 * click and the hardware Back key, and hides a prompt dialog on request. `promptDialog` is never
 * assigned here, so subclasses must set it before `handle_prompt_cancel` runs.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.tools.ChangeActivityFunc;

public class MYActivity extends Activity {
    public static String defaultTitle;
    public Dialog promptDialog;
    public RelativeLayout rootLayout;

    public MYActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };
    }

    /**
     * Takes a View so it can be wired as a click handler; it ignores the view.
     */
    public void handle_back(View v)
    {
        ChangeActivityFunc.finishActivity(this);
    }


    //处理信息弹窗的关闭按钮
    public void handle_prompt_cancel(View v)
    {
        // Throws NullPointerException if `promptDialog` was never set.
        if(promptDialog.isShowing())
        {
            promptDialog.dismiss();
            promptDialog.cancel();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The activity is finished first, and the superclass result is then ignored.
            ChangeActivityFunc.finishActivity(this);
            super.onKeyDown(keyCode, event);
            return true;
        }
        // Back returns true and is consumed here; other keys go to the superclass.
        return super.onKeyDown(keyCode, event);
    }
}
