/*
 * Focus listener that records the EditText that gains focus in the activity's focusedEditText.
 * Losing focus changes nothing, so the field keeps the last focused view.
 */
package com.normefen.LeYinPrint;

import android.view.View;
import android.widget.EditText;

class TemplateEmptyTextFocusListener implements View.OnFocusChangeListener {
	public final TemplateEmpty activity;

	public TemplateEmptyTextFocusListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			this.activity.focusedEditText = (EditText) view;
		}

	}
}
