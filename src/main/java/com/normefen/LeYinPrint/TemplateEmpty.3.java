package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen whose canvas children are image views and text fields; on-screen positions are
 * kept inside 0..maxWidth and 0..maxHeight.
 */
public class TemplateEmpty extends Activity
{
	/**
	 * Despite the names, pageWidth and pageHeight hold the new left and top margin of the image
	 * being dragged or resized, not a page size.
	 */
	public int pageWidth;
	public int pageHeight;
	public FrameLayout canvasLayout;
	public MyRelativeLayout rootLayout;
	public PrintHelper printHelper;
	public PopupWindow colorPopup;
	public Bitmap printBitmap;
	public FrameLayout touchLayout;
	public MyImageView selectedImage;
	public MyImageView imageView2;
	/**
	 * Stored image offsets are on-screen margins divided by scale; for example, with scale 2 a
	 * left margin of 50 is stored as 25.
	 */
	public int scale = 1;
	public int maxWidth = 0;
	public int maxHeight = 0;
	public int printDirection = 0;
	public float downRawX = 0.0F;
	public float downRawY = 0.0F;
	public boolean hasMoved = false;
	public boolean textEditing = false;
	public boolean busy = false;
	public InputHandler inputHandler = new InputHandler();
	public String filePath = "";
	public boolean isSaved = false;
	public int currentId = 0;
	public int printCopies = 0;
	public List<classViewImage> imageItems = new ArrayList<>();

	/**
	 * Reads imageView2 when the thread runs, not when it is created, so a later reassignment
	 * changes which view is redrawn.
	 */
	public class ImageViewThread2 implements Runnable
	{
		@Override
		public void run()
		{
			View view = imageView2;
			if (view != null)
			{
				view.postInvalidate();
			}
		}
	}

	public class ImageViewThread implements Runnable
	{
		@Override
		public void run()
		{
			View view = selectedImage;
			if (view != null)
			{
				view.postInvalidate();
			}
		}
	}

	public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{
		public float g2downX = 0.0F;
		public float g2downY = 0.0F;

		@Override
		public boolean onDown(MotionEvent e)
		{
			// The layout touch listener is detached for the whole gesture and only put back in
			// onSingleTapUp.
			touchLayout.setOnTouchListener(null);
			downRawX = e.getRawX();
			downRawY = e.getRawY();
			if (selectedImage != null)
			{
				imageView2 = selectedImage;
				
				imageView2.selected = false;
				new Thread(new ImageViewThread2()).start();
				
			}
			selectedImage = null;
			
			selectedImage.selected = true;
			new Thread(new ImageViewThread()).start();
			
			g2downX = e.getX();
			g2downY = e.getY();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			int newW = 0;
			int newH = 0;

			// The inner area lies 20 pixels inside each edge; for an image at left 100 and 200
			// wide, a press moves it only for x between 120 and 280.
			int newRight = selectedImage.getLeft() + selectedImage.getWidth();
			int newBottom = selectedImage.getTop() + selectedImage.getHeight();
			int newLeft = selectedImage.getLeft() + 20;
			int newTop = selectedImage.getTop() + 20;

			// a press inside the inner area (or on a very small image) moves the image, a press near its edge resizes it
			if (g2downX > newLeft && g2downX < newRight - 20 && g2downY > newTop &&
				g2downY < newBottom - 20 || selectedImage.getWidth() < 40 &&
				selectedImage.getHeight() < 40)
			{
				// Both deltas must exceed 1 pixel, so a purely horizontal or vertical drag does
				// not move the image.
				if (Math.abs(distanceX) > 1 && Math.abs(distanceY) > 1)
				{
					pageWidth = (int) (selectedImage.getLeft() - distanceX);
					pageHeight = (int) (selectedImage.getTop() - distanceY);

					// Keeps the image on the canvas; for example, with maxWidth 400, width 100 and
					// left 350, left becomes 300. An image wider than maxWidth gets a negative
					// left.
					if (pageWidth < 0)
					{
						pageWidth = 0;
					}
					else if (pageWidth + (int) selectedImage.getWidth() > maxWidth)
					{
						pageWidth = maxWidth - (int) selectedImage.getWidth();
					}
					if (pageHeight < 0)
					{
						pageHeight = 0;
					}
					else if (pageHeight + (int) selectedImage.getHeight() > maxHeight)
					{
						pageHeight = maxHeight - (int) selectedImage.getHeight();
					}

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(selectedImage.getWidth(), selectedImage.getHeight());
					lp.leftMargin = pageWidth;
					lp.topMargin = pageHeight;
					canvasLayout.updateViewLayout(selectedImage, lp);
					
					updateImageLeft(selectedImage.getId(), pageWidth / scale);
					updateImageTop(selectedImage.getId(), pageHeight / scale);	
					
					hasMoved = true;
					setHintVisible(true);
				}
			}
			else
			{
				// The half of the image that was pressed picks the edge that moves: in the left
				// half the left edge shifts by distanceX and the width changes the opposite way;
				// in the right half the left edge stays put.
				if (g2downX < selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX < 0)
					{
						newW = selectedImage.getWidth() - (int) distanceX;
						pageWidth = selectedImage.getLeft() + (int) distanceX;
					}
				}
				if (g2downX > selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX < 0)
					{
						newW = selectedImage.getWidth() + (int) distanceX;
						pageWidth = selectedImage.getLeft();
					}
				}
				if (g2downX < selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX > 0)
					{
						newW = selectedImage.getWidth() - (int) distanceX;
						pageWidth = selectedImage.getLeft() + (int) distanceX;
					}
				}
				if (g2downX > selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX > 0)
					{
						newW = selectedImage.getWidth() + (int) distanceX;
						pageWidth = selectedImage.getLeft();
					}
				}
				if (g2downY < selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY > 0)
					{
						newH = selectedImage.getHeight() - (int) distanceY;
						pageHeight = selectedImage.getTop() + (int) distanceY;
					}
				}
				if (g2downY < selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY < 0)
					{
						newH = selectedImage.getHeight() - (int) distanceY;
						pageHeight = selectedImage.getTop() + (int) distanceY;
					}
				}
				if (g2downY > selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY < 0)
					{
						newH = selectedImage.getHeight() + (int) distanceY;
						pageHeight = selectedImage.getTop();
					}
				}
				if (g2downY > selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY > 0)
					{
						newH = selectedImage.getHeight() + (int) distanceY;
						pageHeight = selectedImage.getTop();
					}
				}
			}
			// The stored bitmap is replaced by a scaled copy, so each scroll step scales the
			// previous result.
			int id = selectedImage.getId();
			classViewImage imageItem = findImageById(id);
			try
			{
				Bitmap newBitmap = ImageHelper.scaleBitmap(imageItem.bitmap, newW, newH);
				updateImageBitmap(id, newBitmap);
				updateImageLeft(selectedImage.getId(), pageWidth / scale);
				updateImageTop(selectedImage.getId(), pageHeight / scale);
				setHintVisible(true);
				hasMoved = true;
			}
			catch (Exception e)
			{
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// A tap that ends a drag only clears hasMoved; the menu opens only when nothing moved.
			if (hasMoved == false)
			{
				try
				{
					hideKeyboard(TemplateEmpty.this);
					showImageMenu(TemplateEmpty.this);
					View anchor = findViewById(R.id.template_empty_bottom_bar);
					colorPopup.showAsDropDown(anchor);
				}
				catch (Exception e2)
				{
					Log.e("TemplateEmpty", classpublic.describeException(e2));
				}			
			}
			else
			{
				hasMoved = false;
			}
			// While busy, the layout listener stays detached.
			if (!busy) touchLayout.setOnTouchListener(layoutTouchListener);
			return true;
		}
	};

	/**
	 * Returns the print helper's code when a send fails. Otherwise it returns 0, as it also does
	 * with no bitmap or on an exception; on success it posts what 4 to inputHandler.
	 */
	public static int printImage(TemplateEmpty empty)
	{
		if (empty.printBitmap == null)
		{
			return 0;
		}
		int result = 0;
		Message message = null;
		try
		{
			empty.printHelper.open();
			// For example, 203x150 is scaled to 200x144, converted, then passed to resizeBitmap
			// with the original 203x150.
			Bitmap source = empty.printBitmap;
			// the bitmap is first cut to a multiple of 8 pixels in both directions
			Bitmap bitmap = ImageHelper.resizeBitmap(ImageHelper.toPrintBitmap(ImageHelper.scaleBitmap(source, source.getWidth() / 8 * 8,
																									  empty.printBitmap.getHeight() / 8 * 8)), empty.printBitmap.getWidth(), empty.printBitmap.getHeight(), 0);
			// form feed sent after each page
			byte[] formFeed = {12};
			// A copy count of 0 or 1 prints once; every copy that is sent is followed by a form
			// feed.
			if (empty.printCopies > 1)
			{
				for (byte copy = 0; copy < empty.printCopies; copy++)
				{
					result = empty.printHelper.printBitmap(bitmap, 0, 0);
					if (result != 0)
					{
						Log.e("TemplateEmpty", "横向打印图片发送失败！" + result);
						empty.printHelper.close();
						break;
					}
					empty.printHelper.write(formFeed);
				}
			}
			else
			{
				result = empty.printHelper.printBitmap(bitmap, 0, 0);
				if (result != 0)
				{
					Log.e("TemplateEmpty", "横向打印图片发送失败！" + result);
					empty.printHelper.close();
				}
				else
				{
					empty.printHelper.write(formFeed);
				}
			}
			// Only here is the helper closed after success; the failure paths have already closed
			// it.
			if (result == 0)
			{
				empty.printHelper.close();
				message = new Message();
				message.what = 4;
				message.arg1 = 0;
			}
		}
		catch (Exception e)
		{
			Log.e("TemplateEmpty", classpublic.describeException(e));
			return 0;
		}
		if (result != 0)
		{
			try
			{
				empty.sendResetMessage();
				return result;
			}
			catch (Exception e)
			{
				Log.e("TemplateEmpty", classpublic.describeException(e));
				return 0;
			}
		}
		try
		{
			empty.inputHandler.sendMessage(message);
		}
		catch (Exception e)
		{
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
		return 0;
	}

	public static void openFileSaveBrowser(TemplateEmpty empty)
	{
		try
		{
			empty.startActivityForResult(new Intent(empty, FileSaveBrowser.class), 400);
		}
		catch (Exception e)
		{
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
	
	public static void clearTextFocus(TemplateEmpty empty)
	{
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			// Matches on the simple class name, so EditText subclasses are skipped.
			if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText"))
			{
				EditText et = (EditText) empty.canvasLayout.getChildAt(i);
				et.clearFocus();
				et.setOnTouchListener(null);
			}
		}
	}
	
	/**
	 * Shifts every child by the same amount. The first child found that would leave the canvas
	 * limits the shift; for example, a child at left 10 with dx -30 gives a shift of -10. With no
	 * children, the shift is 0.
	 */
	public static void repositionViews(TemplateEmpty empty, float dx, float dy)
	{
		int currentX = 0;
		int currentY = 0;
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			int futureX = (int) (empty.canvasLayout.getChildAt(i).getLeft() + dx);
			if (futureX < 0)
			{
				currentX = 0 - empty.canvasLayout.getChildAt(i).getLeft();
				break;
			}
			else if (futureX + empty.canvasLayout.getChildAt(i).getWidth() > empty.maxWidth)
			{
				currentX = empty.maxWidth - empty.canvasLayout.getChildAt(i).getWidth() - empty.canvasLayout.getChildAt(i).getLeft();
				break;
			}
			else
			{
				currentX = (int) dx;
			}
		}
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			int futureY = (int) (empty.canvasLayout.getChildAt(i).getTop() + dy);
			if (futureY < 0)
			{
				currentY = 0 - empty.canvasLayout.getChildAt(i).getTop();
				break;
			}
			else if (futureY + empty.canvasLayout.getChildAt(i).getHeight() > empty.maxHeight)
			{
				currentY = empty.maxHeight - empty.canvasLayout.getChildAt(i).getHeight() - empty.canvasLayout.getChildAt(i).getTop();
				break;
			}
			else
			{
				currentY = (int) dy;
			}
		}
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			try
			{
				if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("MyImageView"))
				{
					MyImageView imageView = (MyImageView) empty.canvasLayout.getChildAt(i);
					int id = imageView.getId();
					classViewImage imageItem = empty.findImageById(id);
					if (empty.imageItems != null)
					{
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageItem.bitmap.getWidth() *
																						   empty.scale, imageItem.bitmap.getHeight() *
																						   empty.scale);
						// The image is sized as bitmap size times scale and placed at its stored
						// offset plus the shift.
						params.leftMargin = imageItem.offsetX + currentX;
						params.topMargin = imageItem.offsetY + currentY;
						imageView.setLayoutParams(params);
						empty.updateImageLeft(id, params.leftMargin);
						empty.updateImageTop(id, params.topMargin);
					}
					else
					{
						Log.i("TemplateEmpty", "图片是null");
					}
				}
				else if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText"))
				{
					EditText editText = (EditText) empty.canvasLayout.getChildAt(i);
					int id = editText.getId();
					classViewText textItem = empty.findTextById(id);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
																					   FrameLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = textItem.offsetX + currentX;
					params.topMargin = textItem.offsetY + currentY;
					editText.setLayoutParams(params);
					empty.setTextPropertyF(id, params.leftMargin);
					empty.setTextPropertyG(id, params.topMargin);
				}
			}
			catch (Exception e)
			{
				// A failure on one child is logged and the loop moves on to the others.
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
		}
	}
}
