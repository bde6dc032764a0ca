package com.example.Tobaccoprinter;

import android.view.View;

class MYActivity$2
    implements android.view.View.OnClickListener
{

    public final MYActivity activity;

    public MYActivity$2(MYActivity activity)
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
