/*
 * Records which text field the label screen last focused: each view that gains focus is cast to
 * EditText and stored as activity.currentEditText, so it must only be attached to EditText views.
 */
package com.normefen.LeYinPrint;

import android.view.View;
import android.widget.EditText;

class TemplateLabelSimpleTextFocusListener implements View.OnFocusChangeListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleTextFocusListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Remembers the last focused EditText; losing focus leaves currentEditText unchanged.
        if (hasFocus) {
            this.activity.currentEditText = (EditText) v;
        }
    }
}
