/*
 * Converts Android bitmaps into compact print data and back, and draws the small shapes, text and
 * rulers used around that data. The packers share one pixel model: a negative ARGB int (alpha 128
 * or more) may count as dark, and any other value counts as blank. toThresholdBits and
 * toDitheredBits pack one bit per pixel, most significant bit first; toFourBitBytes packs a 4-bit
 * darkness per pixel; toBinaryBytes emits one byte per pixel. convertForPrint picks a packer by
 * mode string and renders its output back at the original size through bitsToBitmap or
 * nibblesToBitmap. The class has no fields and every method is static; the ruler builders read
 * scale and size values from classGlobal.
 */
package com.normefen.LeYinPrint;

import util.LogHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

	/**
	 * Bitmap转成PNG字节数组
	 * @param bitmap
	 * @return
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
		// PNG is lossless, so the quality value 100 does not change the bytes produced. There is
		// no catch here, so a null bitmap throws to the caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 扩展图片宽度
	 * @param bmp 原始图片
	 * @param n 扩展宽度
	 * @param bgcolor
	 * @return
	 */
	public static Bitmap extendWidth(Bitmap bmp, int n, int bgcolor) {
		// Builds a new ARGB_8888 bitmap n pixels wider than the input. Each source row is copied
		// to the left, and the n new right-hand columns are filled with bgcolor; only the local
		// reference is replaced, so the caller's bitmap stays as it was. For w=3 and n=2, row i
		// occupies newpixels[5i..5i+4]: the first three take pixels[3i..3i+2] and the last two get
		// bgcolor.
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		int[] newpixels = new int[(w + n) * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < (w + n); j++) {
				if (j < w)
					newpixels[i * (w + n) + j] = pixels[i * w + j];
				else
					newpixels[i * (w + n) + j] = bgcolor;
			}
		}
		// The three-argument createBitmap returns a mutable bitmap, which is what setPixels needs
		// to write the widened rows into it.
		bmp = Bitmap.createBitmap((w + n), h, Config.ARGB_8888);
		bmp.setPixels(newpixels, 0, w + n, 0, 0, w + n, h);
		return bmp;
	}

	/**
	 * 画一条直线
	 * 
	 * @param 角度
	 * @param 长度
	 * @param 宽度
	 * @return
	 */
	public static Bitmap createAngledLine(int angle, int length, int lineStrokeWidth) {
		// Computes start and end points and a bounding box for a line of the given length and
		// stroke width, tilted by angle degrees. It then draws the line in black on a transparent
		// bitmap sized to fit, plus a 10-pixel margin. The defaults set before the branches
		// describe a horizontal line, so angles that match no branch (negative, or 360 and above)
		// keep that layout.
		Log.i("ImageHelper", "参数angle=" + angle);
		Log.i("ImageHelper", "参数length=" + length);
		Log.i("ImageHelper", "参数borade=" + lineStrokeWidth);
		try {
			// poinx and poiny hold the horizontal and vertical extent of the line's length; edgex
			// and edgey hold the extent of the stroke's thickness across it. Endpoints are shifted
			// by half of edgex or edgey so the stroke's edges stay inside the bitmap.
			int poinx = 0;
			int poiny = 0;
			int startx = 0;
			int starty = lineStrokeWidth / 2;
			int edgex = 0;
			int edgey = lineStrokeWidth;
			int endx = length;
			int endy = lineStrokeWidth / 2;

			// With length 100 and stroke 4 this draws from (0,2) to (100,2) on a bitmap 110 wide
			// and 14 high.
			if (angle == 0 || angle == 180) {
				starty = lineStrokeWidth / 2;
				endy = lineStrokeWidth / 2;
			}

			// Vertical case: the line runs from (s/2, 0) to (s/2, length), so length 100 with
			// stroke 4 gives a bitmap 14 wide and 110 high.
			if (angle == 90 || angle == 270) {
				startx = lineStrokeWidth / 2;
				endx = lineStrokeWidth / 2;
				edgex = lineStrokeWidth;
				edgey = 0;
				endy = length;
				starty = 0;
			}

			// Canvas y grows downward, so starting at y = poiny and ending near y = 0 draws a line
			// that rises to the right. With angle 45, length 100 and stroke 4: poinx = poiny = 70
			// and edgex = edgey = 2, giving start (1,71), end (71,1) and an 82x82 bitmap.
			if (angle > 0 && angle < 90) {
				poinx = (int) (length * Math.cos(Math.toRadians(angle)));
				poiny = (int) (length * Math.sin(Math.toRadians(angle)));
				edgex = (int) (lineStrokeWidth * Math.sin(Math.toRadians(angle)));
				edgey = (int) (lineStrokeWidth * Math.cos(Math.toRadians(angle)));
				startx = edgex / 2;
				starty = poiny + (edgey / 2);
				endx = poinx + (edgex / 2);
				endy = (edgey / 2);
				// The last four log lines all carry the label startx, but they print startx,
				// starty, endx and endy in that order.
				Log.i("ImageHelper", "x=" + poinx);
				Log.i("ImageHelper", "y=" + poiny);
				Log.i("ImageHelper", "edgex=" + edgex);
				Log.i("ImageHelper", "endy=" + endy);
				Log.i("ImageHelper", "startx=" + startx);
				Log.i("ImageHelper", "startx=" + starty);
				Log.i("ImageHelper", "startx=" + endx);
				Log.i("ImageHelper", "startx=" + endy);
			}

			// Between 90 and 180 the mirror angle 180 - angle is used. The line starts near the
			// top-left corner and falls to the right, ending at (poinx + edgex/2, poiny +
			// edgey/2).
			if (angle > 90 && angle < 180) {
				poinx = (int) (length * Math.cos(Math.toRadians(180 - angle)));
				poiny = (int) (length * Math.sin(Math.toRadians(180 - angle)));
				edgex = (int) (lineStrokeWidth * Math.sin(Math.toRadians(180 - angle)));
				edgey = (int) (lineStrokeWidth * Math.cos(Math.toRadians(180 - angle)));
				startx = 0 + (edgex / 2);
				starty = 0 + (edgey / 2);
				endx = poinx + (edgex / 2);
				endy = poiny + (edgey / 2);
			}

			// Angles between 180 and 270 reuse the rising first-quadrant layout with a tilt of 270
			// - angle, so 200 degrees is drawn 70 degrees above the horizontal.
			if (angle > 180 && angle < 270) {
				poinx = (int) (length * Math.cos(Math.toRadians(270 - angle)));
				poiny = (int) (length * Math.sin(Math.toRadians(270 - angle)));
				edgex = (int) (lineStrokeWidth * Math.sin(Math.toRadians(270 - angle)));
				edgey = (int) (lineStrokeWidth * Math.cos(Math.toRadians(270 - angle)));
				startx = (edgex / 2);
				starty = poiny + (edgey / 2);
				endx = poinx + (edgex / 2);
				endy = (edgey / 2);
			}

			// Angles between 270 and 360 reuse the falling layout of the 90-to-180 branch with a
			// tilt of 360 - angle.
			if (angle > 270 && angle < 360) {
				poinx = (int) (length * Math.cos(Math.toRadians(360 - angle)));
				poiny = (int) (length * Math.sin(Math.toRadians(360 - angle)));
				edgex = (int) (lineStrokeWidth * Math.sin(Math.toRadians(360 - angle)));
				edgey = (int) (lineStrokeWidth * Math.cos(Math.toRadians(360 - angle)));
				startx = 0 + (edgex / 2);
				starty = 0 + (edgey / 2);
				endx = poinx + (edgex / 2);
				endy = poiny + (edgey / 2);
			}

			// The size is the span between the endpoints, plus the stroke's extent along that
			// axis, plus 10 spare pixels.
			int width = Math.abs(startx - endx) + edgex + 10;
			int height = Math.abs(starty - endy) + edgey + 10;

			// Every entry is 0, which in ARGB is fully transparent, so only the drawn line shows
			// in the result.
			int[] int1 = new int[width * height];

			for (int i = 0; i < width * height; i++) {
				int1[i] = (0x000000);
			}
			// Bitmap.createBitmap from an int array returns an immutable bitmap, and a Canvas
			// needs a mutable one, hence the copy with isMutable set to true.
			Bitmap bmp = Bitmap.createBitmap(int1, width, height, Config.ARGB_8888).copy(Config.ARGB_8888, true);
			Canvas bitmapcanvas = new Canvas(bmp);

			// Because of anti-aliasing, pixels along the slanted edges come out as black with
			// partial alpha rather than solid black.
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(lineStrokeWidth);// 线条宽度
			p.setColor(Color.BLACK);
			bitmapcanvas.drawLine(startx, starty, endx, endy, p);
			return bmp;

		} catch (Exception exp) {
			// Any exception is logged and null is returned, so callers must handle a null bitmap.
			Log.e("ImageHelper",classpublic.describeException(exp));
		}
		return null;
	}

	/**
	 * 生成一个椭圆或圆形
	 * @param 长度
	 * @param 高度
	 * @param 线条宽度
	 * @return
	 */
	public static Bitmap createOvalBitmap(int width, int height, int strokeWidth, int circleStyle) {
		// Draws a black ellipse inside a transparent width x height bitmap, inset by half the
		// stroke so an outline is not clipped; equal width and height give a circle. circleStyle 0
		// draws an outline, and any other value draws a filled shape. With width 100, height 60
		// and stroke 6 the oval's bounds are (3,3)-(97,57).
		try {
			int[] int1 = new int[width * height];
			for (int i = 0; i < width * height; i++) {
				int1[i] = (0x000000);
			}
			Bitmap bmp = Bitmap.createBitmap(int1, width, height, Config.ARGB_8888).copy(Config.ARGB_8888, true);
			Canvas bitmapcanvas = new Canvas(bmp);

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(strokeWidth);// 线条宽度
			if (circleStyle == 0)
				p.setStyle(Style.STROKE);
			else
				p.setStyle(Style.FILL);
			// The inset uses integer division, so an odd stroke rounds down: a stroke of 5 gives
			// an inset of 2.
			bitmapcanvas.drawOval(new RectF(strokeWidth / 2, strokeWidth / 2, width - (strokeWidth / 2), height - (strokeWidth / 2)), p);

			return bmp;

		} catch (Exception exp) {
			// A zero or negative size makes the buffer allocation or createBitmap throw; the
			// exception is logged and null is returned.
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return null;
	}

	//生成一个矩形或圆角矩形
	public static Bitmap createRectBitmap(int width, int height, int strokeWidth, int cornerSize, int rectStyle) {
		// Same setup as the oval: a transparent bitmap, a black anti-aliased paint and an inset of
		// half the stroke width. rectStyle 0 draws an outline, and any other value draws a filled
		// shape.
		try {
			int[] int1 = new int[width * height];
			for (int i = 0; i < width * height; i++) {
				int1[i] = (0x000000);
			}
			Bitmap bmp = Bitmap.createBitmap(int1, width, height, Config.ARGB_8888).copy(Config.ARGB_8888, true);
			Canvas bitmapcanvas = new Canvas(bmp);

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(strokeWidth);// 线条宽度
			if (rectStyle == 0)
				p.setStyle(Style.STROKE);
			else
				p.setStyle(Style.FILL);
			// A cornerSize above 0 draws a rounded rectangle with that radius on both axes; 0 or
			// less draws square corners.
			if (cornerSize > 0) {
				RectF rec = new RectF(strokeWidth / 2, strokeWidth / 2, width - (strokeWidth / 2), height - (strokeWidth / 2));
				bitmapcanvas.drawRoundRect(rec, cornerSize, cornerSize, p);
			} else
				bitmapcanvas.drawRect(strokeWidth / 2, strokeWidth / 2, width - (strokeWidth / 2), height - (strokeWidth / 2), p);
			return bmp;
		} catch (Exception exp) {
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return null;
	}

	// 生成网格形画布
	public static Bitmap createGridBitmap(int rectwidth, int rectheight, int heightcount, int widthcount, int gridStyle) {
		// The bitmap is rectwidth*widthcount wide and rectheight*heightcount high. widthcount+1
		// vertical and heightcount+1 horizontal lines, 4 pixels thick, fall on every cell
		// boundary, so the lines on the outer edges sit half outside the bitmap. With rectwidth 50
		// and widthcount 3 the bitmap is 150 wide, with vertical lines at x = 0, 50, 100 and 150.
		int bmpwidth = rectwidth * widthcount;
		try {
			int bmpheight = rectheight * heightcount;
			int[] int1 = new int[bmpwidth * bmpheight];
			for (int i = 0; i < bmpwidth * bmpheight; i++) {
				int1[i] = (0x000000);
			}

			Bitmap bmp = Bitmap.createBitmap(int1, bmpwidth, bmpheight, Config.ARGB_8888).copy(Config.ARGB_8888,
					true);
			Canvas bitmapcanvas = new Canvas(bmp);

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(4);// 线条宽度
			if (gridStyle == 0) {
				p.setStyle(Style.STROKE);
			} else
				p.setStyle(Style.FILL);

			for (int i = 0; i <= widthcount; i++) {
				int maxy = rectheight * heightcount;
				int xb = rectwidth * i;
				int xe = rectwidth * i;
				bitmapcanvas.drawLine(xb, 0, xe, maxy, p);
			}

			// In this loop maxy holds the bitmap width, and xb and xe hold the y position of the
			// horizontal line.
			for (int i = 0; i <= heightcount; i++) {
				int maxy = rectwidth * widthcount;
				int xb = rectheight * i;
				int xe = rectheight * i;
				bitmapcanvas.drawLine(0, xb, maxy, xe, p);
			}

			return bmp;

		} catch (Exception exp) {
			Log.e("ImageHelper",classpublic.describeException(exp));
		}
		return null;
	}
	
	//将文本转化为图像
	public static Bitmap createTextBitmap(Context mcon, EditText editText, int spacing, int SDScale) {
		Bitmap bmp = null;
		try {

			// A throwaway EditText built from mcon supplies a TextPaint with the source's typeface
			// and its text size divided by SDScale. The source view's current width and height,
			// also divided by SDScale, set the bitmap size. A view whose width or height is 0
			// makes createBitmap throw, and an SDScale of 0 throws in the integer division; both
			// cases are caught and return null.
			EditText tmptext = new EditText(mcon);

			tmptext.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() / SDScale);

			tmptext.setTypeface(editText.getTypeface());

			int strwidth = 0;
			String tmpstr = "";

			Log.i("ImageHelper", "editText.getWidth()=" + editText.getWidth());
			Log.i("ImageHelper", "editText.getHeight()=" + editText.getHeight());

			int[] int1 = new int[(editText.getWidth() / SDScale) * (editText.getHeight() / SDScale)];
			for (int i = 0; i < (editText.getWidth() / SDScale) * (editText.getHeight() / SDScale); i++) {
				int1[i] = (0x000000);
			}
			bmp = Bitmap.createBitmap(int1, (editText.getWidth() / SDScale), (editText.getHeight() / SDScale), Config.ARGB_8888).copy(Config.ARGB_8888, true);
			Canvas bitmapcanvas = new Canvas(bmp);
			TextPaint p = tmptext.getPaint();
			// 定义记录每行字所占的宽度
			int move = 0;
			int maxtail = editText.getText().toString().length();
			// FontMetrics values above the baseline are negative. linetop = ceil(descent - top) is
			// a full line height, and (fm.top - fm.ascent), which is zero or negative, pulls the
			// baseline up. With top -20, ascent -18 and descent 5: linetop is 25, the first
			// baseline is 25 - 2 - 2 = 21, and each new line adds 23 + spacing.
			FontMetrics fm = p.getFontMetrics();
			int linetop = (int) Math.ceil(fm.descent - fm.top);
			// 当前位置Y的高度
			int top = (int) (linetop + (fm.top - fm.ascent) - 2);
			String oldster = editText.getText().toString();
			// Characters are placed one at a time from left to right, and move advances by each
			// one's measured width. A new line starts before any character that would overflow the
			// width, and at a newline, which itself is never drawn.
			for (int head = 0; head < maxtail; head++) {

				tmpstr = oldster.substring(head, head + 1);
				strwidth = (int) p.measureText(tmpstr);
				if (move + strwidth > (editText.getWidth() / SDScale) || tmpstr.equals("\n")) {
					top = (int) (linetop + (fm.top - fm.ascent) + top) + spacing;
					// Once the next baseline would fall below the bitmap's height, the bitmap is
					// returned as it stands and the remaining text is dropped.
					if (top > (editText.getHeight()) / SDScale) {
						return bmp;
					}
					move = 0;
					Log.i("ImageHelper", "top=" + top);
				}
				if (tmpstr.equals("\n")) {
					continue;
				}
				// drawText treats top as the baseline, so glyphs extend above it by up to the
				// font's ascent.
				bitmapcanvas.drawText(tmpstr, move, top, p);
				move += strwidth;
			}

			return bmp;

		} catch (Exception exp) {
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return null;
	}
	
	/**
	 * 将图片转换为二值字节数组，有一定损失
	 * @param 位图
	 * @return
	 */
	public static byte[] toThresholdBits(Bitmap bitmap) {
		// Packs pixels in row-major order, eight per byte, most significant bit first, with a set
		// bit for a dark pixel. Rows are not padded, so a row starts mid-byte unless the width is
		// a multiple of 8. The result holds ceil(w*h/8) bytes: 10x3 = 30 pixels give 4 bytes, and
		// the last two bits stay 0.
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			byte[] result = null;
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			if (pixels.length % 8 == 0)
				result = new byte[pixels.length / 8];
			else
				result = new byte[pixels.length / 8 + 1];
			for (int i = 0; i < pixels.length; i += 8) {
				int tmpint = 0;
				for (int j = 0; j < 8; j++) {
					if (i + j < pixels.length) {
						// A negative ARGB int has the top alpha bit set, so only pixels with alpha
						// 128 or more are tested; more transparent pixels leave their bit at 0.
						if (pixels[i + j] < 0) {
							int red = (pixels[i + j] & 0x00FF0000) >> 16;
							int green = (pixels[i + j] & 0x0000FF00) >> 8;
							int blue = (pixels[i + j] & 0x000000FF);
							// The maximum channel sum is 765, and 1530/768 = 1, so tmpcg is 1 for
							// a sum of 384 or more and 0 below. 1 - tmpcg therefore sets the bit
							// for darker pixels: grey 100,100,100 sums to 300, 600/768 = 0, and
							// the bit is set; grey 200,200,200 gives 1200/768 = 1, and the bit
							// stays clear.
							int tmpcg = (red + green + blue) * 2 / 768;
							// 128 >> j places pixel j of the group at bit 7 - j.
							tmpint += (1 - tmpcg) * ((128) >> j);
						}
					}
				}
				result[i / 8] = (byte) tmpint;
			}
			return result;

		} catch (Exception exp) {
			// Any failure, including a null bitmap, returns an empty array rather than null.
			return new byte[0];
		}
	}
	
	/**
	 * 将图片转换为二值字节数组，抖动算法
	 * @param bitmap
	 * @return
	 */
	public static byte[] toDitheredBits(Bitmap bitmap) {

		try {
			// Renders the image as dots in 3x3 blocks. Each block's total darkness sets how many
			// of its nine cells turn black (0 to 9), and detectEdgePattern sets where those dots
			// go, leaning toward the block's darker side. Marked cells get 255 in pixels, which
			// starts all 0, and are then packed into bits the same way as toThresholdBits. Only
			// whole blocks are visited (y < h - 2, x < w - 2), so when w or h is not a multiple of
			// 3 the last one or two columns or rows stay white.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int pixelcount = w * h;
			int[] pixels = new int[pixelcount];
			byte[] result = null;
			if (pixelcount % 8 == 0)
				result = new byte[pixelcount / 8];
			else
				result = new byte[pixelcount / 8 + 1];
			// Source colours are read into newpix, while pixels serves only as the buffer of black
			// marks.
			int[] newpix = new int[pixelcount];
			bitmap.getPixels(newpix, 0, w, 0, 0, w, h);
			int[] Pixels = new int[9];
			int PixelsCount = 0;
			int colour;
			// 按3x3块抖动，黑点在pixels中标记为255
			for (int y = 0; y < h - 2; y += 3) {
				for (int x = 0; x < w - 2; x += 3) {
					PixelsCount = 0;
					for (int i = 0; i < 9; i++) {
						// Cell i of the block lies at row offset i/3 and column x + i%3; these
						// values go to LogHelper.getPixelIndex to find the source index.
						int idx = LogHelper.getPixelIndex(y, i / 3, w, x + (i % 3));
						colour = newpix[idx];
						if (colour < 0) {
							int red = (colour & 0x00FF0000) >> 16;
							int green = (colour & 0x0000FF00) >> 8;
							int blue = (colour & 0x000000FF);
							// Darkness is 255 minus the luminance weighted 0.3 red, 0.59 green and
							// 0.11 blue, so black gives 255 and white close to 0. Pixels with
							// alpha below 128 count as 0.
							Pixels[i] = 255 - (int) ((blue * 0.11) + ((green * 0.59) + (red * 0.3)));
						} else {
							Pixels[i] = 0;
						}
						PixelsCount += Pixels[i];
					}
					// Nine darkness values sum to at most 2295, and dividing by 234 turns the sum
					// into a dot count from 0 to 9. For example, nine cells of darkness 128 sum to
					// 1152, which gives 4 dots. A count of 0 matches no case, so the block stays
					// white.
					int avg = PixelsCount / 234;
					// The origin is 0 when no side of the block is clearly darker; each
					// combination of count and origin selects a fixed pattern of cells below.
					int Origin = detectEdgePattern(Pixels);
					switch (avg) {
						// With one dot, origin 0 marks the cell given by getPixelIndex(y, 1, w, x
						// + 1), and other origins mark one edge or corner cell, such as (y, x + 1)
						// for origin 1.
						case 1:
							switch (Origin) {
								case 0:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 1)] = 255;
									break;
								case 2:
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 1) * w + (x + 0)] = 255;
									break;
								case 4:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 2)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									break;
								case 6:
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 2)] = 255;
									break;
								case 8:
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
							}
							break;
						case 2:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
								case 1:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									break;
								case 2:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									break;
								case 4:
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									break;
								case 5:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[(y + 0) * w + (x + 0)] = 255;
									break;
								case 6:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									break;
								case 7:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									break;
								case 8:
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
							}
							break;
						// Traced example: a block whose top row has darkness 255 and whose other
						// cells have 0 sums to 765, and 765/234 = 3 dots. detectEdgePattern
						// returns 1 for it, so both top corners are marked, plus the cell given by
						// getPixelIndex(y, 1, w, x + 1).
						case 3:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 2:
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									break;
								case 6:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
								case 8:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
							}
							break;
						// With four dots and origin 0, the marks are the top-middle cell, both
						// middle-row side cells and the cell given by getPixelIndex(y, 2, w, x +
						// 1).
						case 4:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 2:
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
								case 6:
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
								case 8:
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									break;
							}
							break;
						case 5:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 1, w, x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 2:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
								case 6:
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									break;
								case 8:
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 0)] = 255;
									break;
							}
							break;
						case 6:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									break;
								case 2:
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 0)] = 255;
									break;
								case 6:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 2)] = 255;
									break;
								case 8:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
							}
							break;
						case 7:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 2, w, x + 1)] = 255;
									break;
								case 2:
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 1)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 6:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									break;
								case 8:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 0)] = 255;
									break;
							}
							break;
						case 8:
							switch (Origin) {
								case 0:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 1:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 2:
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									break;
								case 3:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									break;
								case 4:
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 0)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									break;
								case 5:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									break;
								case 6:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									break;
								case 7:
									pixels[(y + 0) * w + (x + 0)] = 255;
									pixels[(y + 0) * w + (x + 1)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									break;
								case 8:
									pixels[(y + 0) * w + (x + 2)] = 255;
									pixels[(y + 1) * w + (x + 1)] = 255;
									pixels[(y + 1) * w + (x + 2)] = 255;
									pixels[(y + 2) * w + (x + 0)] = 255;
									pixels[(y + 2) * w + (x + 1)] = 255;
									pixels[(y + 2) * w + (x + 2)] = 255;
									pixels[LogHelper.getPixelIndex(y, 0, w, x + 1)] = 255;
									pixels[(y + 1) * w + (x + 0)] = 255;
									break;
							}
							break;
						// A count of 9 blackens the whole block whatever the origin.
						case 9:
							pixels[(y + 0) * w + (x + 0)] = 255;
							pixels[(y + 0) * w + (x + 1)] = 255;
							pixels[(y + 0) * w + (x + 2)] = 255;
							pixels[(y + 1) * w + (x + 0)] = 255;
							pixels[(y + 1) * w + (x + 1)] = 255;
							pixels[(y + 1) * w + (x + 2)] = 255;
							pixels[(y + 2) * w + (x + 0)] = 255;
							pixels[(y + 2) * w + (x + 1)] = 255;
							pixels[(y + 2) * w + (x + 2)] = 255;
							break;
					}
				}
			}
			// 把标记的黑点打包成位
			for (int i = 0; i < pixelcount; i += 8) {
				// Bits are ORed into result, which starts all zero, in the same MSB-first,
				// row-major order as toThresholdBits. The j bound stops at the last pixel when w*h
				// is not a multiple of 8.
				for (int j = 0; j < 8 && i + j < pixelcount; j++) {
					if (pixels[i + j] == 255) {
						result[i / 8] = (byte) (result[i / 8] | (128 >> j));
					}
				}
			}
			return result;
		} catch (Exception exp) {
			// Any failure returns an empty array, which bitsToBitmap cannot unpack.
			return new byte[0];
		}
	}
				
	/**
	 * 将图片转换为二值字节数组
	 * @param bitmap
	 * @return
	 */
	public static byte[] toBinaryBytes(Bitmap bitmap) {
		try {			
			// Returns one byte per pixel, 1 for dark and 0 for light or mostly transparent, rather
			// than packed bits. First the image is resized: the width is rounded down to a
			// multiple of 8, and the height is scaled in proportion, then rounded up to a multiple
			// of 8. For 203x100: mWidth is 200, mHeight is 100*200/203 = 98, rounded up to 104.
			int mWidth=bitmap.getWidth()/8*8;
			int mHeight=bitmap.getHeight()*mWidth/bitmap.getWidth();
			mHeight=(mHeight+7)/8*8;
			int[] pixels = new int[mWidth*mHeight];
			byte[] result = null;
			int pixel;

			// The bitmap is first scaled to mWidth x mHeight, so getPixels reads the whole scaled
			// image; any exception falls into the catch and an empty array comes back.
			Bitmap scaled = scaleBitmap(bitmap, mWidth, mHeight);
			scaled.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);

			// mWidth is a multiple of 8, so pixels.length is one too, and result has exactly one
			// byte per pixel.
			if (pixels.length % 8 == 0)
				result = new byte[pixels.length];
			else
				result = new byte[pixels.length + 1];

			int grey = 0;
			int red = 0;
			int green = 0;
			int blue = 0;
			int	end=pixels.length - 1;
			for (int i = 0; i <= end; i++) {
				pixel = pixels[i];

				if (pixel >= 0) {// Pixels is Transparent
					result[i]=0;
				} else {
					red = (pixel & 0x00FF0000) >> 16;
					green = (pixel & 0x0000FF00) >> 8;
					blue = pixel & 0x000000FF;
					// This is the same cut-off as toThresholdBits: after the inversion, grey is 1
					// for a channel sum below 384 and 0 otherwise.
					grey = (red + green + blue) * 2 / 768;
					grey=1-grey;

					if(grey==0)
						result[i] = 0;
					else if(grey==1)
						result[i] = 1;
				}
			}
			
			return result;
		} catch (Exception exp) {
			return new byte[0];
		}
	}
	
		/**
	   * 将图片转换为4位灰度字节数组
	   * @param bitmap
	   * @return
	   */
		public static byte[] toFourBitBytes(Bitmap bitmap) {

			try {
				// Packs two pixels per byte, the first in the high nibble, each as a darkness
				// level from 0 (white or mostly transparent) to 15 (black). An odd pixel count
				// gets one extra zero slot, so the last byte's low nibble is 0: 3x3 = 9 pixels use
				// a 10-slot buffer and produce 5 bytes.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				int pixelcount = w * h;

				int[] pixels = new int[pixelcount];

				if (pixels.length % 2 != 0) {
					pixels = new int[pixelcount + 1];
				}

				byte[] result = new byte[pixels.length / 2];

				// getPixels fills only the first w*h slots; the padding slot keeps its default 0,
				// which the alpha test below treats as blank.
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				int tmpcolour;
				for (int i = 0; i < pixels.length; i += 2) {
					tmpcolour = pixels[i];
					if (tmpcolour < 0) {

						// The luminance (0.3R + 0.59G + 0.11B) is truncated to an int and divided
						// by 16 before being subtracted from 15. Mid-grey 128,128,128 gives about
						// 128, then 128/16 = 8, then level 7.
						tmpcolour = 15 - (int) ((tmpcolour & 0x000000FF) * 0.11 + (((tmpcolour & 0x0000FF00) >> 8) * 0.59 + ((tmpcolour & 0x00FF0000) >> 16) * 0.3)) / 16;

					} else {
						tmpcolour = 0;
					}

					int tmpcolour2 = pixels[i + 1];

					if (tmpcolour2 < 0) {
						tmpcolour2 = 15 - (int) ((tmpcolour2 & 0x000000FF) * 0.11 + (((tmpcolour2 & 0x0000FF00) >> 8) * 0.59 + ((tmpcolour2 & 0x00FF0000) >> 16) * 0.3)) / 16;
					} else {
						tmpcolour2 = 0;
					}
					// tmpcolour*16 + tmpcolour2 lies between 0 and 255. The byte cast keeps the
					// same eight bits, so the value is negative when the high nibble is 8 or more.
					result[i / 2] = (byte) (tmpcolour * 16 + tmpcolour2);
				}

				return result;
			} catch (Exception exp) {
				return new byte[0];
			}
		}
		
		/**
		 * @Title: convertForPrint
		 * @Description: 转为打印图片
		 * @param bitmap 原始图片
		 * @param InputType 类型："pointpicgray"-普通图片做点阵打印，
		 *                       "image"-普通图片做图像打印，
		 *                        其他 - 黑白图片做点阵打印
		 * @return Bitmap 打印图片
		 */
		public static Bitmap convertForPrint(Bitmap bitmap, String InputType){
			// Builds a print preview by converting the bitmap to dots or grey levels and rendering
			// them back at the original width and height. A null bitmap returns null; a non-null
			// bitmap with a null InputType throws on the equals call.
			if (null != bitmap) {
				if(InputType.equals("pointpicgray")){ // 普通图片做点阵打印
					// Both bit packers keep the original pixel count, so passing the original
					// width and height matches the length of the packed data.
					return bitsToBitmap(toDitheredBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
				}else if(InputType.equals("image")){ //普通图片做位图打印
					return nibblesToBitmap(toFourBitBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
				}else {// 黑白图片做点阵打印
					return bitsToBitmap(toThresholdBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
				}
			}
			return null;
		}
		
		/**
		 * 通过二值字节转为位图
		 * @param bits 二值字节数组
		 * @param mWidth 位图宽度
		 * @param mHeight 位图高度
		 * @param bgColor 位图背景色
		 */
		public static Bitmap bitsToBitmap(byte[] bits, int mWidth, int mHeight, int bgColor) {
			// Unpacks bits most significant first: a set bit becomes opaque black 0xFF000000, and
			// a clear bit becomes bgColor, which convertForPrint passes as 0 (transparent). bits
			// must hold at least ceil(mWidth*mHeight/8) bytes. The read for each group's first
			// pixel sits outside the try, so a shorter array, such as an empty one, throws to the
			// caller.
			int pixelcount = mWidth * mHeight;
			int[] pixels = new int[pixelcount];
			for (int i = 0; i < pixelcount; i += 8) {
				pixels[i] = (bits[i / 8] & 0x80) == 0x80 ? 0xFF000000:bgColor;
				// In the last group, when the pixel count is not a multiple of 8, writes past the
				// end throw ArrayIndexOutOfBoundsException, which is swallowed; writes earlier in
				// the group have already been made.
				try {
					// Shifting left by k moves bit 7 - k into bit 7, which the 0x80 mask tests.
					// Sign extension of negative bytes only touches bits above bit 7, so it does
					// not affect the result.
					pixels[i + 1] = (bits[i / 8] << 1 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 2] = (bits[i / 8] << 2 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 3] = (bits[i / 8] << 3 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 4] = (bits[i / 8] << 4 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 5] = (bits[i / 8] << 5 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 6] = (bits[i / 8] << 6 & 0x80) == 0x80 ? 0xFF000000:bgColor;
					pixels[i + 7] = (bits[i / 8] << 7 & 0x80) == 0x80 ? 0xFF000000:bgColor;
				} catch (Exception exp) {}
			}
			// Pixels are copied one setPixel call at a time from the row-major buffer; here x is
			// the row and y the column.
			Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
	        for (int x = 0; x < mHeight; x++)
	        {
	            for (int y = 0; y < mWidth; y++)
	            {
	            	bitmap.setPixel(y, x, pixels[x * mWidth + y]);
	            }
	        }
			return bitmap;
		}	
		
		/**
		 * Reverses toFourBitBytes. Each 4-bit level n becomes grey 255 - 255n/15 (integer
		 * division), except that n = 0 becomes bgColor. Level 7 gives 255 - 119 = 136, and level
		 * 15 gives 0, black. Each inner loop tries n from 0 to 15 until it equals the masked
		 * nibble, so every in-range pixel is set.
		 */
		public static Bitmap nibblesToBitmap(byte[] nibbles, int mWidth, int mHeight, int bgColor) {
			int pixelcount = mWidth * mHeight;
			int[] pixels = new int[pixelcount];
			for (int i = 0; i < pixelcount; i += 2) {
				try {
					for(int n = 0; n < 16; n++){
						int colour = 255 - (255 * n) / 15;
						// Shifting right by 4 and masking with 15 drops sign extension and leaves
						// the high nibble in the range 0 to 15.
						if(((nibbles[i/2]>>4)&15) == n){
							if(n==0 ) pixels[i]=bgColor;
							else pixels[i] = Color.argb(255, colour, colour, colour);
							break;
						}
					}
					for(int n = 0; n < 16; n++){
						int colour = 255 - (255 * n) / 15;
						if((nibbles[i / 2]&15) == n){
							if(n==0 )pixels[i+1]=bgColor;
							else pixels[i+1] = Color.argb(255, colour, colour, colour);
							break;
						}
					}
				} catch (Exception exp) {
					// With an odd pixel count, the write to pixels[i + 1] in the final pair throws
					// after the high-nibble pixel is already set; the exception is logged and the
					// loop ends. A nibbles array shorter than half the pixel count stops the loop
					// the same way, and the unfilled pixels stay 0 (transparent).
					Log.e("ImageHelper", classpublic.describeException(exp));
					break;
				}

			}

	        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
	        for (int x = 0; x < mHeight; x++)
	        {
	            for (int y = 0; y < mWidth; y++)
	            {
	            	bitmap.setPixel(y, x, pixels[x * mWidth + y]);
	            }
	        }
	        return bitmap;
		}

	/**
	 * 泡泡 其实就是边距
	 * @param 图片宽度
	 * @param 图片高度
	 * @param 边距
	 * @return
	 */
	public static Bitmap createRoundedBackground(int width, int height, int margin) {
		// 圆角大小
		int k = 20;
		// Grows the requested size by margin on every side, then paints a white rounded rectangle
		// with corner radius k = 20 covering the original width x height, surrounded by a
		// transparent border. For 100x40 with margin 5 the bitmap is 110x50, and the rectangle
		// spans (5,5)-(105,45).
		width += (margin * 2);
		height += (margin * 2);

		try {
			// 首先生成一个全透明的图
			int[] int1 = new int[height * width];
			for (int i = 0; i < height * width; i++) {
				int1[i] = (0x000000);
			}
			Bitmap bmp = Bitmap.createBitmap(int1, width, height, Config.ARGB_8888).copy(Config.ARGB_8888, true);
			Canvas bitmapcanvas = new Canvas(bmp);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setStrokeWidth(0);// 线条宽度
			p.setStyle(Style.FILL);
			// 在上面画一个被textbox大的白矩形

			p.setColor(Color.WHITE);
			RectF rec = new RectF(margin, margin, width - margin, height - margin);
			bitmapcanvas.drawRoundRect(rec, k, k, p);

			return bmp;
		} catch (Exception exp) {
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return null;
	}

	/**
	 * Draws a vertical ruler on an opaque white strip rulerWidth wide and maxHeight tall, with a
	 * spine along the right edge. Ticks fall on positions divisible by tmpstep, scanning from
	 * offset + screenWidth/4. Every tenth counted tick is a full-width line labelled with its
	 * count; the others cover the right quarter. Positions below 0 are counted but not drawn, so
	 * offset changes both where ticks land and which numbers they carry.
	 */
	public static Bitmap createVerticalRuler(int mcardWidth, int mcardHeight, int maxHeight, int offset, int OrientationSel) {
		try {

			// Adding 0.5f before the int cast rounds the scaled width to the nearest pixel for
			// non-negative scales; for example, 20 * 1.5 = 30.
			int rulerWidth = (int) (20 * classGlobal.scaleX + 0.5f);

			int[] int1 = new int[rulerWidth * maxHeight];

			for (int i = 0; i < rulerWidth * maxHeight; i++) {
				int1[i] = (0xFFFFFFFF);
			}

			int rulerCount = 0;

			Bitmap bmp = Bitmap.createBitmap(int1, rulerWidth, maxHeight, Config.ARGB_8888).copy(Config.ARGB_8888, true);

			Canvas bitmapcanvas = new Canvas(bmp);

			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setTextSize(12 * classGlobal.scaleY + 0.5f); // scaleY - The scale factor for the height
			p.setStrokeWidth(2);// 线条宽度
			p.setStyle(Style.FILL);

			bitmapcanvas.drawLine(rulerWidth, 0, rulerWidth, maxHeight, p);

			// The integer division happens first: mcardWidth 400 with labelHeight 50 gives 8 * 8 =
			// 64. OrientationSel 1 uses mcardHeight instead. A quotient of 0 makes tmpstep 0, so
			// the % below throws and null is returned.
			int tmpstep = 8 * (mcardWidth / classGlobal.labelHeight);
			
			if (OrientationSel == 1) {
				tmpstep = 8 * (mcardHeight / classGlobal.labelHeight);
			}
			
			int desc = (classGlobal.screenWidth / 4);
			int i = 0;

			// Example with tmpstep 64 and a start of -130: -128 is count 0 and -64 is count 1, and
			// neither is drawn. Position 0 is count 2 and gets a short tick, and the first
			// labelled long line appears at count 10, i = 512.
			for (i = offset + desc; i < maxHeight; i++) {
				if (i >= 0) {
					if (i % tmpstep != 0)
						continue;
					if (rulerCount % 10 == 0) {
						bitmapcanvas.drawLine(0, i, rulerWidth, i, p);
						// The label's baseline sits on the tick line at x = 0, so the number
						// appears just above the long tick.
						bitmapcanvas.drawText(String.valueOf(rulerCount), 0, i, p);
					}

					else {
						bitmapcanvas.drawLine(rulerWidth * 3 / 4, i, rulerWidth, i, p);
					}
				} else
					// 小于0时只按刻度间隔计数，不绘制
					if (i % tmpstep != 0)
						continue;

				rulerCount++;

			}

			return bmp;

		} catch (Exception exp) {
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return null;
	}
	
	
/**
 * Uses the vertical ruler's tick scheme laid out horizontally. The strip is
 * classGlobal.screenWidth wide and round(20*scaleX) tall, with a spine along the bottom edge and
 * "mm" drawn near the left. Long ticks run the full height with their count at half height; short
 * ticks cover the bottom quarter.
 */
public static Bitmap createHorizontalRuler(int mcardWidth,int mcardHeight,int offset,int OrientationSel) {
	try
	{
		
		int maxwidth = classGlobal.screenWidth;
	    int maxheight = (int) (20 * classGlobal.scaleX + 0.5f);// scaleX - The scale factor for the width
	    int[] int1 = new int[maxwidth * maxheight];
	    for (int i = 0; i < maxwidth * maxheight; i++) {
	        int1[i] = (0xFFFFFFFF);
	    }

	    int rulerCount = 0;

	    Bitmap bmp = Bitmap.createBitmap(int1, maxwidth, maxheight, Config.ARGB_8888).copy(Config.ARGB_8888, true);

	    Canvas bitmapcanvas = new Canvas(bmp);

	    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	    p.setColor(Color.BLACK);
	    p.setTextSize(12 * classGlobal.scaleY + 0.5f); // scaleY - The scale factor for the height
	    p.setStrokeWidth(2);// 线条宽度
	    p.setStyle(Style.FILL);

	    bitmapcanvas.drawLine(0, maxheight, maxwidth, maxheight, p);
	    bitmapcanvas.drawText("mm", maxheight, maxheight * 3 / 4, p);

	    int tmpstep = 8 * (mcardWidth / classGlobal.labelHeight);
	    
	    if (OrientationSel == 1) {
	    	tmpstep = 8 * (mcardHeight / classGlobal.labelHeight);
	    }
	    
	    int desc = (classGlobal.screenWidth / 4);
	    int i = 0;
	    // Scanning stops at the strip width. As in the vertical ruler, positions before 0 only
	    // advance rulerCount.
	    for (i = offset + desc; i < maxwidth; i++) {
	        if (i >= 0) {
	            if (i % tmpstep != 0)
	                continue;
	            if (rulerCount % 10 == 0) {
	                bitmapcanvas.drawLine(i, 0, i, maxheight, p);
	                bitmapcanvas.drawText(String.valueOf(rulerCount), i, maxheight / 2,
	                        p);
	            }
	            else {
	                bitmapcanvas.drawLine(i, maxheight * 3 / 4, i, maxheight, p);
	            }
	        } else
	            // 小于0时只按刻度间隔计数，不绘制
	            if (i % tmpstep != 0) {
	                continue;
	            }
	        rulerCount++;
	    }
	    return bmp;
	}
	catch(Exception exp)
	{
		Log.e("ImageHelper", classpublic.describeException(exp));
	}
	return null;
}
	
	/**
	 * Decodes compressed image bytes with BitmapFactory, which returns null when the data cannot
	 * be decoded; options may be null to use default decoding. A null array throws at bits.length.
	 */
	public static Bitmap decodeBytes(byte[] bits, Options options) {
		Bitmap bmp = BitmapFactory.decodeByteArray(bits, 0, bits.length, options);
		return bmp;
	}
	
	/**
	 * Classifies a 3x3 block of darkness values by comparing row and column sums; a difference
	 * above 127 marks that side as darker. Returns 1 top, 2 bottom, 3 left, 4 right, 5 top-left, 7
	 * top-right, 6 bottom-left and 8 bottom-right, and 0 when no side wins or the array length is
	 * not 9. Example: a top row of 255s with all else 0 gives xn 765, xs 0 and xw = xe = 255, so
	 * the result is 1.
	 */
	public static int detectEdgePattern(int[] Pixels){
		if(Pixels.length == 9){
			int xn = Pixels[0] + Pixels[1] + Pixels[2]; // Top 
			int xs = Pixels[6] + Pixels[7] + Pixels[8]; // Bottom
			int xw = Pixels[0] + Pixels[3] + Pixels[6]; // Left
			int xe = Pixels[2] + Pixels[5] + Pixels[8]; // Right
			
			if (xn - xs > 127){
				if(xw - xe > 127){ // Corner Pixel NW
					return 5;
				}else if (xe - xw > 127){ // Corner Pixel NE
					return 7;
				}else return 1; // Top pixel
			}else if(xs - xn > 127){
				if (xw - xe > 127){ // Corner Pixel SW
					return 6;
				}else if(xe - xw > 127){ // Corner Pixel SE
					return 8;
				}else return 2; // Bottom Pixel
			}else if(xw - xe > 127){ // Left Pixel
				return 3;
			}else if(xe - xw > 127){ // Right Pixel
				return 4;
			}
		} return 0;
	}
	
	/**
	 * 旋转图片
	 * @param b 图片
	 * @param orientation 角度
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap b, int orientation) {
		// Rotates the bitmap by orientation degrees. createBitmap with the matrix sizes the result
		// to the rotated bounds, and filtering smooths the resampled pixels. On failure the error
		// is logged and the unrotated input is returned rather than null.
		try {
			Matrix matrix = new Matrix();
			matrix.preRotate(orientation);
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
					matrix, true);
		} catch (Exception exp) {
			Log.e("ImageHelper", classpublic.describeException(exp));
		}
		return b;
	}
	
	/**
	 * 保存位图到指定位置
	 * @param bitmap 位图
	 * @param name 路径
	 * @return
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String name) {
		// Deletes any existing file at the path, then writes the bitmap as PNG; the quality value
		// 90 has no effect on lossless PNG. Returns true once the stream is closed. Returns false
		// when opening or writing throws FileNotFoundException or IOException, whose stack traces
		// are only printed.
		File file = new File(name);
        if(file.exists()) file.delete();
        try
        {
        	FileOutputStream out = new FileOutputStream(file);
        	bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        	out.flush();
        	out.close();
        	return true;
        }
        catch(FileNotFoundException e)
        {
        	e.printStackTrace();
        }
        catch(IOException e1)
        {
        	e1.printStackTrace();
        }
			return false;
		}
	
	//缩放图片
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight){
		// Scales the width and height by separate ratios, so the aspect ratio changes when they
		// differ: 200x100 to 100x100 uses factors 0.5 and 1. The float casts keep the fractional
		// part that integer division would drop, and filtering smooths the result.
		int width = bitmap.getWidth(); //位图宽
		int height = bitmap.getHeight(); //位图高
		Matrix matrix = new Matrix();
		matrix.postScale(((float)newWidth) / width, ((float)newHeight) / height);
		//得到一个经过缩放的位图
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
		        matrix, true);
		return newBitmap;
	}
	
	}
