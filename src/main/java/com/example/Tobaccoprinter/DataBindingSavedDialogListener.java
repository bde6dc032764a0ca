package com.example.Tobaccoprinter;

import android.content.DialogInterface;

/**
 * Confirming the save-success dialog also closes the binding screen.
 */
class DataBindingActivity$3 implements DialogInterface.OnClickListener {
    
    public final DataBindingActivity activity;
    
    public DataBindingActivity$3(DataBindingActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog,int which){
        activity.finish();
    }
}
