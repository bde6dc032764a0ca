/*
 * Runs on a background thread and prints one product activity.copies times, pausing between
 * copies. If printProduct returns false, the loop stops early. An exception is reported by a toast
 * posted back to the UI thread. The finally block clears classGlobal.isConnected in every case,
 * freeing the printer for the next job.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.Toast;

import com.normefen.LeYinPrint.classGlobal;

class ProductLibrarySinglePrintTask
  implements Runnable
{
  public final ProductLibraryActivity activity;
  public final SmokeInfo product;

  public ProductLibrarySinglePrintTask(ProductLibraryActivity activity, SmokeInfo product)
  {
    this.activity = activity;
    this.product = product;
  }

  @Override
  public void run()
  {
    try
    {
      try
      {
        int i = 0;
        // copies is read from the activity on every pass, so changing it on the UI thread during a
        // print changes how many copies come out.
        while (i < this.activity.copies)
        {
          if (!ProductLibraryActivity.printProduct(this.activity, this.product))
          {
            Log.w("ProductLibraryActivity", "打印流程被中断，停止执行");
            return;
          }
          // Pause between copies, but not after the last one
          if (i < this.activity.copies - 1) {
            // labelGap is scaled by 100 to get milliseconds. A gap of 2.5 waits 250 ms, and with
            // three copies there are two waits.
            Thread.sleep((long) (this.activity.labelGap * 100.0F));
          }
          i += 1;
        }
      }
      catch (final Exception e)
      {
        e.printStackTrace();
        // A toast has to be shown from the UI thread. The exception is final so that the inner
        // Runnable can read its message.
        this.activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            StringBuilder message = new StringBuilder();
            message.append("打印失败：");
            message.append(e.getMessage());
            Toast.makeText(ProductLibrarySinglePrintTask.this.activity, message.toString(), 0).show();
          }
        });
      }
    }
    finally
    {
      // This also runs on the early return above, so an interrupted print still clears the busy
      // flag.
      classGlobal.isConnected = false;
    }
  }
}
