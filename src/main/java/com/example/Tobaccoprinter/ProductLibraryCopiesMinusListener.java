/*
 * Lowers the activity's shared copies count by one and shows the new value in countView. The plus
 * listener moves the same field upward.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryCopiesMinusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView countView;

  public ProductLibraryCopiesMinusListener(ProductLibraryActivity activity, TextView countView)
  {
    this.activity = activity;
    this.countView = countView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    // At 1 the tap is ignored, so the count never goes below one copy.
    if (activity.copies <= 1) {
      return;
    }
    activity.copies -= 1;
    this.countView.setText(String.valueOf(activity.copies));
  }
}
