/*
 * Shows a QR code built from the "command" and "value" extras, and lets the user put a picked
 * gallery image over it, shrink it, save it as a PNG and share it. onCreate draws a 480×480 code
 * and stores it in both originalBitmap and barcodeBitmap. barcodeBitmap is the working image that
 * each button reads and replaces, while originalBitmap stays as the base for image overlays. The
 * gallery pick is started with request code 300, which onActivityResult matches. Saving and
 * sharing share savePath, so whichever runs first fixes the file name for the rest of the
 * activity's life.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成的二维码
 * 
 */
public class PlayBarcodeResult extends Activity {
	public Button closeButton, galleryButton;
	public ImageButton saveButton, shrinkButton, shareButton;
	public ImageView previewView;
	/**
	 * Read from the launching intent in onCreate; only four command values produce a code.
	 */
	public String command = "";
	public String value = "";
	/**
	 * Empty until the first save or share; after that, every save or share writes over this same
	 * file.
	 */
	public String savePath = "";
	/**
	 * originalBitmap is set only in onCreate; barcodeBitmap changes after a shrink or a logo
	 * overlay.
	 */
	public Bitmap originalBitmap, barcodeBitmap;

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 300 matches the code sent from the preview_btn branch; a cancelled pick gives another
		// result code and leaves the image unchanged.
		if (requestCode == 300 && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			try {
				Uri originalUri = intent.getData();
				Bitmap logoBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				// The picked image is laid over originalBitmap, not barcodeBitmap, so the result
				// is again the full 480×480 code: any earlier shrinking is dropped, and a second
				// pick replaces the first image instead of stacking on it.
				Bitmap overlayBitmap = BarcodeCreater.overlayRoundedLogo(originalBitmap, logoBitmap);
				previewView.setImageBitmap(overlayBitmap);
				barcodeBitmap = overlayBitmap;
			} catch (Exception e) {
				Log.e("PlayBarcodeResult", classpublic.describeException(e));
			}
		}
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String formatedTime;
			Date currenttime;
			SimpleDateFormat formatter;
			switch (v.getId()) {
			case R.id.preview_btn:
				// With no bitmap this button does nothing, while the other buttons show a "no
				// image" toast.
				if (barcodeBitmap != null) {
					try {
						Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
						// 设置选择文件的类型为图片文件
						albumIntent.setType("image/*");
						startActivityForResult(albumIntent, 300);
						// 这个参数300是标记，用来标记是哪个activity的
					} catch (Exception e) {
						Log.e("PlayBarcodeResult", classpublic.describeException(e));
					}
				}
				break;
			case R.id.close_btn:
				finish();
				break;
			case R.id.enlarge_btn:
				if (barcodeBitmap != null) {
					try {
						// Each press takes 50 px off the width. A 480 px code goes 480, 430, 380 …
						// 130, 80, and at 80 this check fails, so 80 px is the smallest size it
						// reaches.
						if (barcodeBitmap.getWidth() > 80 && barcodeBitmap.getHeight() > 80) {
							int newWidth = barcodeBitmap.getWidth() - 50;
							// The height keeps the aspect ratio using integer math: 480 × 430 /
							// 480 = 430, so a square code stays square.
							int newHeight = barcodeBitmap.getHeight() * newWidth / barcodeBitmap.getWidth();
							Bitmap bmp = ImageHelper.scaleBitmap(barcodeBitmap, newWidth, newHeight);
							previewView.setImageBitmap(bmp);
							barcodeBitmap = bmp;

						} else {
							Toast.makeText(PlayBarcodeResult.this, "已经缩小到最小了，无法进一步缩小！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Log.e("PlayBarcodeResult", classpublic.describeException(e));
					}
				} else {
					Toast.makeText(PlayBarcodeResult.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.save_btn:
				if (barcodeBitmap != null) {
					// The name is stamped to the second; the path is built only once, so later
					// saves keep that name even after the image changes.
					if (savePath.equals("")) {
						//保存图片
						currenttime = new Date();
						formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						formatedTime = formatter.format(currenttime);
						savePath = classpublic.getExternalStoragePath(PlayBarcodeResult.this.getApplication()) + "/DCIM/Camera/bpimg_" + formatedTime + ".png";
					}
					try {
						// On success the file goes to classpublic.scanMediaFile before the toast.
						// On failure savePath keeps its value, so a retry writes to the same path.
						if (ImageHelper.saveBitmapToFile(barcodeBitmap, savePath)) {
							classpublic.scanMediaFile(PlayBarcodeResult.this, savePath);
							Toast.makeText(PlayBarcodeResult.this, "保存成功！\n" + savePath, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(PlayBarcodeResult.this, "保存图片失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Log.e("PlayBarcodeResult", classpublic.describeException(e));
					}
				} else {
					Toast.makeText(PlayBarcodeResult.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.share_btn:
				if (barcodeBitmap != null) {
					// The file name is made only when no path exists yet; the current bitmap is
					// written to savePath before every share.
					if (savePath.equals("")) {
						//保存图片
						currenttime = new Date();
						formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						formatedTime = formatter.format(currenttime);
						savePath = classpublic.getExternalStoragePath(PlayBarcodeResult.this.getApplication()) + "/DCIM/Camera/bpimg_" + formatedTime + ".png";
					}
					try {
						if (ImageHelper.saveBitmapToFile(barcodeBitmap, savePath)) {
							classpublic.scanMediaFile(PlayBarcodeResult.this, savePath);
							// The send starts only after the file is written. It passes a file Uri
							// for savePath and opens a chooser titled with the activity title.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savePath)));
							intent.setType("image/jpeg");
							startActivity(Intent.createChooser(intent, getTitle()));
						} else {
							Toast.makeText(PlayBarcodeResult.this, "保存图片失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Log.e("PlayBarcodeResult", classpublic.describeException(e));
					}
				} else {
					Toast.makeText(PlayBarcodeResult.this, "未找到图片!", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.play_result);
		closeButton = (Button) findViewById(R.id.close_btn);
		saveButton = (ImageButton) findViewById(R.id.save_btn);
		shareButton = (ImageButton) findViewById(R.id.share_btn);
		shrinkButton = (ImageButton) findViewById(R.id.enlarge_btn);
		galleryButton = (Button) findViewById(R.id.preview_btn);
		closeButton.setOnClickListener(clickListener);

		shareButton.setOnClickListener(clickListener);
		shrinkButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		galleryButton.setOnClickListener(clickListener);
		previewView = (ImageView) findViewById(R.id.imview);
		Intent mIntent = getIntent();
		command = mIntent.getStringExtra("command");
		value = mIntent.getStringExtra("value");
		try {
			// A null command throws inside the try and is only logged. Both that case and any
			// command other than these four leave the bitmaps null, so the buttons report that no
			// image was found.
			if (command.equalsIgnoreCase("addressbook") || command.equalsIgnoreCase("text") || command.equalsIgnoreCase("sms") || command.equalsIgnoreCase("wifi")) {
				Bitmap bmpic = BarcodeCreater.createQrBitmap(value, 480, 480);
				previewView.setImageBitmap(bmpic);
				originalBitmap = bmpic;
				barcodeBitmap = bmpic;
			}
		} catch (Exception e) {
			Log.e("PlayBarcodeResult", classpublic.describeException(e));
		}

	}
}
