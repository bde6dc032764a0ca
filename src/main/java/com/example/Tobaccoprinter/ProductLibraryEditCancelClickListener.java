/*
 * Closes the dialog it was built with on each click and reads no input fields, so nothing typed
 * into that dialog is saved.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;

class ProductLibraryEditCancelClickListener
  implements View.OnClickListener
{
  public final AlertDialog dialog;

  public ProductLibraryEditCancelClickListener(ProductLibraryActivity activity, AlertDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
