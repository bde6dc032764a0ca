/*
 * Saves the edit dialog's fields, closes the dialog, and then prints the product on a background
 * thread unless the printer is marked busy. classGlobal.isConnected is the busy flag. This
 * listener sets it before starting ProductLibrarySinglePrintTask, and that task clears it in its
 * finally block when it ends, whether it finished, stopped early or failed.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normefen.LeYinPrint.classGlobal;

class ProductLibraryEditSavePrintClickListener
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

  public ProductLibraryEditSavePrintClickListener(ProductLibraryActivity activity, SmokeInfo product, int position, EditText etBarcode, EditText etBrand, EditText etName, EditText etFill, EditText etTar, EditText etPrice, AlertDialog dialog)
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
    // The edits are saved before the busy check, so a refused print never discards what the user
    // typed.
    ProductLibraryActivity.saveProductEdits(this.activity, this.product, this.position, this.etBarcode, this.etBrand, this.etName, this.etFill, this.etTar, this.etPrice);
    this.dialog.dismiss();
    if (classGlobal.isConnected)
    {
      Toast.makeText(this.activity, "打印机正忙，请稍后再试！", 0).show();
    }
    else
    {
      // The flag is claimed on the UI thread before the worker starts, so another print request
      // made meanwhile is refused.
      classGlobal.isConnected = true;
      new Thread(new ProductLibrarySinglePrintTask(this.activity, this.product)).start();
    }
  }
}
