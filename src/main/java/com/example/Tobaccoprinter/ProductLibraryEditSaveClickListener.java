/*
 * Saves the text typed into the product edit dialog and then closes it. The work is done by the
 * static ProductLibraryActivity.saveProductEdits, which receives the product, its list position
 * and the six input fields held here.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ProductLibraryEditSaveClickListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final SmokeInfo product;
  public final int position;
  public final EditText etBarcode;
  public final EditText etBrand;
  public final EditText etName;
  public final EditText etFill;
  public final EditText etTar;
  public final EditText etPrice;
  public final AlertDialog dialog;

  public ProductLibraryEditSaveClickListener(ProductLibraryActivity activity, SmokeInfo product, int position, EditText etBarcode, EditText etBrand, EditText etName, EditText etFill, EditText etTar, EditText etPrice, AlertDialog dialog)
  {
    this.activity = activity;
    this.product = product;
    this.position = position;
    this.etBarcode = etBarcode;
    this.etBrand = etBrand;
    this.etName = etName;
    this.etFill = etFill;
    this.etTar = etTar;
    this.etPrice = etPrice;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    // This is the same call the save-and-print button makes, so both buttons write the edits in
    // exactly the same way.
    ProductLibraryActivity.saveProductEdits(this.activity, this.product, this.position, this.etBarcode, this.etBrand, this.etName, this.etFill, this.etTar, this.etPrice);
    this.dialog.dismiss();
  }
}
