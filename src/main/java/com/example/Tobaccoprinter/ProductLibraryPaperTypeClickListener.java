/*
 * Each instance is bound to one paper-type value and its button. A click stores that value in the
 * activity's shared paperType field and hands button, numberIds and selectedId unchanged to
 * highlightPaperButtons, which the activity defines.
 */
package com.example.Tobaccoprinter;

import android.view.View;

class ProductLibraryPaperTypeClickListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final String value;
  public final View button;
  public final int[] numberIds;
  public final int selectedId;

  public ProductLibraryPaperTypeClickListener(ProductLibraryActivity activity, String value, View button, int[] numberIds, int selectedId)
  {
    this.activity = activity;
    this.value = value;
    this.button = button;
    this.numberIds = numberIds;
    this.selectedId = selectedId;
  }

  @Override
  public void onClick(View view)
  {
    // Stores the chosen paper type, then refreshes the highlighting for selectedId among the
    // numberIds buttons.
    this.activity.paperType = this.value;
    this.activity.highlightPaperButtons(this.button, this.numberIds, this.selectedId);
  }
}
