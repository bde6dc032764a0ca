/*
 * Moves the activity's verticalOffset 0.1 lower per click while it is above -50 and shows the
 * result with two decimals. ProductLibraryVerticalOffsetPlusListener steps the same field upward.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryVerticalOffsetMinusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryVerticalOffsetMinusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    // The bound is checked before the step, so the offset can end just below -50, e.g. -49.95
    // becomes -50.05.
    if (activity.verticalOffset > -50.0F)
    {
      activity.verticalOffset -= 0.1F;
      // String.format uses the default locale, so the decimal separator may print as a comma.
      String str = String.format("%.2f 毫米", new Object[] { Float.valueOf(activity.verticalOffset) });
      this.valueView.setText(str);
    }
  }
}
