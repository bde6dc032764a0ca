/*
 * Click handler that passes a view tap to the owning ProductLibraryActivity's onBackPressed, so
 * the tap behaves like the system back key.
 */
package com.example.Tobaccoprinter;

import android.view.View;

class ProductLibraryBackClickListener implements View.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibraryBackClickListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.onBackPressed();
    }
}
