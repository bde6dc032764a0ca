package com.normefen.LeYinPrint;

/**
 * Runnable that stores rootLayout's current height in the activity's lastY field. getHeight is 0
 * before layout, so the value is real only once layout has run.
 */
class TemplateLabelSimpleBaselineHeightTask implements Runnable {
    public final TemplateLabelSimple activity;
    public TemplateLabelSimpleBaselineHeightTask(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public void run() {
        this.activity.lastY = this.activity.rootLayout.getHeight();
    }
}
