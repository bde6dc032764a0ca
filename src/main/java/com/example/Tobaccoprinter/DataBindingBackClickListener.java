/*
 * Closes the data binding screen when clicked by calling finish on the activity it was given.
 */
package com.example.Tobaccoprinter;

import android.view.View;

class DataBindingBackClickListener implements View.OnClickListener {
    
    public final DataBindingActivity activity;
    
    public DataBindingBackClickListener(DataBindingActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onClick(View view){
        activity.finish();
    }
}
