package com.example.Tobaccoprinter;

import android.content.DialogInterface;

import com.example.tools.LoadDialog;

class ProductLibraryActivity$5 implements DialogInterface.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryActivity$5(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the loading dialog first, then downloads on a new thread so the dialog's UI thread is
     * not blocked.
     */
    public void onClick(DialogInterface dialog, int which) {
        LoadDialog.showLoadingDialog(activity);
        new ProductLibraryActivity$52(activity).start();
    }
}
