/*
 * Select-all checkbox handler. Ticking it calls selectAll(true) on the activity's product adapter,
 * and unticking it calls selectAll(false). Each call is followed by notifyDataSetChanged so the
 * list redraws its checkboxes. When there is no adapter, the change is ignored.
 */
package com.example.Tobaccoprinter;

import android.widget.CompoundButton;

class ProductLibrarySelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ProductLibraryActivity activity;

    public ProductLibrarySelectAllCheckListener(ProductLibraryActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (activity.smokeAdapter != null) {
            if (isChecked) {
                activity.smokeAdapter.selectAll(true);
            activity.       smokeAdapter.notifyDataSetChanged();
                return;
            }
            activity.   smokeAdapter.selectAll(false);
            activity.smokeAdapter.notifyDataSetChanged();
        }
    }
}
