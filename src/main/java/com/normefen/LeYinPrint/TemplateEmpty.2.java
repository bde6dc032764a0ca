package com.normefen.LeYinPrint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for a free-form template: images and text boxes are dragged inside canvasLayout,
 * and the page itself (touchLayout) is panned with rulers redrawn to match.
 */
public class TemplateEmpty extends Activity {

		/**
		 * Stored positions are screen pixels divided by this value with integer division, so with
		 * scale 2 a left margin of 151 is stored as 75.
		 */
		public int scale = 1; // 位置换算比例
		public int offsetX = 0; // 绘制标尺时的起始偏移
		public int maxWidth = 0; // 图片可拖动区域的宽度
		public int maxHeight = 0; // 图片可拖动区域的高度
		public int canvasHeight = 0; // 绘制标尺时使用的画布尺寸
		public int backgroundLeft = 0; // 画布横坐标起始点，每次移动页面后都会实时记录
		public int backgroundTop = 0; // 画布纵坐标起始点，每次移动页面后都会实时记录
		public int landscape = 0; // 绘制标尺时使用的方向参数

		public float downRawX = 0; // 上次记录的触点横坐标
		public float downRawY = 0; // 上次记录的触点纵坐标
		public boolean hasMoved = false; // 拖动过后为true，松开时不弹出菜单
		public boolean isMoveEnabled = false; // 移动页面开关，打开后拖动只平移页面

		public MyImageView selectedImage; // 当前选中的图片
		public MyImageView imageView2; // 上一次选中的图片，用于恢复其状态

		public PopupWindow editPopup; // 文字编辑菜单
		public PopupWindow colorPopup; // 图片编辑菜单

		public FrameLayout touchLayout; // 可拖动的画布页面
		public FrameLayout canvasLayout; // 放置图片的容器
		public MyRelativeLayout relativeLayout;

		public EditText focusedEditText; // 当前操作的文字输入框
		public int pageWidth; // 拖动后的新左边距
		public int pageHeight; // 拖动后的新上边距

		public ImageView leftPreview; // 水平标尺
		public ImageView rightPreview; // 垂直标尺

		public FrameLayout canvasContainer; // 画布外层容器
		public Button button;

		/**
		 * While true, touching a child does not re-attach layoutTouchListener on release, so the
		 * page stays unpannable.
		 */
		public boolean busy = false;
		public boolean busy2 = false;
		public int counter = 0;
		public List<classViewText> textItems = new ArrayList<classViewText> ();
		/* 图片的触摸事件监听器
		 * 1、按下时选中当前图片，取消上一张图片的选中状态
		 * 2、记录上次触点坐标，然后与当前触点坐标进行计算，得到滑动距离，在画布范围内移动图片
		 * 3、未拖动而松开时弹出图片编辑菜单
		 */		
		public View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int nums = event.getPointerCount();
				if (nums==1){
					try {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 手指压下屏幕
							// Detaching the page listener on down stops a drag on an image from
							// also panning the page; it is re-attached on release.
							touchLayout.setOnTouchListener(null);
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							if (selectedImage!=null){
								imageView2 = selectedImage;
								imageView2.selected = false;
								// The redraw is queued with postInvalidate, so the highlight
								// change shows without touching the view tree directly.
								new Thread(new ImageViewThread2()).start();
							}
							selectedImage = (MyImageView) v;
							selectedImage.selected = true;
							selectedImage.highlighted = selectedImage.highlighted;
							new Thread(new ImageViewThread()).start();
							break;
						case MotionEvent.ACTION_MOVE: // 当触点移动时，激发该事件
							if (!selectedImage.highlighted){ //图片处于锁定状态，无法移动
								float dx = event.getRawX() - downRawX;
								float dy = event.getRawY() - downRawY;
								// Both axes must move more than one pixel, so a purely horizontal
								// or vertical drag does not move the image; the anchor is not
								// reset then, so the offset keeps building until both exceed the
								// threshold.
								if (Math.abs(dx) > 1 && Math.abs(dy) > 1 ){
									pageWidth = (int)(dx + v.getLeft());
									pageHeight = (int)(dy + v.getTop());
									if (pageWidth < 0) pageWidth = 0;
									else if (pageWidth + selectedImage.getWidth() > maxWidth){
										// 不允许拖动出最大的画布之外
										pageWidth = maxWidth - selectedImage.getWidth();
									}
									if (pageHeight < 0) pageHeight = 0;
									else if (pageHeight + selectedImage.getHeight() > maxHeight){
										// 不允许拖动出最大的画布之外
										pageHeight = maxHeight - selectedImage.getHeight();
									}
									// event.getRawX()是实时的绝对坐标
									FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
									newParams.leftMargin = pageWidth;
									newParams.topMargin = pageHeight;
									canvasLayout.updateViewLayout(v, newParams);
									// The stored position uses page units rather than pixels, so
									// it changes only when the pixel move crosses a multiple of
									// scale.
									updateImageLeft(selectedImage.getId(), pageWidth/scale);
									updateImageTop(selectedImage.getId(), pageHeight/scale);
									// Re-anchoring after each applied step makes the next delta
									// relative to the image's new place.
									downRawX = event.getRawX();
									downRawY = event.getRawY();
									hasMoved = true;
									setHintVisible(true);
								}
							}
							break;
						case MotionEvent.ACTION_UP: // 当触点松开时，激发该事件
							// hasMoved is shared by all listeners, so it must be cleared here or
							// the next tap would not open a menu.
							if (hasMoved) hasMoved=false;
							else{ // 拖动之后不弹出编辑菜单
								try{
									hideKeyboard(TemplateEmpty.this);
									showImageMenu(TemplateEmpty.this);
									View view = findViewById(R.id.menu_main);
							        colorPopup.showAsDropDown(view);
							        if (selectedImage.highlighted) Toast.makeText(TemplateEmpty.this, "图片已锁定，请解锁!", Toast.LENGTH_LONG).show();
								}catch(Exception ex){
									Log.e("TemplateEmpty", classpublic.describeException(ex));
								}
							}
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
				// Returning true for every event, including multi-touch ones that are ignored,
				// keeps MOVE and UP coming to this view after DOWN.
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
							touchLayout.setOnTouchListener(null);
							downRawX = event.getRawX();
							downRawY = event.getRawY();
							focusedEditText = (EditText) v;
							if (selectedImage!=null) {
								selectedImage.selected = false;
								new Thread(new ImageViewThread()).start();
							}
							break;
						case MotionEvent.ACTION_MOVE: // 当触点移动时，激发该事件
							float dx = event.getRawX() - downRawX;
							float dy = event.getRawY() - downRawY;
							if (Math.abs(dx) > 1 && Math.abs(dy) > 1 ){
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
								// Text positions use the same division by scale as images, but
								// there is no right or bottom limit, only zero.
								setTextLeft(focusedEditText.getId(), pageWidth/scale);
								setTextTop(focusedEditText.getId(), pageHeight/scale);
								hasMoved = true;
								setHintVisible(true);
							}
							break;
						case MotionEvent.ACTION_UP: // 当触点松开时，激发该事件
							if (!busy) touchLayout.setOnTouchListener(layoutTouchListener);
							if (hasMoved) hasMoved=false;
							else{
								try{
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
					// The text is stored under the id of the last touched box, not the box whose
					// content changed; if none was touched yet, the exception is logged.
					int textId = focusedEditText.getId();
					classViewText ti;
					String text = s.toString(); // 输入框的内容
					try{
						// Only the first item with a matching textId is updated; with no match the
						// list is left unchanged.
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
							// With page moving enabled, the raw deltas go to repositionViews
							// instead of the clamping below.
							if (isMoveEnabled){
								// 移动页面功能有效，在此只进行平移
								if (Math.abs(dx) > 1 && Math.abs(dy) > 1 ){
									repositionViews(TemplateEmpty.this,  dx, dy);
									downRawX = event.getRawX();
									downRawY = event.getRawY();
								}
							}else{
								if (Math.abs(dx) > 1 && Math.abs(dy) > 1 ){
									pageWidth = (int)(dx + touchLayout.getLeft());
									pageHeight = (int)(dy + touchLayout.getTop());
									// A page no wider than the screen is pinned centred: a 1080
									// screen and an 800 page give a left of 140.
									if (classGlobal.screenWidth >= touchLayout.getWidth()){
										// 页面宽度不超过屏幕时，左右居中
										pageWidth = (classGlobal.screenWidth - touchLayout.getWidth())/2;
										downRawX = event.getRawX();
										downRawY = event.getRawY();
									}
									else{ // 页面宽度超过屏幕
										// For a wider page the left margin stays between
										// screenWidth minus the page width and 0: a 1500 page on a
										// 1080 screen gives -420 to 0.
										if (pageWidth > 0) pageWidth = 0; // 左边已经显示，不允许继续右移
										else if (classGlobal.screenWidth >= touchLayout.getWidth() + pageWidth)
											pageWidth =  classGlobal.screenWidth - touchLayout.getWidth(); // 右边不离开屏幕右侧
									}
									// Vertical limits are measured against canvasContainer, not
									// the screen, using the same centre-or-clamp rule.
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
									touchLayout.setLayoutParams(newParams);

									// The horizontal ruler is drawn from backgroundLeft, so it
									// must be recorded before the ruler bitmap is built.
									backgroundLeft = pageWidth;
									backgroundTop = pageHeight;
									
									int x1 = offsetX;
									int maxX = canvasHeight;
									int x2 = backgroundLeft;
									int x3 = classGlobal.screenWidth/4;
									Bitmap bitmap = ImageHelper.createHorizontalRuler(x1, maxX, x2, landscape);
						        	leftPreview.setImageBitmap(bitmap);

						        	// The vertical ruler spans the screen height less 180dp.
						        	int wid = classGlobal.screenHeight-classpublic.dpToPx(TemplateEmpty.this, 180f);
						        	int y1 = offsetX;
						        	int y2 = canvasHeight;
						        	int y3 = classGlobal.screenWidth/4;
						        	int y4 = pageHeight;
						        	Bitmap bitmap2 = ImageHelper.createVerticalRuler(y1, y2, wid, y4, landscape);
						        	rightPreview.setImageBitmap(bitmap2);
								}
								// Here the anchor is reset on every move, even one under the
								// threshold, so small moves are dropped rather than added up.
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
	}
