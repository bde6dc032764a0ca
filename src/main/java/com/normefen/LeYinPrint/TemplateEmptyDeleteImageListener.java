/*
 * Confirm handler that deletes the selected image. It removes the view from canvasLayout, drops
 * the first imageItems entry with the same id, shows the hint again and clears the selection.
 */
package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;

class TemplateEmptyDeleteImageListener implements DialogInterface.OnClickListener {
	public final TemplateEmpty activity;

	public TemplateEmptyDeleteImageListener(TemplateEmpty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			this.activity.canvasLayout.removeView(this.activity.selectedImage);
			// If selectedImage is null this call throws, and the outer catch only logs it, so the
			// hint and selection are not reset.
			int imageId = this.activity.selectedImage.getId();
			// The inner try keeps a failure while scanning the list from skipping the hint and
			// selection reset that follow.
			try {
				// drop the matching entry from the image list
				for (int index = 0; index < this.activity.imageItems.size(); index++) {
					if (this.activity.imageItems.get(index).imageId == imageId) {
						this.activity.imageItems.remove(index);
						// Stopping at the first match means that if ids repeat, later entries with
						// the same id stay in the list.
						break;
					}
				}
			} catch (Exception e) {
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
			this.activity.setHintVisible(true);
			this.activity.selectedImage = null;
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}

	}
}
