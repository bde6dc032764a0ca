/*
 * Shows or hides the batch print settings panel on each tap of its toggle label, keeping the
 * label's arrow in step with the panel.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

class ProductLibraryBatchToggleClickListener
  implements View.OnClickListener
{
  public final ScrollView scrollView;
  public final TextView toggleText;

  public ProductLibraryBatchToggleClickListener(ProductLibraryActivity activity, ScrollView scrollView, TextView toggleText)
  {
    this.scrollView = scrollView;
    this.toggleText = toggleText;
  }

  @Override
  public void onClick(View view)
  {
    // 8 is View.GONE and 0 is View.VISIBLE; the label shows ▲ when expanded and ▼ when collapsed.
    if (this.scrollView.getVisibility() == 8)
    {
      this.scrollView.setVisibility(0);
      this.toggleText.setText("▲ 打印设置");
      return;
    }
    // Any visibility other than GONE, including INVISIBLE, counts as expanded and collapses here.
    this.scrollView.setVisibility(8);
    this.toggleText.setText("▼ 打印设置");
  }
}
