/*
 * Moves the activity's verticalOffset 0.1 higher per click while it is under 50 and shows the
 * result with two decimals. ProductLibraryVerticalOffsetMinusListener steps the same field down.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryVerticalOffsetPlusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryVerticalOffsetPlusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    if (activity.verticalOffset < 50.0F)
    {
      // The bound is checked before the step, so the offset can end just above 50, e.g. 49.95
      // becomes 50.05.
      activity.verticalOffset += 0.1F;
      // The text is set only after a step, so at the bound the view keeps its last value.
      String str = String.format("%.2f 毫米", new Object[] { Float.valueOf(activity.verticalOffset) });
      this.valueView.setText(str);
    }
  }
}
