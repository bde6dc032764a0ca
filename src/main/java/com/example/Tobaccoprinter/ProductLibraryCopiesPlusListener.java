/*
 * Raises the activity's shared copies count by one and shows the new value in countView. The minus
 * listener moves the same field downward.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryCopiesPlusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView countView;

  public ProductLibraryCopiesPlusListener(ProductLibraryActivity activity, TextView countView)
  {
    this.activity = activity;
    this.countView = countView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    // At 99 the tap is ignored, so the count never goes above ninety-nine copies.
    if (activity.copies >= 99) {
      return;
    }
    activity.copies += 1;
    this.countView.setText(String.valueOf(activity.copies));
  }
}
