package com.example.Tobaccoprinter;

import android.widget.Toast;

import util.LogHelper;

/**
 * Shows a short toast with the failed print's exception message. Toasts must be run on the UI
 * thread.
 */
class ProductLibraryActivity$36 implements Runnable {
    public final ProductLibraryActivity val$this0;
    public final Exception val$e;

    public ProductLibraryActivity$36(ProductLibraryActivity activity, Exception e) {
        this.val$this0 = activity;
        this.val$e = e;
    }

    public void run() {
        Toast.makeText(ProductLibraryActivity$36.this.val$this0,
                LogHelper.newBuilder("\u6253\u5370\u5931\u8d25: ").append(this.val$e.getMessage()).toString(), 0).show();
    }
}
