/*
 * Shows a help page, loaded from the bundled help.html asset into a WebView, under a title bar
 * whose close button finishes the activity.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {

    //关闭窗口单击事件监听器
    public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //单击按钮：
            if ( v.getId() == R.id.button_title_close ) {
                finish();
            }

            return ;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below has to run before setContentView, because Android rejects a
        // feature request once content has been set.
        super.onCreate(savedInstanceState);

        //去除窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //初始化窗口界面
        this.setContentView(R.layout.activity_help);

        //获取控件对象
        WebView webView = (WebView)findViewById(R.id.webView_help_main);

        //设置加载的目标资源
        webView.loadUrl("file:///android_asset/help.html");

        //设置绑定窗口上的按钮
        Button buttonClose = (Button) findViewById(R.id.button_title_close);

        //为按钮绑定单击事件监听器
        buttonClose.setOnClickListener(onCloseClickListener);

        return;
    }
}
