package com.normefen.LeYinPrint;

class TemplateLabelSimple$2 implements Runnable {
    public final TemplateLabelSimple activity;
    public TemplateLabelSimple$2(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    public void run() {
        // Baseline height that later size changes are compared against.
        this.activity.lastY = this.activity.rootLayout.getHeight();
    }
}
