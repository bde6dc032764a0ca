/*
 * Click listener that closes MYActivity's promptDialog. It reads the field at click time, so
 * promptDialog must be non-null then.
 */
package com.example.Tobaccoprinter;

import android.view.View;

class MYActivityPromptDismissListener
    implements android.view.View.OnClickListener
{

    public final MYActivity activity;

    public MYActivityPromptDismissListener(MYActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Any click closes the owning activity's prompt dialog.
     */
    @Override
    public void onClick(View view)
    {
        activity.promptDialog.dismiss();
    }
}
