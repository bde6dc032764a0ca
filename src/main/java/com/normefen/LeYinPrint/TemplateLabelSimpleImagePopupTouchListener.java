/*
 * Dismisses the activity's image tool popup whenever the view this listener is attached to is
 * touched, clearing the field so later checks see no popup.
 */
package com.normefen.LeYinPrint;

import android.view.MotionEvent;
import android.view.View;

class TemplateLabelSimpleImagePopupTouchListener implements View.OnTouchListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleImagePopupTouchListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.imageToolPopup != null && this.activity.imageToolPopup.isShowing()) {
            this.activity.imageToolPopup.dismiss();
            this.activity.imageToolPopup = null;
        }
        // Returns false so the touch is not consumed and the view still handles it normally.
        return false;
    }
}
