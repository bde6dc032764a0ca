package com.normefen.LeYinPrint;

import android.content.DialogInterface;

/**
 * Dialog item handler that turns the chosen index into a display mode name: 1 gives pointpicgray,
 * 2 gives image, and any other index keeps pointpic.
 */
class TemplateEmptyDisplayModeListener implements DialogInterface.OnClickListener {
	TemplateEmptyDisplayModeListener() {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		classViewImage image = new classViewImage();
		String imagePath = "pointpic";
		if (which == 1) {
			imagePath = "pointpicgray";
		} else if (which == 2) {
			imagePath = "image";
		}

		image.imagePath = imagePath;
		throw null;
	}
}
