/*
 * Dialog button handler that goes ahead without downloading fonts. It shows an indeterminate
 * progress dialog, stores it in the owner's progressDialog field, and then renders the preview
 * with Template1.generatePreview on a new thread so the UI thread is not blocked.
 */
package com.normefen.LeYinPrint;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

class Template1FontSkipListener implements DialogInterface.OnClickListener
{
	public final Template1 owner;

	public Template1FontSkipListener(Template1 template)
	{
		this.owner = template;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			this.owner.progressDialog = ProgressDialog.show(this.owner, "", "正在生成预览图片，请稍侯...", true);
			this.owner.progressDialog.show();
			new Thread()
			{
				public void run()
				{
					super.run();
					Template1.generatePreview(Template1FontSkipListener.this.owner);
				}
			}
			.start();
		} catch (Exception e) {
			// Only failures in showing the dialog or starting the thread reach this catch, which
			// logs them.
			Log.e("Template1", classpublic.describeException(e));
		}
	}
}
