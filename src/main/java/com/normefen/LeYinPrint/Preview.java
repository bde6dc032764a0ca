/*
 * Shows the image file Leprint/previewtemp.jpg from external storage as the background of a
 * LinearLayout, which can be zoomed with buttons and dragged with one finger. onCreate loads the
 * file, works out availableHeight and calls drawPreview at the image's own size. The buttons size
 * the layout to 120% or 80% of its current size and call drawPreview again, which always scales
 * from the loaded previewBitmap and centres the result. The touch listener moves the layout by
 * rewriting its margins, so the next zoom puts it back in the centre.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Preview extends Activity {
	public Bitmap previewBitmap;
	public LinearLayout previewLayout;
	/**
	 * Margins computed during a drag; drawPreview sets its own centred margins without touching
	 * these fields.
	 */
	public int marginLeft, marginTop;
	public Button closeButton;
	public ImageButton enlargeButton, shrinkButton;
	/**
	 * Raw screen position of the last down or accepted move event, used as the reference for the
	 * next drag delta.
	 */
	public float lastTouchX = 0;
	public float lastTouchY = 0;
	/**
	 * Screen height less 50 dp; used instead of the full height for vertical centring and for the
	 * drag checks.
	 */
	public int availableHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.previewlayout);
		try {
			closeButton = (Button) findViewById(R.id.close_btn);
			shrinkButton = (ImageButton) findViewById(R.id.shrink_btn);
			enlargeButton = (ImageButton) findViewById(R.id.enlarge_btn);
			closeButton.setOnClickListener(clickListener);
			shrinkButton.setOnClickListener(clickListener);
			enlargeButton.setOnClickListener(clickListener);
			// decodeFile returns null if the file is missing or can't be decoded;
			// previewBitmap.getWidth below then throws, and the catch closes the activity.
			previewBitmap = BitmapFactory.decodeFile(classpublic.getExternalStoragePath(this.getApplicationContext()) + "/Leprint/previewtemp.jpg");
			previewLayout = (LinearLayout) findViewById(R.id.previewlayout);
			previewLayout.setOnTouchListener(touchListener);
			availableHeight = classGlobal.screenHeight - classpublic.dpToPx(this, 50.0F);
			drawPreview(previewBitmap.getWidth(), previewBitmap.getHeight());
		} catch (Exception ex) {
			Log.e("Preview", classpublic.describeException(ex));
			finish();

		}

	}

	public final void drawPreview(int viewWidth, int viewHeight) {
		if (previewBitmap != null) {
			// Each call scales from the loaded bitmap rather than the last scaled one, so repeated
			// zooms don't build up scaling loss.
			Bitmap bmp = Bitmap.createBitmap(previewBitmap);
			Bitmap scaledBitmap = ImageHelper.scaleBitmap(bmp, viewWidth, viewHeight);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
			previewLayout.setBackgroundDrawable(bitmapDrawable);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
			// For example, screen width 1080 and scaled width 600 give (1080 − 600) / 2 = 240. An
			// image wider than the screen gets a negative margin and overflows both sides equally.
			layoutParams.leftMargin = (classGlobal.screenWidth - scaledBitmap.getWidth()) / 2;
			layoutParams.topMargin = (availableHeight - scaledBitmap.getHeight()) / 2;
			previewLayout.setLayoutParams(layoutParams);
		}

	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewWidth = 0;
			int viewHeight = 0;
			switch (v.getId()) {
			case R.id.enlarge_btn:
				// Integer math on the layout's current size: 500×400 becomes 600×480, and any
				// remainder is cut off.
				viewWidth = previewLayout.getWidth() * 120 / 100;
				viewHeight = previewLayout.getHeight() * 120 / 100;
				drawPreview(viewWidth, viewHeight);
				break;
			case R.id.close_btn:
				finish();
				break;
			case R.id.shrink_btn:
				// 500×400 becomes 400×320; because of truncation, a side of 1 px becomes 0.
				viewWidth = previewLayout.getWidth() * 80 / 100;
				viewHeight = previewLayout.getHeight() * 80 / 100;
				drawPreview(viewWidth, viewHeight);
				break;
			}
		}
	};
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, android.view.MotionEvent event) {
			// Only single-finger events are handled. The listener returns true in every case, so
			// the layout keeps receiving the rest of the gesture after ACTION_DOWN.
			if (event.getPointerCount() == 1) {
				try {
					float xScreenPos, yScreenPos;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastTouchX = event.getRawX();
						lastTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_POINTER_UP:
						Log.i("Preview", "多点弹起");

						break;
					case MotionEvent.ACTION_MOVE:
						// Raw coordinates are relative to the screen, so moving the layout does
						// not shift the reference point mid-drag.
						xScreenPos = event.getRawX() - lastTouchX;
						yScreenPos = event.getRawY() - lastTouchY;
						// Either axis must move more than 1 px. The last position updates only after
						// a move, so small deltas add up until they pass the threshold.
						if (Math.abs(xScreenPos) > 1 || Math.abs(yScreenPos) > 1) {
							// The new margins are the layout's current left and top edges plus the
							// finger's movement since the last accepted event.
							marginLeft = (int) (previewLayout.getLeft() + xScreenPos);
							marginTop = (int) (previewLayout.getTop() + yScreenPos);
							//原图比屏幕大时
							if (classGlobal.screenWidth < previewLayout.getWidth() && (marginLeft <= 0)) {
								if (classGlobal.screenWidth - marginLeft > previewLayout.getWidth()) {
									// 到达左边缘
								}
							}
							if (availableHeight < previewLayout.getHeight() && (marginTop <= 0)) {
								if (availableHeight - marginTop > previewLayout.getHeight()) {
									// 到达上边缘
								}
							}
							// The size is kept as it is; only the margins change, which moves the
							// layout.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(previewLayout.getWidth(), previewLayout.getHeight());
							layoutParams.leftMargin = marginLeft;
							layoutParams.topMargin = marginTop;
							previewLayout.setLayoutParams(layoutParams);
							lastTouchX = event.getRawX();
							lastTouchY = event.getRawY();
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Log.e("Preview", classpublic.describeException(e));
				}
			}
			return true;
		}
	};
}
