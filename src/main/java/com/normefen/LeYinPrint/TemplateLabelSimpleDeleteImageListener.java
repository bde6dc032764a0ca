package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Handler that deletes the selected image. It removes selectedImageView from contentLayout, drops
 * the first imageItems entry with the same id, shows the hint again and clears the selection.
 */
class TemplateLabelSimpleDeleteImageListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;

    public TemplateLabelSimpleDeleteImageListener(TemplateLabelSimple templateLabelSimple) {
        this.activity = templateLabelSimple;
    }

    // 用于删除当前选择的图片
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            this.activity.contentLayout.removeView(this.activity.selectedImageView);
            // A null selectedImageView throws here, and the outer catch only logs it, so the hint
            // and selection are left untouched.
            int clearimageid = this.activity.selectedImageView.getId();
            // 从imageitem容器清除掉
            try {
                // The inner try keeps a failure while scanning the list from skipping the hint and
                // selection reset after it.
                for (int i1 = 0; i1 < this.activity.imageItems.size(); i1++) {
                    if (((classViewImage) this.activity.imageItems.get(i1)).imageId == clearimageid) {
                        this.activity.imageItems.remove(i1);
                        // Breaking at the first match means that if ids repeat, later entries with
                        // that id stay in the list.
                        break;
                    }
                }
            } catch (Exception ex) {
                Log.e("TemplateLabelSimple", classpublic.describeException(ex));
            }
            this.activity.setHintVisible(true);
            this.activity.selectedImageView = null;
        } catch (Exception ex) {
            Log.e("TemplateLabelSimple", classpublic.describeException(ex));
        }
    }
}
