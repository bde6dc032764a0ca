/*
 * A RelativeLayout that reports each size change to one optional OnSizeChangedListener; its layout
 * and measure overrides only delegate to the default behaviour.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
    public OnSizeChangedListener sizeChangedListener=null;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSizeChangedListener{
        public void onSizeChange(int w, int h, int oldw, int oldh);
    }

    /**
     * Runs the default handling first, then forwards the new and old sizes. oldw and oldh are 0 on
     * the first sizing, and nothing is forwarded while no listener is set.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(sizeChangedListener!=null){
            sizeChangedListener.onSizeChange(w, h, oldw, oldh);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Keeps one listener only. A new call replaces the previous one, and null stops forwarding.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChanged) {
        this.sizeChangedListener = sizeChanged;
    }
}
