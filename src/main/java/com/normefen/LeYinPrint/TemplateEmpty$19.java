package com.normefen.LeYinPrint;

import android.content.DialogInterface;

class TemplateEmpty$19 implements DialogInterface.OnClickListener {
	/**
	 * Unlike the sibling listeners, this one keeps no activity reference.
	 */
	TemplateEmpty$19() {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		throw null;
	}
}
