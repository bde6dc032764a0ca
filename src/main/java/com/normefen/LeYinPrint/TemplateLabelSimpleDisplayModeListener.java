package com.normefen.LeYinPrint;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Dialog item handler that changes an image's display mode. Index 1 means pointpicgray, 2 means
 * image, and any other index means pointpic. The mode is written into the imageItems entry with
 * the same id. The image's bitmap is then passed through ImageHelper.scaleBitmap at its own size
 * and applied with that mode to the selected image view. Finally the hint is shown and the dialog
 * closed.
 */
class TemplateLabelSimpleDisplayModeListener implements DialogInterface.OnClickListener {
    public final TemplateLabelSimple activity;
    public final classViewImage image;

    public TemplateLabelSimpleDisplayModeListener(TemplateLabelSimple templateLabelSimple, classViewImage classviewimage) {
        this.activity = templateLabelSimple;
        this.image = classviewimage;
    }

    public void onClick(DialogInterface dialog, int which) {
        classViewImage new_img = new classViewImage();
        String dispalyMode = "pointpic";
        if (which == 1) {
            dispalyMode = "pointpicgray";
        } else if (which == 2) {
            dispalyMode = "image";
        }
        new_img.imagePath = dispalyMode;
        // new_img is a working copy that shares the source bitmap and id. Only its mode and scaled
        // bitmap are used below.
        new_img.bitmap = this.image.bitmap;
        new_img.imageId = this.image.imageId;
        // 更新容器中对应图片的显示模式
        try {
            // Only the first entry with a matching id is updated. If none matches, the list is
            // unchanged but the view is still redrawn.
            for (int i1 = 0; i1 < this.activity.imageItems.size(); i1++) {
                classViewImage item = (classViewImage) this.activity.imageItems.get(i1);
                if (item.imageId == this.image.imageId) {
                    item.imagePath = new_img.imagePath;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("TemplateLabelSimple", classpublic.describeException(ex));
        }
        new_img.bitmap = ImageHelper.scaleBitmap(new_img.bitmap, new_img.bitmap.getWidth(), new_img.bitmap.getHeight());
        // The target is selectedImageView, not a view looked up by id, so the selection must still
        // be the image this dialog was opened for.
        this.activity.applyImageBitmap(this.activity.selectedImageView, new_img.bitmap, new_img.imagePath, Boolean.valueOf(true));
        this.activity.setHintVisible(true);
        dialog.dismiss();
    }
}
