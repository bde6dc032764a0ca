/*
 * Runs a label editor in which text boxes, pictures, shapes, barcodes and backgrounds are placed
 * on canvasLayout, saved to or loaded from an XML template, and printed over Bluetooth as one
 * flattened bitmap. Each item pairs a child view with a classViewImage or classViewText record
 * that shares its view id. Touch listeners move the views and write unscaled positions back to the
 * records, while save, print and zoom walk canvasLayout's children in order and look each record
 * up by id. Page geometry (offsetX, canvasHeight, centerX, backgroundHeight, maxWidth, maxHeight)
 * is derived from label size, baseUnit, orientation and scale by onCreate, zoom, loadTemplate or
 * computeLayout, and updatePageLayout then applies it to touchLayout and canvasLayout. Saving,
 * connecting and printing run on worker threads and report through inputHandler: what selects the
 * task (1 keyboard panel, 2 save, 3 preview, 4 print, 5 Bluetooth) and arg1 carries the outcome.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.b.a.l;
import com.example.Tobaccoprinter.MiscUtils;
import com.google.zxing.BarcodeFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// This file holds the TemplateEmpty activity: the Bluetooth message handler, the activity's view and state
// fields, the click listener that answers the toolbar and action buttons, and the editor's touch, layout,
// file and print members.
/**
 * This is an editing page for a label. Each item is shown as a view inside canvasLayout and
 * recorded in imageItems or textItems. On screen, sizes and offsets are multiplied by scale, while
 * the records keep unscaled values.
 */
// 空白模板编辑界面
public class TemplateEmpty extends Activity
{
	
	/**
	 * Expects msg.obj to be a Bundle whose "devicename" holds a device address. That address
	 * becomes printerMac before connecting. Any exception, such as a non-Bundle obj, is only
	 * logged.
	 */
	//找到打印机后，
	public class BluetoothHandler extends Handler {
		
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);

			// BluetoothReceiver fills this Bundle with the bonded device's address under
			// devicename, the same key read below.
			Bundle b = (Bundle)message.obj;        //获取bundle
			String value="";

			try {
				value = b.getString("devicename");			//找到打印机的mac地址
				
				// printerMac must be set first, because connectPrinter() passes printerMac.trim()
				// to getRemoteDevice and shows it in the progress text.
				printerMac = value;
				
				// This is the instance connectPrinter(), which opens or reuses printHelper and
				// starts the thread that waits for the link and then prints printBitmap.
				connectPrinter();				//连接打印机
			}
			catch (Exception ex) {
				Log.e("TemplateEmpty", classpublic.describeException(ex));
			}
			
			value.equals("");
		}
	}

    /**
     * The static field is shared by every instance of this screen.
     */
	//消息处理器
	public static Handler mainHandler = new Handler();
	
	public TextView titleText;
	
	//预览图片
	public ImageView leftPreview;
	/**
	 * leftPreview holds the horizontal ruler and rightPreview the vertical one; both are rebuilt
	 * in onCreate, on each page pan in layoutTouchListener and after every zoom step.
	 */
	public ImageView rightPreview;
	
	//在状态条上的按钮
	public ImageButton saveButton;
	public ImageButton printButton;
	/**
	 * Shows the lock state of the page: the lock case swaps its icon and toggles busy, and turning
	 * on whole-canvas moving resets it to the unlocked icon.
	 */
	public ImageButton lockButton;//锁定按钮
	/**
	 * Shows whether isMoveEnabled is on; the move-toggle case swaps its icon each time.
	 */
	public ImageButton flipButton;//整体移动按钮
	
	/**
	 * Despite the names, pageWidth and pageHeight hold the new left and top margin of the image
	 * being dragged or resized, not a page size.
	 */
	//页面布局的宽度、高度
	public int pageWidth;
	public int pageHeight;
	
	// 显示文字和图片的容器
	public FrameLayout canvasLayout;
	
	public MyRelativeLayout rootLayout;
	
	//生成预览窗口
	public ProgressDialog progressDialog;
	
	public Button actionButton;
	public Button addImageButton;
	
	//查找打印机
	public BluetoothAdapter bluetoothAdapter;
	
	public Button addTextButton;
	
	/**
	 * Registered by registerBluetoothReceiver from onCreate and unregistered in onDestroy; it
	 * passes bond results for printerMac to bluetoothHandler and drops printHelper's link on
	 * disconnect.
	 */
	public BluetoothReceiver bluetoothReceiver;
	
	public Button addLineButton;
	
	/**
	 * Stays null until connectPrinter() builds one for bluetoothDevice; each reconnect closes the
	 * old helper and replaces it. The connect thread reads its connected and printing flags, and
	 * printImage sends pages through it.
	 */
	public PrintHelper printHelper;
	
	public Button deleteButton;
	
	/**
	 * The device looked up from printerMac on each reconnect in connectPrinter().
	 */
	public BluetoothDevice bluetoothDevice;
	
	public ImageButton zoomInButton;
	public ImageButton zoomOutButton;
	
	/**
	 * Built on the first showImageTools call and then reused; later calls only dismiss it before
	 * callers show it again. Its grid picks go to ItemClickListenerImageTool, which dismisses it
	 * after each pick.
	 */
	public PopupWindow colorPopup;//字体、颜色的弹出菜单
	/**
	 * Built by showToolPopup on first use with the six text tools; picks go to
	 * ItemClickListenerTextTool.
	 */
	public PopupWindow editPopup;//编辑的弹出菜单
	
	//预览图片
	public ImageView previewImage;
	
	//画布的图片，打印整个布局时使用
	public Bitmap printBitmap;
	
	/**
	 * Its height bounds vertical panning in layoutTouchListener: a shorter page is centred in it,
	 * a taller one may scroll until its bottom meets the container's bottom.
	 */
	public FrameLayout canvasContainer;
	
	//触摸事件
	public FrameLayout touchLayout;
	
	/**
	 * Holds the nine insert tools set up by initGridView.
	 */
	public GridView gridView;
	
	/**
	 * The image most recently pressed; set by imageTouchListener and read by the image tools,
	 * rotate and resize code. Its highlighted flag is the lock state that blocks moving and
	 * editing.
	 */
	public MyImageView selectedImage;
	public MyImageView lastImage;
	
	//当前获得焦点的文字框
	public EditText focusedEditText;
	
	//文字编辑按钮
	public ImageButton insertImageButton;
	
	//图片列表
	public GridView imageGrid;
	
    /**
     * This is the multiplier between a stored bitmap and its on-screen copy. Size limits are also
     * checked against it.
     */
	//缩放倍数
	public int scale = 1;
	
	//在canvasLayout 上，x坐标比0多的偏移量
	public int offsetX = 0;
	
	//在canvasLayout 上，中心点的X坐标
	public int centerX = 0;
	
	//最大宽度，最大长度
	public int maxWidth = 0;
	/**
	 * maxWidth and maxHeight are the canvas size in on-screen pixels at the current scale. Drags
	 * clamp to them, printing divides them by scale to size the output bitmap, and
	 * updatePageLayout sizes canvasLayout with them.
	 */
	public int maxHeight = 0;
	
	//画布的高度
	public int canvasHeight = 0;
	
	//背景高度
	public int backgroundHeight = 0;
	
	//基准单位
	public int baseUnit = 0;
	
	//在canvasLayout 上，背景的左边位置
	public int backgroundLeft = 0;
	
	//在canvasLayout 上，背景的上边位置
	public int backgroundTop = 0;
	
	//标签的横竖设置：默认0竖, 1横
	public int landscape = 0;
	
	//标签的份数
	public int copies = 1;
	
	//触摸点坐标
	public float downRawX = 0.0F;
	/**
	 * downRawX and downRawY hold the last applied touch point in raw screen coordinates. All three
	 * touch listeners and gestureListener share them, and each resets them after applying a move
	 * so the next delta covers only the new motion.
	 */
	public float downRawY = 0.0F;
	
	//是否有移动
	public boolean hasMoved = false;
	
	//是否移动整个画布
	public boolean isMoveEnabled = false;
	
    /**
     * This is the id given to the next view. It always stays above every id placed so far.
     */
	//下一个编辑框的ID
	public int nextViewId = 0;
	
	//文字编辑功能是否打开
	public boolean readOnly = false;
	
		/**
		 * While true, touching a child does not re-attach layoutTouchListener on release, so the
		 * page stays unpannable.
		 */
	//标识：屏幕是否被锁定
	public boolean busy = false;
	
	// 事件处理
	//键盘处理器
	public InputHandler inputHandler = new InputHandler();
	
	/**
	 * Receives the devicename Bundle that BluetoothReceiver posts when the printer in printerMac
	 * finishes bonding.
	 */
	public Handler bluetoothHandler = new BluetoothHandler();
	
	//当前布局文件的路径
	public String filePath = "";
	
	//标识：布局中的内容是否有未保存的变化
	public boolean busy2 = false;
	
	/**
	 * Read in onActivityResult after the save browser returns: 1 clears the canvas after saving
	 * and 2 also opens the file browser.
	 */
	public int connectState = 0;
	
	public int counter = 0;
	
	//打印机的mac
	public String printerMac = "";
	
	//打印的张数
	public int copies2 = 0;
	
//存储图片控件数据
	public List<classViewImage> imageItems = new ArrayList<>();//标签中的图片列表
	/**
	 * Text box records keyed by textId, which equals the EditText's view id. Offsets are unscaled,
	 * and text follows the box through textWatcher.
	 */
	public List<classViewText> textItems = new ArrayList<>();//标签中的文本框列表
	
	// on click事件
	public View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Each case matches one toolbar view id; onCreate attaches this single listener to
			// those views, so a new button needs both the attach there and a case here.
			switch(v.getId()){
			// With unsaved changes (busy2) a three-way prompt decides: save, leave without saving,
			// or stay. The prompt path returns early, so finish() below runs only when nothing is
			// unsaved or building the prompt threw.
			case 2131230844://退出
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty filePath means the layout was never saved or loaded, so
								// the save browser asks for a name and its answer arrives under
								// request code 400.
								if (filePath.equals("")) {
									openFileSaveBrowser(TemplateEmpty.this);
								} else {
									// saveTemplate only starts its writing thread and returns, so
									// finish() follows without waiting for the save result
									// message.
									saveTemplate(filePath);
									finish();
								}
							}
						});
						// ExitListener and TemplateEmptyExitCancelListener receive the activity;
						// the back key in onKeyDown uses the same pair.
						builder.setNegativeButton("不保存", new ExitListener(TemplateEmpty.this));
						builder.setNeutralButton("取消", new TemplateEmptyExitCancelListener(TemplateEmpty.this));
						builder.create();
						builder.show();
						return;
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
				}
				finish();
				return;
				
			// Starting a new label asks first when changes are unsaved; the chosen listener then
			// takes over and this case returns.
			case 2131230852://新建
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new TemplateEmptyNewSaveListener(TemplateEmpty.this));
						builder.setNegativeButton("不保存", new TemplateEmptyNewDiscardListener(TemplateEmpty.this));
						builder.setNeutralButton("取消", new TemplateEmptyNewCancelListener(TemplateEmpty.this));
						builder.create().show();
						return;
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
						return;
					}
				}
				//清除屏幕上的图片和文字
				clearAll();
				// clearAll has already reset busy2; this also hides previewImage, the
				// unsaved-changes marker.
				setHintVisible(false);
				return;
				
			// Opening a file asks about unsaved changes first; otherwise the open browser starts
			// and its result comes back under request code 401.
			case 2131230854://打开
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new TemplateEmptyOpenSaveListener(TemplateEmpty.this));
						builder.setNegativeButton("不保存", new TemplateEmptyOpenDiscardListener(TemplateEmpty.this));
						builder.setNeutralButton("取消", new TemplateEmptyOpenCancelListener(TemplateEmpty.this));
						builder.create();
						builder.show();
						return;
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
						return;
					}
				}
				//打开文件浏览器
				openFileBrowser();
				return;
				
			case 2131230855://纸张设置
				try {
					// The second argument is a style resource id for the dialog.
					Dialog_tempempty_papersetting dialog = new Dialog_tempempty_papersetting(TemplateEmpty.this, 2131820867);
					// The dialog is seeded from the current page: baseUnit, landscape (0 portrait,
					// 1 landscape) and copies go in unchanged.
					dialog.defaultHeight = baseUnit;
					dialog.defaultOrent = landscape;
					dialog.defaultDensity = copies;
					// labelHeight is divided by 8 for the dialog, so a labelHeight of 384 shows as
					// 48.
					dialog.defaultWidth = classGlobal.labelHeight / 8;
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception ex) {
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
				return;
				
			// InputHandler's what 3 branch dismisses this dialog, opening Preview when arg1 is 0
			// and showing a failure toast when it is -1.
			case 2131230856://预览
				(progressDialog = ProgressDialog.show(TemplateEmpty.this, "", "正在生成预览图片，请稍侯...", true))
						.show();
				new TemplateEmptyPreviewThread(TemplateEmpty.this).start();
				return;
				
			// Printing flattens the canvas into printBitmap here and asks for a copy count;
			// sending is left to the confirm listener and connectPrinter().
			case 2131230857://打印
			{
				//统计需要打印的文字框
				int textCount = 0;
				// A text box is counted when MiscUtils.isTextEqual(box, "") is false, the box has
				// a laid-out size and it has a record. Images count through imageItems.size(), so
				// any image record makes the page printable.
				for (int i = 0; i < canvasLayout.getChildCount(); i++) {
					// Children are told apart by simple class name, so only views whose class is
					// exactly EditText or MyImageView take part.
					if (canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
						EditText mEditText = (EditText) canvasLayout.getChildAt(i);
						if (!MiscUtils.isTextEqual(mEditText, "") && mEditText.getWidth() > 0 && mEditText.getHeight() > 0
								&& findTextById(mEditText.getId()) != null) {
							textCount++;
						}
					}
				}
				String mystring;
				// With no image records and no counted boxes a toast reports that there is nothing
				// to print.
				if (imageItems.size() + textCount == 0) {
					mystring = "没有需要打印的文字或图片";
				} else {
					Bitmap bitmap;
					try {
						// The output is built at unscaled size so it does not depend on zoom:
						// maxWidth 768 at scale 2 gives 384.
						int width = maxWidth / scale;
						int height = maxHeight / scale;
						int pixelCount = width * height;
						// Every pixel starts at 0, which is fully transparent in ARGB_8888.
						int[] pixels = new int[pixelCount];
						for (int i = 0; i < pixelCount; i++) {
							pixels[i] = 0;
						}
						// Bitmap.createBitmap from a colour array returns an immutable bitmap and
						// a Canvas needs a mutable one, hence the copy.
						bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
								.copy(Bitmap.Config.ARGB_8888, true);
						Canvas canvas = new Canvas(bitmap);
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.FILL);
						//把文字框和图片逐个画到画布上
						for (int i = 0; i < canvasLayout.getChildCount(); i++) {
							Bitmap partBitmap;
							float left;
							int top;
							if (canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
								EditText mEditText = (EditText) canvasLayout.getChildAt(i);
								classViewText textActor = findTextById(mEditText.getId());
								// The same skip test as the count above: empty, unrecorded or not
								// yet laid-out boxes are left out.
								if (mEditText.getText().toString().equals("") || textActor == null
										|| mEditText.getWidth() <= 0 || mEditText.getHeight() <= 0) {
									continue;
								}
								// The box is rendered to its own bitmap by ImageHelper, given the
								// record's lineSpacing and the current scale.
								partBitmap = ImageHelper.createTextBitmap(TemplateEmpty.this, mEditText, textActor.lineSpacing, scale);
								// Text boxes are laid out at zoomed size, so their positions are
								// divided by scale. Image positions are taken from the stored
								// offsets, which are already unscaled.
								left = mEditText.getLeft() / scale;
								top = mEditText.getTop() / scale;
							} else {
								// Children that are neither EditText nor MyImageView are not
								// drawn.
								if (!canvasLayout.getChildAt(i).getClass().getSimpleName()
										.equalsIgnoreCase("MyImageView")) {
									continue;
								}
								classViewImage imageActor = findImageById(((MyImageView) canvasLayout.getChildAt(i)).getId());
								// Images with no classViewImage entry, or of type 7 (background),
								// are left out of the print.
								if (imageActor == null || imageActor.brightness == 7) {
									Log.i("TemplateEmpty", "图片是null");
									continue;
								}
								// The unscaled record bitmap is converted by its imagePath, so the
								// print never carries the zoomed on-screen copy.
								Bitmap sourceBitmap = ImageHelper.convertForPrint(imageActor.bitmap, imageActor.imagePath);
								partBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
										sourceBitmap.getHeight());
								left = imageActor.offsetX;
								top = imageActor.offsetY;
							}
							// Children are drawn in canvasLayout order, so later children paint
							// over earlier ones where they overlap.
							canvas.drawBitmap(partBitmap, left, top, paint);
						}
					} catch (Exception ex) {
						// Any failure while drawing dismisses progressDialog if one exists and
						// nulls the bitmap, which leads to the failure toast below.
						Log.e("TemplateEmpty", classpublic.describeException(ex));
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						bitmap = null;
					}
					// printBitmap is what printImage later sends; for landscape labels it is
					// replaced by a 90-degree rotation.
					printBitmap = bitmap;
					if (bitmap != null) {
						//横向，就转90度
						if (landscape == 1) {
							printBitmap = ImageHelper.rotateBitmap(bitmap, 90);
						}
						// The copy prompt accepts digits only and at most two characters, so it
						// holds 0 to 99; it starts at 1 with the text selected for overtyping.
						final EditText countText = new EditText(TemplateEmpty.this);
						countText.setText("1");
						countText.setInputType(InputType.TYPE_CLASS_NUMBER);
						countText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
						countText.selectAll();
						// TemplateEmptyCopiesConfirmListener receives the prompt's EditText when
						// Confirm is pressed; Cancel has no listener and only closes the dialog.
						new AlertDialog.Builder(TemplateEmpty.this).setTitle("打印张数")
								.setMessage("请输入您要打印的纸张数量,最大99张！")
								.setIcon(2131165464).setView(countText)
								.setPositiveButton("确定", new TemplateEmptyCopiesConfirmListener(TemplateEmpty.this, countText))
								.setNegativeButton("取消", null).show();
						return;
					}
					// Reached only when building the bitmap failed and bitmap is null.
					mystring = "横向打印图片获取失败！";
				}
				Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_LONG).show();
				return;
			}
				
			case 2131230858://保存
				// A known filePath saves in place without a dialog; a first save goes through the
				// save browser and request code 400.
				if (!filePath.equals("")) {
					try {
						saveTemplate(filePath);
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
					return;
				}
				//显示保存文件对话框
				openFileSaveBrowser(TemplateEmpty.this);
				return;
				
			case 2131230861://设置
			{
				Intent intent = new Intent();
				intent.setClass(TemplateEmpty.this, settingActivity.class);
				startActivity(intent);
				return;
			}
				
			// zoom's second parameter is zoomOut, so this button lowers scale and the next case
			// raises it.
			case 2131230868:
				zoom(TemplateEmpty.this, true);
				return;
				
			case 2131230869:
				zoom(TemplateEmpty.this, false);
				return;
				
			// Turning whole-canvas moving on also unlocks the page and re-attaches
			// layoutTouchListener, because that listener is what performs the group move.
			case 2131230871://切换是否移动整个画布
			{
				String mystring;
				if (isMoveEnabled) {
					flipButton.setImageResource(2131165738);
					isMoveEnabled = false;
					mystring = "关闭整体移动功能。";
				} else {
					isMoveEnabled = true;
					flipButton.setImageResource(2131165736);
					if (busy) {
						lockButton.setImageResource(2131165642);
						busy = false;
						touchLayout.setOnTouchListener(layoutTouchListener);//恢复移动事件
					}
					mystring = "打开整体移动功能。";
				}
				Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_SHORT).show();
				return;
			}
				
			// Locking removes touchLayout's listener so the page cannot be panned; busy also stops
			// child listeners from re-attaching it on release.
			case 2131230872://锁定屏幕
				try {
					String mystring;
					if (busy) {
						lockButton.setImageResource(2131165642);
						busy = false;
						touchLayout.setOnTouchListener(layoutTouchListener);//恢复移动事件
						mystring = "屏幕可以拖动。";
					} else {
						lockButton.setImageResource(2131165612);
						busy = true;
						touchLayout.setOnTouchListener(null);//不能移动事件
						mystring = "屏幕被锁定。";
					}
					Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
				return;
				
			// readOnly true is the text-entry mode: clearTextFocus strips each text box's touch
			// listener so taps reach the EditText itself. readOnly false restores
			// textTouchListener, making boxes draggable and opening the text tools on tap.
			case 2131230873://切换文字编辑功能
				try {
					String mystring;
					if (readOnly) {
						insertImageButton.setImageResource(2131165606);
						readOnly = false;
						
						//清除编辑框获取焦点状态
						View focusView = getCurrentFocus();
						// Focus is cleared only when the focused view is the tracked text box.
						if (focusView != null && focusView.getId() == focusedEditText.getId()) {
							touchLayout.setFocusable(true);
							focusedEditText.clearFocus();
						}
						
						// Each plain EditText child drops focus and gets textTouchListener back.
						for (int i = 0; i < canvasLayout.getChildCount(); i++) {
							if (canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
								EditText mEditText = (EditText) canvasLayout.getChildAt(i);
								mEditText.clearFocus();
								mEditText.setOnTouchListener(textTouchListener);//打开移动
							}
						}
						// hideKeyboard also posts what 1 with arg1 1 to inputHandler.
						hideKeyboard(TemplateEmpty.this);
						
						mystring = "关闭了文字编辑功能。\n"
								+ "打开了文字工具栏功能。";
					} else {
						insertImageButton.setImageResource(2131165605);
						readOnly = true;
						clearTextFocus(TemplateEmpty.this);
						
						mystring = "打开了文字编辑功能。\n"
								+ "关闭了文字工具栏功能。";
					}
					
					//信息提示
					Toast toast = Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_LONG);
					toast.show();
				} catch (Exception ex) {
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
				return;
				
			default:
				return;
			}
		}
	};

		/**
		 * The image selected before the current one; ImageViewThread2 redraws it after its
		 * selected flag is cleared.
		 */
		public MyImageView imageView2; // 上一次选中的图片，用于恢复其状态
		public MyRelativeLayout relativeLayout;
		public Button button;
		/* 图片的触摸事件监听器
		 * 1、按下时选中当前图片，取消上一张图片的选中状态
		 * 2、记录上次触点坐标，然后与当前触点坐标进行计算，得到滑动距离，在画布范围内移动图片
		 * 3、未拖动而松开时弹出图片编辑菜单
		 */		
		public View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nums = event.getPointerCount();
				// Only single-pointer events are handled; with more fingers the event is still
				// consumed but nothing changes.
				if (nums==1){
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 手指压下屏幕
							// Detaching touchLayout's listener stops the page from panning under
							// the finger while an image is pressed; ACTION_UP re-attaches it
							// unless busy locks the page.
							touchLayout.setOnTouchListener(null);
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							// The previous selection is cleared and redrawn before the pressed
							// view becomes selectedImage.
							if (selectedImage!=null){
								imageView2 = selectedImage;
								imageView2.selected = false;
								new Thread(new ImageViewThread2()).start();
							}
							selectedImage = (MyImageView) v;
							selectedImage.selected = true;
							selectedImage.highlighted = selectedImage.highlighted;
							// postInvalidate lets the worker thread queue a redraw that then runs
							// on the UI thread.
							new Thread(new ImageViewThread()).start();
							break;
						case MotionEvent.ACTION_MOVE: // 当触点移动时，激发该事件
							if (!selectedImage.highlighted){ //图片处于锁定状态，无法移动
								// dx and dy are measured from the last applied point, not from the
								// first press.
								float dx = event.getRawX() - downRawX;
								float dy = event.getRawY() - downRawY;
								// Either axis must move more than one pixel; the anchor is not
								// reset until then, so the offset keeps building.
								if (Math.abs(dx) > 1 || Math.abs(dy) > 1 ){
									// The new margin is the view's current left plus dx. For
									// example left 100 and dx 30 give 130; with width 300 and
									// maxWidth 384, 130 + 300 exceeds 384, so the margin becomes
									// 84.
									pageWidth = (int)(dx + v.getLeft());
									pageHeight = (int)(dy + v.getTop());
									if (pageWidth < 0) pageWidth = 0;
									else if (pageWidth + selectedImage.getWidth() > maxWidth){
										// 不允许拖动出最大的画布之外
										pageWidth = maxWidth - selectedImage.getWidth();
									}
									// Top is clamped the same way against 0 and maxHeight.
									if (pageHeight < 0) pageHeight = 0;
									else if (pageHeight + selectedImage.getHeight() > maxHeight){
										// 不允许拖动出最大的画布之外
										pageHeight = maxHeight - selectedImage.getHeight();
									}
									// event.getRawX()是实时的绝对坐标
									FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
									newParams.leftMargin = pageWidth;
									newParams.topMargin = pageHeight;
									// updateViewLayout replaces the params while keeping the
									// view's current width and height.
									canvasLayout.updateViewLayout(v, newParams);
									// Records take unscaled values, so pageWidth 130 at scale 2 is
									// stored as 65.
									updateImageLeft(selectedImage.getId(), pageWidth/scale);
									updateImageTop(selectedImage.getId(), pageHeight/scale);
									// The anchor moves only after a move is applied, so small
									// motions accumulate until they pass the threshold.
									downRawX = event.getRawX();
									downRawY = event.getRawY();
									// hasMoved tells ACTION_UP that this press was a drag, so no
									// menu opens.
									hasMoved = true;
									// Any moved item marks the layout as unsaved.
									setHintVisible(true);
								}
							}
							break;
						case MotionEvent.ACTION_UP: // 当触点松开时，激发该事件
							// A release after a drag only clears hasMoved; a release without
							// movement opens the image tools.
							if (hasMoved) hasMoved=false;
							else{ // 拖动之后不弹出编辑菜单
								try{
									hideKeyboard(TemplateEmpty.this);
									// showImageTools dismisses an existing popup or builds it on
									// first use; showAsDropDown then shows it under the menu_main
									// view.
									showImageTools(TemplateEmpty.this);
									View view = findViewById(R.id.menu_main);
							        colorPopup.showAsDropDown(view);
							        // A locked image still gets the menu, plus a toast; the menu
							        // items themselves check the lock.
							        if (selectedImage.highlighted) Toast.makeText(TemplateEmpty.this, "图片已锁定，请解锁!", Toast.LENGTH_LONG).show();
								}catch(Exception ex){
									Log.e("TemplateEmpty", classpublic.describeException(ex));
								}
							}
							// Re-attached after every release unless busy, pairing with the detach
							// on ACTION_DOWN.
							if (!busy) touchLayout.setOnTouchListener(layoutTouchListener);
							break;
						case MotionEvent.ACTION_POINTER_DOWN: // 有非主要的手指按下，即不是第一个按住屏幕的手指
							float[] vector1 = getPinchVector(TemplateEmpty.this, event);
							if (getPinchVector(TemplateEmpty.this, event)[2] > 10f) {
								// 两指之间的距离超过阈值
							}
							break;
						case MotionEvent.ACTION_POINTER_UP: // 有非主要的手指松开
							Log.i("TemplateEmpty", "多点弹起");
							break;
						}
					}catch(Exception ex){
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
							
				}
				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		};
		
		/* 文字编辑框的触摸事件监听器
		 * 1、只处理单点触摸
		 * 2、记录上次触点坐标，然后与当前触点坐标进行计算，得到滑动距离，移动输入框
		 * 3、未拖动而松开时弹出文字编辑菜单
		 */		
		public View.OnTouchListener textTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nums = event.getPointerCount();
				if (nums==1){
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 手指压下屏幕
							// As with images, the page stops panning while a text box is pressed.
							touchLayout.setOnTouchListener(null);
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							// The pressed box becomes focusedEditText, which textWatcher, the text
							// tools and SMS insertion all act on.
							focusedEditText = (EditText) v;
							// Touching text deselects any selected image and redraws it.
							if (selectedImage!=null) {
								selectedImage.selected = false;
								new Thread(new ImageViewThread()).start();
							}
							break;
						case MotionEvent.ACTION_MOVE: // 当触点移动时，激发该事件
							float dx = event.getRawX() - downRawX;
							float dy = event.getRawY() - downRawY;
							if (Math.abs(dx) > 1 || Math.abs(dy) > 1 ){
								// Unlike images, text boxes are clamped only at 0 on each axis and
								// not against maxWidth or maxHeight.
								pageWidth = (int)(dx + v.getLeft());
								pageHeight = (int)(dy + v.getTop());
								if (pageWidth < 0) pageWidth = 0;
								if (pageHeight < 0) pageHeight = 0;
								// event.getRawX()是实时的绝对坐标
								FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
								newParams.leftMargin = pageWidth;
								newParams.topMargin = pageHeight;
								v.setLayoutParams(newParams);
								downRawX = event.getRawX();
								downRawY = event.getRawY();
								// The record stores the unscaled position under focusedEditText's
								// id, which ACTION_DOWN set to this view.
								setTextLeft(focusedEditText.getId(), pageWidth/scale);
								setTextTop(focusedEditText.getId(), pageHeight/scale);
								hasMoved = true;
								setHintVisible(true);
							}
							break;
						case MotionEvent.ACTION_UP: // 当触点松开时，激发该事件
							// The page listener is restored before the tap check, unless busy
							// locks the page.
							if (!busy) touchLayout.setOnTouchListener(layoutTouchListener);
							if (hasMoved) hasMoved=false;
							else{
								try{
									// A tap without movement hides the keyboard and shows the
									// six-item text tools popup under menu_main.
									focusedEditText = (EditText) v;
									hideKeyboard(TemplateEmpty.this);
									showToolPopup(TemplateEmpty.this); // 对EditText编辑的弹出工具菜单
									View view = findViewById(R.id.menu_main);
									editPopup.showAsDropDown(view);
								}catch(Exception ex){
									Log.e("TemplateEmpty", classpublic.describeException(ex));
								}
							}
							break;
						case MotionEvent.ACTION_POINTER_UP: // 有非主要的手指松开
							Log.i("TemplateEmpty", "多点弹起");
							break;
						}
					}catch(Exception ex){
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
				}
				return true;			
			}
		};
		
		/* 刷新当前选中的图片 */
		public class ImageViewThread implements Runnable {
			@Override
			public void run() {
				// selectedImage is read when the thread runs, so a selection made in between is
				// the one redrawn.
				if (selectedImage != null) selectedImage.postInvalidate(); // 刷新界面
			}
		}
		/* 刷新上一次选中的图片 */
		public class ImageViewThread2 implements Runnable {
			@Override
			public void run() {
				if (imageView2 != null) imageView2.postInvalidate(); // 刷新界面
			}
		}
		/* 文字输入框监听事件，文字有变化时，实时更新当前输入的文字信息 */
		public TextWatcher textWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// The record updated is the one for focusedEditText, so edits are expected to
					// come from that box; textTouchListener sets it on press.
					int textId = focusedEditText.getId();
					classViewText ti;
					String text = s.toString(); // 输入框的内容
					try{
						// Linear search by textId; the first match takes the new text.
						for (int i=0;i<textItems.size();i++){
							ti = textItems.get(i);
							if (ti.textId == textId){
								ti.text = text;
								break;
							}
						}
					}catch (Exception ex){
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
					// Any text change marks the layout unsaved.
					setHintVisible(true);
				}catch(Exception ex){
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		};

		/* 画布区域触摸监听器，拖动画布并更新水平垂直方向标尺 */
		public View.OnTouchListener layoutTouchListener = new View.OnTouchListener() {							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nums = event.getPointerCount();
				if (nums==1){
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 手指压下屏幕
							// Pressing empty page area starts a pan from this point.
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							// 点击画布区域，取消图片的选中状态
							if (selectedImage != null) {
								selectedImage.selected = false;
								new Thread(new ImageViewThread()).start();
							}
							break;
						case MotionEvent.ACTION_MOVE: // 当触点移动时，激发该事件
							float dx = event.getRawX() - downRawX;
							float dy = event.getRawY() - downRawY;
							// With whole-canvas moving on, the finger drags every item by the same
							// offset instead of panning the page.
							if (isMoveEnabled){
								// 移动页面功能有效，在此只进行平移
								if (Math.abs(dx) > 1 || Math.abs(dy) > 1 ){
									// repositionViews clamps the shared shift so no child leaves
									// the canvas.
									repositionViews(TemplateEmpty.this,  dx, dy);
									downRawX = event.getRawX();
									downRawY = event.getRawY();
								}
							}else{
								if (Math.abs(dx) > 1 || Math.abs(dy) > 1 ){
									// Otherwise the page itself pans: the proposed margin is
									// touchLayout's current position plus the delta.
									pageWidth = (int)(dx + touchLayout.getLeft());
									pageHeight = (int)(dy + touchLayout.getTop());
									// A page no wider than the screen is centred and cannot be
									// dragged sideways: screen 1080 and page 1004 give 38.
									if (classGlobal.screenWidth >= touchLayout.getWidth()){
										// 页面宽度不超过屏幕时，左右居中
										pageWidth = (classGlobal.screenWidth - touchLayout.getWidth())/2;
										downRawX = event.getRawX();
										downRawY = event.getRawY();
									}
									else{ // 页面宽度超过屏幕
										// A wider page may move between screenWidth minus its
										// width and 0; with screen 1080 and width 1400 that range
										// is -320 to 0.
										if (pageWidth > 0) pageWidth = 0; // 左边已经显示，不允许继续右移
										else if (classGlobal.screenWidth >= touchLayout.getWidth() + pageWidth)
											pageWidth =  classGlobal.screenWidth - touchLayout.getWidth(); // 右边不离开屏幕右侧
									}
									// Vertically the limit is canvasContainer's height: a shorter
									// page is centred, a taller one may move between container
									// height minus page height and 0.
									if (canvasContainer.getHeight() >= touchLayout.getHeight()){
										// 页面高度不超过容器时，上下居中
										pageHeight = (canvasContainer.getHeight() - touchLayout.getHeight())/2;
									}
									else{
										if (pageHeight > 0) pageHeight = 0;
										else if (canvasContainer.getHeight() >= touchLayout.getHeight() + pageHeight)
											pageHeight =  canvasContainer.getHeight() - touchLayout.getHeight();
									}
									FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(touchLayout.getWidth(), touchLayout.getHeight());
									newParams.leftMargin = pageWidth;
									newParams.topMargin = pageHeight;
									// The new margins move touchLayout, which carries canvasLayout
									// and the page background drawable.
									touchLayout.setLayoutParams(newParams);

									// backgroundLeft and backgroundTop track the pan so zoom can
									// scale it and the add methods can centre new items in the
									// visible area.
									backgroundLeft = pageWidth;
									backgroundTop = pageHeight;
									
									int x1 = offsetX;
									int maxX = canvasHeight;
									int x2 = backgroundLeft;
									int x3 = classGlobal.screenWidth/4;
									// The horizontal ruler is redrawn from the page width, page
									// height, horizontal offset and orientation.
									Bitmap bitmap = ImageHelper.createHorizontalRuler(x1, maxX, x2, landscape);
						        	leftPreview.setImageBitmap(bitmap);

						        	// The vertical ruler is given the screen height less 180 dp as
						        	// its length.
						        	int wid = classGlobal.screenHeight-classpublic.dpToPx(TemplateEmpty.this, 180f);
						        	int y1 = offsetX;
						        	int y2 = canvasHeight;
						        	int y3 = classGlobal.screenWidth/4;
						        	int y4 = pageHeight;
						        	Bitmap bitmap2 = ImageHelper.createVerticalRuler(y1, y2, wid, y4, landscape);
						        	rightPreview.setImageBitmap(bitmap2);
								}
								// On this path the anchor moves on every MOVE event, even one
								// below the threshold.
								downRawX = event.getRawX();
								downRawY = event.getRawY();
							}
							break;
						case MotionEvent.ACTION_POINTER_UP: // 有非主要的手指松开
							Log.i("TemplateEmpty", "多点弹起");
							break;
						}
					}catch(Exception ex){
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
				}
				return true;			
			}
		};

	public int printDirection = 0;
	public boolean textEditing = false;
	public boolean isSaved = false;
	public int currentId = 0;
	public int printCopies = 0;

	/**
	 * Handles a press, a drag and a tap on selectedImage: a drag inside the image's inner area
	 * moves it and a drag near its border resizes it.
	 */
	public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{
		// g2downX and g2downY record the press from e.getX and e.getY, relative to the view whose
		// events reach the detector; onScroll compares them with selectedImage's bounds.
		public float g2downX = 0.0F;
		public float g2downY = 0.0F;

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Page panning stops while the gesture runs; onSingleTapUp re-attaches
			// layoutTouchListener unless busy.
			touchLayout.setOnTouchListener(null);
			downRawX = e.getRawX();
			downRawY = e.getRawY();
			if (selectedImage != null)
			{
				imageView2 = selectedImage;
				
				imageView2.selected = false;
				new Thread(new ImageViewThread2()).start();
				
			}
			selectedImage = null;
			
			selectedImage.selected = true;
			new Thread(new ImageViewThread()).start();
			
			g2downX = e.getX();
			g2downY = e.getY();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// newW and newH stay 0 for an axis that no branch below sets.
			int newW = 0;
			int newH = 0;

			// The inner move area is the image inset by 20 pixels on each side; for example left
			// 100 and width 200 give an inner x range of 120 to 280.
			int newRight = selectedImage.getLeft() + selectedImage.getWidth();
			int newBottom = selectedImage.getTop() + selectedImage.getHeight();
			int newLeft = selectedImage.getLeft() + 20;
			int newTop = selectedImage.getTop() + 20;

			// a press inside the inner area (or on a very small image) moves the image, a press near its edge resizes it
			if (g2downX > newLeft && g2downX < newRight - 20 && g2downY > newTop &&
				g2downY < newBottom - 20 || selectedImage.getWidth() < 40 &&
				selectedImage.getHeight() < 40)
			{
				// Either delta must exceed 1 pixel.
				if (Math.abs(distanceX) > 1 || Math.abs(distanceY) > 1)
				{
					// GestureDetector's distance is the previous point minus the current one, so
					// it is subtracted: left 100 with distanceX -15 gives 115.
					pageWidth = (int) (selectedImage.getLeft() - distanceX);
					pageHeight = (int) (selectedImage.getTop() - distanceY);

					// The same clamps as imageTouchListener keep the image inside maxWidth and
					// maxHeight.
					if (pageWidth < 0)
					{
						pageWidth = 0;
					}
					else if (pageWidth + (int) selectedImage.getWidth() > maxWidth)
					{
						pageWidth = maxWidth - (int) selectedImage.getWidth();
					}
					if (pageHeight < 0)
					{
						pageHeight = 0;
					}
					else if (pageHeight + (int) selectedImage.getHeight() > maxHeight)
					{
						pageHeight = maxHeight - (int) selectedImage.getHeight();
					}

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(selectedImage.getWidth(), selectedImage.getHeight());
					lp.leftMargin = pageWidth;
					lp.topMargin = pageHeight;
					canvasLayout.updateViewLayout(selectedImage, lp);
					
					updateImageLeft(selectedImage.getId(), pageWidth / scale);
					updateImageTop(selectedImage.getId(), pageHeight / scale);	
					
					hasMoved = true;
					setHintVisible(true);
				}
			}
			else
			{
				// In the border area, the half of the image holding the press decides which edge
				// moves: the left half moves the left edge and changes width, the right half keeps
				// left and changes width. A right-half press on a 200-wide image with distanceX 10
				// gives newW 210.
				if (g2downX < selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX < 0)
					{
						newW = selectedImage.getWidth() - (int) distanceX;
						pageWidth = selectedImage.getLeft() + (int) distanceX;
					}
				}
				if (g2downX > selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX < 0)
					{
						newW = selectedImage.getWidth() + (int) distanceX;
						pageWidth = selectedImage.getLeft();
					}
				}
				if (g2downX < selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX > 0)
					{
						newW = selectedImage.getWidth() - (int) distanceX;
						pageWidth = selectedImage.getLeft() + (int) distanceX;
					}
				}
				if (g2downX > selectedImage.getLeft() + selectedImage.getWidth() / 2)
				{
					if (distanceX > 0)
					{
						newW = selectedImage.getWidth() + (int) distanceX;
						pageWidth = selectedImage.getLeft();
					}
				}
				// Vertical resizing follows the same rule with the top and bottom halves; a press
				// exactly on a centre line matches neither side.
				if (g2downY < selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY > 0)
					{
						newH = selectedImage.getHeight() - (int) distanceY;
						pageHeight = selectedImage.getTop() + (int) distanceY;
					}
				}
				if (g2downY < selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY < 0)
					{
						newH = selectedImage.getHeight() - (int) distanceY;
						pageHeight = selectedImage.getTop() + (int) distanceY;
					}
				}
				if (g2downY > selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY < 0)
					{
						newH = selectedImage.getHeight() + (int) distanceY;
						pageHeight = selectedImage.getTop();
					}
				}
				if (g2downY > selectedImage.getTop() + selectedImage.getHeight() / 2)
				{
					if (distanceY > 0)
					{
						newH = selectedImage.getHeight() + (int) distanceY;
						pageHeight = selectedImage.getTop();
					}
				}
			}
			// The record's unscaled bitmap is scaled to newW by newH and stored back with the new
			// offsets.
			int id = selectedImage.getId();
			classViewImage imageItem = findImageById(id);
			try
			{
				Bitmap newBitmap = ImageHelper.scaleBitmap(imageItem.bitmap, newW, newH);
				updateImageBitmap(id, newBitmap);
				updateImageLeft(selectedImage.getId(), pageWidth / scale);
				updateImageTop(selectedImage.getId(), pageHeight / scale);
				setHintVisible(true);
				hasMoved = true;
			}
			catch (Exception e)
			{
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// A tap with no drag before it opens the image tools under template_empty_bottom_bar;
			// after a drag it only clears hasMoved.
			if (hasMoved == false)
			{
				try
				{
					hideKeyboard(TemplateEmpty.this);
					showImageTools(TemplateEmpty.this);
					View anchor = findViewById(R.id.template_empty_bottom_bar);
					colorPopup.showAsDropDown(anchor);
				}
				catch (Exception e2)
				{
					Log.e("TemplateEmpty", classpublic.describeException(e2));
				}			
			}
			else
			{
				hasMoved = false;
			}
			if (!busy) touchLayout.setOnTouchListener(layoutTouchListener);
			return true;
		}
	};

	/**
	 * Sends printBitmap to printHelper once, or copies2 times when copies2 exceeds 1, with a form
	 * feed after each page. Returns 0 when there is no bitmap, on success and when an exception is
	 * caught; a non-zero helper result is returned after sendResetMessage posts what 4 with arg1
	 * -65535.
	 */
	public static int printImage(TemplateEmpty empty)
	{
		if (empty.printBitmap == null)
		{
			return 0;
		}
		int result = 0;
		Message message = null;
		try
		{
			empty.printHelper.showProgressDialog();
			// For example, 203x150 is scaled to 200x144 and converted to black dots, so every
			// raster row holds whole bytes.
			Bitmap source = empty.printBitmap;
			// the bitmap is first cut to a multiple of 8 pixels in both directions
			Bitmap bitmap = ImageHelper.convertForPrint(ImageHelper.scaleBitmap(source, source.getWidth() / 8 * 8,
																				 empty.printBitmap.getHeight() / 8 * 8), "pointpic");
			// form feed sent after each page
			byte[] formFeed = {12};
			// copy is a byte, which counts up to 127.
			if (empty.copies2 > 1)
			{
				for (byte copy = 0; copy < empty.copies2; copy++)
				{
					result = empty.printHelper.printBitmapByModel(bitmap, 0, 0);
					// The first failed page cancels the job and stops the loop; later copies are
					// not sent.
					if (result != 0)
					{
						Log.e("TemplateEmpty", "横向打印图片发送失败！" + result);
						empty.printHelper.cancelPrint();
						break;
					}
					// Byte 12 is the ASCII form feed, written after each page.
					empty.printHelper.writeBytes(formFeed);
				}
			}
			else
			{
				result = empty.printHelper.printBitmapByModel(bitmap, 0, 0);
				if (result != 0)
				{
					Log.e("TemplateEmpty", "横向打印图片发送失败！" + result);
					empty.printHelper.cancelPrint();
				}
				else
				{
					empty.printHelper.writeBytes(formFeed);
				}
			}
			// On success cancelPrint is called on the helper and a what 4, arg1 0 message is
			// built; InputHandler then dismisses the progress dialog and resets copies2.
			if (result == 0)
			{
				empty.printHelper.cancelPrint();
				message = new Message();
				message.what = 4;
				message.arg1 = 0;
			}
		}
		catch (Exception e)
		{
			// An exception returns 0 and posts no message.
			Log.e("TemplateEmpty", classpublic.describeException(e));
			return 0;
		}
		// For a non-zero result InputHandler gets arg1 -65535 first; when the result is 81,
		// connectPrinter()'s thread then also posts arg1 81.
		if (result != 0)
		{
			try
			{
				empty.sendResetMessage();
				return result;
			}
			catch (Exception e)
			{
				Log.e("TemplateEmpty", classpublic.describeException(e));
				return 0;
			}
		}
		try
		{
			// message is non-null here because a zero result always passed through the branch that
			// built it.
			empty.inputHandler.sendMessage(message);
		}
		catch (Exception e)
		{
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
		return 0;
	}

	/**
	 * The chosen path returns through onActivityResult under request code 400.
	 */
	public static void openFileSaveBrowser(TemplateEmpty empty)
	{
		try
		{
			empty.startActivityForResult(new Intent(empty, FileSaveBrowser.class), 400);
		}
		catch (Exception e)
		{
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
	
	/**
	 * Strips the touch listener from each plain EditText child so taps reach the text field;
	 * called when readOnly turns on.
	 */
	public static void clearTextFocus(TemplateEmpty empty)
	{
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText"))
			{
				EditText et = (EditText) empty.canvasLayout.getChildAt(i);
				et.clearFocus();
				et.setOnTouchListener(null);
			}
		}
	}
	
	/**
	 * Moves every child by one shared shift. The first two passes choose the shift per axis; the
	 * third applies it from each record's offset and stores the result back.
	 */
	public static void repositionViews(TemplateEmpty empty, float dx, float dy)
	{
		int currentX = 0;
		int currentY = 0;
		// The first child, in child order, whose move would cross an edge fixes the shift at the
		// amount that brings it to that edge, and later children are not checked. With dx -30, a
		// child at left 10 gives a shift of -10.
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			int futureX = (int) (empty.canvasLayout.getChildAt(i).getLeft() + dx);
			if (futureX < 0)
			{
				currentX = 0 - empty.canvasLayout.getChildAt(i).getLeft();
				break;
			}
			else if (futureX + empty.canvasLayout.getChildAt(i).getWidth() > empty.maxWidth)
			{
				// Right-edge case: maxWidth 384, a child 100 wide at left 270 and dx 30 give 384 -
				// 100 - 270 = 14.
				currentX = empty.maxWidth - empty.canvasLayout.getChildAt(i).getWidth() - empty.canvasLayout.getChildAt(i).getLeft();
				break;
			}
			else
			{
				// While no child crosses, the shift is the requested delta truncated to int.
				currentX = (int) dx;
			}
		}
		// The vertical shift is chosen the same way against 0 and maxHeight.
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			int futureY = (int) (empty.canvasLayout.getChildAt(i).getTop() + dy);
			if (futureY < 0)
			{
				currentY = 0 - empty.canvasLayout.getChildAt(i).getTop();
				break;
			}
			else if (futureY + empty.canvasLayout.getChildAt(i).getHeight() > empty.maxHeight)
			{
				currentY = empty.maxHeight - empty.canvasLayout.getChildAt(i).getHeight() - empty.canvasLayout.getChildAt(i).getTop();
				break;
			}
			else
			{
				currentY = (int) dy;
			}
		}
		for (int i = 0; i < empty.canvasLayout.getChildCount(); i++)
		{
			try
			{
				if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("MyImageView"))
				{
					MyImageView imageView = (MyImageView) empty.canvasLayout.getChildAt(i);
					int id = imageView.getId();
					// Margins are rebuilt from the stored offset times scale plus the shift, not
					// from the view's current position.
					classViewImage imageItem = empty.findImageById(id);
					if (empty.imageItems != null)
					{
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageItem.bitmap.getWidth() *
																						   empty.scale, imageItem.bitmap.getHeight() *
																						   empty.scale);
						// The image is sized as bitmap size times scale and placed at its stored
						// unscaled offset times scale plus the shift, which is in pixels.
						params.leftMargin = imageItem.offsetX * empty.scale + currentX;
						params.topMargin = imageItem.offsetY * empty.scale + currentY;
						imageView.setLayoutParams(params);
						// The record takes the new unscaled offset, so the next move starts from
						// it.
						empty.updateImageLeft(id, params.leftMargin / empty.scale);
						empty.updateImageTop(id, params.topMargin / empty.scale);
					}
					else
					{
						Log.i("TemplateEmpty", "图片是null");
					}
				}
				else if (empty.canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText"))
				{
					EditText editText = (EditText) empty.canvasLayout.getChildAt(i);
					int id = editText.getId();
					classViewText textItem = empty.findTextById(id);
					// Text boxes get the same shift and keep sizing to their content.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
																					   FrameLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = textItem.offsetX * empty.scale + currentX;
					params.topMargin = textItem.offsetY * empty.scale + currentY;
					editText.setLayoutParams(params);
					empty.setTextLeft(id, params.leftMargin / empty.scale);
					empty.setTextTop(id, params.topMargin / empty.scale);
				}
			}
			catch (Exception e)
			{
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
		}
	}

	private static final String TAG = "TemplateEmpty";
	/**
	 * Request code for printerbrowse; its result sets printerMac and connects in onActivityResult.
	 */
	private static final int REQUEST_PRINTERS = 600;

	/**
	 * isSelected is saved as isfock and, on load, becomes both isSelected and the view's
	 * highlighted lock flag.
	 */
	public static boolean setImageSelected(TemplateEmpty empty, int id, boolean selected) {
		try {
			for (int index = 0; index < empty.imageItems.size(); index++) {
				classViewImage image = empty.imageItems.get(index);
				// The first record with a matching id is changed; false is returned when no record
				// has that id.
				if (image.imageId == id) {
					image.isSelected = selected;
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
	 * fontIndex 0 and 1 select the two font files and 2 the default typeface, as addTextBox reads
	 * them.
	 */
	public static boolean setTextStyle(TemplateEmpty empty, int id, int style) {
		try {
			for (int index = 0; index < empty.textItems.size(); index++) {
				classViewText text = empty.textItems.get(index);
				if (text.textId == id) {
					text.fontIndex = style;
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
	 * Steps scale between 1 and 2, rebuilds the page geometry for the new scale, scales the pan
	 * offset, redraws both rulers and re-lays each child from its unscaled record.
	 */
	public static void zoom(TemplateEmpty empty, boolean zoomOut) {
		String message;
		// Zooming out stops at scale 1 with a toast.
		if (zoomOut && empty.scale <= 1) {
			message = "\u5df2\u7ecf\u6700\u5c0f\u4e86\uff0c\u4e0d\u80fd\u8fdb\u4e00\u6b65\u7f29\u5c0f\uff01";
		} else {
			// Zooming in is allowed only from scale 1, so scale never exceeds 2 here.
			if (zoomOut || empty.scale < 2) {
				int oldScale = empty.scale;
				int ratio;
				if (zoomOut) {
					empty.scale = oldScale - 1;
					// classGlobal.zoomRatio halves or doubles with the step, and zoomLevel becomes
					// the new scale.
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
						int paperWidth = classGlobal.labelHeight;
						// as in computeLayout, the page shows at most 464 pixels per scale step
						int width = Math.min(paperWidth, 464) * newScale;
						// Portrait: the page width comes from the label width capped at 464, the
						// height from baseUnit * 8. For labelHeight 600 at scale 2 the width is
						// 928.
						empty.offsetX = width;
						// baseUnit 30 at scale 2 gives a height of 480.
						int height = empty.baseUnit * 8 * newScale;
						empty.canvasHeight = height;
						int screenWidth = classGlobal.screenWidth;
						// centerX and backgroundHeight are the page plus half a screen;
						// updatePageLayout uses them as touchLayout's width and height.
						empty.centerX = screenWidth / 2 + width;
						empty.backgroundHeight = screenWidth / 2 + height;
						// Papers wider than 424 print 384 pixels per scale step, as computeLayout
						// gives.
						if (paperWidth > 424) {
							// printable part of a wide paper
							empty.maxWidth = newScale * 384;
						} else {
							// A narrower label loses 40 pixels per scale step from the printable
							// width: width 400 at scale 1 gives 360.
							empty.maxWidth = width - newScale * 40;
						}
						empty.maxHeight = height;
						int centerLeft = screenWidth / 2 - left;
						int centerTop = empty.canvasContainer.getHeight() / 2 - top;
						if (!zoomOut) {
							// Because scale moves only between 1 and 2, the pan offset doubles on
							// zoom in and halves on zoom out.
							empty.backgroundLeft = left * 2;
							empty.backgroundTop = top * 2;
						} else {
							int halfLeft = centerLeft / 2;
							int halfTop = centerTop / 2;
							empty.backgroundLeft = left / 2;
							empty.backgroundTop = top / 2;
						}
					} else {
						// Landscape swaps the roles: width comes from baseUnit * 8 and height from
						// labelHeight, with no 464 cap.
						int width = empty.baseUnit * 8 * newScale;
						empty.offsetX = width;
						int paperWidth = classGlobal.labelHeight;
						int height = paperWidth * newScale;
						empty.canvasHeight = height;
						int screenWidth = classGlobal.screenWidth;
						empty.centerX = screenWidth / 2 + width;
						empty.backgroundHeight = screenWidth / 2 + height;
						empty.maxWidth = width;
						// The printable height follows the same 424 rule as the portrait width.
						if (paperWidth > 424) {
							// printable part of a wide paper
							empty.maxHeight = newScale * 384;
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
				// Applies the new sizes to touchLayout and canvasLayout before the rulers and
				// children are redrawn.
				empty.updatePageLayout();
				try {
					int previewWidth = empty.offsetX;
					int previewHeight = empty.canvasHeight;
					int quarterWidth = classGlobal.screenWidth / 4;
					// Both rulers use the scaled page size and the scaled pan offset.
					Bitmap leftBitmap = ImageHelper.createHorizontalRuler(previewWidth, previewHeight, empty.backgroundLeft, empty.landscape);
					empty.leftPreview.setImageBitmap(leftBitmap);
					int visibleHeight = classGlobal.screenHeight - classpublic.dpToPx(empty, 180.0F);
					int rightWidth = empty.offsetX;
					int rightHeight = empty.canvasHeight;
					int rightQuarter = classGlobal.screenWidth / 4;
					Bitmap rightBitmap = ImageHelper.createVerticalRuler(rightWidth, rightHeight, visibleHeight, empty.backgroundTop, empty.landscape);
					empty.rightPreview.setImageBitmap(rightBitmap);
				} catch (Exception e) {
					Log.e(TAG, classpublic.describeException(e));
				}
				for (int index = 0; index < empty.canvasLayout.getChildCount(); index++) {
					if (empty.canvasLayout.getChildAt(index).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
						try {
							EditText child = (EditText) empty.canvasLayout.getChildAt(index);
							classViewText text = empty.findTextById(child.getId());
							// Font size in pixels is fontSize * 4 / 3 in integer steps, times
							// scale: 24 gives 32 at scale 1 and 64 at scale 2, and 15 gives 20.
							child.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.fontSize * 4 / 3 * empty.scale);
							child.setLineSpacing(text.lineSpacing * empty.scale, 1.0F);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							// Positions come from the unscaled records, so zooming in and out
							// returns boxes to the same place.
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
								// Scaling always starts from the unscaled record bitmap, so
								// repeated zooms do not compound resampling.
								Bitmap bitmap = ImageHelper.scaleBitmap(original, original.getWidth() * empty.scale,
										image.bitmap.getHeight() * empty.scale);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(),
										bitmap.getHeight());
								params.leftMargin = image.offsetX * empty.scale;
								params.topMargin = image.offsetY * empty.scale;
								child.setLayoutParams(params);
								// Type 7 backgrounds go through showImageWithType, which keeps a
								// pointpic bitmap unconverted.
								if (image.brightness == 7) {
									empty.showImageWithType(child, bitmap, 7, image.imagePath, Boolean.FALSE);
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
			// Reached only for a zoom in at scale 2 or above.
			message = "\u5df2\u7ecf\u6700\u5927\u4e86\uff0c\u4e0d\u80fd\u8fdb\u4e00\u6b65\u653e\u5927\uff01";
		}
		Toast.makeText(empty, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds a text box with the given text at the centre of the visible canvas, with record size 24
	 * and the default typeface, using nextViewId as both view id and record id.
	 */
	public static void addText(TemplateEmpty empty, String value) {
		try {
			classViewText text = new classViewText();
			text.text = value;
			// fontSize 24 matches the 32 * scale pixel size below under the 4 / 3 rule.
			text.fontSize = 24;
			text.lineSpacing = 0;
			EditText editText = new EditText(empty);
			editText.setId(empty.nextViewId);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty.scale * 32);
			editText.setBackgroundResource(2131165362);
			editText.setHint("<\u7a7a>");
			editText.setText(value);
			// Input is capped at 2035 characters.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2035)});
			Typeface typeface = Typeface.DEFAULT;
			// fontIndex 2 records the default typeface set on the box.
			text.fontIndex = 2;
			editText.setTypeface(typeface);
			editText.setPadding(0, 0, 0, 0);
			// The box is draggable only outside text-entry mode; in that mode it stays a plain
			// field.
			if (!empty.readOnly) {
				EditText focused = empty.focusedEditText;
				if (focused != null) {
					focused.clearFocus();
				}
				editText.setOnTouchListener(empty.textTouchListener);
			}
			// textWatcher keeps the record's text in step with edits made while this box is
			// focusedEditText.
			editText.addTextChangedListener(empty.textWatcher);
			editText.setOnFocusChangeListener(new TemplateEmptyTextFocusListener(empty));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The WRAP_CONTENT size is unknown before layout, so centring uses a nominal 64 by 32
			// box at this scale: maxWidth 384 and backgroundLeft 38 give (384 - 38 - 64) / 2 =
			// 141.
			int viewWidth = empty.scale * 64;
			int viewHeight = empty.scale * 32;
			int areaWidth = empty.maxWidth;
			int left = (areaWidth - empty.backgroundLeft - viewWidth) / 2;
			int areaHeight = empty.maxHeight;
			int top = (areaHeight - empty.backgroundTop - viewHeight) / 2;
			// A canvas no bigger than the nominal box puts the box at 0; negative results are
			// clamped to 0 as well.
			if (viewWidth >= areaWidth) {
				left = 0;
			}
			if (viewHeight >= areaHeight) {
				top = 0;
			}
			params.leftMargin = left <= 0 ? 0 : left;
			params.topMargin = top > 0 ? top : 0;
			empty.canvasLayout.addView(editText, params);
			// The record shares the view id so findTextById can join them later; nextViewId
			// advances only after both are added.
			text.textId = empty.nextViewId;
			// Stored offsets are unscaled: margin 141 at scale 2 gives 70.
			text.offsetX = params.leftMargin / empty.scale;
			text.offsetY = params.topMargin / empty.scale;
			empty.textItems.add(text);
			empty.nextViewId++;
			empty.setHintVisible(true);
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
	}

	/**
	 * Builds a shape bitmap, shows a scaled copy centred on the canvas and records each shape
	 * parameter so the modify dialogs and saveTemplate can read them back.
	 */
	public static void addGraphic(TemplateEmpty empty, int imageType, int width, int height, int lineWidth,
			int cornerSize, int lineStyle, int lineLength, int lineDirection, int fillStyle) {
		Bitmap bitmap;
		// Type 1 draws a rectangle, 2 an ellipse and 3 a line. Any other value (6) draws a table
		// grid. Bitmap creation sits outside the try, so a failure here reaches the caller.
		if (imageType == 1) {
			bitmap = ImageHelper.createRectBitmap(width, height, lineWidth, cornerSize, lineStyle);
		} else if (imageType == 2) {
			bitmap = ImageHelper.createOvalBitmap(width, height, lineWidth, lineStyle);
		} else if (imageType == 3) {
			bitmap = ImageHelper.createAngledLine(lineLength, lineDirection, lineWidth);
		} else {
			bitmap = ImageHelper.createGridBitmap(width, height, lineWidth, cornerSize, lineStyle);
		}
		// Anything that fails from here on is only logged.
		try {
			classViewImage image = new classViewImage();
			image.bitmap = bitmap;
			// The record keeps the unscaled bitmap; the view shows it enlarged by scale.
			Bitmap scaled = ImageHelper.scaleBitmap(bitmap, bitmap.getWidth() * empty.scale, bitmap.getHeight() * empty.scale);
			MyImageView view = new MyImageView(empty);
			view.setId(empty.nextViewId);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.setOnTouchListener(empty.imageTouchListener);
			// Focus changes write the record's isSelected flag through setImageSelected.
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View focusedView, boolean hasFocus) {
					setImageSelected(empty, focusedView.getId(), hasFocus);
				}
			});
			int viewWidth = scaled.getWidth();
			int viewHeight = scaled.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
			int areaWidth = empty.maxWidth;
			// Centred like addText but with the real scaled size: maxWidth 384, backgroundLeft 38
			// and a 100-wide shape give 123.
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
			// scrollX and scrollY on MyImageView keep the placed margins, and the record offsets
			// are derived from them.
			view.scrollX = left;
			view.scrollY = top;
			empty.canvasLayout.addView(view, params);
			image.imageId = empty.nextViewId;
			// pointpic takes the threshold conversion in showImage.
			image.imagePath = "pointpic";
			image.offsetX = view.scrollX / empty.scale;
			image.offsetY = view.scrollY / empty.scale;
			// brightness holds the item type here: 1 rectangle, 2 ellipse, 3 line, any other value
			// the grid.
			image.brightness = imageType;
			image.width = bitmap.getWidth();
			image.height = bitmap.getHeight();
			// Shape parameters are parked in record fields: lineWidth in borderWidth, cornerSize
			// in borderSpacing, lineStyle in contrastLevel, lineLength in flipMode, lineDirection
			// in maxSize and fillStyle in cropMode; saveTemplate writes them as boarde, corner,
			// fill, length, angle and rotate.
			image.borderWidth = lineWidth;
			image.borderSpacing = cornerSize;
			image.contrastLevel = lineStyle;
			image.flipMode = lineLength;
			image.maxSize = lineDirection;
			image.cropMode = fillStyle;
			// Passing FALSE keeps the layout params set above.
			empty.showImage(view, scaled, "pointpic", Boolean.FALSE);
			empty.imageItems.add(image);
			empty.nextViewId++;
			empty.setHintVisible(true);
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
	}

	/**
	 * Returns true only when the saved MAC matches a bonded device. printerMac is set then, and
	 * also when pairing with the saved printer starts. Every other outcome returns false after
	 * opening the printer list, starting pairing, or posting an error to inputHandler.
	 */
	public static boolean connectPrinter(TemplateEmpty empty) {
		try {
			// printerlist.xml under the app root path lists saved printers as printer elements.
			String path = classpublic.getAppRootPath(empty.getApplicationContext()) + "/printerlist.xml";
			if (new File(path).exists()) {
				File file = new File(path);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references are left unexpanded while the printer list is parsed.
				factory.setExpandEntityReferences(false);
				Message message;
				try {
					NodeList printers = factory.newDocumentBuilder().parse(file).getDocumentElement()
							.getElementsByTagName("printer");
					Intent intent;
					if (printers != null) {
						String mac;
						// With more than one printer, the first whose default attribute is "true"
						// wins and its text content is the MAC address.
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
							// With no printer marked default, the printer browser opens and its
							// choice returns under REQUEST_PRINTERS.
							if (mac.equals("")) {
								intent = new Intent(empty, printerbrowse.class);
								empty.startActivityForResult(intent, REQUEST_PRINTERS);
								return false;
							}
						} else {
							// Zero printer elements also open the browser; exactly one is used
							// whatever its attributes.
							if (printers.getLength() != 1) {
								intent = new Intent(empty, printerbrowse.class);
								empty.startActivityForResult(intent, REQUEST_PRINTERS);
								return false;
							}
							mac = printers.item(0).getFirstChild().getNodeValue();
						}
						Log.i(TAG, "\u627e\u5230MAC\uff1a" + mac);
						// Addresses are compared case-insensitively after trimming the saved
						// value.
						Object[] devices = empty.bluetoothAdapter.getBondedDevices().toArray();
						for (int i = 0; i < devices.length; i++) {
							if (((BluetoothDevice) devices[i]).getAddress().equalsIgnoreCase(mac.trim())) {
								empty.printerMac = mac.trim();
								return true;
							}
						}
						// the saved printer is not paired yet
						empty.printerMac = mac.trim();
						// The saved printer is not bonded, so createBond is invoked by reflection
						// on the remote device and its result is not used. BluetoothReceiver later
						// sees BOND_BONDED for printerMac and hands the address to
						// bluetoothHandler, which connects.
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
					// Any parse or Bluetooth failure becomes what 4 with arg1 -65535, the print
					// error branch in InputHandler.
					message = new Message();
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
				// Reached only after a caught exception, since every path through the try returns.
				empty.inputHandler.sendMessage(message);
			} else {
				// Without a saved list the printer browser opens.
				empty.startActivityForResult(new Intent(empty, printerbrowse.class), REQUEST_PRINTERS);
			}
		} catch (Exception e) {
			Log.e(TAG, classpublic.describeException(e));
		}
		return false;
	}

	/**
	 * Toggles the image tools popup: an existing popup is dismissed, a missing one is built with
	 * eight items whose order matches ItemClickListenerImageTool's positions.
	 */
	public static void showImageTools(TemplateEmpty empty) {
		PopupWindow popup = empty.colorPopup;
		if (popup != null) {
			popup.dismiss();
		} else {
			try {
				View layout = empty.getLayoutInflater().inflate(2131427549, null, false);
				GridView gridView = (GridView) layout.findViewById(2131231224);
				ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
				// Icon and label arrays are index-aligned; grid position i shows item i of both.
				int[] iconArray = {2131165624, 2131165625, 2131165701, 2131165799, 2131165578, 2131165324, 2131165323,
						2131165643};
				String[] itemArray = {"\u5de6\u65cb90\u5ea6", "\u53f3\u65cb90\u5ea6", "\u7f29\u5c0f\u56fe\u7247",
						"\u653e\u5927\u56fe\u7247", "\u8c03\u6574\u4fee\u6539", "\u56fe\u7247\u4fdd\u5b58",
						"\u5220\u9664\u56fe\u7247", "\u9501\u5b9a"};
				for (int i = 0; i < 8; i++) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("ItemImage", iconArray[i]);
					hashMap.put("ItemText", itemArray[i]);
					listItems.add(hashMap);
				}
				// The adapter maps ItemImage and ItemText into the two views of the item layout.
				gridView.setAdapter(new SimpleAdapter(empty, listItems, 2131427464, new String[]{"ItemImage", "ItemText"},
						new int[]{2131230726, 2131230727}));
				gridView.setOnItemClickListener(empty.new ItemClickListenerImageTool());
				(empty.colorPopup = new PopupWindow(layout, classGlobal.screenWidth, classpublic.dpToPx(empty, 150.0F), true))
						.setAnimationStyle(2131820556);
				Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
				BitmapDrawable colorDraw = new BitmapDrawable(empty.getResources(), bmp);
				empty.colorPopup.setBackgroundDrawable(colorDraw);
				// set Touch Cancel
				layout.setOnTouchListener(new TemplateEmptyColorPopupTouchListener(empty));
			} catch (Exception e) {
				Log.e(TAG, classpublic.describeException(e));
			}
		}
	}

    /**
     * onScale returns false, so ScaleGestureDetector keeps accumulating span change rather than
     * treating each event as handled; onScaleBegin returns true so onScale is reported at all.
     */
    public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                detector.getCurrentSpan();
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            detector.getCurrentSpan();
            detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
    public TextView fileNameView;
    public ImageView labelGuideImage;
    public ImageView pageGuideImage;
    public ImageButton leftToolButton;
    public ImageButton centerToolButton;
    public ImageButton rightToolButton;
    public ImageButton extraToolButton;
    public Button menuButton;
    public ImageButton lockImageButton;
    public ImageButton moreImageButton;
    public GridView toolGrid;
    public int labelWidth = 0;
    public int printWidth = 0;
    public int printHeight = 0;
    public int labelHeight = 0;
    public int offsetY = 0;
    public boolean editMode = false;
    /**
     * saveTemplate resets this to 0 after a completed write.
     */
    public int actionMode = 0;
    public int actionIndex = 0;

    /**
     * Sets busy2 and previewImage's visibility together: visible means unsaved changes, and the
     * exit, new, open and back-key paths prompt while busy2 is set.
     */
    public final void setHintVisible(boolean visible) {
        if (visible) {
            busy2 = true;
            previewImage.setVisibility(View.VISIBLE);
            return;
        }
        busy2 = false;
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Removes every view and record, restarts ids at 0 since nothing holds an id any more, forgets
     * the file path and clears the unsaved flag.
     */
    public final void clearAll() {
        canvasLayout.removeAllViews();
        nextViewId = 0;
        imageItems.clear();
        textItems.clear();
        filePath = "";
        fileNameView.setText("新建标签");
        busy2 = false;
    }

    /**
     * Converts the bitmap by imagePath before showing it: image goes through toFourBitBytes and
     * nibblesToBitmap, pointpicgray through toDitheredBits, anything else through toThresholdBits,
     * each rebuilt at the same size.
     */
    public final void showImage(MyImageView myImageView, Bitmap bitmap, String str, Boolean bool) {
        if (str.equals("image")) {
            bitmap = ImageHelper.nibblesToBitmap(ImageHelper.toFourBitBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (str.equals("pointpicgray")) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toDitheredBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toThresholdBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        // When bool is true the view is re-laid out at its current left and top with the new
        // bitmap size, as resize and rotate need; negative positions clamp to 0.
        if (bool.booleanValue()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            int left = myImageView.getLeft();
            int top = myImageView.getTop();
            // scrollX and scrollY take the position before clamping.
            myImageView.scrollX = left;
            myImageView.scrollY = top;
            if (left <= 0) {
                left = 0;
            }
            layoutParams.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            layoutParams.topMargin = top;
            myImageView.setLayoutParams(layoutParams);
        }
        myImageView.setImageBitmap(bitmap);
        // The redraw thread repaints selectedImage, which is the view being changed when called
        // from the image tools.
        new Thread(new ImageViewThread()).start();
    }

    /**
     * Works like showImage, except that type 7 skips the threshold conversion; image and
     * pointpicgray paths are still converted for type 7.
     */
    public final void showImageWithType(MyImageView myImageView, Bitmap bitmap, int i, String str, Boolean bool) {
        if (str.equals("image")) {
            bitmap = ImageHelper.nibblesToBitmap(ImageHelper.toFourBitBytes(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (str.equals("pointpicgray")) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toDitheredBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        } else if (i != 7) {
            bitmap = ImageHelper.bitsToBitmap(ImageHelper.toThresholdBits(bitmap), bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        if (bool.booleanValue()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            int left = myImageView.getLeft();
            int top = myImageView.getTop();
            myImageView.scrollX = left;
            myImageView.scrollY = top;
            if (left <= 0) {
                left = 0;
            }
            layoutParams.leftMargin = left;
            if (top <= 0) {
                top = 0;
            }
            layoutParams.topMargin = top;
            myImageView.setLayoutParams(layoutParams);
        }
        myImageView.setImageBitmap(bitmap);
        new Thread(new ImageViewThread()).start();
    }

    public final void openFileBrowser() {
        try {
            // The chosen file returns under request code 401.
            startActivityForResult(new Intent(this, FileOpenBrowser.class), 401);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Posts what 4 with arg1 -65535: InputHandler clears copies2, dismisses progressDialog and
     * shows a print error toast.
     */
    public final void sendResetMessage() {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = -65535;
        inputHandler.sendMessage(msg);
    }

    /**
     * Toggles the text tools popup like showImageTools, with six items whose order matches
     * ItemClickListenerTextTool's positions.
     */
    public static void showToolPopup(TemplateEmpty templateEmpty) {
        PopupWindow popupWindow = templateEmpty.editPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        }

        try {
            LayoutInflater inflater = templateEmpty.getLayoutInflater();
            View inflate = inflater.inflate(R.layout.imagetoolpanel, null, false);
            templateEmpty.imageGrid = inflate.findViewById(R.id.gridview2);
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            int[] img = {
                    R.drawable.icontextstyle, R.drawable.icontextsize, R.drawable.icontextgap,
                    R.drawable.iconinst, R.drawable.iconedit, R.drawable.iconregbox
            };
            String[] titles = {"\u5B57\u4F53", "\u5B57\u53F7", "\u884C\u95F4\u8DDD", "\u63D2\u5165\u77ED\u4FE1", "\u5F00\u542F\u7F16\u8F91", "\u5220\u9664\u6587\u672C\u6846"};
            for (int i = 0; i < 6; ++i) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("ItemImage", img[i]);
                item.put("ItemText", titles[i]);
                items.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(templateEmpty, items, R.layout.grid_item2,
                    new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage2, R.id.ItemText2});
            templateEmpty.imageGrid.setAdapter(adapter);
            templateEmpty.imageGrid.setOnItemClickListener(templateEmpty.new ItemClickListenerTextTool());
            // The popup is full screen width, 150 dp tall and focusable.
            templateEmpty.editPopup = new PopupWindow(inflate, classGlobal.screenWidth,
                    classpublic.dpToPx(templateEmpty, 150.0F), true);
            templateEmpty.editPopup.setAnimationStyle(R.style.AnimationPreview1);
            Bitmap bt = Bitmap.createBitmap(10,10, Bitmap.Config.ARGB_8888);

            BitmapDrawable bd=new BitmapDrawable(templateEmpty.getResources(),bt);

            templateEmpty.editPopup.setBackgroundDrawable(bd);

            inflate.setOnTouchListener(new TemplateEmptyEditPopupTouchListener(templateEmpty));
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Hides the soft keyboard for the focused view, then posts what 1 with arg1 1, which shows
     * keyboardLayout and PreviewPanel.
     */
    public static void hideKeyboard(TemplateEmpty templateEmpty) {
        InputMethodManager inputManager = (InputMethodManager) templateEmpty.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            try {
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. With no focused view
                // getCurrentFocus() is null, the exception is swallowed and no message is sent.
                inputManager.hideSoftInputFromWindow(templateEmpty.getCurrentFocus().getWindowToken(), 2);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                templateEmpty.inputHandler.sendMessage(msg);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Rotates selectedImage's record bitmap, updates the stored size and redraws it in place; with
     * no selection a toast is shown.
     */
    public static void rotateImage(TemplateEmpty templateEmpty, int degree) {
        MyImageView myImageView = templateEmpty.selectedImage;
        if (myImageView != null) {
            int id = myImageView.getId();
            classViewImage item = templateEmpty.findImageById(id);
            try {
                Bitmap bitmap;
                // Barcodes (types 4 and 5) add degree to cropMode, saved as rotate. Lines (type 3)
                // move flipMode, saved as length, by 90 within 0 to 180: 0 to 90 adds 90, above 90
                // up to 180 subtracts 90.
                if (item.brightness == 4 || item.brightness == 5 ) {
                    item.cropMode = item.cropMode + degree;
                }
                else if(item.brightness==3){
                    if(item.flipMode>=0 && item.flipMode<=90){
                        item.flipMode = item.flipMode +90 ;
                    }
                    else if(item.flipMode>90 && item.flipMode<=180){
                        item.flipMode = item.flipMode -90 ;
                    }
                }
                bitmap = ImageHelper.rotateBitmap(item.bitmap, -90);
                // The rotated bitmap replaces the unscaled record bitmap, and width and height
                // swap to match.
                templateEmpty.updateImageBitmap(item.imageId, bitmap);
                item.width = (int) bitmap.getWidth();
                item.height = (int) bitmap.getHeight();
                // The display copy is scaled by scale and re-laid out at the view's current
                // position.
                Bitmap bitmap2= ImageHelper.scaleBitmap(bitmap, bitmap.getWidth() * templateEmpty.scale, bitmap.getHeight() * templateEmpty.scale);
                if (item.brightness == 7) {
                    templateEmpty.showImageWithType(templateEmpty.selectedImage, bitmap2, 7, item.imagePath, true);
                } else {
                    templateEmpty.showImage(templateEmpty.selectedImage, bitmap2, item.imagePath, true);
                }
                templateEmpty.setHintVisible(true);
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
        } else {
            Toast.makeText(templateEmpty, "\u672A\u627E\u5230\u56FE\u7247!", Toast.LENGTH_LONG).show();
        }
    }

    // dx, dy and distance between the first two pointers
    public static float[] getPinchVector(TemplateEmpty pad, MotionEvent event) {
        float[] array = new float[3];
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        array[0] = x;
        array[1] = y;
        // For pointers at (0, 0) and (3, 4) the result is {-3, -4, 5}.
        array[2]=(float)Math.sqrt(x*x+y*y);
        return array;
    }

    /**
     * Recreates a saved text box under its saved id; loadTemplate calls it at scale 1 with margins
     * equal to the stored offsets.
     */
    public final void addTextBox(int id, String text, int leftMargin, int topMargin, int fontIndex, int fontSize, int lineSpacing) {
        try {
            classViewText textItem = new classViewText();
            textItem.text = text;
            textItem.fontSize = fontSize;
            textItem.lineSpacing = lineSpacing;
            EditText editText = new EditText(this);
            editText.setId(id);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX; the size follows the fontSize * 4 / 3 * scale
            // rule.
            editText.setTextSize(0, fontSize * 4 / 3 * scale);
            editText.setBackgroundResource(2131165362);
            editText.setHint("<\u7a7a>");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2035)});
            // Empty text is not set, so the hint shows instead.
            if (text.length() > 0) {
                editText.setText(text);
            }
            Typeface typeface;
            // fontIndex records the face actually used. It falls back to 2 with the default
            // typeface when the font file is missing or fontIndex is not 0 or 1.
            if (fontIndex == 0) {
                File file = new File(classpublic.getAppRootPath(getApplicationContext()) + "/fonts/simsun.ttf");
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                    textItem.fontIndex = 0;
                } else {
                    typeface = Typeface.DEFAULT;
                    textItem.fontIndex = 2;
                }
            } else if (fontIndex == 1) {
                File file = new File(classpublic.getAppRootPath(getApplicationContext()) + "/fonts/boldface.ttf");
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                    textItem.fontIndex = 1;
                } else {
                    typeface = Typeface.DEFAULT;
                    textItem.fontIndex = 2;
                }
            } else {
                typeface = Typeface.DEFAULT;
                textItem.fontIndex = 2;
            }
            editText.setTypeface(typeface);
            editText.setPadding(0, 0, 0, 0);
            // Draggable unless in text-entry mode, as in addText.
            if (!readOnly) {
                EditText focused = this.focusedEditText;
                if (focused != null) {
                    focused.clearFocus();
                }
                editText.setOnTouchListener(textTouchListener);
            }
            editText.addTextChangedListener(textWatcher);
            // -2 is WRAP_CONTENT for both sides.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            canvasLayout.addView(editText, params);
            textItem.textId = id;
            // Offsets are the given margins divided by scale.
            textItem.offsetX = params.leftMargin / scale;
            textItem.offsetY = params.topMargin / scale;
            // nextViewId is raised past each loaded id so new items get a higher one; a lower id
            // leaves it unchanged.
            if (nextViewId <= id) {
                nextViewId = id + 1;
            }
            textItems.add(textItem);
            setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(2131427548);
        try {
            // baseUnit starts from the global label gap; the label is baseUnit * 8 pixels tall at
            // scale 1.
            baseUnit = classGlobal.labelGap;
            landscape = 0;
            relativeLayout = (MyRelativeLayout) findViewById(2131231291);
            canvasContainer = (FrameLayout) findViewById(2131231299);
            touchLayout = (FrameLayout) findViewById(2131231284);
            canvasLayout = (FrameLayout) findViewById(2131231286);
            // The page can be panned from the start.
            touchLayout.setOnTouchListener(layoutTouchListener);
            scale = 1;
            offsetX = 464;
            // With baseUnit 8, the label is 464 x 64 on screen. maxWidth stays 384 regardless of
            // offsetX.
            int height = baseUnit * 8 * 1;
            canvasHeight = height;
            int screenWidth = classGlobal.screenWidth;
            centerX = screenWidth / 2 + 464;
            backgroundHeight = screenWidth / 2 + height;
            maxWidth = 384;
            maxHeight = height;
            // For screenWidth 1080, centerX is 540 + 464 = 1004 and backgroundLeft is 38. On screens
            // narrower than 928 px, backgroundLeft goes negative.
            backgroundLeft = (screenWidth - centerX) / 2;
            backgroundTop = 0;
            // Applies the starting sizes to touchLayout and canvasLayout.
            updatePageLayout();
            // Field names do not select behaviour: clickListener switches on each view's id, so
            // every button wired here runs the case for its own id.
            addTextButton = (Button) findViewById(2131230844);
            addLineButton = (Button) findViewById(2131230852);
            deleteButton = (Button) findViewById(2131230854);
            addImageButton = (Button) findViewById(2131230858);
            lockImageButton = (ImageButton) findViewById(2131230856);
            moreImageButton = (ImageButton) findViewById(2131230857);
            actionButton = (Button) findViewById(2131230861);
            menuButton = (Button) findViewById(2131230855);
            insertImageButton = (ImageButton) findViewById(2131230873);
            leftToolButton = (ImageButton) findViewById(2131230868);
            centerToolButton = (ImageButton) findViewById(2131230869);
            lockButton = (ImageButton) findViewById(2131230872);
            flipButton = (ImageButton) findViewById(2131230871);
            fileNameView = (TextView) findViewById(2131231763);
            addTextButton.setOnClickListener(clickListener);
            addLineButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
            addImageButton.setOnClickListener(clickListener);
            lockImageButton.setOnClickListener(clickListener);
            moreImageButton.setOnClickListener(clickListener);
            menuButton.setOnClickListener(clickListener);
            actionButton.setOnClickListener(clickListener);
            insertImageButton.setOnClickListener(clickListener);
            leftToolButton.setOnClickListener(clickListener);
            centerToolButton.setOnClickListener(clickListener);
            lockButton.setOnClickListener(clickListener);
            flipButton.setOnClickListener(clickListener);
            gridView = (GridView) findViewById(2131231222);
            initGridView();
            previewImage = (ImageView) findViewById(2131231261);
            // Starts hidden because a fresh page has no unsaved changes.
            previewImage.setVisibility(View.GONE);
            try {
                // The task is posted so it runs on the UI thread after the current work; the size
                // listener reacts to later layout changes.
                relativeLayout.post(new TemplateEmptyBaselineHeightTask(this));
                relativeLayout.setOnSizeChangedListener(new TemplateEmptyLayoutSizeListener(this));
            } catch (Exception e) {
                Log.e("TemplateEmpty", classpublic.describeException(e));
            }
            registerBluetoothReceiver();
            // The static mainHandler is replaced by each new instance.
            mainHandler = new TemplateEmptyHandler(this);
            ((TextView) findViewById(2131231801)).setVisibility(View.GONE);
            leftPreview = (ImageView) findViewById(2131231263);
            rightPreview = (ImageView) findViewById(2131231262);
            // Initial rulers: the horizontal one at backgroundLeft, the vertical one at offset 0.
            Bitmap guideBitmap = ImageHelper.createHorizontalRuler(offsetX, canvasHeight, backgroundLeft, landscape);
            leftPreview.setImageBitmap(guideBitmap);
            // The vertical ruler gets the screen height less 180 dp.
            int availableHeight = classGlobal.screenHeight - classpublic.dpToPx(this, 180.0F);
            Bitmap pageBitmap = ImageHelper.createVerticalRuler(offsetX, canvasHeight, availableHeight, 0, landscape);
            rightPreview.setImageBitmap(pageBitmap);
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    // An optional filepath extra opens a file at start.
                    String path = intent.getStringExtra("filepath");
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Only the extensions bpl or BPL load; txt or TXT shows a refusal
                            // dialog; any other name, including mixed case, is ignored without a
                            // message.
                            if (!path.endsWith("bpl") && !path.endsWith("BPL")) {
                                if (path.endsWith("TXT") || path.endsWith("txt")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage("\u5bf9\u4e0d\u8d77\uff0ctxt\u6587\u4ef6\u8bf7\u4f7f\u7528\u5c0f\u7968\u6a21\u677f\u52a0\u8f7d\u3002");
                                    builder.setTitle("\u65e0\u6cd5\u52a0\u8f7d");
                                    builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                // filePath is set even when loading fails, so a later save writes
                                // to that path.
                                if (!loadTemplate(file)) {
                                    Toast.makeText(this, "\u6587\u4ef6\u6253\u5f00\u5931\u8d25\uff01\n" + path,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    setHintVisible(false);
                                }
                                filePath = path;
                                fileNameView.setText(path);
                            }
                        } else {
                            Log.i("TemplateEmpty", "\u6587\u4ef6\u4e0d\u5b58\u5728" + path);
                            Toast.makeText(this, "\u6587\u4ef6\u4e0d\u5b58\u5728\uff01\n" + path, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Log.e("TemplateEmpty", classpublic.describeException(e));
                }
            }
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
        try {
            new GestureDetector(this, gestureListener);
            new ScaleGestureDetector(this, new MyScaleGestureListener());
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Static accessors used by saveTemplate's thread; each reads or writes the field directly.
     */
    public static FrameLayout getCanvasLayout(TemplateEmpty templateEmpty) {
        return templateEmpty.canvasLayout;
    }

    public static InputHandler getInputHandler(TemplateEmpty templateEmpty) {
        return templateEmpty.inputHandler;
    }

    public static int getBaseUnit(TemplateEmpty templateEmpty) {
        return templateEmpty.baseUnit;
    }

    public static int getCopies(TemplateEmpty templateEmpty) {
        return templateEmpty.copies;
    }

    public static int getLandscape(TemplateEmpty templateEmpty) {
        return templateEmpty.landscape;
    }

    public static void setFilePath(TemplateEmpty templateEmpty, String path) {
        templateEmpty.filePath = path;
    }

    public static void setBusy2(TemplateEmpty templateEmpty, boolean value) {
        templateEmpty.busy2 = value;
    }

    public static void setActionMode(TemplateEmpty templateEmpty, int mode) {
        templateEmpty.actionMode = mode;
    }

    public static classViewImage lookupImage(TemplateEmpty templateEmpty, int id) {
        return templateEmpty.findImageById(id);
    }

    public static classViewText lookupText(TemplateEmpty templateEmpty, int id) {
        return templateEmpty.findTextById(id);
    }

    /**
     * Makes sure printHelper is linked to printerMac, then starts a thread that waits for the
     * link, claims the printer and calls printImage. Outcomes reach InputHandler as what 4
     * messages: -65534 no link, -65533 busy, 81 passed on from printImage.
     */
    public final void connectPrinter(){
        try{
            if(this.printHelper!=null){
                // Bytes 0x1B 0x40 are the ESC @ command, sent quietly before the link check.
                this.printHelper.writeBytesQuietly(new byte[]{0x1b,0x40});//发送初始化打印机信息指令
                // When not connected: show progress, stop discovery and rebuild the helper for
                // printerMac's device, closing the old one first.
                if(!this.printHelper.connected) {
                    progressDialog = ProgressDialog.show(TemplateEmpty.this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
                    progressDialog.show();
                    Log.i("TemplateEmpty", "打印机MAC:" + printerMac);
                    bluetoothAdapter.cancelDiscovery();//取消搜索
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim());
                    if (this.printHelper != null) {
                        this.printHelper.closeConnection2();
                        this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                    } else {
                        this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                    }
                    // reconnect starts the link; the thread below watches printHelper.connected.
                    this.printHelper.reconnect();
                }
                //检测打印机连接结果线程
                Thread tt = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        int counter = 0;
                        // Polls every millisecond up to 10000 times, so it gives up after at least
                        // 10 seconds with arg1 -65534.
                        while(!printHelper.connected){//ensure connected
                            try{
                                sleep(1);
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                                return;
                            }
                            counter++;
                            if(counter>=10000) {
                                // connection timed out
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65534;
                                inputHandler.sendMessage(msg);
                                return;
                            }
                        }
                        if(printHelper.connected) {
                            //判断打印机是否处于空闲状态
                            boolean idle;
                            // Testing and setting printing under the helper's lock lets only one
                            // thread start a print; a second one finds printing already true and
                            // reports busy.
                            synchronized (printHelper) {
                                idle = !printHelper.printing;
                                printHelper.printing = true;//设置打印标志位为真
                            }
                            if(idle){
                                progressDialog.dismiss();//取消进度条
                                // printImage runs on this worker thread and posts its own success
                                // or failure messages.
                                int result = TemplateEmpty.printImage(TemplateEmpty.this);
                                // Result 81 is also forwarded; InputHandler treats it as out of
                                // paper and offers a retry that calls connectPrinter() again.
                                if(result==81){
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 81;
                                    inputHandler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65533;
                                inputHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = -65534;
                            inputHandler.sendMessage(msg);
                        }
                    }
                };
                tt.start();
            }else{
                // Without a helper this always takes the full connect path.
                progressDialog = ProgressDialog.show(TemplateEmpty.this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
                progressDialog.show();
                Log.i("TemplateEmpty", "打印机MAC:" + printerMac);
                bluetoothAdapter.cancelDiscovery();//取消搜索
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerMac.trim());
                if (this.printHelper != null) {
                    this.printHelper.closeConnection2();
                    this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                } else {
                    this.printHelper = new PrintHelper(TemplateEmpty.this, bluetoothDevice);
                }
                this.printHelper.reconnect();
                //检测打印机连接结果线程
                Thread tt = new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        int counter = 0;
                        while(!printHelper.connected){//ensure connected
                            try{
                                sleep(1);
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                                return;
                            }
                            counter++;
                            if(counter>=10000) {
                                // connection timed out
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65534;
                                inputHandler.sendMessage(msg);
                                return;
                            }
                        }
                        if(printHelper.connected) {
                            //判断打印机是否处于空闲状态
                            boolean idle;
                            synchronized (printHelper) {
                                idle = !printHelper.printing;
                                printHelper.printing = true;//设置打印标志位为真
                            }
                            if(idle){
                                progressDialog.dismiss();//取消进度条
                                int result = TemplateEmpty.printImage(TemplateEmpty.this);
                                if(result==81){
                                    Message msg = new Message();
                                    msg.what = 4;
                                    msg.arg1 = 81;
                                    inputHandler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 4;
                                msg.arg1 = -65533;
                                inputHandler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.what = 4;
                            msg.arg1 = -65534;
                            inputHandler.sendMessage(msg);
                        }
                    }
                };
                tt.start();
            }
        }catch(Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }


    //保存模版
    public final void saveTemplate(final String path){
        // The result arrives as what 2: arg1 0 dismisses the dialog and shows the path, -1 shows a
        // failure toast.
        progressDialog = ProgressDialog.show(TemplateEmpty.this, "", "正在保存，请稍侯...", true);
        progressDialog.show();
        Thread th = new Thread(){
            @Override
            public void run() {
                super.run();
                Date now = new Date();
                // The timestamp is written as lastmodifydate.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String strNow = formatter.format(now);
                BufferedWriter bufferedWriter = null;
                boolean written = false;
                try {
                    String appVersion = classpublic.getVersionName(TemplateEmpty.this);
                    // OutputStreamWriter uses the platform default charset, which is UTF-8 on
                    // Android, matching the declared encoding.
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
                    bufferedWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");// 写入xml模版头文件
                    bufferedWriter.write("<root>\n");
                    bufferedWriter.write("  <fileversion>" + appVersion + "</fileversion>\n");
                    bufferedWriter.write("  <template>0</template>\n");
                    bufferedWriter.write("  <lastmodifydate>" + strNow + "</lastmodifydate>\n");
                    // Element names, paperwedth included, must match what loadTemplate reads;
                    // paperheight holds baseUnit and paperwedth the global labelHeight.
                    bufferedWriter.write("  <paperheight>" + TemplateEmpty.getBaseUnit(TemplateEmpty.this) + "</paperheight>\n");
                    bufferedWriter.write("  <paperwedth>" + classGlobal.labelHeight + "</paperwedth>\n");//保存当前页面宽度
                    bufferedWriter.write("  <orientation>" + TemplateEmpty.getLandscape(TemplateEmpty.this) + "</orientation>\n");
                    // quality holds copies, which loadTemplate reads back as 0, 2 or otherwise 1.
                    bufferedWriter.write("  <quality>" + TemplateEmpty.getCopies(TemplateEmpty.this) + "</quality>\n");
                    bufferedWriter.write("  <content>\n");
                    // Children are written in view order, so reloading keeps the drawing order.
                    for (int i = 0; i < TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildCount(); i++) {
                        if (TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("MyImageView")) {
                            try{
                                // The view id is saved as name and reused as the id on load.
                                int scope = TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getId();
                                classViewImage item = TemplateEmpty.lookupImage(TemplateEmpty.this, scope);//返回存储该控件的实体对象
                                Bitmap rawBitmap = item.bitmap;
                                String imageType = item.imagePath;
                                int imageLeft = item.offsetX;
                                int imageTop = item.offsetY;
                                int tagType = item.brightness;
                                int imageWidth = item.width;
                                int imageHeight = item.height;
                                // Each attribute is read back by loadTemplate into the same field.
                                int imageBorder = item.borderWidth;
                                int imageCorner = item.borderSpacing;
                                int fillInside = item.contrastLevel;
                                int imageAngle = item.maxSize;
                                int imageLength = item.flipMode;
                                int isRotate = item.cropMode;
                                int barcodeType = item.rotation;
                                boolean isFocus = item.isSelected;
                                // Escaped for the quoted attribute, ampersand first, and line breaks
                                // (a contact card has several) kept as &#10;, so the parser reads
                                // back the same text.
                                String barcodeStr = item.caption.replace("&", "&amp;").replace("<", "&lt;")
                                        .replace("\"", "&quot;").replace("\n", "&#10;");
                                // The unscaled record bitmap is stored as PNG bytes in hex as the
                                // element text; loadTemplate decodes it back.
                                String streamString = ConvertHelper.bytesToHex(ImageHelper.toPngBytes(rawBitmap));
                                // Attribute names such as boarde and isfock are read by
                                // loadTemplate under these exact spellings; isfock is 1 or 0.
                                bufferedWriter.write("    <image name=\"" + String.valueOf(scope) + "\" type=\"" + imageType + "\" left=\"" + String.valueOf(imageLeft) + "\" top=\"" + String.valueOf(imageTop)
                                        + "\" tagtype=\"" + String.valueOf(tagType) + "\" width=\"" + String.valueOf(imageWidth) + "\" height=\"" + String.valueOf(imageHeight)
                                        + "\" boarde=\"" + String.valueOf(imageBorder) + "\" corner=\"" + String.valueOf(imageCorner) + "\" fill=\"" + String.valueOf(fillInside)
                                        + "\" angle=\"" + String.valueOf(imageAngle) + "\" length=\"" + String.valueOf(imageLength) + "\" rotate=\"" + String.valueOf(isRotate)
                                        + "\" barcodestring=\"" + barcodeStr + "\" barcodetype=\"" + String.valueOf(barcodeType) + "\" isfock=\"" + String.valueOf(isFocus?1:0) + "\">"
                                        + streamString + "</image>\n");
                            }catch (Exception e){
                                // A failing image is logged and skipped; the rest of the file is
                                // still written.
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                            }
                        } else if (TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
                            // The text comes from the EditText itself, not the record.
                            int scope = TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i).getId();
                            EditText textView = (EditText) TemplateEmpty.getCanvasLayout(TemplateEmpty.this).getChildAt(i);
                            classViewText item = TemplateEmpty.lookupText(TemplateEmpty.this, scope);//返回存储该控件的实体对象
                            String fontText = item.text;
                            int fontName = item.fontIndex;
                            int fontSize = item.fontSize;
                            int lineSpace = item.lineSpacing;
                            int fontLeft = item.offsetX;
                            int fontTop = item.offsetY;
                            try{
                                // Ampersand must be replaced first. Otherwise the entities added
                                // by the later replaces would be escaped again. For example, "<"
                                // becomes "&lt;", not "&amp;lt;".
                                String nodeInnerText = textView.getText().toString().replace("&", "&amp;")
                                        .replace("<", "&lt;").replace(">", "&gt;")
                                        .replace("'", "&apos;").replace("\"", "&quot;");

                                bufferedWriter.write("    <string name=\"" + String.valueOf(scope) + "\" fontsize=\"" + String.valueOf(fontSize) + "\" fontname=\"" + String.valueOf(fontName)
                                        + "\" left=\"" + String.valueOf(fontLeft) + "\" top=\"" + String.valueOf(fontTop) + "\" linespace=\"" + String.valueOf(lineSpace) + "\">"
                                        + nodeInnerText + "</string>\n");
                            }catch (Exception e){
                                Log.e("TemplateEmpty", classpublic.describeException(e));
                            }
                        }
                    }

                    bufferedWriter.write("  </content>\n");
                    bufferedWriter.write("</root>\n");
                    // Set only after the closing tag is written.
                    written = true;
                } catch (Exception e) {
                    // A failure is only printed here; the finally block reports it.
                    e.printStackTrace();
                }finally {
                    try {
                        // If opening the file failed, bufferedWriter is null, close() throws, and
                        // the last catch reports a failed save.
                        bufferedWriter.close();
                        // A write that failed part way left a cut file, which is reported as not
                        // saved by the IOException catch below.
                        if (!written) throw new IOException("template not fully written");
                        // These run only after a successful close of a fully written file. The
                        // stored path, the cleared content flag and the reset selection then match
                        // the file just written.
                        TemplateEmpty.setFilePath(TemplateEmpty.this, path);
                        TemplateEmpty.setBusy2(TemplateEmpty.this, false);
                        TemplateEmpty.setActionMode(TemplateEmpty.this, 0);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 0;// 保存成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = -1;// 保存不成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    }catch (Exception e){
                        Log.e("TemplateEmpty", classpublic.describeException(e));
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = -1;// 保存不成功
                        TemplateEmpty.getInputHandler(TemplateEmpty.this).sendMessage(msg);
                    }
                }
            }
        };
        th.start();
    }

    //更新控件图片效果
    public final boolean updateImageBitmap(int uuid, Bitmap bitmap){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).imageId==uuid){
                    this.imageItems.get(i).bitmap = bitmap;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }
    //更新控件的位置
    public final boolean updateImageLeft(int uuid, int left){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).imageId==uuid){
                    this.imageItems.get(i).offsetX = left;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }
    //更新控件的位置
    public final boolean updateImageTop(int uuid, int top){
        try{
            for(int i=0;i<this.imageItems.size();i++){
                if(this.imageItems.get(i).imageId==uuid){
                    this.imageItems.get(i).offsetY = top;
                    return true;
                }
            }
            return false;
        }catch (Exception e){
            Log.e("TemplateEmpty", classpublic.describeException(e));
            return false;
        }
    }

    //更新文字框的位置
    public final boolean setTextLeft(int id, int left){
        classViewText text = findTextById(id);
        if (text == null) return false;
        text.offsetX = left;
        return true;
    }
    //更新文字框的位置
    public final boolean setTextTop(int id, int top){
        classViewText text = findTextById(id);
        if (text == null) return false;
        text.offsetY = top;
        return true;
    }

    public int backgroundWidth = 0;
    public int frameWidth = 0;
    public int canvasWidth = 0;
    public int frameHeight = 0;
    public int frameLeft = 0;
    public int frameTop = 0;
    public int orientation = 0;
    public int selectedViewId = 0;

    /**
     * Draws the page background at offsetX by canvasHeight, sizes touchLayout to centerX by
     * backgroundHeight at backgroundLeft and backgroundTop, and sizes canvasLayout to maxWidth by
     * maxHeight with a quarter-screen inset.
     */
    public final void updatePageLayout() {
        Bitmap background = ImageHelper.createRoundedBackground(this.offsetX, this.canvasHeight,
                classGlobal.screenWidth / 4);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), background);
        this.touchLayout.setBackgroundDrawable(drawable);
        // For offsetX 464 and screen 1080, touchLayout is 1004 wide: the page plus a quarter
        // screen on each side.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(this.centerX, this.backgroundHeight);
        frameParams.leftMargin = this.backgroundLeft;
        frameParams.topMargin = this.backgroundTop;
        this.touchLayout.setLayoutParams(frameParams);
        // onActivityResult limits photo width to this value.
        classGlobal.labelWidth = this.maxWidth;
        FrameLayout.LayoutParams canvasParams;
        int top;
        if (this.landscape == 0) {
            canvasParams = new FrameLayout.LayoutParams(this.maxWidth, this.maxHeight);
            int width = this.offsetX;
            int factor = this.scale;
            // Backgrounds narrower than 424*scale keep the canvas at a quarter-screen inset and
            // reserve 40*scale on the right. Wider ones shift the canvas right by the excess. With
            // screenWidth 1080, scale 2 and offsetX 1000 the left margin is 270 + 1000 -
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
            canvasParams = new FrameLayout.LayoutParams(this.maxWidth, this.maxHeight);
            int height = this.canvasHeight;
            int factor = this.scale;
            // Landscape mirrors the portrait rule on the vertical axis: canvasHeight 600, scale 1
            // and screen 1080 give a top margin of 270 + 600 - 424 = 446.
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
     * Instance form of the static setTextStyle, writing fontIndex.
     */
    public final boolean setTextStyle(int id, int style) {
        int index = 0;
        try {
            for (; index < textItems.size(); index++) {
                classViewText text = textItems.get(index);
                if (text.textId == id) {
                    text.fontIndex = style;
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
     * Writes fontIndex, the same field setTextStyle writes.
     */
    public final boolean setTextType(int id, int type) {
        int index = 0;
        try {
            for (; index < textItems.size(); index++) {
                classViewText text = textItems.get(index);
                if (text.textId == id) {
                    text.fontIndex = type;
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
     * Recreates a saved image under its saved id, position and parameters; loadTemplate passes
     * margins equal to the stored offsets at scale 1.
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
            // the saved lock state
            view.highlighted = subject;
            view.setOnTouchListener(imageTouchListener);
            view.setOnFocusChangeListener(new TemplateEmptyImageFocusListener(this));
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Margins are used as given, with no centring or clamping.
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            view.scrollX = leftMargin;
            view.scrollY = topMargin;
            this.canvasLayout.addView(view, params);
            image.imageId = imageId;
            image.imagePath = imagePath;
            // Offsets are the margins divided by scale.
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
            // The parameters land in the fields saveTemplate reads: length into flipMode, angle
            // into maxSize and rotate into cropMode.
            image.flipMode = scaleMode;
            image.cropMode = cropMode;
            // caption and rotation carry a barcode's text and format index.
            image.caption = caption;
            image.rotation = rotation;
            // isSelected mirrors the restored lock flag.
            image.isSelected = subject;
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
     * Adds a picture (type 0) centred on the visible canvas under a new id.
     */
    public final void addCenteredImage(Bitmap source, String imagePath) {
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
            view.setOnFocusChangeListener(new TemplateEmptyCenteredImageFocusListener(this));
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // Centers the image within the canvas less the frame offset. For example, maxWidth
            // 600, backgroundLeft 40 and width 200 give (600-40-200)/2 = 180. Only the lower bound is
            // clamped, so an image wider or taller than the canvas starts at 0.
            int left = (this.maxWidth - this.backgroundLeft - width) / 2;
            int top = (this.maxHeight - this.backgroundTop - height) / 2;
            if (width >= this.maxWidth) {
                left = 0;
            }
            if (height >= this.maxHeight) {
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
            image.brightness = 0;
            image.width = source.getWidth();
            image.height = source.getHeight();
            image.cropMode = 0;
            // Shown through showImage, converted by imagePath.
            this.showImage(view, scaled, imagePath, Boolean.FALSE);
            this.imageItems.add(image);
            ++this.nextViewId;
            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Adds a background (type 7) placed like addCenteredImage; showImageWithType keeps a pointpic
     * bitmap unconverted, and printing leaves type 7 out.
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
            view.setOnFocusChangeListener(new TemplateEmptyTypedImageFocusListener(this));
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            int left = (this.maxWidth - this.backgroundLeft - width) / 2;
            int top = (this.maxHeight - this.backgroundTop - height) / 2;
            if (width >= this.maxWidth) {
                left = 0;
            }
            if (height >= this.maxHeight) {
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
     * Builds a barcode bitmap and adds it centred as item type type, storing the content in
     * caption and formatIndex in rotation.
     */
    public final void addBarcode(int type, int formatIndex, String content, int barcodeWidth, int barcodeHeight,
            int cropMode) {
        BarcodeFormat qrCode = BarcodeFormat.QR_CODE;
        try {
            BarcodeFormat code39 = BarcodeFormat.CODE_39;
            BarcodeFormat selectedFormat;
            // formatIndex 1 to 6 pick CODE_128, CODABAR, ITF, QR_CODE, DATA_MATRIX and PDF_417;
            // any other value is CODE_39.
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
            if (type == 4) {
                // Type 4 is drawn with createBarcodeWithText and an index above 3 falls back to
                // CODE_39; width and height are passed unscaled.
                BarcodeFormat textFormat = formatIndex > 3 ? code39 : selectedFormat;
                // The barcodecontaintext preference is passed along.
                barcode = BarcodeCreater.createBarcodeWithText(this, content, barcodeWidth, barcodeHeight,
                        classpublic.getBooleanPref(this, "barcodecontaintext"), textFormat);
            } else {
                // Other types use the chosen format only from index 4 up; a lower index falls back
                // to QR_CODE. Width and height are divided by scale first.
                BarcodeFormat codeFormat = formatIndex >= 4 ? selectedFormat : qrCode;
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
            view.setOnFocusChangeListener(new TemplateEmptyTypedImageFocusListener(this));
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            int left = (this.maxWidth - this.backgroundLeft - width) / 2;
            int top = (this.maxHeight - this.backgroundTop - height) / 2;
            if (width >= this.maxWidth) {
                left = 0;
            }
            if (height >= this.maxHeight) {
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
            image.imagePath = "pointpic";
            image.offsetX = (view.scrollX / this.scale);
            image.offsetY = (view.scrollY / this.scale);
            image.brightness = type;
            image.width = barcode.getWidth();
            image.height = barcode.getHeight();
            image.caption = content;
            image.cropMode = cropMode;
            // The format index is saved as barcodetype and read back into rotation.
            image.rotation = formatIndex;
            this.showImage(view, scaled, "pointpic", Boolean.FALSE);
            this.imageItems.add(image);
            ++this.nextViewId;
            this.setHintVisible(true);
        } catch (Exception e) {
            Log.e("TemplateEmpty", classpublic.describeException(e));
        }
    }

    /**
     * Parses a template file, rejects other template kinds, applies its page settings, clears the
     * canvas, rebuilds geometry at scale 1 and adds each saved item. Returns true only after all
     * items are read; a parse error or any uncaught failure returns false.
     */
    public final boolean loadTemplate(File atesterfile) {
        DocumentBuilderFactory xfactory = DocumentBuilderFactory.newInstance();
        Exception e;
        try {
            Document xdoc = xfactory.newDocumentBuilder().parse(atesterfile);
            Element dele = xdoc.getDocumentElement();
            // getElementsByTagName never returns null, so a missing fileversion or template
            // element makes item(0) null and the load fails through the last catch.
            NodeList xfiles = dele.getElementsByTagName("fileversion");
            if (xfiles != null) {
                classpublic.compareVersion(xfiles.item(0).getFirstChild().getNodeValue(), classpublic.getVersionName(this));
            }
            NodeList xtemplate = dele.getElementsByTagName("template");
            if (xtemplate != null) {
                // Template 0 is the kind saveTemplate writes; other kinds show a refusal dialog
                // and return false.
                int xtp = Integer.parseInt(xtemplate.item(0).getFirstChild().getNodeValue());
                if (xtp != 0) {
                    String sTN;
                    switch (xtp) {
                        case 2:
                            sTN = "普通小票";
                            break;
                        case 3:
                            sTN = "普通标签";
                            break;
                        default:
                            sTN = String.valueOf(xtp);
                            break;
                    }
                    AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
                    mdialog.setMessage("对不起，该文件是【" + sTN + "】模板，不能加载到当前模板中。");
                    mdialog.setTitle("无法加载");
                    mdialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mdialog.create().show();
                    return false;
                }
            }
            try {
                NodeList abcd = dele.getElementsByTagName("paperheight");
                if (abcd != null) {
                    // Each page setting sits in its own try, so a bad value keeps the current one;
                    // only positive numbers are taken.
                    int hhhh = Integer.parseInt(abcd.item(0).getFirstChild().getNodeValue());
                    if (hhhh > 0) {
                        baseUnit = hhhh;
                    }
                }
            } catch (Exception e1) {
                Log.e("TemplateEmpty", classpublic.describeException(e1));
            }
            try {
                NodeList gggg = dele.getElementsByTagName("paperwedth");
                if (gggg != null) {
                    int hhhh2 = Integer.parseInt(gggg.item(0).getFirstChild().getNodeValue());
                    if (hhhh2 > 0) {
                        // The label width is global, so it changes for the whole app.
                        classGlobal.labelHeight = hhhh2;
                    }
                }
            } catch (Exception e2) {
                Log.e("TemplateEmpty", classpublic.describeException(e2));
            }
            try {
                NodeList xxss = dele.getElementsByTagName("orientation");
                if (xxss != null) {
                    int mt = Integer.parseInt(xxss.item(0).getFirstChild().getNodeValue());
                    Log.i("TemplateEmpty", "tmpf=" + mt);
                    if (mt == 1) {
                        landscape = 1;
                    } else {
                        landscape = 0;
                    }
                }
            } catch (Exception e3) {
                Log.e("TemplateEmpty", classpublic.describeException(e3));
            }
            try {
                NodeList x_quality = dele.getElementsByTagName("quality");
                if (x_quality != null) {
                    int tmpquality = Integer.parseInt(x_quality.item(0).getFirstChild().getNodeValue());
                    // Only 0 and 2 are kept; any other value becomes 1.
                    if (tmpquality == 0) {
                        copies = 0;
                    } else if (tmpquality == 2) {
                        copies = 2;
                    } else {
                        copies = 1;
                    }
                }
            } catch (Exception e4) {
                Log.e("TemplateEmpty", classpublic.describeException(e4));
            }
            // Clearing comes after the template check, so a rejected file leaves the canvas as it
            // was.
            clearAll();
            scale = 1;
            // Width and height of the page swap with the orientation
            if (landscape != 1) {
                // computeLayout below recomputes most of these from the same inputs;
                // backgroundLeft and backgroundTop keep the values set here.
                offsetX = classGlobal.labelHeight * 1;
                canvasHeight = baseUnit * 8 * 1;
                centerX = (classGlobal.screenWidth / 2) + offsetX;
                backgroundHeight = (classGlobal.screenWidth / 2) + canvasHeight;
                // The printable width is 48/58 of the page: 464 gives 384.
                maxWidth = (offsetX * 48) / 58;
                maxHeight = canvasHeight;
                backgroundLeft = (classGlobal.screenWidth - centerX) / 2;
                backgroundTop = 0;
            } else {
                offsetX = baseUnit * 8;
                canvasHeight = classGlobal.labelHeight;
                centerX = (classGlobal.screenWidth / 2) + offsetX;
                backgroundHeight = (classGlobal.screenWidth / 2) + canvasHeight;
                maxWidth = offsetX;
                maxHeight = (canvasHeight * 48) / 58;
                backgroundLeft = (classGlobal.screenWidth - centerX) / 2;
                backgroundTop = 0;
            }
            updatePageLayout();
            // computeLayout applies the 464 cap, calls updatePageLayout again and marks the layout
            // unsaved; callers clear the mark after a successful load.
            computeLayout();
            NodeList content = dele.getElementsByTagName("content");
            for (int icho = 0; icho < content.getLength(); icho++) {
                Node contentNode = content.item(icho);
                if (contentNode.hasChildNodes()) {
                    NodeList minfo = contentNode.getChildNodes();
                    // Only element children named string, image or background are read; whitespace
                    // text nodes and other elements are skipped.
                    for (int i = 0; i < minfo.getLength(); i++) {
                        Node toc = minfo.item(i);
                        if (toc.getNodeName().equals("string")) {
                            NamedNodeMap nnm = toc.getAttributes();
                            String sid = "";
                            String sleft = "";
                            String stop = "";
                            String sname = "";
                            String slen = "";
                            String sweight = "";
                            for (int j = 0; j < nnm.getLength(); j++) {
                                Node nn = nnm.item(j);
                                String key = nn.getNodeName();
                                String value = nn.getNodeValue();
                                if ("name".equals(key)) {
                                    sid = value;
                                }
                                if ("fontsize".equals(key)) {
                                    slen = value;
                                }
                                if ("fontname".equals(key)) {
                                    sname = value;
                                }
                                if ("linespace".equals(key)) {
                                    sweight = value;
                                }
                                if ("left".equals(key)) {
                                    sleft = value;
                                }
                                if ("top".equals(key)) {
                                    stop = value;
                                }
                            }
                            String stnValue;
                            // An empty string element becomes an empty box.
                            if (toc.getFirstChild() == null || (stnValue = toc.getFirstChild().getNodeValue()) == null) {
                                stnValue = "";
                            }
                            // A missing or non-numeric attribute throws here; text has no per-item
                            // catch, so the load returns false with earlier items already on the
                            // canvas.
                            addTextBox(Integer.parseInt(sid), stnValue, Integer.parseInt(sleft), Integer.parseInt(stop), Integer.parseInt(sname), Integer.parseInt(slen), Integer.parseInt(sweight));
                        } else if (toc.getNodeName().equals("image")) {
                            if (toc.getFirstChild() != null) {
                                try {
                                    NamedNodeMap nnm2 = toc.getAttributes();
                                    String id = "";
                                    // These values are used when the matching attribute is
                                    // missing.
                                    String estilo = "pointpic";
                                    String hheight = "120";
                                    String tmperimz = "5";
                                    String wwidth = "200";
                                    String tmplength = "200";
                                    String sleft2 = "0";
                                    String stop2 = "0";
                                    String tagtype = "0";
                                    String tmpfill = "0";
                                    String tmpyangle = "0";
                                    String tmprotate = "0";
                                    String tmpbcode = "0";
                                    boolean isfock = false;
                                    String sbortype = "20";
                                    String ssubstrings = "";
                                    for (int j2 = 0; j2 < nnm2.getLength(); j2++) {
                                        Node nn2 = nnm2.item(j2);
                                        String key2 = nn2.getNodeName();
                                        String value2 = nn2.getNodeValue();
                                        if ("name".equals(key2)) {
                                            id = value2;
                                        }
                                        if ("type".equals(key2)) {
                                            estilo = value2;
                                        }
                                        if ("left".equals(key2)) {
                                            sleft2 = value2;
                                        }
                                        if ("top".equals(key2)) {
                                            stop2 = value2;
                                        }
                                        if ("width".equals(key2)) {
                                            wwidth = value2;
                                        }
                                        if ("height".equals(key2)) {
                                            hheight = value2;
                                        }
                                        if ("tagtype".equals(key2)) {
                                            tagtype = value2;
                                        }
                                        if ("boarde".equals(key2)) {
                                            tmperimz = value2;
                                        }
                                        if ("corner".equals(key2)) {
                                            sbortype = value2;
                                        }
                                        if ("fill".equals(key2)) {
                                            tmpfill = value2;
                                        }
                                        if ("angle".equals(key2)) {
                                            tmpyangle = value2;
                                        }
                                        if ("length".equals(key2)) {
                                            tmplength = value2;
                                        }
                                        if ("rotate".equals(key2)) {
                                            tmprotate = value2;
                                        }
                                        if ("barcodestring".equals(key2)) {
                                            ssubstrings = value2;
                                        }
                                        if ("barcodetype".equals(key2)) {
                                            tmpbcode = value2;
                                        }
                                        if ("isfock".equals(key2)) {
                                            // isfock 1 restores the lock.
                                            isfock = Integer.parseInt(value2) == 1;
                                        }
                                    }
                                    // The element text is hex PNG data, decoded back into the
                                    // unscaled bitmap.
                                    Bitmap bmp = ImageHelper.decodeBytes(ConvertHelper.hexToBytes(toc.getFirstChild().getNodeValue()), null);
                                    int nid = Integer.parseInt(id);
                                    int nleft = Integer.parseInt(sleft2);
                                    int ntop = Integer.parseInt(stop2);
                                    int ntagtype = Integer.parseInt(tagtype);
                                    // Width and height are parsed only as a check; a non-numeric
                                    // value throws and this image is skipped.
                                    Integer.parseInt(wwidth);
                                    Integer.parseInt(hheight);
                                    // Each image has its own catch, so one bad image is skipped
                                    // and loading goes on.
                                    addImage(nid, bmp, nleft, ntop, estilo, ntagtype, Integer.parseInt(tmperimz), Integer.parseInt(sbortype), Integer.parseInt(tmpfill), Integer.parseInt(tmpyangle), Integer.parseInt(tmplength), Integer.parseInt(tmprotate), ssubstrings, isfock, Integer.parseInt(tmpbcode));
                                } catch (Exception ex) {
                                    Log.e("TemplateEmpty", classpublic.describeException(ex));
                                }
                            }
                        } else if (toc.getNodeName().equals("background") && toc.getFirstChild() != null) {
                            try {
                                Bitmap bmp2 = ImageHelper.decodeBytes(ConvertHelper.hexToBytes(toc.getFirstChild().getNodeValue()), null);
                                int nnewtype2 = nextViewId;
                                bmp2.getWidth();
                                bmp2.getHeight();
                                addImage(nnewtype2, bmp2, 0, 0, "pointpic", 0, 0, 0, 0, 0, 0, 0, "", false, 0);
                            } catch (Exception e5) {
                                Log.e("TemplateEmpty", classpublic.describeException(e5));
                            }
                        }
                    }
                }
            }
            return true;
        } catch (IOException e7) {
            e7.printStackTrace();
            e = e7;
        } catch (SAXException es) {
            es.printStackTrace();
            e = es;
        } catch (ParserConfigurationException ep) {
            ep.printStackTrace();
            e = ep;
        } catch (Exception ex) {
            e = ex;
        }
        // Every failure path ends here with a log and false.
        Log.e("TemplateEmpty", classpublic.describeException(e));
        return false;
    }

	/**
	 * Returns the first record whose imageId matches, or null when none does or the search throws.
	 */
	public final classViewImage findImageById(int id) {
		classViewImage image = null;
		try {
			int index = 0;
			while (index < imageItems.size()) {
				image = imageItems.get(index);
				if (image.imageId == id) {
					break;
				}
				index++;
			}
			// After a full pass without a match image still points at the last record, so the
			// index check nulls it.
			if (index >= imageItems.size()) {
				image = null;
			}
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
			image = null;
		}
		return image;

	}
	
	public final classViewText findTextById(int id) {
		classViewText text = null;
		try {
			int index = 0;
			while (index < textItems.size()) {
				text = textItems.get(index);
				if (text.textId == id) {
					break;
				}
				index++;
			}
			if (index >= textItems.size()) {
				text = null;
			}
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
			text = null;
		}
		return text;

	}
	
	/**
	 * Listens for six Bluetooth actions, though BluetoothReceiver acts only on disconnect and bond
	 * changes; onDestroy must unregister the same receiver.
	 */
	public final void registerBluetoothReceiver()
	{
		try {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			bluetoothReceiver = new BluetoothReceiver();
			this.registerReceiver(bluetoothReceiver, intentFilter); // 注册广播接收，

		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
	// 初始化工具区
	public final void initGridView() {
		// Builds the nine insert tools; positions 0 to 8 match the cases in
		// ItemClickListenerInsertTools.
		try {
			ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
			int[] meum_image = { R.drawable.icon_insert_image,
					R.drawable.icon_insert_text,
					R.drawable.icon_insert_barcode,
					R.drawable.icon_insert_qrcode,
					R.drawable.icon_insert_rectangle,
					R.drawable.icon_insert_line,
					R.drawable.icon_insert_ellipse,
					R.drawable.icon_insert_table,
					R.drawable.icon_insert_griddingimage };
			String[] meum_text = { "图片", "文字", "条形码", "二维码", "方框", "直线", "椭圆",
					"表格","背景" };
			HashMap<String, Object> combine = null;
			for (int i = 0; i < 9; i++) {
				combine = new HashMap<String, Object>();
				combine.put("imageItem", meum_image[i]);
				combine.put("textItem", meum_text[i]);
				meumList.add(combine);
			}
			SimpleAdapter searchTypeAdapter = new SimpleAdapter(TemplateEmpty.this,
					meumList, R.layout.item_grid, new String[] { "imageItem",
							"textItem" }, new int[] { R.id.imageItem,
							R.id.textItem });
			gridView.setAdapter(searchTypeAdapter);
			// The constructor argument is not used, so null is passed.
			gridView.setOnItemClickListener(new ItemClickListenerInsertTools(null));
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
	
	/**
	 * Returns false with a toast when there is no adapter. When Bluetooth is off it asks the
	 * system to enable it and polls every millisecond on the calling thread up to 10000 times; on
	 * timeout it posts what 5 with arg1 -1, which shows a toast.
	 */
	public final boolean ensureBluetoothEnabled() {
		if (bluetoothAdapter == null) {
			Toast.makeText(TemplateEmpty.this, "您的设备上没有蓝牙",
					Toast.LENGTH_LONG).show();
			return false;
		}
		// 查看蓝牙有没打开
		if (!bluetoothAdapter.isEnabled()) {
			// 打开蓝牙
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivity(enableBtIntent);
			Log.d("TemplateEmpty", "蓝牙设备正在打开。。。");
			// 必须等到蓝牙打开之后，才能进行进行其后的操作！
			int timecount = 0;
			while (!bluetoothAdapter.isEnabled()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					Log.e("TemplateEmpty", classpublic.describeException(e));
					return false;
				}
				timecount++;
				if (timecount >= 10000) {
					Message msg = new Message();
					msg.what = 5;
					msg.arg1 = -1;
					this.inputHandler.sendMessage(msg);
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Dispatches on request code: 100 and 101 photos, 200 scanned code, 400 save target, 401 file
	 * to open, REQUEST_PRINTERS printer choice, 700 contact, 800 SMS. Branches that do not return
	 * reach the super call at the bottom.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//相机拍照
		if(requestCode == 100 && resultCode == RESULT_OK)
		{
			try
			{
				// Request codes 100 and 101 both read this same fixed temp file. They differ only
				// in placing the image with addCenteredImage or addTypedImage.
				String localTempImgFile = classpublic.getAppRootPath(getApplicationContext()) + "/capturetemp.jpg";    
				Bitmap pointBmp = BitmapFactory.decodeFile(localTempImgFile);
				int sourceWidth = pointBmp.getWidth();
				// Wider photos shrink to classGlobal.labelWidth keeping aspect ratio: 1200 by 900
				// with a width of 384 becomes 384 by 288.
				if(sourceWidth > classGlobal.labelWidth)//按最大宽度缩放
				{
					int sourceHeight = pointBmp.getHeight();
					pointBmp = ImageHelper.scaleBitmap(pointBmp, classGlobal.labelWidth, sourceHeight * classGlobal.labelWidth / sourceWidth);
				}
				addCenteredImage(pointBmp, "pointpic");
				setHintVisible(true);
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		
		//拍照
		if(requestCode == 101 && resultCode == RESULT_OK)
		{
			try
			{
				String localTempImgFile = classpublic.getAppRootPath(getApplicationContext()) + "/capturetemp.jpg";   
				Bitmap pointBmp = BitmapFactory.decodeFile(localTempImgFile);
				int sourceWidth = pointBmp.getWidth();
				if(sourceWidth > classGlobal.labelWidth)//按最大宽度缩放
				{
					int sourceHeight = pointBmp.getHeight();
					pointBmp = ImageHelper.scaleBitmap(pointBmp, classGlobal.labelWidth, sourceHeight * classGlobal.labelWidth / sourceWidth);
				}
				addTypedImage(pointBmp, "pointpic");
				setHintVisible(true);
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		
		//二维码识别
		if(requestCode == 200)
		{
			// Result code 500 carries str_format and str_value.
			if(resultCode == 500)
			{
				// retrive the result and display it in pop up window
				Bundle bunde = data.getExtras();

				String format = bunde.getString("str_format");
				String value = bunde.getString("str_value");

				Toast.makeText(this, format + ": " + value, Toast.LENGTH_SHORT).show();
				
				try
				{
					// QR_CODE and unknown formats become a type 5 QR code; EAN_13, EAN_8, CODE_128
					// and CODE_39 become a type 4 barcode with formatIndex 0, which addBarcode
					// maps to CODE_39. The size is labelWidth square.
					if(format.equalsIgnoreCase("QR_CODE"))
					{
						addBarcode(5, 4, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
					else if((format.equalsIgnoreCase("EAN_13"))||(format.equalsIgnoreCase("EAN_8"))||(format.equalsIgnoreCase("CODE_128"))||(format.equalsIgnoreCase("CODE_39")))
					{
						addBarcode(4, 0, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
					else
					{
						addBarcode(5, 4, value, classGlobal.labelWidth, classGlobal.labelWidth, 0);
					}
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
				setHintVisible(true);
			}
		}

		//保存打印模板界面返回值
		if(requestCode == 400)
		{
			if(resultCode == RESULT_OK)
			{
				String path = data.getStringExtra("filepath");
				// connectState is read before the save starts.
				final int tmpState = connectState;
				// When l.r(path) is true the user must confirm before saveTemplate runs; otherwise
				// it saves at once.
				if (l.r(path))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateEmpty.this);
					alertDialog.setMessage("文件已经存在，是否覆盖？");
					alertDialog.setTitle("保存");
					alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							saveTemplate(path);
						}
					});
					alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
				else saveTemplate(path);
				//保存后清空和新建
				if(tmpState == 1)
				{
					//清空
					clearAll();
				}
				else if(tmpState == 2)
				{
					//新建
					clearAll();
					// After clearing, the open browser starts under request code 401.
					openFileBrowser();
				}
			}
		}
		
		//打开模板界面返回值
		if(requestCode == 401)
		{
			if(resultCode == RESULT_OK)
			{
				String tempFullPath = data.getStringExtra("filepath");
				String tempFileType =data.getStringExtra("filetype");
				
				File openFile = new File(tempFullPath);
				if(openFile.exists())
				{
					// The browser reports the type in filetype; only bpl loads here.
					if (tempFileType.equals("bpl"))
					{
						if(!loadTemplate(openFile))
						{
							Toast.makeText(this, "文件打开失败！\n" + tempFullPath, Toast.LENGTH_LONG).show();
						}
						else
						{
							setHintVisible(false);
						}
						// As in onCreate, the path is kept even if loading failed.
						filePath = tempFullPath;
						fileNameView.setText(tempFullPath);
					}
					else if (tempFileType.equals("txt"))
					{
						//打开 txt 文件只能以“小票”的模式
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(TemplateEmpty.this);
						alertDialog.setMessage("对不起，txt文件请使用小票模板加载。");
						alertDialog.setTitle("无法加载");
						alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
				}
				else
				{
					Log.i("TemplateEmpty", "文件不存在" + tempFullPath);
					Toast.makeText(this, "文件不存在！\n" + tempFullPath, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// 连接打印机
		if(requestCode == REQUEST_PRINTERS)
		{
			if(resultCode == RESULT_OK)
			{
				try
				{
					if(data == null)return;
					Bundle bunde = data.getExtras();
					// The printer browser returns the chosen address under macaddress.
					printerMac = bunde.getString("macaddress");
					//至少要使用蓝牙吧？
					if(ensureBluetoothEnabled())
					{
						// Connects only once Bluetooth is on.
						connectPrinter();
					}
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
			}
		}
		
		//添加联系人
		if(requestCode == 700)
		{
			if(resultCode == RESULT_OK)
			{
				if(data == null)return;
				try
				{
					// The picked contact is turned into vCard text and added as a QR code.
					Uri contactData = data.getData();//获取系统返回的联系人
					if(contactData == null)return;
					//开始vcard格式拼写
					String vCard = "BEGIN:VCARD";
					//查询联系人的相关信息
					Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
					if (cursor.moveToFirst())
					{
						String name;
						String hasPhone;
						String contactId;
						try
						{
							// Failure reading these columns skips the code entirely.
							name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//获取联系人的姓名
							hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));//获取联系人是否包含电话
							contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));//获取联系人的ID号
							//"1"表示包含电话，转换为布尔字符串
							hasPhone = hasPhone.equalsIgnoreCase("1") ? "true" : "false";
						}
						catch (Exception err)
						{
							//读取失败时不生成条码，也不记录日志
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
						//VCARD中的名字是一定需要的
						vCard = vCard + "\nFN:" + name;
						//VCARD中的工作经历，如果有的话
						if (Boolean.parseBoolean(hasPhone))
						{
							//表示包含有联系电话
							String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
							// Every extra section (organisation, phones, addresses, websites,
							// emails, note, IM) is read only when the contact has a phone number.
							String[] orgWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
							Cursor orgCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
							while (orgCur.moveToNext())
							{
								String company = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
								String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
								//加入title
								vCard = vCard + "\nTITLE:"+title;
								//加入公司名称
								vCard = vCard + "\nORG:"+company;
							}
							orgCur.close();
						}
						//VCARD中的电话，如果有的话
						if (Boolean.parseBoolean(hasPhone))
						{
							//表示包含有联系电话，那么去查询这些电话
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
							while (phones.moveToNext())
							{
								String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								String phoneType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								// Phone types are compared as strings against the TYPE constants.
								if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME + ""))
									vCard+="\nTEL;HOME:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + ""))
									vCard+="\nTEL;CELL:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK + ""))
									vCard+="\nTEL;WORK:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK + ""))
									vCard+="\nTEL;WORK;FAX:"+phoneNumber;
								else if (phoneType.equals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME + ""))
									vCard+="\nTEL;HOME;FAX:"+phoneNumber;
								else
									vCard+="\nTEL:"+phoneNumber;
							}
							phones.close();
						}
						Cursor imCur = null;
						try
						{
							//VCARD中的地址，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
					            String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					            String[] addrWhereParams = new String[]{contactId,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
					            Cursor addrCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);
					            while (addrCur.moveToNext())
					            {
					                String poBox = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POBOX));
					                String street = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
					                String city = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.CITY));
					                String region = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.REGION));
					                String postcode = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POSTCODE));
					                String country = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.COUNTRY));
					                String adressType = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.TYPE));
					                // Only home and work addresses are written, their parts joined
					                // with no separator.
					                if ( adressType.equals(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME + ""))
										vCard+="\nADR;HOME:" + country + region + city + street + poBox + (postcode != null ? postcode : "");
									else if (adressType.equals(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK + ""))
										vCard+="\nADR;WORK:" + country + region + city + street + poBox + (postcode != null ? postcode : "");
					            }
					            addrCur.close();				          
							}
							//VCARD中的网站，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String websiteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
								String[] websiteWhereParams = new String[]{contactId,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
								Cursor websiteCur =getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,websiteWhere,websiteWhereParams,null);
								while (websiteCur.moveToNext())
								{
									String url = websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
									websiteCur.getString(websiteCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
									vCard+="\nURL:"+url;
								}
								websiteCur.close();
							}
							//VCARD中的邮件，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
								while (emails.moveToNext())
								{
									String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
									if (emailType.equals(ContactsContract.CommonDataKinds.Email.TYPE_HOME + ""))
										vCard+="\nEMAIL;HOME:"+emailAddress;
									else if (emailType.equals(ContactsContract.CommonDataKinds.Email.TYPE_WORK + ""))
										vCard+="\nEMAIL;WORK:"+emailAddress;
									else
										vCard+="\nEMAIL:"+emailAddress;
								}
								emails.close();
							}
							//VCARD中的注释，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					            String[] noteWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
					            Cursor noteCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);				
								if (noteCur.moveToFirst())
								{
									//加入note
									vCard = vCard + "\nNOTE:" + noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
								}
								noteCur.close();
							}
							//VCARD中的IM，如果有的话
							if (Boolean.parseBoolean(hasPhone))
							{
								String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
								String[] imWhereParams = new String[]{contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
								
								imCur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, imWhere, imWhereParams, null);
								while (imCur.moveToNext())
								{
									try
									{
										String imdata = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
										String imProtocol = imCur.getString(imCur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
										// Im.PROTOCOL values 0 to 7 map to named X- fields;
										// anything else becomes X-IM.
										if(imProtocol.equals("0"))vCard+="\nX-AIM:"+imdata;
										else if(imProtocol.equals("1"))vCard+="\nX-WINDOWSLIVES:"+imdata;
										else if(imProtocol.equals("2"))vCard+="\nX-YAHOO:"+imdata;
										else if(imProtocol.equals("3"))vCard+="\nX-SKYPE:"+imdata;
										else if(imProtocol.equals("4"))vCard+="\nX-QQ:"+imdata;
										else if(imProtocol.equals("5"))vCard+="\nX-GOOGLETALK:"+imdata;
										else if(imProtocol.equals("6"))vCard+="\nX-ICQ:"+imdata;
										else if(imProtocol.equals("7"))vCard+="\nX-JABBER:"+imdata;
										else vCard+="\nX-IM:"+imdata;
									}
									catch (Exception err)
									{
										Log.e("TemplateEmpty", classpublic.describeException(err));
									}
								}
							}
						}
						catch (Exception err)
						{
							//读取失败时不生成条码，也不记录日志
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
						// imCur is closed only after a normal pass; a failure returns before this
						// point.
						if(imCur != null)imCur.close();
					}
					cursor.close();
					//结束vcard格式拼写
					vCard += "\nEND:VCARD";					
					// The vCard goes into a type 5 QR code 384 by 384.
					addBarcode(5, 4, vCard, 384, 384, 0);
					setHintVisible(true);
				}
				catch (Exception err)
				{
					Log.e("TemplateEmpty", classpublic.describeException(err));
				}
			}
		}
		
		//添加短信
		if(requestCode == 800 && resultCode == RESULT_OK)
		{	
			try
			{
				if (data == null)
					return;
				Bundle bunde = data.getExtras();
				String name = bunde.getString("sms_name");
				String lastTime = bunde.getString("sms_lasttime");
				String lastContact = bunde.getString("sms_lastcontact");
				// The SMS name and text are appended to focusedEditText; textWatcher then updates
				// its record.
				if(focusedEditText != null)
				{
					focusedEditText.append(name+":\n"+lastContact);
				}
			}
			catch (Exception err)
			{
				Log.e("TemplateEmpty", classpublic.describeException(err));
			}
		}
		// Branches that did not return also hand the result to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public int centerY;
	public int currentIndex = 0;


	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call made from onCreate.
		unregisterReceiver(bluetoothReceiver); 	//取消监听服务  
		// Closes the printer link when a helper was ever built.
		if (printHelper!=null) {
			printHelper.closeConnection2();
		}
		super.onDestroy();
	}   

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  //监控/拦截/屏蔽返回键
			// With unsaved changes the back key shows the save prompt and returns without
			// super.onKeyDown, so the activity stays open behind it.
			if (busy2) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
					builder.setTitle("保存提示");
					builder.setPositiveButton("保存", new SaveConfirmListener(this));
					builder.setNegativeButton("不保存", new ExitListener(this));
					builder.setNeutralButton("取消", new TemplateEmptyExitCancelListener(this));
					builder.create();
					builder.show();
					return false;
				} catch (Exception e) {
					Log.e("TemplateEmpty", classpublic.describeException(e));
					return super.onKeyDown(keyCode, event);
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing is saved and super is not called, so view states are not kept across recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		//禁止父类保存InstanceState
	}

	/**
	 * Resets scale to 1, derives page geometry from labelHeight, baseUnit and landscape, then
	 * applies it and marks the layout unsaved.
	 */
	public final void computeLayout() {
		scale=1;
		if (landscape==0) {
			offsetX=classGlobal.labelHeight*scale;
			// The portrait width is capped at 464 pixels per scale step.
			if (offsetX>scale*464) offsetX=scale*464;
			canvasHeight=baseUnit*8*scale;
			centerX=offsetX+classGlobal.screenWidth/2;
			backgroundHeight=canvasHeight+classGlobal.screenWidth/2;
			// Below 424 the printable width is the page less 40: labelHeight 400 gives 360. From
			// 424 to 464 it is 384.
			if (offsetX<scale*424) {
				maxWidth=offsetX-scale*40;
			}else if ((scale*424<=offsetX)&&(offsetX<=scale*464)) {
				maxWidth=scale*384;
			}
			maxHeight=canvasHeight;
			// previewWidth becomes the printable width.
			classGlobal.previewWidth=maxWidth;
		}else {
			offsetX=baseUnit*8*scale;
			canvasHeight=classGlobal.labelHeight*scale;
			centerX=offsetX+classGlobal.screenWidth/2;
			backgroundHeight=canvasHeight+classGlobal.screenWidth/2;
			maxWidth=offsetX;
			// Landscape has no cap on canvasHeight; above 464 neither branch runs and maxHeight
			// keeps its earlier value.
			if (canvasHeight<scale*424) {
				maxHeight=canvasHeight-scale*40;
			}else if ((scale*424<=canvasHeight)&&(canvasHeight<=scale*464)) {
				maxHeight=scale*384;
			}
			classGlobal.previewWidth=maxHeight;
		}
		
		updatePageLayout();
		setHintVisible(true);
	}

	public class BluetoothReceiver extends BroadcastReceiver{ 

		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			// Devices found by discovery are ignored.
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
				//新发现的设备不做处理
			}else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				// The helper is marked disconnected before its connection is closed; until a
				// printer is first connected there is no helper.
				if (printHelper != null) {
					printHelper.connected=false;
					printHelper.closeConnection2();
				}
			}else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// The bond state is read from the device in the broadcast.
				BluetoothDevice blueDev=(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
				switch(blueDev.getBondState()) {
				case BluetoothDevice.BOND_BONDING://正在配对
					Log.i("BlueToothTestActivity", "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED://配对结束
					Log.i("BlueToothTestActivity", "完成配对");
					BluetoothDevice blueDev2=(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
					// Only the printer in printerMac continues; bonds of other devices are
					// ignored.
					if (!blueDev2.getAddress().equalsIgnoreCase(printerMac)) break;	//只接着打印正在配对的打印机
					Bundle bundle = new Bundle();
					// devicename is the key BluetoothHandler reads.
					bundle.putString("devicename", blueDev2.getAddress());
					Message msg = Message.obtain();
					msg.obj = bundle;
					bluetoothHandler.sendMessage(msg);   		
					break;
				case BluetoothDevice.BOND_NONE://取消配对/未配对
					Log.i("BlueToothTestActivity", "取消配对");
					break;
				default:
					break;
				}
			}
		} 
	}

	/**
	 * Runs result messages on the UI thread: what chooses the task and arg1 its outcome.
	 */
	public class InputHandler extends Handler{

		@Override
		public void handleMessage(Message message) {

			int whatContent=message.what;
			int result=0;
			result=message.arg1;
			switch (whatContent) {
			// what 1: arg1 1 shows keyboardLayout and PreviewPanel, any other value hides both.
			case 1:					
				if (result==1) {
					findViewById(R.id.keyboardLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.PreviewPanel).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.keyboardLayout).setVisibility(View.GONE);
					findViewById(R.id.PreviewPanel).setVisibility(View.GONE);
				}						
				break;
				
			case 5: //蓝牙打开结果回调：0=打开成功，-99、-1=打开超时
				if (result==0) {
					progressDialog.dismiss();
				}else if (result==-99) {
					Toast.makeText(TemplateEmpty.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}else if (result==-1) {
					Toast.makeText(TemplateEmpty.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
				}
				break;
			// Save results: on success fileNameView shows filePath, which the save thread set
			// before posting.
			case 2:
				if (result==0) {
					Toast.makeText(TemplateEmpty.this, "保存成功！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					setHintVisible(false);
					fileNameView.setText(filePath);
				}else if (result==-1) {
					Toast.makeText(TemplateEmpty.this, "保存失败！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
				break;
			// Preview results.
			case 3:
				if (result==0) {
					progressDialog.dismiss();
					Intent intent=new Intent(TemplateEmpty.this,Preview.class);
					startActivity(intent);
				}else if (result==-1) {
					Toast.makeText(TemplateEmpty.this, "预览图片生成失败！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
				break;
			// Print results.
			case 4:	//打印结果回调
				try {
					// Success clears copies2.
					if (result==0) {
						progressDialog.dismiss();
						copies2=0;
					}else if (result==81) {//缺纸
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this)
						.setTitle("警告")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("打印机缺纸，请重新装纸，然后点击“确定”重新打印！")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								connectPrinter();										
							}
						})
					    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								copies2=0;										
							}
						});
						builder.show();
					}else if (result==(-65535)) {
						copies2=0;
						progressDialog.dismiss();
						Toast.makeText(TemplateEmpty.this, "打印时发生错误！", Toast.LENGTH_SHORT).show();
					}else if (result==(-65534)) {
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this)
						.setTitle("警告")
						.setIcon(R.drawable.warning)
						.setMessage("无法连接打印机。\n请确认打印机蓝牙是否已经配对，并且进入'系统设置'界面，再点击第二行进入'配置打印机'界面，查看是否已经将在用打印机蓝牙设为默认")
						.setPositiveButton("重试",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								connectPrinter();
							}
						})
					    .setNegativeButton("取消", null);
						builder.show();
					}else if (result==(-65533)) {
						copies2=0;
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this)
						.setTitle("警告")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("打印机正在忙，请稍候再打印。")
					    .setNegativeButton("取消", null);
						builder.show();
					}else {
						copies2=0;
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					Log.e("TemplateEmpty", classpublic.describeException(e));
				}
			break;
			
			}
			super.handleMessage(message);
		}		
	}
	
	public class ItemClickListenerTextTool implements AdapterView.OnItemClickListener//文字工具选项单击事件
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
		{
			// Positions follow the item order in showToolPopup; editPopup is dismissed after any
			// pick.
			switch(position)
			{
				case 0://字体
					if(focusedEditText!=null)
					{
						try
						{
							// Only font files that exist are listed, with the default typeface
							// last.
							ArrayList<String> alString=new ArrayList<String>();
							if(new File(classpublic.getAppRootPath(getApplicationContext())+"/fonts/simsun.ttf").exists())
								alString.add("宋体");
							if(new File(classpublic.getAppRootPath(getApplicationContext())+"/fonts/boldface.ttf").exists())
								alString.add("黑体");
							
							alString.add("操作系统默认");
							// fonts is the fixed order whose index equals fontIndex.
							final List<String> fonts=Arrays.asList("宋体","黑体","操作系统默认");
							
							String[] strList=new String[alString.size()];
							for(int i=0;i<alString.size();i++)
								strList[i]=alString.get(i);
							
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							// fontIndex maps to a name and then to its place in the shown list; a
							// font whose file is missing gives -1, so no item is checked.
							int selIndex=alString.indexOf(fonts.get(findTextById(viewId).fontIndex));
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("字体选择").setIcon(R.drawable.question).setSingleChoiceItems(strList,selIndex,new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// If the font file is absent or fails to load, the box
										// falls back to the default typeface and the stored font
										// index is left unchanged.
										// The list leaves out missing font files, so the font goes by its name.
										which=fonts.indexOf(alString.get(which));
										Typeface tf=Typeface.DEFAULT;
										
										switch(which)
										{
											case 0:
												try
												{
													String str=classpublic.getAppRootPath(getApplicationContext())+"/fonts/simsun.ttf";
													File file=new File(str);
													if(file.exists())
													{
														tf=Typeface.createFromFile(file);
														// fontIndex changes only when the file was found.
														TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,0);
													}
												}
												catch(Exception exp)
												{
													Log.e("TemplateEmpty",classpublic.describeException(exp));
												}
												break;
												
											case 1:
												try
												{
													String str=classpublic.getAppRootPath(getApplicationContext())+"/fonts/boldface.ttf";
													File file=new File(str);
													if(file.exists())
													{
														tf=Typeface.createFromFile(file);
														TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,1);
													}
												}
												catch(Exception exp)
												{
													Log.e("TemplateEmpty",classpublic.describeException(exp));
												}
												break;
												
											default:
												// The default typeface is always available.
												TemplateEmpty.setTextStyle(TemplateEmpty.this,viewId,2);
												break;
										}
										
										//设置编辑框的字体
										focusedEditText.setTypeface(tf);
										setHintVisible(true);
										
										dialog.dismiss();
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.describeException(exp));
						}
					}
					break;
					
				case 1://字号
					if(focusedEditText!=null)
					{
						try
						{
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							classViewText myCViewText=findTextById(viewId);
							
							// Labels and sizes are index-aligned; a fontSize not in the list
							// preselects the first entry.
							final String[] strList=new String[]{"15(小三)号","18(小二)号","24(小一)号","30号","36(小初)号","42(初号)号","72号"};
							final int[] sizeList=new int[]{15,18,24,30,36,42,72};
							int selIndex=0;
							for(int i=0;i<sizeList.length;i++)
							{
								if(myCViewText.fontSize==sizeList[i])
								{
									selIndex=i;
									break;
								}
							}
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("字体选择").setIcon(R.drawable.question).setSingleChoiceItems(strList,selIndex,new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										//保存文本项的字号
										try
										{
											for(int j=0;j<textItems.size();j++)
											{
												classViewText text=textItems.get(j);
												if(text.textId==viewId)
												{
													// The record takes the size at the picked index.
													text.fontSize=sizeList[which];
													break;
												}
											}
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.describeException(exp));
										}
										
										//设置编辑框的字号
										focusedEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeList[which]*4/3*scale);
										setHintVisible(true);
										
										dialog.dismiss();
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.describeException(exp));
						}
					}
					break;
					
				case 2://行间距
					if(focusedEditText!=null)
					{
						try
						{
							//当前编辑的文本
							final int viewId=focusedEditText.getId();
							
							classViewText myCViewText=findTextById(viewId);
							
							// Prefilled with the record's current line spacing.
							final EditText et=new EditText(TemplateEmpty.this);
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
							et.setText(myCViewText.lineSpacing+"");
							et.selectAll();
							
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("请输入行间距").setMessage("行间距单位像素(px).").setIcon(R.drawable.question).setView(et).setPositiveButton("确定",new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										String str=et.getText().toString();
										
										// Text that does not parse becomes 0.
										int i=0;
										try
										{
											i=Integer.parseInt(str);
										}
										catch(Exception exp)
										{}
										
										//保存文本项的行间距
										try
										{
											for(int j=0;j<textItems.size();j++)
											{
												classViewText text=textItems.get(j);
												if(text.textId==viewId)
												{
													text.lineSpacing=i;
													break;
												}
											}
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.describeException(exp));
										}
										
										//设置编辑框的行间距
										focusedEditText.setLineSpacing(i*scale,1.0F);
										setHintVisible(true);
									}
								}).setNegativeButton("取消",null).show();
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.describeException(exp));
						}
					}
					break;
					
				case 3://浏览短信
					if(focusedEditText!=null)
					{
						try
						{
							Intent intent=new Intent(TemplateEmpty.this,BrowseSMS.class);
							// The SMS result comes back under request code 800 and is appended to
							// focusedEditText.
							startActivityForResult(intent,800);
						}
						catch(Exception exp)
						{
							Log.e("TemplateEmpty",classpublic.describeException(exp));
						}
					}
					break;
					
				case 4://切换到文字编辑
					insertImageButton.setImageResource(R.drawable.i_insert);
					// Switches to text-entry mode directly, without the toolbar toggle's focus and
					// keyboard handling.
					readOnly=true;
					TemplateEmpty.clearTextFocus(TemplateEmpty.this);
					Toast.makeText(TemplateEmpty.this,"打开了文字编辑功能。\n关闭了文字工具栏功能。",Toast.LENGTH_LONG).show();
					break;
					
				case 5://删除文本框
					try
					{
						if(focusedEditText!=null)
						{
							String str=focusedEditText.getText().toString();
							
							if(str.equals(""))
								str="<空白>";
							
							// Confirm removes the view and its record by id and clears
							// focusedEditText; Cancel does nothing.
							new AlertDialog.Builder(TemplateEmpty.this).setTitle("删除确认").setIcon(android.R.drawable.ic_dialog_alert).setMessage("您是否要删除选中的文本框？当前选中的文本如下：\n"+str).setPositiveButton("确定",new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											//移除当前编辑框
											canvasLayout.removeView(focusedEditText);
											
											//获取当前编辑框的id
											int viewId=focusedEditText.getId();
											
											//从列表中清除
											try
											{
												for(int j=0;j<textItems.size();j++)
												{
													if(textItems.get(j).textId==viewId)
													{
														textItems.remove(j);
														break;
													}
												}
											}
											catch(Exception exp)
											{
												Log.e("TemplateEmpty",classpublic.describeException(exp));
											}
											
											//清空当前选中的编辑框
											focusedEditText=null;
											
											setHintVisible(true);
										}
										catch(Exception exp)
										{
											Log.e("TemplateEmpty",classpublic.describeException(exp));
										}
									}
								}).setNegativeButton("取消",null).show();
						}
					}
					catch(Exception exp)
					{
						Log.e("TemplateEmpty",classpublic.describeException(exp));
					}
					break;
			}
			
			//编辑弹出窗口消失
			editPopup.dismiss();
		}
	}

    public Button backButton;
    public Button previewButton;
    public ImageButton insertToolButton;
    public ImageButton imageToolButton;
    public PopupWindow insertToolPopup;
    public ImageView backgroundImage;
    public GridView toolGridView;
    public String templateName = "";

    public class ItemClickListenerImageTool implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Message used when no image is selected.
            String toastStr = "\u672a\u627e\u5230\u56fe\u7247!";

            // Positions follow the eight items of showImageTools.
            switch (position) {
                case 0: // 旋转 -90 度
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
                                // Shrinking stops when either side of the unscaled bitmap is at
                                // most 40 per scale step.
                                if (cVI.bitmap.getWidth() <= 40 * scale || cVI.bitmap.getHeight() <= 40 * scale) {
                                    Toast.makeText(TemplateEmpty.this, "\u5df2\u7ecf\u7f29\u5c0f\u5230\u6700\u5c0f\u4e86\uff0c\u65e0\u6cd5\u8fdb\u4e00\u6b65\u7f29\u5c0f\uff01", Toast.LENGTH_LONG).show();
                                } else {
                                    // Steps are 20 pixels in width with height kept in proportion:
                                    // 200 by 100 becomes 180 by 90.
                                    int newWidth = cVI.bitmap.getWidth() - 20;
                                    int newHeight = newWidth * cVI.bitmap.getHeight() / cVI.bitmap.getWidth();
                                    Bitmap bmpMain = ImageHelper.scaleBitmap(cVI.bitmap, newWidth, newHeight);
                                    updateImageBitmap(cVI.imageId, bmpMain);

                                    cVI.width = bmpMain.getWidth();
                                    cVI.height = bmpMain.getHeight();

                                    // The display copy is re-laid out at the view's current
                                    // position.
                                    Bitmap bmp = ImageHelper.scaleBitmap(bmpMain, bmpMain.getWidth() * scale, bmpMain.getHeight() * scale);

                                    if (cVI.brightness == 7) {
                                        showImageWithType(selectedImage, bmp, 7, cVI.imagePath, true);
                                    } else {
                                        showImage(selectedImage, bmp, cVI.imagePath, true);
                                    }
                                    setHintVisible(true);
                                }
                            } catch (Exception e) {
                                Log.e("TemplateEmpty", classpublic.describeException(e));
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
                                // Enlarging adds 20 to the width the same way: 200 by 100 becomes
                                // 220 by 110.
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
                                Log.e("TemplateEmpty", classpublic.describeException(e));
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
                                // Each type opens its own dialog seeded from the record, with
                                // pixel sizes divided by 8; these modify keys (351 to 354, 951 to
                                // 953) differ from the insert keys 301 to 304 used by
                                // ItemClickListenerInsertTools.
                                switch (cVI3.brightness) {
                                    case 0: // 图片
                                    case 7: // 背景图
                                        Dialog_tempempty_modifyimage dialog_modifyimage = new Dialog_tempempty_modifyimage(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_modifyimage.defaultWidth = cVI3.width / 8;
                                        dialog_modifyimage.defaultHeight = cVI3.height / 8;
                                        dialog_modifyimage.messageKey = 951;
                                        dialog_modifyimage.show();
                                        break;
                                    case 1: // 矩形框
                                        Dialog_tempempty_insertsharp dialog_insertsharp = new Dialog_tempempty_insertsharp(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_insertsharp.defaultWidth = cVI3.width / 8;
                                        dialog_insertsharp.defaultHeight = cVI3.height / 8;
                                        dialog_insertsharp.defaultBorder = cVI3.borderWidth;
                                        dialog_insertsharp.defaultCorner = cVI3.borderSpacing / 8;
                                        dialog_insertsharp.defaultFill = cVI3.contrastLevel;
                                        dialog_insertsharp.messageKey = 351;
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
                                        dialog_modifybarcode.defaultText = cVI3.caption;
                                        dialog_modifybarcode.barType = cVI3.rotation;
                                        dialog_modifybarcode.messageKey = 952;
                                        dialog_modifybarcode.show();
                                        break;
                                    case 5: // 二维码
                                        Dialog_tempempty_modifybarcode dialog_modifybarcode2 = new Dialog_tempempty_modifybarcode(TemplateEmpty.this, R.style.dialog_nofeather);
                                        dialog_modifybarcode2.defaultWidth = cVI3.width / 8;
                                        dialog_modifybarcode2.defaultHeight = cVI3.height / 8;
                                        dialog_modifybarcode2.defaultText = cVI3.caption;
                                        dialog_modifybarcode2.barType = cVI3.rotation;
                                        dialog_modifybarcode2.messageKey = 953;
                                        dialog_modifybarcode2.show();
                                        break;
                                    case 6: // 表格
                                        Dialog_tempempty_inserttables dialog_inserttables = new Dialog_tempempty_inserttables(TemplateEmpty.this, R.style.dialog_nofeather);
                                        // Table width and height are divided by borderSpacing * 8
                                        // and borderWidth * 8.
                                        dialog_inserttables.defaultWidth = cVI3.width / (cVI3.borderSpacing * 8);
                                        dialog_inserttables.defaultHeight = cVI3.height / (cVI3.borderWidth * 8);
                                        dialog_inserttables.defaultBorder = cVI3.borderWidth;
                                        dialog_inserttables.defaultCorner = cVI3.borderSpacing;
                                        dialog_inserttables.defaultFill = cVI3.contrastLevel;
                                        dialog_inserttables.messageKey = 354;
                                        dialog_inserttables.show();
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case 5: // 保存
                    if (selectedImage != null) {
                        // Saves the unscaled record bitmap as DCIM/Camera/bpimg_ plus a
                        // yyyyMMddHHmmss stamp and .png under external storage, then asks the
                        // media scanner to index it.
                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        String formattedDate = dateFormat.format(date);

                        int id4 = selectedImage.getId();
                        classViewImage cVI4 = findImageById(id4);

                        String stringBuilder = classpublic.getExternalStoragePath(getApplicationContext()) +
                                "/DCIM/Camera/bpimg_" +
                                formattedDate +
                                ".png";
                        try {
                            if (ImageHelper.saveBitmapToFile(cVI4.bitmap, stringBuilder)) {
                                classpublic.scanMediaFile(TemplateEmpty.this, stringBuilder);

                                toastStr = "保存成功！\n" + stringBuilder;
                            } else {
                                toastStr = "保存图片失败！";
                            }

                            Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("TemplateEmpty", classpublic.describeException(e));
                        }
                    } else {
                        Toast.makeText(TemplateEmpty.this, toastStr, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 6: // 删除
                    // Locked images cannot be deleted; TemplateEmptyDeleteImageListener handles
                    // the confirmation.
                    if (selectedImage.highlighted) {
                        Toast.makeText(TemplateEmpty.this, "\u56fe\u7247\u5df2\u9501\u5b9a\uff0c\u8bf7\u89e3\u9501!", Toast.LENGTH_LONG).show();
                    } else {
                        final TemplateEmpty activity = TemplateEmpty.this;
                        try {
                            if (activity.selectedImage != null) {
                                new AlertDialog.Builder(activity)
                                        .setTitle("\u5220\u9664\u786e\u8ba4")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage("您是否要删除选中的图片框？")
                                        .setPositiveButton("确定", new TemplateEmptyDeleteImageListener(activity))
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        } catch (Exception e2) {
                            Log.e("TemplateEmpty", classpublic.describeException(e2));
                        }
                    }
                    break;
                case 7: // 锁定/解锁
                    if (selectedImage != null) {
                        // The lock flag on the view and isSelected on the record flip together, so
                        // the lock is saved as isfock.
                        if (selectedImage.highlighted) {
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

            // colorPopup is dismissed after any pick; dialogs opened above stay open.
            TemplateEmpty.this.colorPopup.dismiss();
        }
    }

    public class ItemClickListenerInsertTools implements AdapterView.OnItemClickListener {
        /**
         * The argument is not stored; initGridView passes null.
         */
        public ItemClickListenerInsertTools(MiscUtils invokeDirect) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions follow the nine items from initGridView.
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
                        // TemplateEmptyAddTextListener receives the input field when Confirm is
                        // pressed.
                        new AlertDialog.Builder(activity2)
                                .setTitle("\u8F93\u5165\u6587\u672C")
                                .setMessage("\u64CD\u4F5C\u63D0\u793A\uff1A\u7CFB\u7EDF\u9ED8\u8BA4 \u9501\u5B9A\u6587\u672C\u6846\u3002\u4FEE\u6539\u6587\u672C\u65F6\uff0C\u8BF7\u70B9\u51FB\u5C4F\u5E55\u53F3\u4E0B\u89D2\u7684\u952E\u76D8\u56FE\u6807\uff0C\u8FDB\u884C\u8F93\u5165\u6CD5\u5207\u6362\uff01")
                                .setIcon(R.mipmap.icon_info_60x60)
                                .setView(inputText)
                                .setPositiveButton("\u786E\u5B9A", new TemplateEmptyAddTextListener(activity2, inputText))
                                .setNegativeButton("\u53D6\u6D88", null)
                                .show();
                    } catch (Exception e) {
                        Log.e("TemplateEmpty", classpublic.describeException(e));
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
                    // New rectangles start with no corner.
                    insertsharp.defaultCorner = 0;
                    // Insert dialogs use keys 301 to 304; the image tools open the same dialogs
                    // with modify keys.
                    insertsharp.messageKey = 301;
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
                    inserttables.messageKey = 304;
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
