/*
 * Lays out every row at once instead of scrolling internally, passing touch interception unchanged
 * to GridView.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

class NestedScrollGridView extends GridView {
    public NestedScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    
    // Measure at full content height so an enclosing ScrollView can scroll it
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit; AT_MOST with that bound lets the grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
