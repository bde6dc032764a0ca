/*
 * Starts a batch print of the chosen items on a background thread when the dialog is confirmed.
 * classGlobal.isConnected serves as a busy flag that is checked first. If the printer is busy or
 * nothing was chosen, nothing is printed and a toast explains why.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.normefen.LeYinPrint.classGlobal;

import java.util.List;

class ProductLibraryBatchConfirmClickListener
  implements View.OnClickListener
{
  public final ProductLibraryActivity activity;
  public final AlertDialog dialog;
  public final List items;
  public final int copies;

  public ProductLibraryBatchConfirmClickListener(ProductLibraryActivity activity, AlertDialog dialog, List items, int copies)
  {
    this.activity = activity;
    this.dialog = dialog;
    this.items = items;
    this.copies = copies;
  }

  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    String message;
    // A set flag means an earlier print job has claimed the printer, so this request is refused
    // rather than queued.
    if (classGlobal.isConnected)
    {
      message = "打印机正忙，请稍后再试！";
    }
    else
    {
      if ((this.items != null) && (!this.items.isEmpty()))
      {
        // The flag is claimed on the UI thread before the worker starts, so a second tap in the
        // meantime sees the printer as busy. The early return skips the toast.
        classGlobal.isConnected = true;
        new Thread(new ProductLibraryBatchPrintTask(this.activity, this.items, this.copies)).start();
        return;
      }
      message = "没有选择要打印的商品";
    }
    Toast.makeText(this.activity, message, 0).show();
  }
}
