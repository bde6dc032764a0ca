package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;

class ProductLibraryActivity$15
  implements View.OnClickListener
{
  public final AlertDialog dialog;

  public ProductLibraryActivity$15(ProductLibraryActivity activity, AlertDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
