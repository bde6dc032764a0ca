package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;

// This file holds the opening piece of the TemplateEmpty activity, which is split across thirteen files.
// It covers the Bluetooth message handler, the activity's view and state fields, and the click listener
// that answers the toolbar and action buttons. Members it uses but another piece declares:
// public View.OnTouchListener textTouchListener
// public View.OnTouchListener layoutTouchListener
// public static void openFileSaveBrowser(TemplateEmpty template)
// public static void clearTextFocus(TemplateEmpty template)
// public static void zoom(TemplateEmpty template, boolean enabled)
// public static void hideKeyboard(TemplateEmpty template)
// public final void setHintVisible(boolean visible)
// public final void clearAll()
// public final void openFileBrowser()
// public final void connectPrinter()
// public final void saveTemplate(String path)
// public final classViewImage findImageById(int id)
// public final classViewText findTextById(int id)
// public class BluetoothReceiver extends BroadcastReceiver
// public class InputHandler extends Handler
public class TemplateEmpty extends Activity
{
	
	//找到打印机后，
	public class BluetoothHandler extends Handler {
		
		/**
		 * Takes the printer MAC from the "devicename" key of the message Bundle and connects at
		 * once.
		 */
		@Override
		public void handleMessage(Message message){
			super.handleMessage(message);

			// message.obj must be a Bundle. This cast runs outside the try, so a wrong type
			// escapes the handler, while a null Bundle fails inside the try and is only logged.
			Bundle b = (Bundle)message.obj;        //获取bundle
			String value="";

			try {
				value = b.getString("devicename");			//找到打印机的mac地址
				
				// The field is set before connectPrinter() runs, so it already holds the new
				// address during that call.
				printerMac = value;
				
				connectPrinter();				//连接打印机
			}
			catch (Exception ex) {
				Log.e("TemplateEmpty", classpublic.describeException(ex));
			}
			
			value.equals("");
		}
	}

	//消息处理器
	public static Handler mainHandler = new Handler();
	
	public TextView titleText;
	
	//预览图片
	public ImageView leftPreview;
	public ImageView rightPreview;
	
	//在状态条上的按钮
	public ImageButton saveButton;
	public ImageButton printButton;
	public ImageButton lockButton;//锁定按钮
	public ImageButton flipButton;//整体移动按钮
	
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
	
	public BluetoothReceiver bluetoothReceiver;
	
	public Button addLineButton;
	
	public PrintHelper printHelper;
	
	public Button deleteButton;
	
	public BluetoothDevice bluetoothDevice;
	
	public ImageButton zoomInButton;
	public ImageButton zoomOutButton;
	
	public PopupWindow colorPopup;//字体、颜色的弹出菜单
	public PopupWindow editPopup;//编辑的弹出菜单
	
	//预览图片
	public ImageView previewImage;
	
	//画布的图片，打印整个布局时使用
	public Bitmap printBitmap;
	
	public FrameLayout canvasContainer;
	
	//触摸事件
	public FrameLayout touchLayout;
	
	public GridView gridView;
	
	public MyImageView selectedImage;
	public MyImageView lastImage;
	
	//当前获得焦点的文字框
	public EditText focusedEditText;
	
	//文字编辑按钮
	public ImageButton insertImageButton;
	
	//图片列表
	public GridView imageGrid;
	
	//缩放倍数
	public int scale = 1;
	
	//在canvasLayout 上，x坐标比0多的偏移量
	public int offsetX = 0;
	
	//在canvasLayout 上，中心点的X坐标
	public int centerX = 0;
	
	//最大宽度，最大长度
	public int maxWidth = 0;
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
	public float downRawY = 0.0F;
	
	//是否有移动
	public boolean hasMoved = false;
	
	//是否移动整个画布
	public boolean isMoveEnabled = false;
	
	//下一个编辑框的ID
	public int nextViewId = 0;
	
	//文字编辑功能是否打开
	public boolean readOnly = false;
	
	//标识：屏幕是否被锁定
	public boolean busy = false;
	
	//键盘处理器
	public InputHandler inputHandler = new InputHandler();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so its
	 * messages are handled on that thread.
	 */
	public Handler bluetoothHandler = new BluetoothHandler();
	
	//当前布局文件的路径
	public String filePath = "";
	
	//标识：布局中的内容是否有未保存的变化
	public boolean busy2 = false;
	
	public int connectState = 0;
	
	public int counter = 0;
	
	//打印机的mac
	public String printerMac = "";
	
	//打印的张数
	public int copies2 = 0;
	
	public List<classViewImage> imageItems = new ArrayList<>();//标签中的图片列表
	public List<classViewText> textItems = new ArrayList<>();//标签中的文本框列表
	
	// on click事件
	public View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case 2131230844://退出
				// busy2 marks unsaved changes. When the dialog shows, the method returns, so
				// finish() below runs only without changes or when building the dialog threw.
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With no file path yet, only the save browser opens, and the
								// activity is not finished here.
								if (filePath.equals("")) {
									openFileSaveBrowser(TemplateEmpty.this);
								} else {
									saveTemplate(filePath);
									finish();
								}
							}
						});
						builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//什么也不做
							}
						});
						builder.create();
						builder.show();
						return;
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
					}
				}
				finish();
				return;
				
			case 2131230852://新建
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (filePath.equals("")) {
									openFileSaveBrowser(TemplateEmpty.this);
								} else {
									saveTemplate(filePath);
									clearAll();
									setHintVisible(false);
								}
							}
						});
						builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//新建
								clearAll();
								setHintVisible(false);
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//什么也不做
							}
						});
						builder.create().show();
						return;
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
						// Unlike exit, New and Open return when the dialog fails, so the layout is
						// not cleared or replaced without the user answering.
						return;
					}
				}
				//清除屏幕上的图片和文字
				clearAll();
				setHintVisible(false);
				return;
				
			case 2131230854://打开
				if (busy2) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(TemplateEmpty.this);
						builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
						builder.setTitle("保存提示");
						builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (filePath.equals("")) {
									openFileSaveBrowser(TemplateEmpty.this);
								} else {
									saveTemplate(filePath);
									openFileBrowser();
								}
							}
						});
						builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//打开文件浏览器
								openFileBrowser();
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//什么也不做
							}
						});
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
					Dialog_tempempty_papersetting dialog = new Dialog_tempempty_papersetting(TemplateEmpty.this, 2131820867);
					dialog.baseUnit = baseUnit;
					dialog.landscape = landscape;
					dialog.copies = copies;
					// Integer division: a labelHeight of 400 or 401 both give 50.
					dialog.defaultBaseUnit = classGlobal.labelHeight / 8;
					// A touch outside the dialog does not dismiss it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception ex) {
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
				return;
				
			case 2131230856://预览
				(progressDialog = ProgressDialog.show(TemplateEmpty.this, "", "正在生成预览图片，请稍侯...", true))
						.show();
				new Thread() {
					@Override
					public void run() {
						//在界面线程中关闭进度窗口
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				}.start();
				return;
				
			case 2131230857://打印
			{
				//统计需要打印的文字框
				int textCount = 0;
				// Views are matched by exact simple class name, ignoring case, so only views whose
				// class is named EditText count here. A subclass with another name is skipped.
				for (int i = 0; i < canvasLayout.getChildCount(); i++) {
					if (canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
						EditText mEditText = (EditText) canvasLayout.getChildAt(i);
						// A box counts only when it has nonzero width and height and a matching
						// classViewText. The drawing loop skips boxes on these same size and
						// lookup checks.
						if (!MiscUtils.areEqual(mEditText, "") && mEditText.getWidth() > 0 && mEditText.getHeight() > 0
								&& findTextById(mEditText.getId()) != null) {
							textCount++;
						}
					}
				}
				String mystring;
				// Images are counted by list size, with none of the per-view checks used for text.
				if (imageItems.size() + textCount == 0) {
					mystring = "没有需要打印的文字或图片";
				} else {
					Bitmap bitmap;
					try {
						// The print bitmap is the on-screen extent divided by the zoom factor,
						// with integer division: maxWidth 1200 at scale 2 gives 600 pixels. A
						// scale of 0 or a zero width or height throws here, and the catch below
						// leaves bitmap null.
						int width = maxWidth / scale;
						int height = maxHeight / scale;
						int pixelCount = width * height;
						// A new int array is already all zeros, so every pixel starts as ARGB 0,
						// fully transparent.
						int[] pixels = new int[pixelCount];
						for (int i = 0; i < pixelCount; i++) {
							pixels[i] = 0;
						}
						// createBitmap from a pixel array returns an immutable bitmap, and a
						// Canvas can only draw into a mutable one, so the copy with isMutable true
						// is what makes the drawing below possible.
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
								if (mEditText.getText().toString().equals("") || textActor == null
										|| mEditText.getWidth() <= 0 || mEditText.getHeight() <= 0) {
									continue;
								}
								partBitmap = ImageHelper.getTextBitmap(TemplateEmpty.this, mEditText, textActor.angle, scale);
								// Text boxes are laid out at zoomed size, so their positions are
								// divided by scale. Image positions are taken from x1 and y1 as
								// stored, without that division.
								left = mEditText.getLeft() / scale;
								top = mEditText.getTop() / scale;
							} else {
								if (!canvasLayout.getChildAt(i).getClass().getSimpleName()
										.equalsIgnoreCase("MyImageView")) {
									continue;
								}
								classViewImage imageActor = findImageById(((MyImageView) canvasLayout.getChildAt(i)).getId());
								// Images with no classViewText entry, or of type 7, are left out
								// of the print.
								if (imageActor == null || imageActor.type == 7) {
									Log.i("TemplateEmpty", "图片是null");
									continue;
								}
								Bitmap sourceBitmap = ImageHelper.loadBitmap(imageActor.path, imageActor.angle);
								partBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
										sourceBitmap.getHeight());
								left = imageActor.x1;
								top = imageActor.y1;
							}
							canvas.drawBitmap(partBitmap, left, top, paint);
						}
					} catch (Exception ex) {
						Log.e("TemplateEmpty", classpublic.describeException(ex));
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Any failure while drawing ends with printBitmap null, which leads to the
						// failure toast below.
						bitmap = null;
					}
					printBitmap = bitmap;
					if (bitmap != null) {
						//横向，就转90度
						if (landscape == 1) {
							// Only landscape == 1 is rotated. Any other value keeps the unrotated
							// bitmap.
							printBitmap = ImageHelper.rotateBitmap(bitmap, 90);
						}
						final EditText countText = new EditText(TemplateEmpty.this);
						countText.setText("1");
						countText.setInputType(InputType.TYPE_CLASS_NUMBER);
						// Number-only input plus a two-character limit keeps the count between 0
						// and 99. The preset "1" is selected so that typing replaces it.
						countText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
						countText.selectAll();
						new AlertDialog.Builder(TemplateEmpty.this).setTitle("打印张数")
								.setMessage("请输入您要打印的纸张数量,最大99张！")
								.setIcon(2131165464).setView(countText)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										int count = 0;
										try {
											// Empty or non-numeric text leaves count at 0. Like an
											// entered 0, it prints nothing and does not connect.
											count = Integer.parseInt(countText.getText().toString());
										} catch (NumberFormatException ex) {
											Log.e("TemplateEmpty", classpublic.describeException(ex));
										}
										if (count > 0) {
											copies2 = count;
											//连接打印机
											connectPrinter();
										}
									}
								})
								.setNegativeButton("取消", null).show();
						return;
					}
					mystring = "横向打印图片获取失败！";
				}
				Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_LONG).show();
				return;
			}
				
			case 2131230858://保存
				// With a known path the layout is saved in place. Otherwise the save browser asks
				// for one.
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
				
			case 2131230868:
				zoom(TemplateEmpty.this, true);
				return;
				
			case 2131230869:
				zoom(TemplateEmpty.this, false);
				return;
				
			case 2131230871://切换是否移动整个画布
			{
				String mystring;
				if (isMoveEnabled) {
					flipButton.setImageResource(2131165738);
					isMoveEnabled = false;
					mystring = "关闭整体移动功能。";
				} else {
					// Turning whole-canvas moving on also unlocks the screen, because the lock
					// removes the touch listener that moving needs.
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
						// With no listener on touchLayout, the canvas cannot be dragged until it
						// is unlocked.
						touchLayout.setOnTouchListener(null);//不能移动事件
						mystring = "屏幕被锁定。";
					}
					Toast.makeText(TemplateEmpty.this, mystring, Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					Log.e("TemplateEmpty", classpublic.describeException(ex));
				}
				return;
				
			case 2131230873://切换文字编辑功能
				try {
					String mystring;
					// When readOnly is true, text editing is on. This branch turns editing off and
					// gives the boxes textTouchListener back so they can be dragged.
					if (readOnly) {
						insertImageButton.setImageResource(2131165606);
						readOnly = false;
						
						//清除编辑框获取焦点状态
						View focusView = getCurrentFocus();
						if (focusView != null && focusView.getId() == focusedEditText.getId()) {
							// touchLayout is made focusable first so that the focus released by
							// the text box can move to it.
							touchLayout.setFocusable(true);
							focusedEditText.clearFocus();
						}
						
						for (int i = 0; i < canvasLayout.getChildCount(); i++) {
							if (canvasLayout.getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("EditText")) {
								EditText mEditText = (EditText) canvasLayout.getChildAt(i);
								mEditText.clearFocus();
								mEditText.setOnTouchListener(textTouchListener);//打开移动
							}
						}
						hideKeyboard(TemplateEmpty.this);
						
						mystring = "关闭了文字编辑功能。\n"
								+ "打开了文字工具栏功能。";
					} else {
						// This branch turns text editing on, and clearTextFocus handles the text
						// boxes for that mode.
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
				
			// Ids not listed above are ignored.
			default:
				return;
			}
		}
	};
}
