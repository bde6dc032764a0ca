package com.normefen.LeYinPrint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Activity that edits a print template on a canvas. Each text or image view on the canvas has a
 * record in textItems or imageItems that shares the view's id. The record keeps positions and
 * sizes at scale 1, and the view shows them multiplied by the current scale.
 */
public class TemplateEmpty extends Activity {

	private static final String TAG = "TemplateEmpty";
	private static final int REQUEST_PRINTERS = 600;

	public ImageView leftPreview;
	public ImageView rightPreview;
	public FrameLayout canvasLayout;
	public BluetoothAdapter bluetoothAdapter;
	public Button deleteButton;
	public Button actionButton;
	public PopupWindow colorPopup;
	public FrameLayout canvasContainer;
	public EditText focusedEditText;
	public int scale = 1;
	public int offsetX = 0;
	public int centerX = 0;
	public int maxWidth = 0;
	public int maxHeight = 0;
	public int canvasHeight = 0;
	public int backgroundHeight = 0;
	public int baseUnit = 0;
	public int backgroundLeft = 0;
	public int backgroundTop = 0;
	public int landscape = 0;
	public int nextViewId = 0;
	public boolean readOnly = false;
	public InputHandler inputHandler = new InputHandler();
	public String filePath = "";
	public int counter = 0;
	public String printerMac = "";
	public List<classViewImage> imageItems = new ArrayList<classViewImage>();
	public List<classViewText> textItems = new ArrayList<classViewText>();

	/**
	 * Marks the first image whose id matches. Returns false for an unknown id or on any error.
	 */
	public static boolean setImageSelected(TemplateEmpty empty, int id, boolean selected) {
		try {
			for (int index = 0; index < empty.imageItems.size(); index++) {
				classViewImage image = empty.imageItems.get(index);
				if (image.id == id) {
					image.selected = selected;
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
		return false;
	}

	/**
	 * Sets the style of the first text whose id matches. Returns false for an unknown id or on any
	 * error.
	 */
	public static boolean setTextStyle(TemplateEmpty empty, int id, int style) {
		try {
			for (int index = 0; index < empty.textItems.size(); index++) {
				classViewText text = empty.textItems.get(index);
				if (text.id == id) {
					text.style = style;
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
		return false;
	}

	public static void zoom(TemplateEmpty empty, boolean zoomOut) {
		String message;
		// The scale only moves between 1 and 2. Zooming out is refused at 1, and zooming in is
		// allowed only while the scale is below 2. Either refusal falls through to the toast at
		// the end.
		if (zoomOut && empty.scale <= 1) {
			message = "\u5df2\u7ecf\u6700\u5c0f\u4e86\uff0c\u4e0d\u80fd\u8fdb\u4e00\u6b65\u7f29\u5c0f\uff01";
		} else {
			if (zoomOut || empty.scale < 2) {
				int oldScale = empty.scale;
				int ratio;
				if (zoomOut) {
					empty.scale = oldScale - 1;
					// zoomRatio is halved or doubled in step with the scale, so going from 1 to 2
					// and back restores its old value.
					ratio = classGlobal.zoomRatio / 2;
				} else {
					empty.scale = oldScale + 1;
					ratio = classGlobal.zoomRatio * 2;
				}
				classGlobal.zoomRatio = ratio;
				int newScale = empty.scale;
				classGlobal.zoomLevel = newScale;
				int left = empty.backgroundLeft;
				int top = empty.backgroundTop;
				int orientation = empty.landscape;
				try {
					if (orientation == 0) {
						int paperWidth = classGlobal.paperWidth;
						int width = paperWidth * newScale;
						empty.offsetX = width;
						int height = empty.baseUnit * 8 * newScale;
						empty.canvasHeight = height;
						int screenWidth = classGlobal.screenWidth;
						empty.centerX = screenWidth / 2 + width;
						empty.backgroundHeight = screenWidth / 2 + height;
						// Papers wider than 424 keep 48/58 of the scaled width plus the remainder.
						// For example, with paperWidth 576 at scale 1, 27648 / 58 = 476 remainder
						// 40, so maxWidth is 516.
						if (paperWidth > 424) {
							// printable part of a wide paper
							int printable = width * 48;
							empty.maxWidth = printable / 58 + printable % 58;
						} else {
							// A narrower paper loses 40 pixels per scale step. For example, 384 at
							// scale 2 gives 768 - 80 = 688.
							empty.maxWidth = width - newScale * 40;
						}
						empty.maxHeight = height;
						int centerLeft = screenWidth / 2 - left;
						int centerTop = empty.canvasContainer.getHeight() / 2 - top;
						if (!zoomOut) {
							// The background offset is doubled or halved to follow the scale.
							// Halving uses integer division, so an odd offset such as 5 comes back
							// as 4 after zooming out and in again.
							empty.backgroundLeft = left * 2;
							empty.backgroundTop = top * 2;
						} else {
							int halfLeft = centerLeft / 2;
							int halfTop = centerTop / 2;
							empty.backgroundLeft = left / 2;
							empty.backgroundTop = top / 2;
						}
					} else {
						// In landscape the axes swap: the paper width becomes the canvas height,
						// and the printable cut applies to maxHeight instead of maxWidth.
						int width = empty.baseUnit * 8 * newScale;
						empty.offsetX = width;
						int paperWidth = classGlobal.paperWidth;
						int height = paperWidth * newScale;
						empty.canvasHeight = height;
						int screenWidth = classGlobal.screenWidth;
						empty.centerX = screenWidth / 2 + width;
						empty.backgroundHeight = screenWidth / 2 + height;
						empty.maxWidth = width;
						if (paperWidth > 424) {
							// printable part of a wide paper
							int printable = height * 48;
							empty.maxHeight = printable / 58 + printable % 58;
						} else {
							empty.maxHeight = height - newScale * 40;
						}
						if (!zoomOut) {
							empty.backgroundLeft = left * 2;
							empty.backgroundTop = top * 2;
						} else {
							empty.backgroundLeft = left / 2;
							empty.backgroundTop = top / 2;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, classpublic.describeException(e));
				}
				// This runs only after every size field above has been set for the new scale, and
				// before the preview bitmaps that read them.
				empty.updatePageLayout();
				try {
					int previewWidth = empty.offsetX;
					int previewHeight = empty.canvasHeight;
					int quarterWidth = classGlobal.screenWidth / 4;
					Bitmap leftBitmap = ImageHelper.createLeftPreview(previewWidth, previewHeight, empty.backgroundLeft, empty.landscape);
					empty.leftPreview.setImageBitmap(leftBitmap);
					int visibleHeight = classGlobal.screenHeight - classpublic.dpToPx(empty, 180.0F);
					int rightWidth = empty.offsetX;
					int rightHeight = empty.canvasHeight;
					int rightQuarter = classGlobal.screenWidth / 4;
					Bitmap rightBitmap = ImageHelper.createRightPreview(rightWidth, rightHeight, visibleHeight, empty.backgroundTop, empty.landscape);
					empty.rightPreview.setImageBitmap(rightBitmap);
				} catch (Exception e) {
					Log.e(TAG, classpublic.describeException(e));
				}
				for (int index = 0; index < empty.canvasLayout.getChildCount(); index++) {
					// Children are matched by their exact simple class name. A subclass with any
					// other name is left at its old size and position.
					if (empty.canvasLayout.getChildAt(index).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
						try {
							EditText child = (EditText) empty.canvasLayout.getChildAt(index);
							classViewText text = empty.findTextById(child.getId());
							// Stored font sizes become pixels as fontSize * 4 / 3, evaluated left
							// to right, then multiplied by the scale. For example, 24 gives 32 at
							// scale 1 and 64 at scale 2.
							child.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.fontSize * 4 / 3 * empty.scale);
							child.setLineSpacing(text.lineSpacing * empty.scale, 1.0F);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = text.offsetX * empty.scale;
							params.topMargin = text.offsetY * empty.scale;
							child.setLayoutParams(params);
						} catch (Exception e) {
							Log.e(TAG, classpublic.describeException(e));
						}
					} else {
						if (!empty.canvasLayout.getChildAt(index).getClass().getSimpleName().equalsIgnoreCase("MyImageView")) {
							continue;
						}
						try {
							MyImageView child = (MyImageView) empty.canvasLayout.getChildAt(index);
							classViewImage image = empty.findImageById(child.getId());
							if (empty.imageItems != null) {
								Bitmap original = image.bitmap;
								// The stored unscaled bitmap is resampled each time, so repeated
								// zooming never scales an already scaled copy.
								Bitmap bitmap = ImageHelper.scaleBitmap(original, original.getWidth() * empty.scale,
										image.bitmap.getHeight() * empty.scale);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(),
										bitmap.getHeight());
								params.leftMargin = image.offsetX * empty.scale;
								params.topMargin = image.offsetY * empty.scale;
								child.setLayoutParams(params);
								// Images of type 7 are shown through a separate display path.
								if (image.imageType == 7) {
									empty.showTypedImage(child, bitmap, 7, image.imagePath, Boolean.FALSE);
								} else {
									empty.showImage(child, bitmap, image.imagePath, Boolean.FALSE);
								}
							} else {
								Log.i(TAG, "\u56fe\u7247\u662fnull");
							}
						} catch (Exception e) {
							Log.e(TAG, classpublic.describeException(e));
						}
					}
				}
				return;
			}
			message = "\u5df2\u7ecf\u6700\u5927\u4e86\uff0c\u4e0d\u80fd\u8fdb\u4e00\u6b65\u653e\u5927\uff01";
		}
		Toast.makeText(empty, message, Toast.LENGTH_SHORT).show();
	}

	public static void addText(TemplateEmpty empty, String value) {
		try {
			classViewText text = new classViewText();
			text.text = value;
			text.fontSize = 24;
			text.lineSpacing = 0;
			EditText editText = new EditText(empty);
			editText.setId(empty.nextViewId);
			// 32 px per scale step matches the default fontSize 24 under the 4 / 3 rule used when
			// zooming.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty.scale * 32);
			editText.setBackgroundResource(2131165362);
			editText.setHint("<\u7a7a>");
			editText.setText(value);
			// Input is capped at 2035 characters.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2035)});
			Typeface typeface = Typeface.DEFAULT;
			text.style = 2;
			editText.setTypeface(typeface);
			editText.setPadding(0, 0, 0, 0);
			// Touch handling is attached only when the template is editable. Focus tracking below
			// is attached either way.
			if (!empty.readOnly) {
				EditText focused = empty.focusedEditText;
				if (focused != null) {
					focused.clearFocus();
				}
				editText.setOnTouchListener(empty.textTouchListener);
			}
			editText.addTextChangedListener(empty.textWatcher);
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						empty.focusedEditText = (EditText) view;
					}
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int viewWidth = empty.scale * 64;
			int viewHeight = empty.scale * 32;
			int areaWidth = empty.maxWidth;
			// The view is centred in the area left after the background offset. Any negative
			// result, or a view at least as large as the area, is pinned to 0. For example,
			// maxWidth 516, offset 0 and width 64 give 226.
			int left = (areaWidth - empty.backgroundLeft - viewWidth) / 2;
			int areaHeight = empty.maxHeight;
			int top = (areaHeight - empty.backgroundTop - viewHeight) / 2;
			if (viewWidth >= areaWidth) {
				left = 0;
			}
			if (viewHeight >= areaHeight) {
				top = 0;
			}
			params.leftMargin = left <= 0 ? 0 : left;
			params.topMargin = top > 0 ? top : 0;
			empty.canvasLayout.addView(editText, params);
			text.id = empty.nextViewId;
			// Offsets are stored divided by the scale so that zoom can multiply them back.
			text.offsetX = params.leftMargin / empty.scale;
			text.offsetY = params.topMargin / empty.scale;
			empty.textItems.add(text);
			// nextViewId is shared by text and image views, so ids stay unique across both lists.
			// It advances only after the view and its record are both added.
			empty.nextViewId++;
			empty.setModified(true);
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
	}

	public static void addGraphic(TemplateEmpty empty, int imageType, int width, int height, int lineWidth,
			int cornerSize, int lineStyle, int lineLength, int lineDirection, int fillStyle) {
		Bitmap bitmap;
		// Type 1 draws a rectangle, 2 an ellipse and 3 a line. Any other value draws a rounded
		// rectangle. Bitmap creation sits outside the try, so a failure here reaches the caller.
		if (imageType == 1) {
			bitmap = ImageHelper.createRectangle(width, height, lineWidth, cornerSize, lineStyle);
		} else if (imageType == 2) {
			bitmap = ImageHelper.createEllipse(width, height, lineWidth, lineStyle);
		} else if (imageType == 3) {
			bitmap = ImageHelper.createLine(lineLength, lineDirection, lineWidth);
		} else {
			bitmap = ImageHelper.createRoundRect(width, height, lineWidth, cornerSize, lineStyle);
		}
		try {
			classViewImage image = new classViewImage();
			image.bitmap = bitmap;
			Bitmap scaled = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth() * empty.scale, bitmap.getHeight() * empty.scale);
			MyImageView view = new MyImageView(empty);
			view.setId(empty.nextViewId);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.setOnTouchListener(empty.imageTouchListener);
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View focusedView, boolean hasFocus) {
					// Focus on a graphic marks its record as selected, and losing focus clears it.
					setImageSelected(empty, focusedView.getId(), hasFocus);
				}
			});
			int viewWidth = scaled.getWidth();
			int viewHeight = scaled.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
			int areaWidth = empty.maxWidth;
			int left = (areaWidth - empty.backgroundLeft - viewWidth) / 2;
			int areaHeight = empty.maxHeight;
			int top = (areaHeight - empty.backgroundTop - viewHeight) / 2;
			if (viewWidth >= areaWidth) {
				left = 0;
			}
			if (viewHeight >= areaHeight) {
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
			view.offsetLeft = left;
			view.offsetTop = top;
			empty.canvasLayout.addView(view, params);
			image.id = empty.nextViewId;
			image.imagePath = "pointpic";
			image.offsetX = view.offsetLeft / empty.scale;
			image.offsetY = view.offsetTop / empty.scale;
			image.imageType = imageType;
			// The record keeps the unscaled bitmap size. The view gets the scaled copy.
			image.width = bitmap.getWidth();
			image.height = bitmap.getHeight();
			image.lineWidth = lineWidth;
			image.cornerSize = cornerSize;
			image.lineStyle = lineStyle;
			image.lineLength = lineLength;
			image.lineDirection = lineDirection;
			image.fillStyle = fillStyle;
			empty.showImage(view, scaled, "pointpic", Boolean.FALSE);
			empty.imageItems.add(image);
			empty.nextViewId++;
			empty.setModified(true);
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
	}

	/**
	 * Returns true only when the saved MAC matches a bonded device, and only then sets printerMac.
	 * Every other outcome returns false after opening the printer list, starting pairing, or
	 * posting an error to inputHandler.
	 */
	public static boolean connectPrinter(TemplateEmpty empty) {
		try {
			String path = classpublic.getAppRootPath(empty.getApplicationContext()) + "/printerlist.xml";
			if (new File(path).exists()) {
				File file = new File(path);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references in the printer list are not expanded while parsing.
				factory.setExpandEntityReferences(false);
				Message message;
				try {
					NodeList printers = factory.newDocumentBuilder().parse(file).getDocumentElement()
							.getElementsByTagName("printer");
					Intent intent;
					if (printers != null) {
						String mac;
						// With several printers, the first one whose default attribute is "true"
						// wins. If none is marked, the user picks from the printer list.
						if (printers.getLength() > 1) {
							// several printers saved: use the one marked as default
							mac = "";
							for (int i = 0; i < printers.getLength(); i++) {
								Node node = printers.item(i);
								NamedNodeMap attributes = node.getAttributes();
								for (int j = 0; j < attributes.getLength(); j++) {
									Node attribute = attributes.item(j);
									String nodeName = attribute.getNodeName();
									String nodeValue = attribute.getNodeValue();
									if ("default".equals(nodeName) && nodeValue.equals("true")) {
										mac = node.getFirstChild().getNodeValue();
										break;
									}
								}
								if (!mac.equals("")) {
									break;
								}
							}
							if (mac.equals("")) {
								intent = new Intent(empty, printerbrowse.class);
								// Request code 600 identifies the printer list's result.
								empty.startActivityForResult(intent, REQUEST_PRINTERS);
								return false;
							}
						} else {
							// Zero printers opens the list. Exactly one is used whether or not it
							// is marked default.
							if (printers.getLength() != 1) {
								intent = new Intent(empty, printerbrowse.class);
								empty.startActivityForResult(intent, REQUEST_PRINTERS);
								return false;
							}
							// The MAC is the first child node's value. It is trimmed and then
							// compared case-insensitively with bonded addresses.
							mac = printers.item(0).getFirstChild().getNodeValue();
						}
						Log.i(TAG, "\u627e\u5230MAC\uff1a" + mac);
						Object[] devices = empty.bluetoothAdapter.getBondedDevices().toArray();
						for (int i = 0; i < devices.length; i++) {
							if (((BluetoothDevice) devices[i]).getAddress().equalsIgnoreCase(mac.trim())) {
								empty.printerMac = mac.trim();
								return true;
							}
						}
						// the saved printer is not paired yet
						Method method = BluetoothDevice.class.getMethod("createBond");
						Log.d("BlueToothTestActivity", "\u5f00\u59cb\u914d\u5bf9");
						Boolean bonded = (Boolean) method.invoke(empty.bluetoothAdapter.getRemoteDevice(mac.trim()));
						Toast.makeText(empty, "\u6b63\u5728\u51c6\u5907\u914d\u5bf9\u6253\u5370\u673a...", Toast.LENGTH_LONG)
								.show();
						return false;
					}
					intent = new Intent(empty, printerbrowse.class);
					empty.startActivityForResult(intent, REQUEST_PRINTERS);
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, classpublic.describeException(e));
					message = new Message();
					// All parse failures post the same message, with what 4 and arg1 -65535.
					message.what = 4;
					message.arg1 = -65535;
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(TAG, classpublic.describeException(e));
					message = new Message();
					message.what = 4;
					message.arg1 = -65535;
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(TAG, classpublic.describeException(e));
					message = new Message();
					message.what = 4;
					message.arg1 = -65535;
				} catch (Exception e) {
					Log.e(TAG, classpublic.describeException(e));
					message = new Message();
					message.what = 4;
					message.arg1 = -65535;
				}
				empty.inputHandler.sendMessage(message);
			} else {
				empty.startActivityForResult(new Intent(empty, printerbrowse.class), REQUEST_PRINTERS);
			}
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
		return false;
	}

	public static void showImageTools(TemplateEmpty empty) {
		PopupWindow popup = empty.colorPopup;
		// If a popup already exists, this call only dismisses it and builds nothing.
		if (popup != null) {
			popup.dismiss();
		} else {
			try {
				View layout = empty.getLayoutInflater().inflate(2131427549, null, false);
				GridView gridView = (GridView) layout.findViewById(2131231224);
				ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
				int[] iconArray = {2131165624, 2131165625, 2131165701, 2131165799, 2131165578, 2131165324, 2131165323,
						2131165643};
				String[] itemArray = {"\u5de6\u65cb90\u5ea6", "\u53f3\u65cb90\u5ea6", "\u7f29\u5c0f\u56fe\u7247",
						"\u653e\u5927\u56fe\u7247", "\u8c03\u6574\u4fee\u6539", "\u56fe\u7247\u4fdd\u5b58",
						"\u5220\u9664\u56fe\u7247", "\u9501\u5b9a"};
				// Both arrays hold 8 entries. The click listener relies on this order of icons and
				// labels.
				for (int i = 0; i < 8; i++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("ItemImage", iconArray[i]);
					hashMap.put("ItemText", itemArray[i]);
					listItems.add(hashMap);
				}
				gridView.setAdapter(new SimpleAdapter(empty, listItems, 2131427464, new String[]{"ItemImage", "ItemText"},
						new int[]{2131230726, 2131230727}));
				gridView.setOnItemClickListener(empty.new ItemClickListenerImageTool());
				(empty.colorPopup = new PopupWindow(layout, classGlobal.screenWidth, classpublic.dpToPx(empty, 150.0F), true))
						.setAnimationStyle(2131820556);
				Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
				BitmapDrawable colorDraw = new BitmapDrawable(empty.getResources(), bmp);
				// The popup gets a background drawable because PopupWindow needs one to react to
				// outside touches on older platform versions.
				empty.colorPopup.setBackgroundDrawable(colorDraw);
				// set Touch Cancel
				layout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Drag moves are consumed on the popup content. All other events pass
						// through to the grid.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true;
						}
						return false;
					}
				});
			} catch (Exception e) {
				Log.e(TAG, classpublic.describeException(e));
			}
		}
	}
}
