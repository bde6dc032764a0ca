package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.Toast;

class ProductLibraryActivity$6 implements DialogInterface.OnClickListener {
    public final ProductLibraryActivity val$this0;

    public ProductLibraryActivity$6(ProductLibraryActivity activity) {
        this.val$this0 = activity;
    }

    /**
     * Only dismisses the dialog and shows a long toast. It starts no download itself.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toast.makeText(this.val$this0, "对不起,没有数据,请点击数据管理下载数据!", 1).show();
    }
}
