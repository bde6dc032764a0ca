package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Tobaccoprinter.MiscUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 空白模板编辑界面
public class TemplateEmpty extends Activity {
    /**
     * The static field is shared by every instance of this screen.
     */
    public static Handler mainHandler = new Handler();
    public FrameLayout canvasLayout;
    public Button backButton;
    public Button saveButton;
    public Button printButton;
    public PrintHelper printHelper;
    public Button previewButton;
    public ImageButton insertToolButton;
    public ImageButton imageToolButton;
    public PopupWindow colorPopup;
    public PopupWindow insertToolPopup;
    public ImageView backgroundImage;
    public FrameLayout canvasContainer;
    public FrameLayout touchLayout;
    public GridView toolGridView;
    public MyImageView selectedImage;
    /**
     * This is the multiplier between a stored bitmap and its on-screen copy. Size limits are also
     * checked against it.
     */
    public int scale = 1;
    public String templateName = "";
    public int currentIndex = 0;

    /**
     * Handles the image tool grid. Positions 0 to 7 map to rotate left, rotate right, shrink,
     * enlarge, edit, save, delete and lock/unlock, and all of them act on selectedImage.
     */
    public class ItemClickListenerImageTool implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This message is shown whenever no image is selected. The save case replaces it with
            // the result message.
            String toastStr = "\u672a\u627e\u5230\u56fe\u7247!";

            switch (position) {
                case 0: // 旋转 -90 度
                    // A locked image (highlighted true) refuses rotate, resize, edit and delete.
                    // Save and lock/unlock still work on it.
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        rotateImage(TemplateEmpty.this, -90);
                    }
                    break;
                case 1: // 旋转 90 度
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        rotateImage(TemplateEmpty.this, 90);
                    }
                    break;
                case 2: // 缩小
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        if (selectedImage != null) {
                            int id2 = selectedImage.getId();
                            classViewImage cVI = findImageById(id2);
                            try {
                                // Shrinking stops once either side of the base bitmap is at or
                                // below 40 * scale. With scale 1, a 50x30 image is refused because
                                // its height is 30.
                                if (cVI.bitmap.getWidth() <= 40 * scale || cVI.bitmap.getHeight() <= 40 * scale) {
                                    Toast.makeText(TemplateEmpty.this, "\u5df2\u7ecf\u7f29\u5c0f\u5230\u6700\u5c0f\u4e86\uff0c\u65e0\u6cd5\u8fdb\u4e00\u6b65\u7f29\u5c0f\uff01", Toast.LENGTH_LONG).show();
                                } else {
                                    // Each step removes 20 from the width. The height keeps the
                                    // aspect ratio by multiplying before dividing, so 200x150
                                    // becomes 180 x (180*150/200) = 180x135. Truncation builds up
                                    // over repeated steps because each step rescales the previous
                                    // result.
                                    int newWidth = cVI.bitmap.getWidth() - 20;
                                    int newHeight = newWidth * cVI.bitmap.getHeight() / cVI.bitmap.getWidth();
                                    Bitmap bmpMain = ImageHelper.scaleBitmap(cVI.bitmap, newWidth, newHeight);
                                    // The base-size bitmap goes to updateImageBitmap, and the
                                    // stored width and height are refreshed from it. This lets the
                                    // edit dialogs read the new size.
                                    updateImageBitmap(cVI.imageId, bmpMain);

                                    cVI.width = bmpMain.getWidth();
                                    cVI.height = bmpMain.getHeight();

                                    // The on-screen copy is scale times the base size, and only
                                    // bmpMain goes to updateImageBitmap.
                                    Bitmap bmp = ImageHelper.scaleBitmap(bmpMain, bmpMain.getWidth() * scale, bmpMain.getHeight() * scale);

                                    // Background images (type 7) go through showImageWithType so
                                    // they keep their type. All other types use showImage.
                                    if (cVI.brightness == 7) {
                                        showImageWithType(selectedImage, bmp, 7, cVI.imagePath, true);
                                    } else {
                                        showImage(selectedImage, bmp, cVI.imagePath, true);
                                    }
                                    setHintVisible(true);
                                }
                            } catch (Exception e) {
                                // A failure here is only logged, not shown to the user. The popup
                                // still closes below.
                                Log.e("TemplateEmpty", classpublic.getExceptionMessage(e));
                            }
                        } else {
                            Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 3: // 放大
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        if (selectedImage != null) {
                            int id3 = selectedImage.getId();
                            classViewImage cVI2 = findImageById(id3);
                            try {
                                // Enlarging has no upper bound; each step adds 20 to the width,
                                // with the height following the same ratio rule as shrinking.
                                int newWidth2 = cVI2.bitmap.getWidth() + 20;
                                int newHeight2 = newWidth2 * cVI2.bitmap.getHeight() / cVI2.bitmap.getWidth();
                                Bitmap bmpMain2 = ImageHelper.scaleBitmap(cVI2.bitmap, newWidth2, newHeight2);
                                updateImageBitmap(cVI2.imageId, bmpMain2);

                                Bitmap bmp2 = ImageHelper.scaleBitmap(bmpMain2, bmpMain2.getWidth() * scale, bmpMain2.getHeight() * scale);

                                if (cVI2.brightness == 7) {
                                    showImageWithType(selectedImage, bmp2, 7, cVI2.imagePath, true);
                                } else {
                                    showImage(selectedImage, bmp2, cVI2.imagePath, true);
                                }
                                setHintVisible(true);
                            } catch (Exception e) {
                                Log.e("TemplateEmpty", classpublic.getExceptionMessage(e));
                            }
                        } else {
                            Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 4: // 修改
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        if (selectedImage != null) {
                            classViewImage cVI3 = findImageById(selectedImage.getId());
                            if (cVI3 != null) {
                                // The brightness field holds the element type here: 0 image, 1
                                // rectangle, 2 oval, 3 line, 4 barcode, 5 QR code, 6 table, 7
                                // background image. Each type opens its own edit dialog,
                                // pre-filled from the stored values.
                                switch (cVI3.brightness) {
                                    case 0: // 图片
                                    case 7: // 背景图
                                        Dialog_tempempty_modifyimage dialog_modifyimage = new Dialog_tempempty_modifyimage(TemplateEmpty.this, R.style.dialog_nofeather);
                                        // Stored sizes are eight times the units the dialogs show,
                                        // so every default is divided by 8. Integer division
                                        // truncates, so a width of 404 shows as 50.
                                        dialog_modifyimage.defaultWidth = cVI3.width / 8;
                                        dialog_modifyimage.defaultHeight = cVI3.height / 8;
                                        // Edit keys differ from the insert keys in
                                        // ItemClickListenerInsertTools. Shape edits use the insert
                                        // key plus 50 (301→351, 302→352, 303→353, 304→354), and
                                        // images and barcodes use 95x.
                                        dialog_modifyimage.messageKey = 951;
                                        dialog_modifyimage.show();
                                        break;
                                    case 1: // 矩形框
                                        Dialog_tempempty_insertsharp dialog_insertsharp = new Dialog_tempempty_insertsharp(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_insertsharp.defaultWidth = cVI3.width / 8;
                                        dialog_insertsharp.defaultHeight = cVI3.height / 8;
                                        dialog_insertsharp.defaultBorder = cVI3.borderWidth;
                                        dialog_insertsharp.defaultSpacing = cVI3.borderSpacing / 8;
                                        dialog_insertsharp.defaultFill = cVI3.contrastLevel;
                                        dialog_insertsharp.sharpMessageKey = 351;
                                        dialog_insertsharp.show();
                                        break;
                                    case 2: // 椭圆形
                                        Dialog_tempempty_insertoval dialog_insertoval = new Dialog_tempempty_insertoval(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_insertoval.ovalMessageKey = 353;
                                        dialog_insertoval.defaultWidth = cVI3.width / 8;
                                        dialog_insertoval.defaultHeight = cVI3.height / 8;
                                        dialog_insertoval.defaultBorder = cVI3.borderWidth;
                                        dialog_insertoval.defaultFill = cVI3.contrastLevel;
                                        dialog_insertoval.show();
                                        break;
                                    case 3: // 线条
                                        Dialog_tempempty_insertline dialog_insertline = new Dialog_tempempty_insertline(TemplateEmpty.this, R.style.dialog_nofeather);
                                        // For lines, flipMode carries the angle and maxSize
                                        // carries the length.
                                        dialog_insertline.defaultAngle = cVI3.flipMode;
                                        dialog_insertline.defaultLength = cVI3.maxSize / 8;
                                        dialog_insertline.defaultBorder = cVI3.borderWidth;
                                        dialog_insertline.lineMessageKey = 352;
                                        dialog_insertline.show();
                                        break;
                                    case 4: // 一维条码
                                        Dialog_tempempty_modifybarcode dialog_modifybarcode = new Dialog_tempempty_modifybarcode(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_modifybarcode.defaultWidth = cVI3.width / 8;
                                        dialog_modifybarcode.defaultHeight = cVI3.height / 8;
                                        dialog_modifybarcode.defaultCaption = cVI3.caption;
                                        dialog_modifybarcode.defaultRotation = cVI3.rotation;
                                        dialog_modifybarcode.barcodeMessageKey = 952;
                                        dialog_modifybarcode.show();
                                        break;
                                    case 5: // 二维码
                                        // QR codes reuse the barcode edit dialog and differ from
                                        // barcodes only by key 953 instead of 952.
                                        Dialog_tempempty_modifybarcode dialog_modifybarcode2 = new Dialog_tempempty_modifybarcode(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_modifybarcode2.defaultWidth = cVI3.width / 8;
                                        dialog_modifybarcode2.defaultHeight = cVI3.height / 8;
                                        dialog_modifybarcode2.defaultCaption = cVI3.caption;
                                        dialog_modifybarcode2.defaultRotation = cVI3.rotation;
                                        dialog_modifybarcode2.barcodeMessageKey = 953;
                                        dialog_modifybarcode2.show();
                                        break;
                                    case 6: // 表格
                                        Dialog_tempempty_inserttables dialog_inserttables = new Dialog_tempempty_inserttables(TemplateEmpty.this, R.style.dialog_nofeather);
                                        // For tables, borderWidth holds the row count and
                                        // borderSpacing the column count. Cell size is the total
                                        // size divided by count times 8. For example, a width of
                                        // 960 with 4 columns gives 960 / 32 = 30.
                                        dialog_inserttables.defaultCellWidth = cVI3.width / (cVI3.borderSpacing * 8);
                                        dialog_inserttables.defaultCellHeight = cVI3.height / (cVI3.borderWidth * 8);
                                        dialog_inserttables.defaultRows = cVI3.borderWidth;
                                        dialog_inserttables.defaultColumns = cVI3.borderSpacing;
                                        dialog_inserttables.defaultFill = cVI3.contrastLevel;
                                        dialog_inserttables.tableMessageKey = 354;
                                        dialog_inserttables.show();
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 5: // 保存
                    if (selectedImage != null) {
                        Date date = new Date();
                        // The file name uses a timestamp down to the second, so two saves in the
                        // same second produce the same path.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        String formattedDate = dateFormat.format(date);

                        int id4 = selectedImage.getId();
                        classViewImage cVI4 = findImageById(id4);

                        String stringBuilder = classpublic.getStorageRoot(getApplicationContext()) +
                                "/DCIM/Camera/bpimg_" +
                                formattedDate +
                                ".png";
                        try {
                            // The saved file is the base-size bitmap, not the scaled copy on
                            // screen. The media scan runs only after a successful write, so the
                            // gallery never gets a path for a file that failed to save.
                            if (ImageHelper.saveBitmapToFile(cVI4.bitmap, stringBuilder)) {
                                classpublic.scanFile(TemplateEmpty.this, stringBuilder);

                                toastStr = "保存成功！\n" + stringBuilder;
                            } else {
                                toastStr = "保存图片失败！";
                            }

                            Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.getExceptionMessage(e));
                        }
                    } else {
                        Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 6: // 删除
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        final TemplateEmpty activity = TemplateEmpty.this;
                        try {
                            if (activity.selectedImage != null) {
                                // Deletion waits for confirmation; cancelling leaves the canvas
                                // and the selection unchanged.
                                new AlertDialog.Builder(activity)
                                        .setTitle("\u5220\u9664\u786e\u8ba4")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage("您是否要删除选中的图片框？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog3, int which) {
                                                // 从画布移除选中的图形
                                                activity.canvasLayout.removeView(activity.selectedImage);

                                                // 清除图形选择
                                                activity.selectedImage = null;
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        } catch (Exception e2) {
                            Log.e("TemplateEmpty", classpublic.getExceptionMessage(e2));
                        }
                    }
                    break;
                case 7: // 锁定/解锁
                    if (selectedImage != null) {
                        if (selectedImage.highlighted) {
                            // The lock state is the view's highlighted flag. setImageSelected is
                            // called with the same value so the view's appearance follows it.
                            selectedImage.highlighted = false;
                            setImageSelected(TemplateEmpty.this, selectedImage.getId(), false);

                            Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u89e3\u9501!", Toast.LENGTH_LONG).show();
                        } else {
                            selectedImage.highlighted = true;
                            setImageSelected(TemplateEmpty.this, selectedImage.getId(), true);

                            Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }

            // The popup closes after every item, including actions that were refused or failed.
            TemplateEmpty.this.colorPopup.dismiss();
        }
    }

    /**
     * Handles the insert tool grid. Positions 0 to 8 open the dialog for a new image, text,
     * barcode, QR code, rectangle, line, oval, table or background.
     */
    public class ItemClickListenerInsertTools implements AdapterView.OnItemClickListener {
        public ItemClickListenerInsertTools(MiscUtils invokeDirect) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {
                case 0: // 图片框
                    Dialog_tempempty_insertimage insertimage = new Dialog_tempempty_insertimage(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertimage.show();
                    break;
                case 1: // 文字框
                    final TemplateEmpty activity2 = TemplateEmpty.this;
                    Handler embedHandler = mainHandler;
                    try {
                        final EditText inputText = new EditText(activity2);
                        new AlertDialog.Builder(activity2)
                                .setTitle("\u8F93\u5165\u6587\u672C")
                                .setMessage("\u64CD\u4F5C\u63D0\u793A\uff1A\u7CFB\u7EDF\u9ED8\u8BA4 \u9501\u5B9A\u6587\u672C\u6846\u3002\u4FEE\u6539\u6587\u672C\u65F6\uff0C\u8BF7\u70B9\u51FB\u5C4F\u5E55\u53F3\u4E0B\u89D2\u7684\u952E\u76D8\u56FE\u6807\uff0C\u8FDB\u884C\u8F93\u5165\u6CD5\u5207\u6362\uff01")
                                .setIcon(R.mipmap.icon_info_60x60)
                                .setView(inputText)
                                .setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        String textString = inputText.getText().toString();
                                        // Empty input adds nothing to the canvas.
                                        if (!TextUtils.isEmpty(textString)) {
                                            // 将文本绘制为位图
                                            TextView textView = new TextView(activity2);
                                            textView.setText(textString);
                                            // The size is in scaled pixels, so the rendered bitmap
                                            // is larger on denser screens.
                                            textView.setTextSize(28f);
                                            textView.setTextColor(Color.BLACK);
                                            // An UNSPECIFIED spec lets the TextView take its
                                            // natural size. The layout call is needed before draw,
                                            // or the view draws with zero bounds.
                                            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                            textView.measure(measureSpec, measureSpec);
                                            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                                            Bitmap bitmap = Bitmap.createBitmap(textView.getMeasuredWidth(), textView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                            textView.draw(new Canvas(bitmap));

                                            // 添加到画布中央
                                            MyImageView contentView = new MyImageView(activity2);
                                            contentView.setImageBitmap(bitmap);
                                            // The id is the child count before adding, so a canvas
                                            // with 3 children gives the new view id 3.
                                            contentView.setId(activity2.canvasLayout.getChildCount());
                                            // WRAP_CONTENT with Gravity.CENTER places the text
                                            // bitmap at its own size in the middle of the canvas.
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                            activity2.canvasLayout.addView(contentView, layoutParams);
                                        }
                                    }
                                })
                                .setNegativeButton("\u53D6\u6D88", null)
                                .show();
                    } catch (Exception e) {
                        Log.e("TemplateEmpty", classpublic.getExceptionMessage(e));
                    }

                    break;
                case 2: // 一维条码
                    Dialog_templabelsimple_insertbarcode insertbarcode2 = new Dialog_templabelsimple_insertbarcode(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertbarcode2.show();
                    break;
                case 3: // 二维码
                    Dialog_tempempty_insertqrcode insertbarcode = new Dialog_tempempty_insertqrcode(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertbarcode.show();
                    break;
                case 4: // 矩形框
                    Dialog_tempempty_insertsharp insertsharp = new Dialog_tempempty_insertsharp(TemplateEmpty.this, R.style.dialog_nofeather);
                    // New rectangles always start with zero spacing, unlike edits, which pass the
                    // stored spacing divided by 8.
                    insertsharp.defaultSpacing = 0;
                    insertsharp.sharpMessageKey = 301;
                    insertsharp.show();
                    break;
                case 5: // 线条
                    Dialog_tempempty_insertline insertline = new Dialog_tempempty_insertline(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertline.lineMessageKey = 302;
                    insertline.show();
                    break;
                case 6: // 椭圆形
                    Dialog_tempempty_insertoval insertoval = new Dialog_tempempty_insertoval(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertoval.ovalMessageKey = 303;
                    insertoval.show();
                    break;
                case 7: // 表格
                    Dialog_tempempty_inserttables inserttables = new Dialog_tempempty_inserttables(TemplateEmpty.this, R.style.dialog_nofeather);
                    inserttables.tableMessageKey = 304;
                    inserttables.show();
                    break;
                case 8: // 背景
                    Dialog_tempempty_insertbackgroundimage insertbackground = new Dialog_tempempty_insertbackgroundimage(TemplateEmpty.this, R.style.dialog_nofeather);
                    insertbackground.show();
                    break;
            }
        }
    }

}
