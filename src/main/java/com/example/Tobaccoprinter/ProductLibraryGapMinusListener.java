/*
 * Lowers the activity's shared labelGap by 0.1 per click, never below 0, and writes the result
 * with two decimals to the TextView. ProductLibrarySinglePrintTask reads the same field to set the
 * pause between copies.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryGapMinusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryGapMinusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    // Values under 0.1 after a step snap to 0 to absorb float drift: 0.15 becomes 0.05, which
    // becomes 0.00.
    if (activity.labelGap > 0.0F)
    {
      activity.labelGap -= 0.1F;
      if (activity.labelGap < 0.1F) {
        activity.labelGap = 0.0F;
      }
      // The text is rewritten only when a step happened, so a click at 0 changes neither the field
      // nor the view.
      String str = String.format("%.2f 毫米", new Object[] { Float.valueOf(activity.labelGap) });
      this.valueView.setText(str);
    }
  }
}
