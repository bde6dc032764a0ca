package org.gartalor.ui.components;

import android.content.Context;
import android.webkit.WebView;

/**
 * A browser tab's web view, as Controller lists them.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}
}
