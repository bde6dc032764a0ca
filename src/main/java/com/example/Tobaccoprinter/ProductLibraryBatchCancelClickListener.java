/*
 * Closes the batch print dialog when its cancel button is tapped, without touching any activity
 * setting or starting a print.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;

class ProductLibraryBatchCancelClickListener
  implements View.OnClickListener
{
  public final AlertDialog dialog;

  public ProductLibraryBatchCancelClickListener(ProductLibraryActivity activity, AlertDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
