/*
 * Stores this button's direction value on the activity and asks the activity to re-highlight the
 * matching button among the shared buttons array.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.Button;

class ProductLibraryDirectionClickListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final int position;
  public final Button[] buttons;

  public ProductLibraryDirectionClickListener(ProductLibraryActivity activity, int position, Button[] buttons)
  {
    this.activity = activity;
    this.position = position;
    this.buttons = buttons;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.direction = this.position;
    // The stored value is divided by 90 to get a button index. A position of 180 highlights
    // buttons[2], and any value below 90 highlights buttons[0].
    this.activity.highlightDirectionButton(this.buttons, this.activity.direction / 90);
  }
}
