/*
 * Thread that renders the owner's preview by calling Template1.generatePreview off the UI thread.
 */
package com.normefen.LeYinPrint;

class Template1PreviewTask extends Thread
{
	public final Template1 owner;

	public Template1PreviewTask(Template1 template)
	{
		super();this.owner = template;
	}
	public void run()
	{
		super.run();
		Template1.generatePreview(this.owner);
	}
}
