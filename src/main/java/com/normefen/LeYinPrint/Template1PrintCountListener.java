/*
 * Confirm handler for the print-copies dialog. Input that is not blank closes the dialog and
 * becomes the owner's copies count. Printing then starts with connectAndPrint once Bluetooth is
 * enabled and a default printer is selected.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

class Template1PrintCountListener implements DialogInterface.OnClickListener
{
	public final Template1 owner;
	public final EditText input;

	public Template1PrintCountListener(Template1 template, EditText editText)
	{
		this.owner = template;
		this.input = editText;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// Blank or whitespace-only input does nothing and leaves the dialog open.
			if (!this.input.getText().toString().trim().equals(""))
			{
				dialog.dismiss();
				// 非数字输入会抛出异常，不再打印
				this.owner.copies = Integer.parseInt(this.input.getText().toString());
				// Because of &&, the printer is selected only after Bluetooth is confirmed
				// enabled, and printing needs both checks to pass.
				if ((this.owner.ensureBluetoothEnabled()) && (Template1.selectDefaultPrinter(this.owner)))
				{
					this.owner.connectAndPrint();
				}
			}
		} catch (Exception e) {
			Log.e("Template1", classpublic.describeException(e));
		}
	}
}
