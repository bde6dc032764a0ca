/*
 * Dialog button handler that builds an UpdateManager on the owning Template1 screen and asks it to
 * make sure the fonts are downloaded. Any exception is logged under the Template1 tag instead of
 * propagating.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;

class Template1FontDownloadListener implements DialogInterface.OnClickListener
{
	public final Template1 owner;

	public Template1FontDownloadListener(Template1 template)
	{
		this.owner = template;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			UpdateManager updateManager = new UpdateManager(this.owner);
			updateManager.ensureFontsDownloaded();
		} catch (Exception e) {
			Log.e("Template1", classpublic.describeException(e));
		}
	}
}
