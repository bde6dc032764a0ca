package com.normefen.LeYinPrint;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dismisses the activity's edit popup when it is showing and sets the field to
 * null. It returns false, so the touch is not consumed.
 */
class TemplateEmptyEditPopupTouchListener implements View.OnTouchListener {
	public final TemplateEmpty activity;

	public TemplateEmptyEditPopupTouchListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (this.activity.editPopup != null && this.activity.editPopup.isShowing()) {
			this.activity.editPopup.dismiss();
			this.activity.editPopup = null;
		}

		return false;
	}
}
