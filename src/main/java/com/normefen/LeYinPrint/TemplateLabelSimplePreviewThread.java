/*
 * Renders a picture of the label on a worker thread and reports the outcome to the activity's
 * handler. It draws a white rounded page with a black border, then builds a content layer from the
 * background image plus each text field and image in contentLayout at its laid-out position. That
 * layer is pasted inset by 40 px on one axis, chosen by orientation. The result is saved as
 * previewtemp.jpg in the app root, and message 3 is sent with arg1 0 on success or -1 on any
 * failure.
 */
package com.normefen.LeYinPrint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

class TemplateLabelSimplePreviewThread extends Thread {
	public final TemplateLabelSimple activity;
	public TemplateLabelSimplePreviewThread(TemplateLabelSimple templateLabelSimple){
		super();
		this.activity = templateLabelSimple;
	}



	public void run(){
		super.run();
		Message msg;
		Bitmap bitmap = null;
		try {
			// 得到当前布局的规格
			int pagewidth = activity.pageWidth;
			int pageheight = activity.canvasHeight;
			// Every pixel starts transparent, so the area outside the rounded corners stays
			// transparent.
			int[] backcolors = new int[pagewidth * pageheight];
			for (int i = 0; i < backcolors.length; i++) {
				backcolors[i] = Color.TRANSPARENT;
			}
			bitmap = Bitmap.createBitmap(backcolors,  pagewidth, pageheight, Bitmap.Config.ARGB_8888);
			// A bitmap made from a pixel array is immutable; Canvas needs this mutable copy to
			// draw on.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(
					Color.WHITE
			);
			paint.setStyle(Paint.Style.FILL);
			// A white rounded page of radius 20 is filled, then the same shape is stroked in black
			// 2 px wide as its border.
			RectF rect = new RectF(0, 0, pagewidth, pageheight);
			int roundPx  = 20;
			canvas.drawRoundRect(rect, roundPx, roundPx, paint);
			paint.setColor(
					Color.BLACK
			);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(rect, roundPx, roundPx, paint);
			// 在下面画内容
			// 生成内容层bitmap
			int conpageheight = pageheight - 80;
			int conpagewidth = pagewidth-80;
			// Orientation 1 trims 80 px from the height only, any other value from the width only.
			// A 400x300 page gives 400x220 content drawn at y 40 in orientation 1, otherwise
			// 320x300 drawn at x 40.
			conpageheight = (activity.orientation == 1?conpageheight:pageheight);
			conpagewidth = (activity.orientation == 1?pagewidth:conpagewidth);
			int[] contentcolors = new int[conpagewidth * conpageheight];
			for(int i=0; i< backcolors.length; i++){
				backcolors[i] = Color.TRANSPARENT;
			}
			Bitmap contentbmp = Bitmap.createBitmap(contentcolors, conpagewidth, conpageheight, Bitmap.Config.ARGB_8888)
					.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvasContent = new Canvas(contentbmp);
			Paint paintContent = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintContent.setColor(
					Color.WHITE
			);
			paintContent.setStyle(Paint.Style.FILL);
			// The background goes first so every field is painted over it.
			if(activity.backgroundBitmap != null) {
				canvasContent.drawBitmap(activity.backgroundBitmap, 0, 0, paintContent);
			}
			for(int i=0; i < activity.contentLayout.getChildCount(); i++){
				View view = activity.contentLayout.getChildAt(i);
				// Views are told apart by simple class name, so only classes named EditText or
				// MyImageView are drawn.
				if(view.getClass().getSimpleName().equalsIgnoreCase("EditText")){
					EditText editText = (EditText)view;
					classViewText local_text_item = activity.getTextItemById(editText.getId());
					// Text is drawn only when it is non-empty, matches an item by view id, and is
					// laid out with a nonzero size.
					if((!editText.getText().toString().equals("") && local_text_item != null)
							&& editText.getWidth() > 0 && editText.getHeight() > 0) {
						Bitmap text_bitmap = ImageHelper.createTextBitmap(activity, editText, local_text_item.fontSize, 1);
						canvasContent.drawBitmap(text_bitmap,  editText.getLeft(),  editText.getTop(), paintContent);
					}
				}else if(view.getClass().getSimpleName().equalsIgnoreCase("MyImageView")){
					MyImageView imageView = (MyImageView)view;
					classViewImage local_image_item = activity.getImageItemById(imageView.getId());
					if(local_image_item == null) {
						Log.i("TemplateLabelSimple", "图片是null");
						continue;
					}
					// imagePath holds the display mode chosen in TemplateLabelSimpleDisplayModeListener, not a
					// file path.
					Bitmap local_bitmap_src = ImageHelper.convertForPrint(local_image_item.bitmap, local_image_item.imagePath);
					Bitmap local_image_bitmap = Bitmap.createBitmap( local_bitmap_src, 0, 0,  local_bitmap_src.getWidth(), local_bitmap_src.getHeight() );
					// Child left and top are used directly, so each field lands where it sits in
					// contentLayout.
					canvasContent.drawBitmap(local_image_bitmap, imageView.getLeft(), imageView.getTop(), paintContent);
				}
			}

			if(activity.orientation == 1){
				canvas.drawBitmap(contentbmp, 0, 40, paint);
			}else{
				canvas.drawBitmap(contentbmp, 40, 0, paint);
			}
		}catch(Exception ex){
			Log.e("TemplateLabelSimple", classpublic.describeException(ex));
			// Any failure dismisses the progress dialog and clears bitmap, so the failure message
			// below is sent.
			activity.progressDialog.dismiss();
			bitmap = null;
		}
		if(bitmap != null) {
			// 保存图片到本地
			String rootDir = classpublic.getAppRootPath(activity.getApplication());
			// Message 3 carries arg1 0 when the JPEG was saved, and -1 when saving or drawing
			// failed.
			if (ImageHelper.saveBitmapToFile(bitmap, rootDir + "/previewtemp.jpg")) {
				msg = new Message();
				msg.what = 3;
				msg.arg1 = 0;
				activity.handler.sendMessage(msg);
			} else {
				msg = new Message();
				msg.what = 3;
				msg.arg1 = -1;
				activity.handler.sendMessage(msg);
			}
		}else{
			msg = new Message();
			msg.what = 3;
			msg.arg1 = -1;
			activity.handler.sendMessage(msg);
		}
	}
}
