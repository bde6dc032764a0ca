package com.normefen.LeYinPrint;

import android.util.Log;
import android.view.View;

/**
 * Focus listener that copies a MyImageView's focus state into its selected flag and logs it. The
 * constructor stores nothing, and a view of any other type fails the cast.
 */
class TemplateLabelSimpleImageFocusListener implements View.OnFocusChangeListener {

    public TemplateLabelSimpleImageFocusListener(TemplateLabelSimple templateLabelSimple) {
    }

    public void onFocusChange(View v, boolean hasFocus) {
        MyImageView imageView = (MyImageView)v;
        imageView.selected = hasFocus;
        Log.i("TemplateLabelSimple", String.valueOf(hasFocus));
    }
}
