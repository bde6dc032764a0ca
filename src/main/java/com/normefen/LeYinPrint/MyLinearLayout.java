/*
 * A FrameLayout that passes every size change on to one optional OnResizeListener, after the
 * default handling.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MyLinearLayout  extends FrameLayout {

    public OnResizeListener onResizeListener = null;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnResizeListener{
        public void onResize(int w, int h, int oldw, int oldh);
    }

    /**
     * The listener gets the new and old sizes; with no listener set, only the log line runs. On
     * the first sizing, oldw and oldh are 0.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {//最开始启动程序界面改变和软键盘弹起时执行此函数
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("MyLinearLayout", "界面改变了");
        if(onResizeListener!=null){
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }

    /**
     * Holds a single listener. A later call replaces it, and null turns forwarding off.
     */
    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }
}
