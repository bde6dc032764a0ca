package com.example.Tobaccoprinter;

import android.view.View;

class ProductLibraryActivity$4 implements View.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryActivity$4(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to onBackPressed, so this view acts like the system back key.
     */
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
