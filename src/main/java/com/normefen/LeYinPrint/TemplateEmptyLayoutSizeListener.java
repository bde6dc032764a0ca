/*
 * Turns size changes of the root layout into what-1 messages on the activity's inputHandler,
 * measuring each new height against the activity's counter as the baseline.
 */
package com.normefen.LeYinPrint;

import android.os.Message;
import android.util.Log;

class TemplateEmptyLayoutSizeListener implements MyRelativeLayout.OnSizeChangedListener {
	public final TemplateEmpty activity;

	public TemplateEmptyLayoutSizeListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onSizeChange(int width, int height, int oldWidth, int oldHeight) {
		try {
			// Nothing is sent until the baseline height is known; a smaller height sends state 2,
			// otherwise state 1.
			if (this.activity.counter > 0) {
				int state;
				if (height < this.activity.counter) {
					state = 2;
				} else {
					state = 1;
				}

				Message message = new Message();
				message.what = 1;
				message.arg1 = state;
				this.activity.inputHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// Any exception is only logged, so a failed size change sends no message.
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
}
