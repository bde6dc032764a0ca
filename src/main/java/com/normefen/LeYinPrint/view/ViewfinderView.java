/*
 * Draws the barcode scanner overlay: a dimmed mask around the camera framing rectangle, a thin
 * border, a blinking horizontal laser line, and dots for candidate points. onDraw reads the
 * rectangle from CameraManager on every pass. Points are added to possibleResultPoints from
 * outside, for example by ViewfinderResultPointCallback. Each draw swaps that set for a fresh one,
 * so a point shows large once and then small and faded on the next draw.
 */
package com.normefen.LeYinPrint.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.normefen.LeYinPrint.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

  /**
   * Laser alpha steps, one per draw; the index wraps, so the line fades in and out over every
   * eight frames.
   */
  public static final int[] scannerAlphas = {0, 64, 128, 192, 255, 192, 128, 64};

  public final Paint paint;
  public final int maskColor;
  public final int resultPointColor;
  public final int laserColor;

  public final int frameColor;
  public int scannerAlphaIndex;
  public Collection<ResultPoint> possibleResultPoints;
  /**
   * Points drawn on the previous frame, shown again faded; null when that frame had none.
   */
  public Collection<ResultPoint> lastPossibleResultPoints;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint();
    Resources resources = getResources();
    maskColor = resources.getColor(2131035002);
    resources.getColor(2131034960);
    frameColor = resources.getColor(2131035000);
    laserColor = resources.getColor(2131035001);
    resultPointColor = resources.getColor(2131034944);
    scannerAlphaIndex = 0;
    possibleResultPoints = new HashSet<ResultPoint>(5);
  }

  @Override
  public void onDraw(Canvas canvas) {
    Rect frame = CameraManager.cameraManager.getFramingRect();
    // Without a framing rectangle nothing is drawn and no redraw is posted, so the animation stops
    // until something else invalidates the view.
    if (frame == null) {
      return;
    }
    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // 这个是扫描区域外的背景色
    paint.setColor(maskColor);
    // The mask treats frame.right and frame.bottom as inclusive, hence the +1 on the right and
    // lower bands.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);

    // 画边框
    paint.setColor(frameColor);
    canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
    canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
    canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
    canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

    // 画激光扫描线
    paint.setColor(laserColor);
    paint.setAlpha(scannerAlphas[scannerAlphaIndex]);
    scannerAlphaIndex = (scannerAlphaIndex + 1) % scannerAlphas.length;
    // Example: top 100 and height 300 give middle 250, so the 3 px line runs from y 249 up to 252,
    // inside the 2 px border.
    int middle = frame.height() / 2 + frame.top;
    canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

    Collection<ResultPoint> currentPossible = possibleResultPoints;
    Collection<ResultPoint> currentLast = lastPossibleResultPoints;
    if (currentPossible.isEmpty()) {
      lastPossibleResultPoints = null;
    } else {
      // A fresh set is swapped in before drawing, so points reported meanwhile go to the next
      // frame; the set drawn now becomes the faded one.
      possibleResultPoints = new HashSet<ResultPoint>(5);
      lastPossibleResultPoints = currentPossible;
      paint.setAlpha(255);
      paint.setColor(resultPointColor);

      for (ResultPoint point : currentPossible) {
        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
      }
    }

    if (currentLast != null) {
      paint.setAlpha(127);
      paint.setColor(resultPointColor);

      for (ResultPoint point : currentLast) {
        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
      }
    }

    // Request another update at the animation interval, but only repaint the laser line,
    // not the entire viewfinder mask.
    postInvalidateDelayed(100L,
        frame.left,
        frame.top,
        frame.right,
        frame.bottom);
  }

}
