package com.normefen.LeYinPrint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This is an editing page for a label. Each item is shown as a view inside canvasLayout and
 * recorded in imageItems or textItems. On screen, sizes and offsets are multiplied by scale, while
 * the records keep unscaled values.
 */
public class TemplateEmpty extends Activity {

    public FrameLayout canvasLayout;
    public Button actionButton;
    public FrameLayout touchLayout;
    /**
     * This is the multiplier between the stored item sizes and the on-screen pixels. It is used as
     * a divisor, so it must not be 0.
     */
    public int scale = 1;
    public int backgroundWidth = 0;
    public int frameWidth = 0;
    public int canvasWidth = 0;
    public int canvasHeight = 0;
    public int backgroundHeight = 0;
    public int frameHeight = 0;
    public int frameLeft = 0;
    public int frameTop = 0;
    public int orientation = 0;
    /**
     * This is the id given to the next view. It always stays above every id placed so far.
     */
    public int nextViewId = 0;
    public int selectedViewId = 0;
    public List<classViewImage> imageItems = new ArrayList<>();
    public List<classViewText> textItems = new ArrayList<>();

    public final void updatePageLayout() {
        // The corner radius and the canvas insets below all use the same screenWidth/4, which
        // keeps the canvas inside the rounded area.
        Bitmap background = ImageHelper.createRoundedBackground(this.backgroundWidth, this.backgroundHeight,
                classGlobal.screenWidth / 4);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), background);
        this.touchLayout.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight);
        frameParams.leftMargin = this.frameLeft;
        frameParams.topMargin = this.frameTop;
        this.touchLayout.setLayoutParams(frameParams);
        // This is a side effect shared through classGlobal: the label width follows the canvas
        // width on every layout pass.
        classGlobal.labelWidth = this.canvasWidth;
        FrameLayout.LayoutParams canvasParams;
        int top;
        if (this.orientation == 0) {
            canvasParams = new FrameLayout.LayoutParams(this.canvasWidth, this.canvasHeight);
            int width = this.backgroundWidth;
            int factor = this.scale;
            // Backgrounds narrower than 424*scale keep the canvas at a quarter-screen inset and
            // reserve 40*scale on the right. Wider ones shift the canvas right by the excess. With
            // screenWidth 1080, scale 2 and backgroundWidth 1000 the left margin is 270 + 1000 -
            // 848 = 422.
            if (width < factor * 424) {
                int screenWidth = classGlobal.screenWidth;
                canvasParams.leftMargin = screenWidth / 4;
                canvasParams.rightMargin = factor * 40 + screenWidth / 4;
                canvasParams.topMargin = screenWidth / 4;
            } else {
                int screenWidth = classGlobal.screenWidth;
                canvasParams.leftMargin = screenWidth / 4 + width - factor * 424;
                top = screenWidth / 4;
                canvasParams.topMargin = top;
            }
        } else {
            // This is the same rule as above but measured along the height, with the 40*scale
            // reserve added to the top margin instead.
            canvasParams = new FrameLayout.LayoutParams(this.canvasWidth, this.canvasHeight);
            int height = this.backgroundHeight;
            int factor = this.scale;
            if (height < factor * 424) {
                int screenWidth = classGlobal.screenWidth;
                canvasParams.leftMargin = screenWidth / 4;
                canvasParams.topMargin = factor * 40 + screenWidth / 4;
            } else {
                int screenWidth = classGlobal.screenWidth;
                canvasParams.leftMargin = screenWidth / 4;
                top = screenWidth / 4 + height - factor * 424;
                canvasParams.topMargin = top;
            }
        }

        this.canvasLayout.setLayoutParams(canvasParams);
    }

    /**
     * Changes only the first text item with a matching id. It returns false when no item matches
     * or an exception is caught.
     */
    public final boolean setTextStyle(int id, int style) {
        int index = 0;
        try {
            for (; index < textItems.size(); index++) {
                classViewText text = textItems.get(index);
                if (text.id == id) {
                    text.style = style;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }

    public final boolean setTextType(int id, int type) {
        int index = 0;
        try {
            for (; index < textItems.size(); index++) {
                classViewText text = textItems.get(index);
                if (text.id == id) {
                    text.type = type;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }

    /**
     * Re-creates a saved image at a given id and position. The record keeps the unscaled source
     * bitmap and its size, while the view shows the copy scaled by scale.
     */
    public final void addImage(int imageId, Bitmap source, int leftMargin, int topMargin, String imagePath,
            int brightness, int borderWidth, int borderSpacing, int contrastLevel, int maxSize, int scaleMode,
            int cropMode, String caption, boolean subject, int rotation) {
        try {
            classViewImage image = new classViewImage();
            image.bitmap = source;
            Bitmap scaled = ImageHelper.scaleBitmap(source, source.getWidth() * this.scale,
                    source.getHeight() * this.scale);
            MyImageView view = new MyImageView(this);
            view.setId(imageId);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.subject = subject;
            view.setOnTouchListener(imageTouchListener);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((MyImageView) v).selected = hasFocus;
                    Log.i("TemplateEmpty", String.valueOf(hasFocus));
                }
            });
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            view.scrollX = leftMargin;
            view.scrollY = topMargin;
            this.canvasLayout.addView(view, params);
            image.imageId = imageId;
            image.imagePath = imagePath;
            image.offsetX = (view.scrollX / this.scale);
            image.offsetY = (view.scrollY / this.scale);
            image.brightness = 0;
            image.brightness = brightness;
            image.width = source.getWidth();
            image.height = source.getHeight();
            image.borderWidth = borderWidth;
            image.borderSpacing = borderSpacing;
            image.contrastLevel = contrastLevel;
            image.maxSize = maxSize;
            image.scaleMode = scaleMode;
            image.cropMode = cropMode;
            image.caption = caption;
            image.rotation = rotation;
            image.subject = subject;
            // Brightness 7 selects the typed rendering path. Every other value is shown as a plain
            // image.
            if (brightness == 7) {
                this.showImageWithType(view, scaled, 7, imagePath, Boolean.FALSE);
            } else {
                this.showImage(view, scaled, imagePath, Boolean.FALSE);
            }

            this.imageItems.add(image);
            // keep later ids clear of the ones already placed
            if (this.nextViewId <= imageId) {
                this.nextViewId = imageId + 1;
            }

            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Adds a new image centered on the canvas with default settings. A failure is only logged, and
     * nextViewId is advanced only after the item is recorded.
     */
    public final void addCenteredImage(Bitmap source, String imagePath) {
        try {
            classViewImage image = new classViewImage();
            image.bitmap = source;
            Bitmap scaled = ImageHelper.scaleBitmap(source, source.getWidth() * this.scale,
                    source.getHeight() * this.scale);
            MyImageView view = new MyImageView(this);
            // The view and its record share nextViewId, so both take the same id before it is
            // incremented.
            view.setId(this.nextViewId);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnTouchListener(this.imageTouchListener);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((MyImageView) v).selected = hasFocus;
                    Log.i("TemplateEmpty", String.valueOf(hasFocus));
                }
            });
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Centers the image within the canvas less the frame offset. For example, canvasWidth
            // 600, frameLeft 40 and width 200 give (600-40-200)/2 = 180. Only the lower bound is
            // clamped, so an image wider or taller than the canvas starts at 0.
            int left = (this.canvasWidth - this.frameLeft - width) / 2;
            int top = (this.canvasHeight - this.frameTop - height) / 2;
            if (width >= this.canvasWidth) {
                left = 0;
            }
            if (height >= this.canvasHeight) {
                top = 0;
            }
            if (left <= 0) {
                left = 0;
            }
            params.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            params.topMargin = top;
            view.scrollX = left;
            view.scrollY = top;
            this.canvasLayout.addView(view, params);
            image.imageId = this.nextViewId;
            image.imagePath = imagePath;
            // Offsets are stored in unscaled units, and integer division truncates them. A left
            // margin of 101 at scale 2 is stored as 50.
            image.offsetX = (view.scrollX / this.scale);
            image.offsetY = (view.scrollY / this.scale);
            image.brightness = 0;
            image.width = source.getWidth();
            image.height = source.getHeight();
            image.cropMode = 0;
            this.showImage(view, scaled, imagePath, Boolean.FALSE);
            this.imageItems.add(image);
            ++this.nextViewId;
            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * This works like addCenteredImage, but it records brightness 7 and renders through the typed
     * path.
     */
    public final void addTypedImage(Bitmap source, String imagePath) {
        try {
            classViewImage image = new classViewImage();
            image.bitmap = source;
            Bitmap scaled = ImageHelper.scaleBitmap(source, source.getWidth() * this.scale,
                    source.getHeight() * this.scale);
            MyImageView view = new MyImageView(this);
            view.setId(this.nextViewId);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnTouchListener(this.imageTouchListener);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((MyImageView) v).selected = hasFocus;
                    Log.i("TemplateEmpty", String.valueOf(hasFocus));
                }
            });
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            int left = (this.canvasWidth - this.frameLeft - width) / 2;
            int top = (this.canvasHeight - this.frameTop - height) / 2;
            if (width >= this.canvasWidth) {
                left = 0;
            }
            if (height >= this.canvasHeight) {
                top = 0;
            }
            if (left <= 0) {
                left = 0;
            }
            params.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            params.topMargin = top;
            view.scrollX = left;
            view.scrollY = top;
            this.canvasLayout.addView(view, params);
            image.imageId = this.nextViewId;
            image.imagePath = imagePath;
            image.offsetX = (view.scrollX / this.scale);
            image.offsetY = (view.scrollY / this.scale);
            image.brightness = 7;
            image.width = source.getWidth();
            image.height = source.getHeight();
            image.cropMode = 0;
            this.showImageWithType(view, scaled, 7, imagePath, Boolean.FALSE);
            this.imageItems.add(image);
            ++this.nextViewId;
            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Maps formatIndex to a ZXing format: 1 to 6 pick CODE_128, CODABAR, ITF, QR_CODE, DATA_MATRIX
     * or PDF_417, and any other value, including 0 and negatives, falls to CODE_39. The type then
     * narrows which of these is actually used.
     */
    public final void addBarcode(int type, int formatIndex, String content, int barcodeWidth, int barcodeHeight,
            int cropMode) {
        BarcodeFormat qrCode = BarcodeFormat.QR_CODE;
        try {
            BarcodeFormat code39 = BarcodeFormat.CODE_39;
            BarcodeFormat selectedFormat;
            switch (formatIndex) {
                case 1:
                    selectedFormat = BarcodeFormat.CODE_128;
                    break;
                case 2:
                    selectedFormat = BarcodeFormat.CODABAR;
                    break;
                case 3:
                    selectedFormat = BarcodeFormat.ITF;
                    break;
                case 4:
                    selectedFormat = qrCode;
                    break;
                case 5:
                    selectedFormat = BarcodeFormat.DATA_MATRIX;
                    break;
                case 6:
                    selectedFormat = BarcodeFormat.PDF_417;
                    break;
                default:
                    selectedFormat = code39;
                    break;
            }

            Bitmap barcode;
            // Type 4 draws a barcode with text and cannot take a 2D format, so indexes above 3
            // fall back to CODE_39. Every other type needs a 2D format, so indexes 1 to 3 fall
            // back to QR_CODE.
            if (type == 4) {
                BarcodeFormat textFormat = formatIndex > 3 ? code39 : selectedFormat;
                barcode = BarcodeCreater.createBarcodeWithText(this, content, barcodeWidth, barcodeHeight,
                        classpublic.getBooleanPref(this, "barcodecontaintext"), textFormat);
            } else {
                BarcodeFormat codeFormat = formatIndex >= 4 ? selectedFormat : qrCode;
                // The size is divided by scale here and multiplied back below, so the view ends
                // near the requested size. Integer division can trim it: a width of 301 at scale 2
                // gives 150, shown as 300. The type 4 branch passes the full size, so its view is
                // scale times larger.
                barcode = BarcodeCreater.createScaledBarcodeBitmap(content, barcodeWidth / this.scale,
                        barcodeHeight / this.scale, codeFormat);
            }

            classViewImage image = new classViewImage();
            image.bitmap = barcode;
            Bitmap scaled = ImageHelper.scaleBitmap(barcode, barcode.getWidth() * this.scale,
                    barcode.getHeight() * this.scale);
            MyImageView view = new MyImageView(this);
            view.setId(this.nextViewId);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnTouchListener(this.imageTouchListener);
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((MyImageView) v).selected = hasFocus;
                    Log.i("TemplateEmpty", String.valueOf(hasFocus));
                }
            });
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            int left = (this.canvasWidth - this.frameLeft - width) / 2;
            int top = (this.canvasHeight - this.frameTop - height) / 2;
            if (width >= this.canvasWidth) {
                left = 0;
            }
            if (height >= this.canvasHeight) {
                top = 0;
            }
            if (left <= 0) {
                left = 0;
            }
            params.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            params.topMargin = top;
            view.scrollX = left;
            view.scrollY = top;
            this.canvasLayout.addView(view, params);
            image.imageId = this.nextViewId;
            // The record's imagePath and the display call below use the same "pointpic" path.
            image.imagePath = "pointpic";
            image.offsetX = (view.scrollX / this.scale);
            image.offsetY = (view.scrollY / this.scale);
            // These fields record the barcode rather than a picture. Brightness holds the type,
            // rotation holds formatIndex, and caption holds the content.
            image.brightness = type;
            image.width = barcode.getWidth();
            image.height = barcode.getHeight();
            image.caption = content;
            image.cropMode = cropMode;
            image.rotation = formatIndex;
            this.showImage(view, scaled, "pointpic", Boolean.FALSE);
            this.imageItems.add(image);
            ++this.nextViewId;
            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }
}
