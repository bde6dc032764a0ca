/*
 * Runnable that stores relativeLayout's current height in the activity's counter field. getHeight
 * returns 0 until layout has run.
 */
package com.normefen.LeYinPrint;

class TemplateEmptyBaselineHeightTask implements Runnable {
	public final TemplateEmpty activity;

	public TemplateEmptyBaselineHeightTask(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.counter = this.activity.relativeLayout.getHeight();
	}
}
