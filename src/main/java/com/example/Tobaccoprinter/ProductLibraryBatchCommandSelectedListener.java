/*
 * Turns the batch dialog's command spinner selection into a print command name and stores it in
 * the activity's shared printCommand field, which later print code reads.
 */
package com.example.Tobaccoprinter;

import android.view.View;
import android.widget.AdapterView;

class ProductLibraryBatchCommandSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  public final ProductLibraryActivity activity;

  public ProductLibraryBatchCommandSelectedListener(ProductLibraryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Position 1 selects CPCL. This works only if the spinner lists its entries in the same order
    // as this array.
    String[] commands = new String[] { "ESC/POS", "CPCL", "TSPL" };
    this.activity.printCommand = commands[position];
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {}
}
