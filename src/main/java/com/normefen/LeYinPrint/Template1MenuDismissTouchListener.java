/*
 * Touch listener that closes the owner's menu popup when it is showing and sets the field to null
 * so a later touch does not dismiss it again. It returns false, so the touch is not consumed and
 * still reaches the view.
 */
package com.normefen.LeYinPrint;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class Template1MenuDismissTouchListener implements View.OnTouchListener
{
	public final Template1 owner;

	public Template1MenuDismissTouchListener(Template1 template)
	{
		this.owner = template;
	}
	public boolean onTouch(View view, MotionEvent event)
	{
		PopupWindow popup = this.owner.menuPopup;
		if ((popup != null) && (popup.isShowing()))
		{
			this.owner.menuPopup.dismiss();
			this.owner.menuPopup = null;
		}
		return false;
	}
}
