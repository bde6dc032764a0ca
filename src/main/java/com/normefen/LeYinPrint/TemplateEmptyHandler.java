/*
 * Receives messages and turns each one into a change on the TemplateEmpty activity. Each message's
 * obj must be a Bundle whose int "key" picks the action. The actions copy print settings onto the
 * activity and classGlobal before computeLayout runs, add new barcodes and shapes, start scanner,
 * contact and camera screens for a result, or rebuild the bitmap of the currently selected image
 * from new sizes. Sizes read from the Bundle are multiplied by 8 before use, and exceptions inside
 * each action are logged rather than rethrown.
 */
package com.normefen.LeYinPrint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

class TemplateEmptyHandler extends Handler {

    /**
     * Editor whose fields (selectedImage, scale, baseUnit and others) the cases read or write; the
     * handler keeps no state of its own.
     */
    private final TemplateEmpty activity;

    /**
     * The implicit super() call binds this Handler to the Looper of the constructing thread, so
     * messages are handled there; that thread needs a Looper, such as the UI thread, because the
     * cases touch views and show toasts.
     */
    public TemplateEmptyHandler(TemplateEmpty activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // A message whose obj is not a Bundle makes this cast throw ClassCastException, and a null
        // obj fails on the next line, both before any try block, so every sender must attach a
        // Bundle.
        Bundle bundle = (Bundle) message.obj;
        // Bundle.getInt returns 0 when a key is absent; every numeric field read below gets that
        // same default, so missing sizes fail the positive checks.
        int intent_key = bundle.getInt("key");
        Toast toast;
        Intent intent;
        switch (intent_key) {
            case 401: {
                // Settings message: Bundle keys and activity fields do not match by name
                // (paperhight feeds baseUnit, orientation feeds landscape, quality feeds copies),
                // so keep this mapping exactly when changing either side.
                int m_PaperHeight = bundle.getInt("paperhight");
                int m_Landscape = bundle.getInt("orientation");
                int m_Copy = bundle.getInt("quality");
                int cus_width = bundle.getInt("paperwidth");
                activity.baseUnit = m_PaperHeight;
                activity.landscape = m_Landscape;
                activity.copies = m_Copy;
                // Only paperwidth is scaled, and it goes to the static classGlobal.labelHeight
                // rather than to the activity; for example paperwidth 40 gives labelHeight 320.
                classGlobal.labelHeight = cus_width * 8;
                // Runs last so the layout is computed from all four values just stored; calling it
                // before the assignments would use the previous settings.
                activity.computeLayout();
                return;
            }

            case 201: {
                String showText = bundle.getString("value");
                int typeface = bundle.getInt("bartype");
                // Null, empty and whitespace-only text is rejected with a long toast and nothing
                // is added; otherwise the trimmed text is used.
                if (showText == null || showText.trim().equals("")) {
                    toast = Toast.makeText(activity, "空内容无法创建二维码！", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    try {
                        String text1 = showText.trim();
                        // Kind 5 barcode sized classGlobal.previewWidth on both sides, unlike case
                        // 200, which takes its size from the Bundle.
                        activity.addBarcode(5, typeface, text1,
                                classGlobal.previewWidth, classGlobal.previewWidth, 0);
                    } catch (Exception e) {
                        // Errors from addBarcode are only logged under the TemplateEmpty tag; the
                        // user sees no message.
                        Log.e("TemplateEmpty", classpublic.describeException(e));
                    }
                }

                return;
            }

            case 202:
                try {
                    // Starts the scanning screen; its result comes back to the activity's
                    // onActivityResult with request code 200, so that code must stay in step with
                    // the activity's handling.
                    intent = new Intent(activity, CaptureActivity.class);
                    activity.startActivityForResult(intent, 200);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            case 203:
                try {
                    // Opens the system contact picker over ContactsContract.Contacts; the chosen
                    // contact returns to the activity with request code 700, and a failure such as
                    // no app handling the pick is only logged.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    activity.startActivityForResult(intent, 700);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            case 200: {
                // Barcode with an explicit size: width and height arrive unscaled and are
                // multiplied by 8, so width 30 and height 10 become 240 by 80 before a kind 4
                // barcode of the given bartype is added.
                String txt = bundle.getString("text");
                int barcodeType = bundle.getInt("bartype");
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                if (txt == null || txt.trim().equals("")) {
                    toast = Toast.makeText(activity, "空内容无法创建二维码！", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    try {
                        width *= 8;
                        height *= 8;
                        txt = txt.trim();
                        activity.addBarcode(4, barcodeType, txt, width,
                                height, 0);
                    } catch (Exception e) {
                        Log.e("TemplateEmpty", classpublic.describeException(e));
                    }
                }

                return;
            }

            case 303: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int fill = bundle.getInt("fill");
                // Width, height and border must all be positive; since missing keys read as 0, an
                // incomplete Bundle adds nothing and shows no message.
                if (width > 0 && height > 0 && border > 0) {
                    width *= 8;
                    height *= 8;
                    // Graphic kind 2; border is passed unscaled while width and height were
                    // multiplied by 8, and the trailing slots used by case 302 stay 0.
                    TemplateEmpty.addGraphic(activity, 2, width, height,
                            border, 0, fill, 0, 0, 0);
                }
                return;
            }

            case 301: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int corner = bundle.getInt("corner");
                int fill = bundle.getInt("fill");
                if (width > 0 && height > 0 && border > 0) {
                    width *= 8;
                    height *= 8;
                    // Unlike case 304, the corner value is also multiplied by 8 here, so corner 2
                    // becomes 16.
                    corner *= 8;
                    TemplateEmpty.addGraphic(activity, 1, width, height,
                            border, corner, fill, 0, 0, 0);
                }
                return;
            }

            case 302: {
                // Line graphic: the local names do not follow the keys (angle goes into length,
                // length into size, boarde into height1). Only size is scaled by 8, and no width
                // or height is read, so 0 is passed for both.
                int length = bundle.getInt("angle");
                int size = bundle.getInt("length");
                int height1 = bundle.getInt("boarde");
                if (size > 0 && height1 > 0) {
                    size *= 8;
                    TemplateEmpty.addGraphic(activity, 3, 0, 0,
                            height1, 0, 0, length, size, 0);
                }
                return;
            }

            case 304: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int corner = bundle.getInt("corner");
                int fill = bundle.getInt("fill");
                if (width > 0 && height > 0 && border > 0) {
                    width *= 8;
                    height *= 8;
                    // Same checks as case 301, but corner reaches graphic kind 6 without the
                    // multiply by 8.
                    TemplateEmpty.addGraphic(activity, 6, width, height,
                            border, corner, fill, 0, 0, 0);
                }
                return;
            }

            // Rebuilds the selected image as a rectangle instead of adding a new item; with no
            // selected image, or a non-positive width, height or border, the message is dropped
            // without any toast.
            case 351: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int corner = bundle.getInt("corner");
                int fill = bundle.getInt("fill");
                if (width > 0 && height > 0 && border > 0) {
                    if (activity.selectedImage != null) {

                        int id = activity.selectedImage.getId();
                        // The stored classViewImage is looked up by the selected view's id; its
                        // fields, not the view, keep the unscaled bitmap size and the shape
                        // parameters.
                        classViewImage imageInfo = activity.findImageById(id);
                        width *= 8;
                        height *= 8;
                        corner *= 8;
                        try {
                            Bitmap bmp = ImageHelper.createRectBitmap(
                                    width, height, border, corner, fill);
                            // Order matters: the unscaled bitmap is stored and its size recorded
                            // first, and only afterwards is a copy scaled by activity.scale for
                            // display. For example, width 20 requests a 160 pixel wide bitmap that
                            // is stored as is and shown at twice that width when scale is 2.
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            // Shape parameters are kept in general-purpose info fields: border in
                            // borderWidth, corner in borderSpacing and fill in contrastLevel.
                            imageInfo.borderWidth = border;
                            imageInfo.borderSpacing = corner;
                            imageInfo.contrastLevel = fill;
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                    }

                }
                return;
            }

            case 352: {
                // Rebuilds the selected line: as in case 302, angle is read into length and length
                // into size. Only size is scaled by 8, and afterwards the angle value is saved in
                // flipMode and the scaled size in maxSize.
                int length = bundle.getInt("angle");
                int size = bundle.getInt("length");
                int height1 = bundle.getInt("boarde");
                if (size > 0 && height1 > 0) {
                    if (activity.selectedImage != null) {

                        int id = activity.selectedImage.getId();
                        classViewImage imageInfo = activity.findImageById(id);
                        size *= 8;
                        try {
                            Bitmap bmp = ImageHelper.createAngledLine(length, size, height1);
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            imageInfo.borderWidth = height1;
                            imageInfo.flipMode = length;
                            imageInfo.maxSize = size;
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                    }

                }
                return;
            }

            // Oval rebuild: corner is not read, so besides the size only borderWidth and
            // contrastLevel change, and borderSpacing keeps its old value.
            case 353: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int fill = bundle.getInt("fill");
                if (width > 0 && height > 0 && border > 0) {
                    if (activity.selectedImage != null) {

                        int id = activity.selectedImage.getId();
                        classViewImage imageInfo = activity.findImageById(id);
                        width *= 8;
                        height *= 8;
                        try {
                            Bitmap bmp = ImageHelper.createOvalBitmap(width, height, border, fill);
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            imageInfo.borderWidth = border;
                            imageInfo.contrastLevel = fill;
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                    }

                }
                return;
            }

            // Grid rebuild: like case 351, but corner goes to createGridBitmap unscaled, since
            // only width and height are multiplied by 8.
            case 354: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int border = bundle.getInt("boarde");
                int corner = bundle.getInt("corner");
                int fill = bundle.getInt("fill");
                if (width > 0 && height > 0 && border > 0) {
                    if (activity.selectedImage != null) {

                        int id = activity.selectedImage.getId();
                        classViewImage imageInfo = activity.findImageById(id);
                        width *= 8;
                        height *= 8;
                        try {
                            Bitmap bmp = ImageHelper.createGridBitmap(width, height, border, corner, fill);
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            imageInfo.borderWidth = border;
                            imageInfo.borderSpacing = corner;
                            imageInfo.contrastLevel = fill;
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                    }

                }
                return;
            }

            // The four camera keys differ only in the "action" extra and the request code: 101 and
            // 1011 send action 0, while 102 and 1022 send action 1. 101 and 102 return with
            // request code 100, and 1011 and 1022 return with 101.
            case 101:

                try {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(activity, CameraCapture.class);
                    cameraIntent.putExtra("action", 0);
                    activity.startActivityForResult(cameraIntent, 100);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            case 102:
                try {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(activity, CameraCapture.class);
                    cameraIntent.putExtra("action", 1);
                    activity.startActivityForResult(cameraIntent, 100);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            case 1011:
                try {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(activity, CameraCapture.class);
                    cameraIntent.putExtra("action", 0);
                    activity.startActivityForResult(cameraIntent, 101);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            case 1022:
                try {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setClass(activity, CameraCapture.class);
                    cameraIntent.putExtra("action", 1);
                    activity.startActivityForResult(cameraIntent, 101);
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
                return;

            // Resizes the selected image: its existing stored bitmap, not a redrawn shape, is
            // scaled to width*8 by height*8, so 25 by 10 gives 200 by 80.
            case 951: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                if (width > 0 && height > 0) {

                    if (activity.selectedImage != null) {
                        int id = activity.selectedImage.getId();
                        classViewImage imageInfo = activity.findImageById(id);
                        try {
                            width *= 8; height *= 8;
                            Bitmap bmp = ImageHelper.scaleBitmap(imageInfo.bitmap, width, height);
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            // Items whose brightness field is 7 are shown again through
                            // showImageWithType with type 7; all others go through showImage, as
                            // in the shape cases.
                            if(imageInfo.brightness == 7){
                                activity.showImageWithType(activity.selectedImage,bmp,7,imageInfo.imagePath,true);
                            }else{
                                activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            }
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                        // Returning here means the toast below appears only when a size is not
                        // positive or no image is selected; an exception inside the try is logged
                        // and also returns without it.
                        return;
                    }

                }
                toast = Toast.makeText(activity, "未找到图片!", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            case 952:
            // Keys 952 and 953 run the same code, which regenerates the selected barcode image
            // with new text, size and format.
            case 953: {
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                // The bartype value is held in a local named rotation, later stored in
                // imageInfo.rotation, and also selects the barcode format below.
                int rotation = bundle.getInt("bartype");
                String text = bundle.getString("text");
                if (width > 0 && height > 0) {

                    if (activity.selectedImage != null) {
                        int id = activity.selectedImage.getId();
                        classViewImage imageInfo = activity.findImageById(id);
                        try {
                            width *= 8; height *= 8;
                            // Values 1 to 6 pick CODE_128, CODABAR, ITF, QR_CODE, DATA_MATRIX and
                            // PDF_417; 0, a missing key or any other value keeps CODE_39.
                            BarcodeFormat format = BarcodeFormat.CODE_39;//条码类型
                            if (rotation == 1) {
                                format = BarcodeFormat.CODE_128;
                            } else if (rotation == 2) {
                                format = BarcodeFormat.CODABAR;
                            } else if (rotation == 3) {
                                format = BarcodeFormat.ITF;
                            } else if (rotation == 4) {
                                format = BarcodeFormat.QR_CODE;
                            } else if (rotation == 5) {
                                format = BarcodeFormat.DATA_MATRIX;
                            } else if (rotation == 6) {
                                format = BarcodeFormat.PDF_417;
                            }
                            Bitmap bmp;
                            // Items whose brightness is 4 are drawn through createBarcodeWithText
                            // with the barcodecontaintext boolean preference; others use
                            // createScaledBarcodeBitmap without that flag.
                            if(imageInfo.brightness == 4){
                                boolean flag = classpublic.getBooleanPref(activity, "barcodecontaintext");
                                bmp = BarcodeCreater.createBarcodeWithText(activity,text,width,height, flag,format);
                            }else{
                                bmp = BarcodeCreater.createScaledBarcodeBitmap(text, width, height, format);
                            }

                            // An exception while building the barcode jumps to the catch before
                            // this point, so the stored bitmap, size, caption and rotation stay
                            // unchanged.
                            activity.updateImageBitmap(imageInfo.imageId, bmp);
                            //更新图片信息
                            imageInfo.width = bmp.getWidth();
                            imageInfo.height = bmp.getHeight();
                            imageInfo.caption = text;
                            imageInfo.rotation = rotation;
                            bmp = ImageHelper.scaleBitmap(bmp, bmp.getWidth() * activity.scale,
                                    bmp.getHeight() * activity.scale);
                            activity.showImage(activity.selectedImage, bmp, imageInfo.imagePath, Boolean.valueOf(true));
                            activity.setHintVisible(true);
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                        return;
                    }

                }
                toast = Toast.makeText(activity, "未找到图片!", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Any other key, including 0 from a Bundle without "key", is ignored without a
            // message.
            default:
                return;
        }
    }//end handleMessage
}
