/*
 * Raises the activity's labelGap by 0.1 per click while it is under 50 and writes it to the
 * TextView with two decimals. ProductLibraryGapMinusListener steps the same field down.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryGapPlusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryGapPlusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    ProductLibraryActivity activity = this.activity;
    // The bound is checked before adding, so the gap can end slightly above 50, e.g. 49.95 becomes
    // 50.05.
    if (activity.labelGap < 50.0F)
    {
      activity.labelGap += 0.1F;
      // %.2f rounds away float drift, so a stored 0.3000001 shows as 0.30.
      String str = String.format("%.2f 毫米", new Object[] { Float.valueOf(activity.labelGap) });
      this.valueView.setText(str);
    }
  }
}
