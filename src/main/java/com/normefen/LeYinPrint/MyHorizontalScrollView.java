/*
 * A HorizontalScrollView whose touch scrolling can be switched off through touchEnabled;
 * arrowScroll only delegates to the default.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * 标记本HorizontalScrollView滚动时, 触屏事件是否有效
     */
    public boolean touchEnabled = true;

    public MyHorizontalScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean arrowScroll(int direction) {
        return super.arrowScroll(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled, the event always counts as consumed, even if the default handling throws,
        // which is only logged. When disabled, returning false leaves the event unconsumed and the
        // view does not scroll.
        if (touchEnabled) {
            try{
                super.onTouchEvent(event);
            }
            catch (Exception e){
                Log.e("MyHorizontalScrollView",classpublic.describeException(e));
            }
            return true;
        } else {
            return false;
        }
    }
}
