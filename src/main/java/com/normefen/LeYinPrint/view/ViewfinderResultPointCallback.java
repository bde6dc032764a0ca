/*
 * Collects candidate points that ZXing reports while decoding into the viewfinder's pending set,
 * which ViewfinderView.onDraw draws and then swaps out.
 */
package com.normefen.LeYinPrint.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

  public final ViewfinderView viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.possibleResultPoints.add(point);
  }

}
