/*
 * Dialog button handler for declining the download: it dismisses the dialog and shows a long toast
 * (duration 1 is Toast.LENGTH_LONG) saying that no data is available.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

class ProductLibraryDownloadCancelDialogListener implements DialogInterface.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryDownloadCancelDialogListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(this.activity, "对不起,没有数据,请点击数据管理下载数据!", 1).show();
    }
}
