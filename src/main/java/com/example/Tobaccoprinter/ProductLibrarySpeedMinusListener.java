/*
 * Moves the activity's print speed one step down an ordered list running from 自动 through 14, and
 * shows the new value in valueView.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.TextView;

class ProductLibrarySpeedMinusListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final TextView valueView;

  public ProductLibrarySpeedMinusListener(ProductLibraryActivity activity, TextView valueView)
  {
    this.activity = activity;
    this.valueView = valueView;
  }

  @Override
  public void onClick(View view)
  {
    String[] values = new String[] { "自动", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" };
    int i = 0;
    while (i < values.length)
    {
      // Example: speed "5" is found at index 5 and becomes "4". At index 0 (自动) nothing changes. A
      // speed not in the list leaves the field and the view untouched.
      if ((values[i].equals(this.activity.printSpeed)) && (i > 0))
      {
        this.activity.printSpeed = values[(i - 1)];
        this.valueView.setText(this.activity.printSpeed);
        break;
      }
      i += 1;
    }
  }
}
