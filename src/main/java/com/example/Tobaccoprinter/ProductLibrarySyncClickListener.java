package com.example.Tobaccoprinter;

import android.content.Intent;
import android.view.View;

class ProductLibraryActivity$9 implements View.OnClickListener {
    public final ProductLibraryActivity val$this0;

    public ProductLibraryActivity$9(ProductLibraryActivity activity) {
        this.val$this0 = activity;
    }

    /**
     * Opens data management on top of this screen. This activity is not finished, so back returns
     * here.
     */
    public void onClick(View view) {
        Intent intent = new Intent(this.val$this0, ActivityDataMan.class);
        this.val$this0.startActivity(intent);
    }
}
