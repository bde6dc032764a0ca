/*
 * Draws a bitmap at its natural size in the view's top-left corner. When selected is true, it
 * outlines the bitmap in green and draws four drag handles centred on its edges. setImageBitmap
 * stores the bitmap and its size and calls invalidate, which leads to onDraw reading that stored
 * size.
 */
package com.normefen.LeYinPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class MyImageView extends View {//定义图片视图

    /**
     * Only this constructor stores context and makes the view focusable; the selection drawing in
     * onDraw reads resources through context.
     */
    public MyImageView(Context context) {
        super(context);
        this.context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Boolean highlighted = false;
    public Boolean selected = false;
    public Rect selectionRect;
    public int imageWidth=0;
    public int imageHeight=0;
    public int scrollX, scrollY;
    public Context context;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint = new Paint();


    /**
     * bitmap must not be null, since its width and height are read right away. The cached size
     * sets both draw rectangles in onDraw.
     */
    public void setImageBitmap(Bitmap bitmap) {//显示图片的方法
        this.bitmap = bitmap;
        imageWidth = this.bitmap.getWidth();
        imageHeight = this.bitmap.getHeight();
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {//重写绘制事件
        super.onDraw(canvas);
        this.canvas = canvas;
        paint=new Paint();
        // Nothing is drawn until a bitmap has been set.
        if (this.canvas != null && bitmap != null) {

            Rect rect_src = new Rect();		// Rect(左上坐标，右下坐标)
            Rect rect_dst = new Rect();


            // Source and destination rectangles are equal, so the bitmap is drawn 1:1 without
            // scaling. A view smaller than the bitmap clips it.
            rect_src.left = 0;
            rect_src.top = 0;
            rect_src.right = this.imageWidth;
            rect_src.bottom = this.imageHeight;

            rect_dst.left = 0;
            rect_dst.top = 0;
            rect_dst.right = this.imageWidth;
            rect_dst.bottom = this.imageHeight;


            canvas.drawBitmap(bitmap, rect_src, rect_dst, paint);

            //选中
            if (this.selected) {
                selectionRect = new Rect(0, 0, this.imageWidth, this.imageHeight);

                // Pulling right and bottom in by one keeps those edges on the last pixel column
                // and row. For example, a 200x100 bitmap is outlined from 0,0 to 199,99, with the
                // 5 px stroke centred on that line.
                selectionRect.bottom -= 1;
                selectionRect.right -= 1;
                paint.setColor(Color.rgb(0, 255, 0));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(5);

                canvas.drawRect(selectionRect, paint);


                // The handles are decoded from resources on every draw, and each is centred along
                // its edge. For example, a 40 px tall left handle on a 200 px tall bitmap goes at
                // y = (200 - 40) / 2 = 80.
                Bitmap left = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pic_drag_s_left);
                canvas.drawBitmap(left, 0, (this.bitmap.getHeight()-left.getHeight())/2, paint);
                Bitmap top = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pic_drag_s_top);
                canvas.drawBitmap(top, (this.bitmap.getWidth()-top.getWidth())/2, 0, paint);
                Bitmap right = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pic_drag_s_right);
                canvas.drawBitmap(right, this.bitmap.getWidth()-right.getWidth(), (this.bitmap.getHeight()-right.getHeight())/2, paint);
                Bitmap bottom = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pic_drag_s_bottom);
                canvas.drawBitmap(bottom, (this.bitmap.getWidth()-bottom.getWidth())/2, this.bitmap.getHeight()-bottom.getHeight(), paint);
            }
        }
    }
}
