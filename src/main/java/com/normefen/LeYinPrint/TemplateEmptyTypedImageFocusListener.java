package com.normefen.LeYinPrint;

import android.util.Log;
import android.view.View;

/**
 * Focus listener that copies focus into a MyImageView's selected flag and logs the new state. Any
 * other view type fails the cast.
 */
class TemplateEmptyTypedImageFocusListener implements View.OnFocusChangeListener {
	public TemplateEmptyTypedImageFocusListener(TemplateEmpty activity) {

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		((MyImageView) view).selected = hasFocus;
		Log.i("TemplateEmpty", String.valueOf(hasFocus));
	}
}
