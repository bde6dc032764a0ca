/*
 * Moves the activity's density setting one step down an ordered list running from 自动 through 15,
 * and shows the new value in valueView.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryDensityMinusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryDensityMinusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    String[] values = new String[] { "自动", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
    int i = 0;
    while (i < values.length)
    {
      // Example: density "3" is found at index 3 and becomes "2". At index 0 (自动) nothing changes.
      // A density not in the list leaves the field and the view untouched.
      if ((values[i].equals(this.activity.density)) && (i > 0))
      {
        this.activity.density = values[(i - 1)];
        this.valueView.setText(this.activity.density);
        break;
      }
      i += 1;
    }
  }
}
