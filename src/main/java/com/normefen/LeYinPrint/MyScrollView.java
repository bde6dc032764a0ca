/*
 * A vertical ScrollView whose touch scrolling can be turned off through touchEnabled. It logs each
 * touch event and the result of every arrow-key scroll.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 标记本ScrollView滚动时，触屏事件是否有效
     */
    public boolean touchEnabled = true;

    @Override
    public boolean arrowScroll(int direction)
    {
        // Delegates unchanged and logs, at error level, whether the scroll was handled.
        boolean handled = super.arrowScroll(direction);
        Log.e("MyScrollView",""+handled);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.d("MyScrollView", "touchevent触发");
        // When enabled, returns true so the event counts as consumed, even if the default handling
        // throws, which is only logged. When disabled, returns false and skips scrolling entirely.
        if (touchEnabled) {
            try{
                super.onTouchEvent(event);
            }
            catch (Exception e){
                Log.e("MyScrollView",classpublic.describeException(e));
            }
            return true;
        } else {
            return false;
        }
    }
}
