package com.normefen.LeYinPrint;

import android.util.Log;
import android.view.View;

/**
 * Focus listener that copies a MyImageView's focus state into its selected flag and logs it. A
 * view of any other type makes the cast throw.
 */
class TemplateEmptyCenteredImageFocusListener implements View.OnFocusChangeListener {
	public TemplateEmptyCenteredImageFocusListener(TemplateEmpty activity) {

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		((MyImageView) view).selected = hasFocus;
		Log.i("TemplateEmpty", String.valueOf(hasFocus));
	}
}
