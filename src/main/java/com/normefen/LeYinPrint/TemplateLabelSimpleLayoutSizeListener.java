/*
 * Reports each size change of the activity's MyRelativeLayout to its handler as message 1, telling
 * whether the layout became shorter than lastY.
 */
package com.normefen.LeYinPrint;

import android.os.Message;
import android.util.Log;

class TemplateLabelSimpleLayoutSizeListener implements MyRelativeLayout.OnSizeChangedListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleLayoutSizeListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    @Override
    public void onSizeChange(int w, int h, int oldw, int oldh) {
        try {
            // Nothing is sent until lastY holds a positive height.
            if (this.activity.lastY > 0) {
                int creatState = 1;
                // arg1 is 2 when the new height is below lastY (h 900 with lastY 1200), and 1
                // otherwise, including equal heights.
                if (h < this.activity.lastY) {
                    creatState = 2;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = creatState;
                this.activity.handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            // Failures are only logged, so a size change never throws out of this listener.
            Log.e("TemplateLabelSimple", classpublic.describeException(ex));
        }
    }
}
