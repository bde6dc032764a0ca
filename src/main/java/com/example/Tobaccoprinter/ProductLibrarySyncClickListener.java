/*
 * Click handler that opens ActivityDataMan with an explicit intent. The product library activity
 * is not finished here, so pressing back returns to it.
 */
package com.example.Tobaccoprinter;

import android.content.Intent;
import android.view.View;

class ProductLibrarySyncClickListener implements View.OnClickListener {
    public final ProductLibraryActivity activity;

    public ProductLibrarySyncClickListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.activity, ActivityDataMan.class);
        this.activity.startActivity(intent);
    }
}
