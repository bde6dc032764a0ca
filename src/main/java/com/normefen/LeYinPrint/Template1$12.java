package com.normefen.LeYinPrint;

class Template1$12 extends Thread
{
	public final Template1 owner;

	public Template1$12(Template1 template)
	{
		super();this.owner = template;
	}
	/**
	 * Runs preview generation on this thread, away from the UI thread.
	 */
	public void run()
	{
		super.run();
		Template1.generatePreview(this.owner);
	}
}
