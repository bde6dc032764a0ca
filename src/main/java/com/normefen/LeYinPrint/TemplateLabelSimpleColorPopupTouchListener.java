package com.normefen.LeYinPrint;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dismisses the activity's color popup if it is showing and sets the field to
 * null so it is not dismissed twice.
 */
class TemplateLabelSimpleColorPopupTouchListener implements View.OnTouchListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleColorPopupTouchListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.colorPopup != null && this.activity.colorPopup.isShowing()) {
            this.activity.colorPopup.dismiss();
            this.activity.colorPopup = null;
        }
        // Returning false leaves the touch unconsumed, so the touched view still handles it.
        return false;
    }
}
