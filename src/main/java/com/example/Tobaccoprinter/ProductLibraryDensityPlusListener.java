/*
 * Moves the activity's density setting one step up an ordered list running from 自动 through 15, and
 * shows the new value in valueView.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibraryDensityPlusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibraryDensityPlusListener(ProductLibraryActivity activity, TextView valueView)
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
      // Example: 自动 at index 0 becomes "1", and "9" becomes "10". "15" is the last entry and stays
      // as it is. A density not in the list leaves everything unchanged.
      if ((values[i].equals(this.activity.density)) && (i < values.length - 1))
      {
        this.activity.density = values[(i + 1)];
        this.valueView.setText(this.activity.density);
        break;
      }
      i += 1;
    }
  }
}
