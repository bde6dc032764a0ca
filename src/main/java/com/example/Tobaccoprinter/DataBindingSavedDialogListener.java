/*
 * Dialog button listener that finishes the binding activity it was built with, whichever button
 * was pressed.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;

/**
 * Confirming the save-success dialog also closes the binding screen.
 */
class DataBindingSavedDialogListener implements DialogInterface.OnClickListener {
    
    public final DataBindingActivity activity;
    
    public DataBindingSavedDialogListener(DataBindingActivity activity){
        this.activity=activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog,int which){
        activity.finish();
    }
}
