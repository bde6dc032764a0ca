package com.normefen.LeYinPrint;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dismisses the activity's color popup when it is showing and sets the field
 * to null. It returns false, so the touch still reaches the view.
 */
class TemplateEmptyColorPopupTouchListener implements View.OnTouchListener {
	public final TemplateEmpty activity;

	public TemplateEmptyColorPopupTouchListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.activity.colorPopup != null && this.activity.colorPopup.isShowing()) {
			this.activity.colorPopup.dismiss();
			this.activity.colorPopup = null;
		}

		return false;
	}
}
