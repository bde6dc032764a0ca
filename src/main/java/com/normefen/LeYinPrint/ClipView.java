package com.normefen.LeYinPrint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public final class ClipView extends View {

    /**
     * Filled on the first onDraw and kept, so getFramingRect is not asked again once it returns a
     * rectangle.
     */
    public Rect cachedFramingRect;

    public ClipView(Context context) {
        super(context);
    }

    // No framing rect is available; callers always end in the error path
    public Rect getFramingRect() {
        throw new NullPointerException();
    }




    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (cachedFramingRect == null) {
                Rect lastPreviewFrame = getFramingRect();
                cachedFramingRect = lastPreviewFrame;
            }
            canvas.getWidth();
            canvas.getHeight();
            // Grow the frame around its center to the minimum size
            int max = 80;
            // Each axis is checked on its own against the 80 minimum; an axis already 80 or more
            // is left as is.
            if (cachedFramingRect.width() < max) {
                cachedFramingRect.left = cachedFramingRect.left - (max - cachedFramingRect.width()) / 2;
                cachedFramingRect.right = cachedFramingRect.left + max;
            }

            if (cachedFramingRect.height() < max) {
                cachedFramingRect.top = cachedFramingRect.top - (max - cachedFramingRect.height()) / 2;
                cachedFramingRect.bottom = cachedFramingRect.top + max;

            }
            // Drawing the frame is not supported; this always ends in the error path
            throw new NullPointerException();
        } catch (Exception e) {
            Log.e("ClipView", classpublic.describeException(e));
        }
    }
}
