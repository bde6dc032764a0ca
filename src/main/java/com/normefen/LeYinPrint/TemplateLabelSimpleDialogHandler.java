/*
 * Dispatches editor commands sent as Messages whose obj is a Bundle. Its int "key" picks one
 * branch, and the other Bundle entries carry that branch's inputs. Keys 101, 102, 202 and 203
 * start activities for a result, 103 clears the background, 201 adds a barcode, 301 to 303 add new
 * shapes, 351 to 353 and 951 to 953 rebuild the selected image, and 401 changes layout settings.
 * Edit branches share one order: rebuild the bitmap, store it by id, copy its size and any inputs
 * onto the item, then apply it to selectedImageView and show the hint.
 */
package com.normefen.LeYinPrint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class TemplateLabelSimpleDialogHandler extends Handler {
	public final TemplateLabelSimple activity;

	public TemplateLabelSimpleDialogHandler(TemplateLabelSimple activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// message.obj must be a Bundle. Any other object throws ClassCastException here, a null
		// obj makes getInt throw NullPointerException, and neither is caught.
		Bundle data = (Bundle) message.obj;

		// A missing "key" reads as 0, which matches no branch, so the message is ignored.
		int key = data.getInt("key");
		// Keys 101 and 102 differ only in the "action" extra, 0 or 1, handed to CameraCapture, and
		// both use request code 100.
		if (key == 101) {
			try {
				Intent intent = new Intent();
				intent.setClass(this.activity, CameraCapture.class);
				intent.putExtra("action", 0);
				this.activity.startActivityForResult(intent, 100);
			} catch (Exception err) {
				Log.e("TemplateLabelSimple", classpublic.describeException(err));
			}
		} else if (key == 102) {
			try {
				Intent intent = new Intent();
				intent.setClass(this.activity, CameraCapture.class);
				intent.putExtra("action", 1);
				this.activity.startActivityForResult(intent, 100);
			} catch (Exception err) {
				Log.e("TemplateLabelSimple", classpublic.describeException(err));
			}
		} else if (key == 103) {
			this.activity.backgroundBitmap = null;
			this.activity.updateBackground(null);
		} else if (key == 201) {
			String value = data.getString("value");
			// Null, empty and whitespace-only values show the toast. Otherwise the trimmed text is
			// passed on, so "  A1 " becomes "A1".
			if (value != null && !value.trim().equals("")) {
				try {
					this.activity.addBarcode(5, value.trim(), 384, 384, 0);
				} catch (Exception err) {
					Log.e("TemplateLabelSimple", classpublic.describeException(err));
				}
			} else {
				Toast toast = Toast.makeText(this.activity, "空内容无法创建二维码！", Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (key == 202) {
			try {
				Intent intent = new Intent(this.activity, CaptureActivity.class);
				// Request code 200 keeps this result apart from the camera's 100 and the contact
				// pick's 700.
				this.activity.startActivityForResult(intent, 200);
			} catch (Exception err) {
				Log.e("TemplateLabelSimple", classpublic.describeException(err));
			}
		} else if (key == 203) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.PICK");
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				this.activity.startActivityForResult(intent, 700);
			} catch (Exception err) {
				Log.e("TemplateLabelSimple", classpublic.describeException(err));
			}
		} else if (key == 301) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			// The Bundle key is spelled "boarde", and senders must use that exact spelling.
			int border = data.getInt("boarde");
			int corner = data.getInt("corner");
			int fill = data.getInt("fill");
			// A shape is added only when width, height and border are all positive. Otherwise
			// nothing happens and no message is shown.
			if (width > 0 && height > 0 && border > 0) {
				// Width, height and corner are multiplied by 8, while border and fill pass
				// unchanged. For example, width 40, height 30 and corner 2 give 320, 240 and 16.
				TemplateLabelSimple.addImage(this.activity, 1, width * 8, height * 8, border, corner * 8, fill, 0, 0, 0);
			}
		} else if (key == 302) {
			int angle = data.getInt("angle");
			int length = data.getInt("length");
			int border = data.getInt("boarde");
			// Only length and border are checked, so any angle, including 0 or a negative one, is
			// passed through. A length of 50 becomes 400.
			if (length > 0 && border > 0) {
				TemplateLabelSimple.addImage(this.activity, 3, 0, 0, border, 0, 0, angle, length * 8, 0);
			}
		} else if (key == 303) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			int border = data.getInt("boarde");
			int fill = data.getInt("fill");
			if (width > 0 && height > 0 && border > 0) {
				TemplateLabelSimple.addImage(this.activity, 2, width * 8, height * 8, border, 0, fill, 0, 0, 0);
			}
		} else if (key == 351) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			int border = data.getInt("boarde");
			int corner = data.getInt("corner");
			int fill = data.getInt("fill");
			if (width > 0 && height > 0 && border > 0) {
				// Edit branches act on selectedImageView. With no selection they do nothing and,
				// unlike the resize and barcode branches, show no toast.
				View view = this.activity.selectedImageView;
				if (view != null) {
					// If this returns null, the first field access inside the try throws, and that
					// is only logged.
					classViewImage image = this.activity.getImageItemById(view.getId());
					try {
						Bitmap bitmap = ImageHelper.createRectBitmap(width * 8, height * 8, border, corner * 8, fill);
						// The new bitmap is stored under the item id before the item's size fields
						// are copied from that bitmap's own width and height.
						this.activity.updateImageBitmap(image.imageId, bitmap);
						image.width = bitmap.getWidth();
						image.height = bitmap.getHeight();
						image.borderWidth = border;
						image.borderSpacing = corner * 8;
						image.contrastLevel = fill;
						// Scaling to its own width and height keeps the size. The result goes to
						// applyImageBitmap with the item's imagePath.
						bitmap = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
						this.activity.applyImageBitmap(this.activity.selectedImageView, bitmap, image.imagePath, Boolean.TRUE);
						this.activity.setHintVisible(true);
					} catch (Exception err) {
						Log.e("TemplateLabelSimple", classpublic.describeException(err));
					}
				}
			}
		} else if (key == 352) {
			int angle = data.getInt("angle");
			int length = data.getInt("length");
			int border = data.getInt("boarde");
			if (length > 0 && border > 0) {
				View view = this.activity.selectedImageView;
				if (view != null) {
					classViewImage image = this.activity.getImageItemById(view.getId());
					try {
						Bitmap line = ImageHelper.createAngledLine(angle, length * 8, border);
						this.activity.updateImageBitmap(image.imageId, line);
						image.width = line.getWidth();
						image.height = line.getHeight();
						image.borderWidth = border;
						// The angle is kept in flipMode and the scaled length in maxSize, so a
						// length of 50 is stored as 400.
						image.flipMode = angle;
						image.maxSize = length * 8;
						Bitmap scaled = ImageHelper.scaleBitmap(line, line.getWidth(), line.getHeight());
						this.activity.applyImageBitmap(this.activity.selectedImageView, scaled, image.imagePath, Boolean.TRUE);
						this.activity.setHintVisible(true);
					} catch (Exception err) {
						Log.e("TemplateLabelSimple", classpublic.describeException(err));
					}
				}
			}
		} else if (key == 353) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			int border = data.getInt("boarde");
			int fill = data.getInt("fill");
			if (width > 0 && height > 0 && border > 0) {
				View view = this.activity.selectedImageView;
				if (view != null) {
					classViewImage image = this.activity.getImageItemById(view.getId());
					try {
						Bitmap bitmap = ImageHelper.createOvalBitmap(width * 8, height * 8, border, fill);
						this.activity.updateImageBitmap(image.imageId, bitmap);
						image.width = bitmap.getWidth();
						image.height = bitmap.getHeight();
						image.borderWidth = border;
						image.contrastLevel = fill;
						bitmap = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
						this.activity.applyImageBitmap(this.activity.selectedImageView, bitmap, image.imagePath, Boolean.TRUE);
						this.activity.setHintVisible(true);
					} catch (Exception err) {
						Log.e("TemplateLabelSimple", classpublic.describeException(err));
					}
				}
			}
		} else if (key == 401) {
			int paperHeight = data.getInt("paperhight");
			int orientation = data.getInt("orientation");
			int quality = data.getInt("quality");
			// Each value goes into a differently named field: "paperhight" to density and
			// "quality" to copies. computeLayout runs only after all three are set.
			this.activity.density = paperHeight;
			this.activity.orientation = orientation;
			this.activity.copies = quality;
			this.activity.computeLayout();
		} else if (key == 951) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			if (width > 0 && height > 0) {
				View view = this.activity.selectedImageView;
				if (view != null) {
					classViewImage image = this.activity.getImageItemById(view.getId());
					try {
						// Resizes the item's current bitmap to the requested size times 8, for
						// example 40 by 30 to 320 by 240.
						Bitmap bitmap = ImageHelper.scaleBitmap(image.bitmap, width * 8, height * 8);
						this.activity.updateImageBitmap(image.imageId, bitmap);
						image.width = bitmap.getWidth();
						image.height = bitmap.getHeight();
						bitmap = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
						this.activity.applyImageBitmap(this.activity.selectedImageView, bitmap, image.imagePath, Boolean.TRUE);
						this.activity.setHintVisible(true);
					} catch (Exception err) {
						Log.e("TemplateLabelSimple", classpublic.describeException(err));
					}
					// Returning here skips the toast, so the toast shows only when the size is not
					// positive or nothing is selected.
					return;
				}
			}

			Toast toast = Toast.makeText(this.activity, "图片调整未找到图片!", Toast.LENGTH_LONG);
			toast.show();
		} else if (key == 952 || key == 953) {
			int width = data.getInt("width");
			int height = data.getInt("height");
			String text = data.getString("text");
			// A null "text" reaches the barcode builders unchanged, since only width and height
			// are checked.
			if (width > 0 && height > 0) {
				View view = this.activity.selectedImageView;
				if (view != null) {
					classViewImage image = this.activity.getImageItemById(view.getId());
					try {
						Bitmap bitmap;
						// An item whose brightness is 4 is rebuilt through createCode39Bitmap,
						// with the "barcodecontaintext" preference passed along. Any other value
						// goes through createQrBitmap.
						if (image.brightness == 4) {
							boolean containText = classpublic.getBooleanPref(this.activity, "barcodecontaintext");
							bitmap = BarcodeCreater.createCode39Bitmap(this.activity, text, width * 8, height * 8, containText);
						} else {
							bitmap = BarcodeCreater.createQrBitmap(text, width * 8, height * 8);
						}

						this.activity.updateImageBitmap(image.imageId, bitmap);
						image.width = bitmap.getWidth();
						image.height = bitmap.getHeight();
						image.caption = text;
						bitmap = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
						this.activity.applyImageBitmap(this.activity.selectedImageView, bitmap, image.imagePath, Boolean.TRUE);
						this.activity.setHintVisible(true);
					} catch (Exception err) {
						Log.e("TemplateLabelSimple", classpublic.describeException(err));
					}
					// As in the image resize branch, returning skips the toast below.
					return;
				}
			}

			Toast toast = Toast.makeText(this.activity, "条码调整未找到图片!", Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
