/*
 * Runnable that shows a short toast (duration 0 is Toast.LENGTH_SHORT) made of a fixed prefix and
 * the stored exception's message. Post it to the UI thread, since Toast needs a looper thread.
 */
package com.example.Tobaccoprinter;

import android.widget.Toast;

import util.LogHelper;

class ProductLibraryPrintErrorTask implements Runnable {
    public final ProductLibraryActivity activity;
    public final Exception error;

    public ProductLibraryPrintErrorTask(ProductLibraryActivity activity, Exception e) {
        this.activity = activity;
        this.error = e;
    }

    public void run() {
        Toast.makeText(ProductLibraryPrintErrorTask.this.activity,
                LogHelper.newBuilder("\u6253\u5370\u5931\u8d25: ").append(this.error.getMessage()).toString(), 0).show();
    }
}
