/*
 * Shows or hides the print-settings scroll view on each click and flips the arrow in the toggle
 * label to match, so one tap opens the panel and the next closes it.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

class ProductLibraryEditToggleClickListener
  implements View.OnClickListener
{
  public final ScrollView scrollView;
  public final TextView toggleText;

  public ProductLibraryEditToggleClickListener(ProductLibraryActivity activity, ScrollView scrollView, TextView toggleText)
  {
    this.scrollView = scrollView;
    this.toggleText = toggleText;
  }

  @Override
  public void onClick(View view)
  {
    // 8 is View.GONE and 0 is View.VISIBLE, so a panel that is INVISIBLE counts as shown and
    // becomes GONE.
    if (this.scrollView.getVisibility() == 8)
    {
      this.scrollView.setVisibility(0);
      this.toggleText.setText("▲ 打印设置");
      return;
    }
    this.scrollView.setVisibility(8);
    this.toggleText.setText("▼ 打印设置");
  }
}
