package com.normefen.LeYinPrint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

/**
 * Background thread that renders the TemplateEmpty canvas into a preview image and reports the
 * outcome to the activity's inputHandler. It draws a white rounded card with a black outline. It
 * then paints each EditText and MyImageView child of canvasLayout onto a smaller content bitmap
 * and places that bitmap 40 pixels inside the card. The card is saved as previewtemp.jpg under the
 * app root path. A message with what 3 carries arg1 0 when the file is saved and -1 on any
 * failure.
 */
class TemplateEmptyPreviewThread extends Thread {
	public final TemplateEmpty activity;

	public TemplateEmptyPreviewThread(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		super.run();
		Handler mainHandler = TemplateEmpty.mainHandler;
		Bitmap preview;

		try {
			// Sizes are the on-screen offsetX and canvasHeight divided by the integer scale, so
			// fractions are dropped: offsetX 1001 with scale 2 gives width 500.
			int width = this.activity.offsetX / this.activity.scale;
			int height = this.activity.canvasHeight / this.activity.scale;
			int pixelCount = width * height;
			int[] pixels = new int[pixelCount];
			for (int i = 0; i < pixelCount; ++i) {
				pixels[i] = Color.TRANSPARENT;
			}
			// Creating a bitmap from an int array gives an immutable bitmap, and copy with true
			// makes the mutable one a Canvas needs.
			preview = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
			Canvas previewCanvas = new Canvas(preview);
			// Flag 1 is Paint.ANTI_ALIAS_FLAG, so the rounded corners are smoothed. The color -1
			// is opaque white and -16777216 is opaque black.
			Paint framePaint = new Paint(1);
			framePaint.setColor(-1);
			framePaint.setStyle(Paint.Style.FILL);
			RectF frame = new RectF(0.0F, 0.0F, (float) width, (float) height);
			// A fill pass and then a stroke pass with the same 20-pixel corner radii give a white
			// card with a black 2-pixel outline.
			previewCanvas.drawRoundRect(frame, 20.0F, 20.0F, framePaint);
			framePaint.setColor(-16777216);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2.0F);
			previewCanvas.drawRoundRect(frame, 20.0F, 20.0F, framePaint);
			// leave an 80 pixel margin along the feed direction
			if (this.activity.landscape == 1) {
				// Landscape (1) shrinks the height and any other value shrinks the width. For
				// example, a 500 by 300 portrait card gives 420 by 300 content.
				height -= 80;
			} else {
				width -= 80;
			}

			// contentPixels is a newly allocated array, so every pixel starts as 0, which is
			// transparent.
			int[] contentPixels = new int[width * height];
			for (int i = 0; i < pixelCount; ++i) {
				pixels[i] = Color.TRANSPARENT;
			}
			Bitmap content = Bitmap.createBitmap(contentPixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
			Canvas contentCanvas = new Canvas(content);
			Paint contentPaint = new Paint(1);
			contentPaint.setColor(-1);
			contentPaint.setStyle(Paint.Style.FILL);

			// Children are drawn in child order, so a later view paints over an earlier one where
			// they overlap.
			for (int index = 0; index < this.activity.canvasLayout.getChildCount(); ++index) {
				// Views are matched by simple class name, ignoring case, so a subclass of EditText
				// with another name is not drawn.
				if (this.activity.canvasLayout.getChildAt(index).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
					EditText textView = (EditText) this.activity.canvasLayout.getChildAt(index);
					classViewText textItem = this.activity.findTextById(textView.getId());
					// Text that is empty, has no classViewText record, or belongs to a view not
					// yet laid out (zero width or height) is skipped.
					if ((!textView.getText().toString().equals("") && textItem != null) && textView.getWidth() > 0 && textView.getHeight() > 0) {
						Bitmap textBitmap = ImageHelper.createTextBitmap(this.activity, textView, textItem.lineSpacing, this.activity.scale);
						if (this.activity.landscape == 1) {
							// Text is placed at the view's on-screen left and top divided by
							// scale, the same integer scaling used for the card.
							contentCanvas.drawBitmap(textBitmap, (float) (textView.getLeft() / this.activity.scale), (float) (textView.getTop() / this.activity.scale), contentPaint);
						} else {
							contentCanvas.drawBitmap(textBitmap, (float) (textView.getLeft() / this.activity.scale), (float) (textView.getTop() / this.activity.scale), contentPaint);
						}
					}
				} else if (this.activity.canvasLayout.getChildAt(index).getClass().getSimpleName().equalsIgnoreCase("MyImageView")) {
					// The image record is found by view id. A missing record is only logged and
					// the view is left out.
					classViewImage imageItem = this.activity.findImageById(((MyImageView) this.activity.canvasLayout.getChildAt(index)).getId());
					if (imageItem != null) {
						// The bitmap is converted for print according to its imagePath mode and
						// then copied. It is drawn at the stored offsetX and offsetY, which are
						// not divided by scale.
						Bitmap converted = ImageHelper.convertForPrint(imageItem.bitmap, imageItem.imagePath);
						Bitmap imageBitmap = Bitmap.createBitmap(converted, 0, 0, converted.getWidth(), converted.getHeight());
						if (this.activity.landscape == 1) {
							contentCanvas.drawBitmap(imageBitmap, (float) imageItem.offsetX, (float) imageItem.offsetY, contentPaint);
						} else {
							contentCanvas.drawBitmap(imageBitmap, (float) imageItem.offsetX, (float) imageItem.offsetY, contentPaint);
						}
					} else {
						Log.i("TemplateEmpty", "图片是null");
					}
				}
			}

			if (this.activity.landscape == 1) {
				// The content sits 40 pixels in, half of the 80-pixel margin, on the axis that was
				// shrunk. So 220 content rows in a 300-row card leave 40 rows above and 40 below.
				previewCanvas.drawBitmap(content, 0.0F, 40.0F, framePaint);
			} else {
				previewCanvas.drawBitmap(content, 40.0F, 0.0F, framePaint);
			}
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
			// Any failure closes the progress dialog here, and the null preview turns into a -1
			// result below.
			this.activity.progressDialog.dismiss();
			preview = null;
		}

		Message message;
		TemplateEmpty target;
		// A failed save and a failed render both send arg1 -1. Only a saved file sends 0.
		if (preview != null) {
			if (ImageHelper.saveBitmapToFile(preview, classpublic.getAppRootPath(this.activity.getApplicationContext()) + "/previewtemp.jpg")) {
				message = new Message();
				message.what = 3;
				message.arg1 = 0;
				target = this.activity;
			} else {
				message = new Message();
				message.what = 3;
				message.arg1 = -1;
				target = this.activity;
			}
		} else {
			message = new Message();
			message.what = 3;
			message.arg1 = -1;
			target = this.activity;
		}

		// Sending through the activity's inputHandler runs the result handling on that handler's
		// thread instead of this worker thread.
		target.inputHandler.sendMessage(message);
	}
}
