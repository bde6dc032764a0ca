/*
 * Clears the editor activity's currentDialog field when that dialog is dismissed, so the activity
 * no longer refers to a dialog that has closed.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;

public final class TemplateEditorDismissListener implements DialogInterface.OnDismissListener {
    public final TemplateEditorActivity activity;

    public TemplateEditorDismissListener(TemplateEditorActivity templateEditorActivity) {
        this.activity = templateEditorActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.currentDialog = null;
    }
}
