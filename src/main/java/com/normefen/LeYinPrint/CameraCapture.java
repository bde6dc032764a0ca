/*
 * Gets a photo either from the camera (action 0) or from a gallery pick (action 1) and writes it
 * to a fixed temp JPEG under the app root path. It decodes that file downsampled to fit the
 * preview container and draws it on a SurfaceView under a crop rectangle. One-finger scrolls move
 * or resize the rectangle, two-finger pinches grow or shrink it about its centre, and each change
 * repaints through drawOverlay. Confirm crops the displayed bitmap, overwrites the temp file with
 * the result and finishes with RESULT_OK. All positions are shared fields in preview-container
 * pixels, reset by loadImage and changed by the gesture listeners.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The result Intent carries no extras, so the cropped image exists only as the JPEG at tempPath
 * when this activity returns RESULT_OK.
 */
public class CameraCapture extends Activity{
    public Button confirmButton;
    public Button cancelButton;
    public TextView sizeText;
    public TextView positionText;
    public SurfaceHolder surfaceHolder;
    public MySurfaceView surfaceView;
    /**
     * Holds a locked surface canvas only between lockCanvas and unlockCanvasAndPost in
     * drawOverlay; it is reset to null afterwards so the catch there can tell whether a lock is
     * still held.
     */
    public Canvas canvas;
    /**
     * The downsampled, possibly rotated bitmap as drawn on screen; after a successful crop it is
     * replaced by the cropped bitmap before that is written out.
     */
    public Bitmap sourceBitmap;
    public FrameLayout previewContainer;
    public Uri tempUri;
    public String tempPath;
    public File tempFile;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * True when the activity is recreated from saved state, so a recreated instance neither
     * deletes the temp file nor launches the camera or picker again.
     */
    public boolean hasLaunched = false;
    /**
     * 0 launches the camera and 1 the gallery picker; any other value launches nothing.
     */
    public int action = 0;

    /**
     * Size of previewContainer captured in loadImage; every clamp of the crop rectangle is against
     * these bounds.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Crop rectangle in view pixels; the drag-resize paths keep width and height at least 50.
     */
    public int clipLeft = 0;
    public int clipTop = 0;
    public int clipWidth = 0;
    public int clipHeight = 0;
    /**
     * Top-left corner where sourceBitmap is drawn so it sits centred; cropImage subtracts these to
     * turn view coordinates into bitmap coordinates.
     */
    public int imageOffsetX = 0;
    public int imageOffsetY = 0;

    public View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_confirm:
                    try{
                        // cropImage returns null whenever it throws, for example when the
                        // rectangle lies wholly outside the image.
                        final Bitmap temp=cropImage();
                        if(temp==null){
                            Toast.makeText(CameraCapture.this, "剪切照片失败,请重新获取！", Toast.LENGTH_LONG).show();
                        }else{
                            // The displayed bitmap is replaced by the crop here, before the write
                            // below.
                            sourceBitmap = temp;
                            //保存裁剪后的图片到临时文件中
                            try {
                                // 获取文件的输出流对象
                                BufferedOutputStream outputstream = new BufferedOutputStream(
                                        new FileOutputStream(tempFile));
                                // 以JPEG格式压缩写入文件
                                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
                                outputstream.flush();
                                outputstream.close();
                            } catch (Exception e) {
                                Log.e("CameraCapture",classpublic.describeException(e));
                                Toast.makeText(CameraCapture.this, "剪切照片失败,请重新获取！", Toast.LENGTH_LONG).show();
                                // Leaves the switch without finishing, so the user stays on this
                                // screen and can adjust the rectangle and confirm again.
                                break;
                            }
                            if (sourceBitmap != null) {
                                // No data goes into the result; the caller gets only RESULT_OK and
                                // the file at tempPath.
                                Intent i=new Intent();
                                CameraCapture.this.setResult(RESULT_OK, i);
                                CameraCapture.this.finish();
                            } else {
                                Toast.makeText(CameraCapture.this, "没有找到照片,请重新获取！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }catch(Exception e){
                        // Failures outside the file write are only logged, with no toast.
                        Log.e("CameraCapture",classpublic.describeException(e));
                    }
                    break;
                // Finishes without setResult, so the caller receives Android's default
                // RESULT_CANCELED.
                case R.id.btnCancel:
                    CameraCapture.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation, for example after a configuration change.
        hasLaunched = savedInstanceState != null;
        // Must precede setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tempcapture);
        Log.i("CameraCapture","onCreate被执行了");

        confirmButton = (Button) this.findViewById(R.id.button_confirm);
        cancelButton = (Button) this.findViewById(R.id.btnCancel);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        previewContainer=(FrameLayout)this.findViewById(R.id.previewContainer);
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.layout2);
        // Gestures are taken from layout2, not from the SurfaceView itself.
        linearLayout.setOnTouchListener(touchListener);
        sizeText=(TextView)this.findViewById(R.id.allinfo);
        positionText=(TextView)this.findViewById(R.id.position);

        // A missing extra defaults to 0, the camera.
        action = getIntent().getIntExtra("action",0);

        // The MySurfaceView constructor registers itself as the holder callback, so its
        // surfaceChanged is what first triggers loadImage.
        surfaceView = new MySurfaceView(this);
        surfaceHolder = surfaceView.getHolder();
        FrameLayout preview = (FrameLayout) findViewById(R.id.layout);
        preview.addView(surfaceView);

        // A fixed file name, so every capture or pick overwrites the same file.
        tempPath=classpublic.getAppRootPath(this.getApplicationContext())+"/capturetemp.jpg";
        tempFile=new File(tempPath);
        // The file URI is handed to the camera as EXTRA_OUTPUT so the full-size photo is written
        // here.
        tempUri= Uri.fromFile(tempFile);
        // On first creation, removes any earlier capture first, so loadImage decodes nothing old
        // before the camera or picker writes a new file.
        if(!hasLaunched&&tempFile.exists()){
            try {
                tempFile.delete();
            } catch (Exception e) {
                Log.e("CameraCapture",classpublic.describeException(e));
            }
        }

        //如果是第一次被创建,根据传入的值启动相机或读取相册.
        if(hasLaunched==false){
            // Request codes 100 (camera) and 300 (picker) are the ones matched in
            // onActivityResult.
            switch(action){
                case 0:
                    try{
                        Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra( MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(intent, 100);
                    } catch (Exception e){
                        Log.e("CameraCapture",classpublic.describeException(e));
                    };break;
                case 1:
                    try {
                        Intent intent=new Intent();
                        intent.setType("image/*");
                        intent.setAction(intent.ACTION_PICK);
                        startActivityForResult(intent,300);
                    } catch (Exception e){
                        Log.e("CameraCapture",classpublic.describeException(e));
                    };break;
            }
            // Set even when starting the other activity threw, so neither launch is retried while
            // this instance lives.
            hasLaunched=true;
        }

        //初始化手势监听器
        try {
            // touchListener calls into both detectors, so they must exist before the first touch
            // reaches layout2.
            gestureDetector = new GestureDetector(this,gestureListener);
            scaleDetector = new ScaleGestureDetector(this,new MyScaleGestureListener());
        } catch (Exception e) {
            Log.e("CameraCapture",classpublic.describeException(e));

        }

    }

    /**
     * Routes by pointer count: one finger goes to gestureDetector for dragging and edge resizing,
     * two or more to scaleDetector for pinch resizing.
     */
    public View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getPointerCount()==1){
                return gestureDetector.onTouchEvent(event);
            }else{
                return scaleDetector.onTouchEvent(event);
            }
        }
    };

    /**
     * lastX and lastY hold the finger position as tracked by onScroll, sometimes reset to a point
     * near an edge or centre; that tracked point, not the raw event, decides between moving and
     * resizing.
     */
    public GestureDetector.OnGestureListener gestureListener=new GestureDetector.OnGestureListener() {
        float lastX=0,lastY=0;

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown is what makes GestureDetector report the following scroll
            // events for this touch.
            lastX=event.getX();lastY=event.getY();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        // distanceX and distanceY are previous minus current position, so a positive distanceX
        // means the finger moved left. The move zone is a 150x150 box at the rectangle centre, or
        // the rectangle inset by 20 per side when smaller; e.g. clipLeft=100, clipWidth=300 gives
        // 175..325, while clipWidth=100 gives 120..180.
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,float distanceX, float distanceY) {
            int right,left,top,bottom;
            if(clipWidth>150){
                left=clipLeft+clipWidth/2-75;
                right=clipLeft+clipWidth/2+75;
            }else{
                left=clipLeft+20;
                right=clipLeft+clipWidth-20;
            }

            if(clipHeight>150){
                top=clipTop+clipHeight/2-75;
                bottom=clipTop+clipHeight/2+75;
            }else{
                top=clipTop+20;
                bottom=clipTop+clipHeight-20;
            }

            // A touch inside the move zone translates the whole rectangle; anywhere else resizes
            // an edge.
            if(lastX>left&&lastX<right&&lastY>top&&lastY<bottom){
            //移动剪裁框
                if(clipLeft-distanceX>=0&&clipLeft-distanceX<=(viewWidth-clipWidth)){
                    clipLeft-=distanceX;
                    lastX=event2.getX();
                }else{
                    if(clipLeft-distanceX<0){
                        clipLeft=0;
                        lastX=clipWidth/2;
                    }else {
                        clipLeft=viewWidth-clipWidth;
                        lastX=viewWidth-clipWidth/2;
                    }
                }
                // Same horizontal rules applied to the vertical axis against viewHeight.
                if(clipTop-distanceY>=0&&clipTop-distanceY<=(viewHeight-clipHeight)){
                    clipTop-=distanceY;
                    lastY=event2.getY();
                }else{
                    if(clipTop-distanceY<0){
                        clipTop=0;
                        lastY=clipHeight/2;
                    }else {
                        clipTop=viewHeight-clipHeight;
                        lastY=viewHeight-clipHeight/2;
                    }
                }
            }else{
            //拉伸剪裁框
                //拉左框
                if(distanceX>0&&lastX<(clipLeft+clipWidth/2)){
                    // Finger in the left half moving left: the left edge moves out while the right
                    // edge stays fixed. If it would pass 0, it is pinned there; e.g. clipLeft=30,
                    // clipWidth=200, distanceX=40 gives clipWidth=230, clipLeft=0. clipWidth is
                    // computed before clipLeft is zeroed, since it uses the old left.
                    if(clipLeft-distanceX>=0){
                        int rightEdge=clipLeft+clipWidth;
                        clipLeft-=distanceX;
                        clipWidth=rightEdge-clipLeft;
                        lastX=event2.getX();
                    }else{
                        clipWidth=clipLeft+clipWidth;
                        clipLeft=0;
                        // A point 10px inside the pinned edge keeps the next scroll on the left
                        // half, so it keeps dragging the same edge.
                        lastX=10;
                    }
                }
                if(distanceX<0&&lastX<(clipLeft+clipWidth/2)){
                    // Finger in the left half moving right shrinks from the left. Since distanceX
                    // is negative, clipWidth+distanceX is the new width; below 50 the left edge is
                    // set to rightEdge-50.
                    if(clipWidth+distanceX>=50){
                        int rightEdge=clipLeft+clipWidth;
                        clipLeft-=distanceX;
                        clipWidth=rightEdge-clipLeft;
                        lastX=event2.getX();
                    }else{
                        clipLeft=clipLeft+clipWidth-50;
                        clipWidth=50;
                        lastX=clipLeft;
                    }
                }
                //拉右框
                if(distanceX<0&&lastX>(clipLeft+clipWidth/2)){
                    // Finger in the right half moving right grows the width, capped so the right
                    // edge stops at viewWidth.
                    if(clipLeft+clipWidth-distanceX<=viewWidth){
                        clipWidth-=distanceX;
                        lastX=event2.getX();
                    }else{
                        clipWidth=viewWidth-clipLeft;
                        lastX=viewWidth-10;
                    }
                }
                if(distanceX>0&&lastX>(clipLeft+clipWidth/2)){
                    // Finger in the right half moving left shrinks the width, with a floor of 50
                    // measured from the unchanged left edge.
                    if(clipWidth-distanceX>=50){
                        clipWidth-=distanceX;
                        lastX=event2.getX();
                    }else{
                        clipWidth=50;
                        lastX=clipLeft+50;
                    }
                }
                //拉上框
                if(distanceY>0&&lastY<(clipTop+clipHeight/2)){
                    // Top edge moving up, bottom edge fixed, pinned at 0 with the same order of
                    // updates as the left edge.
                    if(clipTop-distanceY>=0){
                        int bottomEdge=clipTop+clipHeight;
                        clipTop-=distanceY;
                        clipHeight=bottomEdge-clipTop;
                        lastY=event2.getY();
                    }else{
                        clipHeight=clipTop+clipHeight;
                        clipTop=0;
                        lastY=10;
                    }
                }
                if(distanceY<0&&lastY<(clipTop+clipHeight/2)){
                    // Top edge moving down; the new height is clipHeight+distanceY, and below 50
                    // the top is set to bottomEdge-50.
                    if(clipHeight+distanceY>=50){
                        int bottomEdge=clipTop+clipHeight;
                        clipTop-=distanceY;
                        clipHeight=bottomEdge-clipTop;
                        lastY=event2.getY();
                    }else{
                        clipTop=clipTop+clipHeight-50;
                        clipHeight=50;
                        lastY=clipTop;
                    }
                }
                //拉下框
                if(distanceY<0&&lastY>(clipTop+clipHeight/2)){
                    // Bottom edge moving down, capped so it stops at viewHeight.
                    if(clipTop+clipHeight-distanceY<=viewHeight){
                        clipHeight-=distanceY;
                        lastY=event2.getY();
                    }else{
                        clipHeight=viewHeight-clipTop;
                        lastY=viewHeight-10;
                    }
                }
                if(distanceY>0&&lastY>(clipTop+clipHeight/2)){
                    // Bottom edge moving up, with a floor of 50 from the unchanged top.
                    if(clipHeight-distanceY>=50){
                        clipHeight-=distanceY;
                        lastY=event2.getY();
                    }else{
                        clipHeight=50;
                        lastY=clipTop+50;
                    }
                }
            }
            // Every scroll, whether it moves or resizes, repaints the whole surface.
            drawOverlay(clipLeft, clipTop, clipWidth, clipHeight);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }
    };

    /**
     * Paints, in order: a light grey full-view background, sourceBitmap at its centring offset,
     * 60% black shading (alpha 153 of 255) outside the rectangle, a 5px blue border, and green
     * circles of radius 10 at the edge midpoints. Each call allocates a new viewWidth by
     * viewHeight pixel array and bitmap for the background.
     */
    public final void drawOverlay(int left,int top,int width,int height) {
        try {
            // 因为假设背景是图片,会自动铺满整个屏幕,所以新建一个背景.
            int[] pixels = new int[viewWidth * viewHeight];
            for (int i = 0; i < viewWidth * viewHeight; i++) {
                pixels[i] = Color.LTGRAY;
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas = null;
            // lockCanvas returns null if the surface is not ready; the next draw then throws and
            // the catch only logs.
            canvas = surfaceHolder.lockCanvas(null);
            Paint paint=new Paint();
            canvas.drawBitmap(bitmap, 0,0, paint);
            canvas.drawBitmap(sourceBitmap, imageOffsetX, imageOffsetY, paint);
            // 画矩形的上下左右的阴影,屏幕的宽度不一定等于图片的宽度
            int cw=canvas.getWidth();
            int ch=canvas.getHeight();
            paint.setColor(Color.argb(153,0,0,0));
            canvas.drawRect(0,0,cw,top,paint);//上方阴影
            canvas.drawRect(0,top,left,top+height,paint);//左方阴影
            canvas.drawRect(left+width,top,cw,top+height,paint);//右方阴影
            canvas.drawRect(0,top+height,cw,ch,paint);//下方阴影
            //画矩形边界线
            paint.setColor(Color.argb(0xFF,0,0,255));
            // The border bands lie just outside the rectangle, so they never cover pixels that
            // will be cropped.
            canvas.drawRect(left-5,top-5,left+width+5,top,paint);
            canvas.drawRect(left-5,top,left,top+height,paint);
            canvas.drawRect(left+width,top,left+width+5,top+height,paint);
            canvas.drawRect(left-5,top+height,left+width+5,top+height+5,paint);
            //画矩形各边中点
            paint.setColor(Color.argb(0xFF,0,255,0));
            canvas.drawCircle(left+width/2,top,10,paint);
            canvas.drawCircle(left,top+height/2,10,paint);
            canvas.drawCircle(left+width,top+height/2,10,paint);
            canvas.drawCircle(left+width/2,top+height,10,paint);
            paint.setColor( android.R.color.transparent);
            // Posting releases the lock; canvas is nulled right after so the catch block never
            // unlocks twice.
            surfaceHolder.unlockCanvasAndPost(canvas);
            canvas = null;
            sizeText.setText(clipWidth+"x"+clipHeight);
            positionText.setText(clipLeft+","+clipTop);
        } catch(Exception e) {
            Log.e("CameraCapture",classpublic.describeException(e));
            // Unlocks only when lockCanvas succeeded and the failure came later in the drawing.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
                canvas = null;
            }
        }
    }

    /**
     * An inner class, so its constructor writes the outer surfaceHolder field. Each surfaceChanged
     * calls loadImage, which also resets the crop rectangle to its default.
     */
    public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        public MySurfaceView(Context context) {
            super(context);
            surfaceHolder=getHolder();
            surfaceHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
            loadImage();
            Log.i("CameraCapture","surfaceChanged被执行");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * Maps the crop rectangle into sourceBitmap coordinates and clips it to the image. E.g.
     * imageOffsetX=60, bitmap width 960, clipLeft=40, clipWidth=300: snipx=0, and since 340 does
     * not pass 1020, snipwidth=40+300-60=280. With clipLeft=900, clipWidth=200: snipx=840, and
     * 1100>1020 gives snipwidth=960-840=120.
     */
    public Bitmap cropImage(){
        try {
            Log.i("CameraCapture", "imagex="+imageOffsetX+",imagey"+imageOffsetY+"clipx="+clipLeft+",clipy="+clipTop);
            int snipx,snipy,snipwidth,snipheight;
            if(clipLeft<imageOffsetX){
                snipx=0;
            }else{
                snipx=clipLeft-imageOffsetX;
            }
            if (clipTop<imageOffsetY){
                snipy=0;
            }else{
                snipy=clipTop-imageOffsetY;
            }
            if(clipLeft+clipWidth>imageOffsetX+sourceBitmap.getWidth()){
                snipwidth=sourceBitmap.getWidth()-snipx;
            }else{
                if(clipLeft<imageOffsetX){
                    snipwidth=clipLeft+clipWidth-imageOffsetX;
                }else{
                    snipwidth=clipWidth;
                }
            }
            if(clipTop+clipHeight>imageOffsetY+sourceBitmap.getHeight()){
                snipheight=sourceBitmap.getHeight()-snipy;
            }else{
                if(clipTop<imageOffsetY){
                    snipheight=clipTop+clipHeight-imageOffsetY;
                }else{
                    snipheight=clipHeight;
                }
            }
            Log.i("CameraCapture", "snipx="+snipx+",snipy="+snipy+",snipwidth="+snipwidth+",snipheight="+snipheight);
            // A rectangle wholly outside the image yields a width or height of zero or less;
            // createBitmap throws and the catch returns null.
            return Bitmap.createBitmap(sourceBitmap,snipx , snipy,snipwidth ,snipheight );
        } catch (Exception e) {
            Log.e("CameraCapture",classpublic.describeException(e));
            return null;
        }
    }

    /**
     * Resets the crop rectangle to a centred square half the view width: a 1080x1500 view gives
     * clipWidth=clipHeight=540, clipLeft=270, clipTop=480. It then decodes tempPath to fit the
     * view, centres it, and paints.
     */
    public void loadImage(){
        try {
            viewWidth=previewContainer.getWidth();
            viewHeight=previewContainer.getHeight();
            clipLeft=(viewWidth-viewWidth/2)/2;
            clipTop=(viewHeight-viewWidth/2)/2;
            clipWidth=viewWidth/2;
            clipHeight=viewWidth/2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只读边,不读内容
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
            // returned.
            Bitmap temp = BitmapFactory.decodeFile(tempPath,options);

            //取得原照片大小
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // 通过这两个值和屏幕的高宽来计算合适的像素缩放比率
            int scale = 1;
            // sWidth和sHeight分别是宽度和高度的缩放比率
            // 假如sWidth>sHeight则以宽度为标准计算inSampleSize
            // 因为sWidth越大说明图片的宽度越大,所以获取的图片以宽度为标准
            // 否则图片以高度为标准
            Configuration mConfiguration = this.getResources().getConfiguration();
            // Picks the smallest integer factor that fits the limiting axis; when both axes
            // exceed, the axis with the larger integer ratio wins, and ties go to height. E.g.
            // 4000x3000 in 1080x1500: sWidth=3, sHeight=2, 4000%1080 is not 0, so scale=4, giving
            // 1000x750 at offsets 40, 375.
            if (imageWidth > viewWidth && imageHeight > viewHeight) {
                int sWidth = imageWidth / viewWidth;
                int sHeight = imageHeight / viewHeight;

                if (sWidth > sHeight) {
                    if (imageWidth % viewWidth != 0) {
                        scale = sWidth + 1;
                    } else {
                        scale = sWidth;
                    }
                } else {
                    if (imageHeight % viewHeight != 0) {
                        scale = sHeight + 1;
                    } else {
                        scale = sHeight;
                    }
                }
            } else if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
                scale = 1;
            } else if (imageWidth > viewWidth) {
                if (imageWidth % viewWidth != 0) {
                    scale = imageWidth / viewWidth + 1;
                } else {
                    scale = imageWidth / viewWidth;
                }
            } else if (imageHeight > viewHeight) {
                if (imageHeight % viewHeight != 0) {
                    scale = imageHeight / viewHeight + 1;
                } else {
                    scale = imageHeight / viewHeight;
                }
            }
            int odd=scale%2;

            imageWidth=imageWidth/scale;
            imageHeight=imageHeight/scale;
            // A negative offset would only arise if the image stayed larger than the view, which
            // the ceiling division above avoids on the chosen axis.
            imageOffsetX=(viewWidth-imageWidth)/2;
            imageOffsetY=(viewHeight-imageHeight)/2;

            // 注意这次要把options.inJustDecodeBounds 设为 false,这次图片是要读出来的.
            options.inJustDecodeBounds = false;
            // The decoder may round a non-power-of-two inSampleSize down, so the decoded size can
            // be larger than imageWidth x imageHeight; createScaledBitmap below sets the exact
            // target size.
            options.inSampleSize = scale;
            temp= (Bitmap) (new WeakReference(BitmapFactory.decodeFile(tempPath,options)).get());
            sourceBitmap=Bitmap.createScaledBitmap(temp, imageWidth, imageHeight,true);

            // In landscape the displayed bitmap is turned 90 degrees, which swaps its width and
            // height.
            if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                Matrix matrix=new Matrix();
                matrix.reset();
                matrix.postRotate(90);
                sourceBitmap=Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }

            // Reached only if every step above succeeded; any exception falls to the empty catch
            // and leaves the surface as it was.
            drawOverlay(clipLeft, clipTop, clipWidth, clipHeight);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 300 is the gallery pick and 100 the camera; any non-OK result for either finishes this
        // activity, and other codes are ignored.
        switch (requestCode) {
            case 300:
                if(resultCode==RESULT_OK){
                    ContentResolver resolver = getContentResolver();
                    try{
                        Uri originalUri =data.getData(); //获得图片的uri
                        try{
                            String filepath=null;
                            // Asks the content resolver for the MediaStore DATA column to get a
                            // filesystem path; when no cursor comes back, the URI's own path is
                            // used, as for file URIs.
                            Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                            if (cursor != null) {
                                try {
                                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    cursor.moveToFirst();
                                    filepath=cursor.getString(index);
                                } finally {
                                    cursor.close();
                                }
                            } else{
                                filepath=originalUri.getPath();
                            }

                            if(new File(filepath).exists()){
                                InputStream inStream = new FileInputStream(filepath); //读入原文件
                                FileOutputStream fs = null;
                                try {
                                    fs = new FileOutputStream(tempPath);
                                    byte[] buffer=new byte[1444];
                                    int byteread=0; //读取的字节数
                                    // Copies the picked file into tempPath in fixed-size chunks
                                    // until read returns -1, so the rest of the flow only ever
                                    // reads tempPath.
                                    while ((byteread = inStream.read(buffer)) != -1) {
                                        fs.write(buffer, 0, byteread);
                                    }
                                } finally {
                                    // The nested finally closes the output stream even if closing
                                    // the input throws.
                                    try {
                                        inStream.close();
                                    } finally {
                                        if (fs != null) {
                                            fs.close();
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(CameraCapture.this,"文件不存在:\n"+tempPath,Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            System.out.println("复制单个文件操作出错");
                            e.printStackTrace();
                        }

                        // Once the copy exists, the previous bitmap is released; loadImage will
                        // assign a new one.
                        if(tempFile.exists()){
                            if (sourceBitmap != null) {
                                sourceBitmap.recycle();
                            }
                        }else{
                            Toast.makeText(this,"文件不存在:\n"+tempPath,Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("CameraCapture",classpublic.describeException(e));
                    }
                    // Posted to the container's queue rather than run inside this callback, so
                    // loadImage runs after events already queued; getWidth and getHeight are read
                    // there.
                    previewContainer.post(new Runnable() {
                        public void run() {
                            loadImage();
                        }
                    });
                }else{
                    CameraCapture.this.finish();
                }
                break;
            case 100:
                if(resultCode==RESULT_OK){
                    // The old bitmap is released before the reload that replaces it.
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    try {
                        // The camera wrote to tempUri, which points at this same path.
                        tempFile=new File(tempPath);
                        if(tempFile.exists()){
                            previewContainer.post(new Runnable() {
                                public void run() {
                                    loadImage();
                                }
                            });
                        }else{
                            Toast.makeText(this,"文件不存在:\n"+tempPath,Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("CameraCapture",classpublic.describeException(e));
                    }
                }else{
                    CameraCapture.this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tearing down the container's children also removes anything placed in previewContainer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        previewContainer.removeAllViews();
        Log.i("CameraCapture","onDestroy被执行了");
    }

    /**
     * A pinch resizes the rectangle symmetrically about its centre by the change in finger span.
     * E.g. lastSpan=300, currentSpan=340: clipLeft decreases by 20 and clipWidth grows by 40. The
     * cast truncates before the halving, so a 41.6 change moves the edge by 20 and the width by
     * 41.
     */
    public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        public float lastSpan;
        public float currentSpan;

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector){
            try {
                currentSpan=scaleGestureDetector.getCurrentSpan();

                // Only the 50-pixel floor is checked; a shrink that would go below it is skipped
                // for that axis.
                if(clipWidth+(int)(currentSpan-lastSpan)>=50){
                    clipLeft-=(int)(currentSpan-lastSpan)/2;
                    clipWidth+=(int)(currentSpan-lastSpan);
                }
                if(clipHeight+(currentSpan-lastSpan)>=50){
                    clipTop-=(int)(currentSpan-lastSpan)/2;
                    clipHeight+=(int)(currentSpan-lastSpan);
                }
                drawOverlay(clipLeft, clipTop, clipWidth, clipHeight);
                // Updated on every call, so each onScale applies only the change since the
                // previous one.
                lastSpan = currentSpan;
            } catch (Exception e) {
                Log.e("CameraCapture",classpublic.describeException(e));
            }
            // Returning false lets the detector keep accumulating its own scale factor; the delta
            // used here comes from lastSpan, so that accumulation does not affect it.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector){
            // Seeds both spans at pinch start so the first onScale measures from there; returning
            // true lets the pinch continue.
            lastSpan = scaleGestureDetector.getCurrentSpan();
            currentSpan = scaleGestureDetector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector){
        }
    }

}
