/*
 * Dialog button handler for accepting the download: it shows the loading dialog, then starts
 * ProductLibraryDownloadThread. That thread reports back through the activity's handler, not to
 * this listener.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;

import com.example.tools.LoadDialog;

class ProductLibraryDownloadDialogListener implements DialogInterface.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryDownloadDialogListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        LoadDialog.showLoadingDialog(activity);
        new ProductLibraryDownloadThread(activity).start();
    }
}
