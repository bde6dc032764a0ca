package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TemplateEmpty extends Activity {

	public BluetoothReceiver bluetoothReceiver; 
	public PrintHelper printHelper;
	public Handler bluetoothHandler = new BluetoothHandler();
	public String filePath = "";
	public MyImageView selectedImage;
	public MyImageView imageView2;
	public int scale=1; //显示缩放比例，computeLayout 中重置为 1
	public int maxWidth;
	public int maxHeight;
	public static Handler mainHandler = new Handler();
	public int offsetX;
	public int offsetY;
	public int centerX;
	public int centerY;
	public int baseUnit;
	public int landscape; //决定 computeLayout 中按哪个方向计算宽高
	public TextView fileNameView;
	public ProgressDialog progressDialog;
	public boolean busy2 = false; //是否有未保存的排版布局
	public int currentIndex = 0;
	public String printerMac = "";
	public int copies2 = 0;


	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if bluetoothReceiver was never
		// registered.
		unregisterReceiver(bluetoothReceiver); 	//取消监听服务  
		if (printHelper!=null) {
			printHelper.closeConnection2();
		}
		super.onDestroy();
	}   

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  //监控/拦截/屏蔽返回键
			// With unsaved layout the back key only opens the prompt. Neither save path finishes
			// the activity; only "不保存" does.
			if (busy2) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您有未保存的排版布局，\n是否要先保存？");
					builder.setTitle("保存提示");
					builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							if (!filePath.equals("")) {
								//直接使用原文件来保存
								saveTemplate(filePath);
								clearAll();
							}else {
								openFileSaveBrowser(TemplateEmpty.this);
							}
						}
					});
					builder.setNegativeButton("不保存",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create();
					builder.show();
					// Returning without calling super keeps the back key from closing the activity
					// while the prompt is shown.
					return false;
				} catch (Exception e) {
					Log.e("TemplateEmpty", classpublic.describeException(e));
					// If the prompt can't be built, default back handling runs, and unsaved layout
					// is lost.
					return super.onKeyDown(keyCode, event);
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		//禁止父类保存InstanceState
	}

	/**
	 * Portrait example: labelHeight 300 gives offsetX 300, below 424, so maxWidth is 260. A
	 * labelHeight of 500 is clamped to 464, which gives maxWidth 384. previewWidth follows the
	 * label-height side: maxWidth here and maxHeight in the other branch.
	 */
	public final void computeLayout() {
		scale=1;
		if (landscape==0) {
			offsetX=classGlobal.labelHeight*scale;
			// This clamp keeps offsetX at or below 464*scale, so one of the two branches below
			// always assigns maxWidth.
			if (offsetX>scale*464) offsetX=scale*464;
			offsetY=baseUnit*8*scale;
			centerX=offsetX+classGlobal.screenWidth/2;
			centerY=offsetY+classGlobal.screenWidth/2;
			// Below 424 a 40-unit margin is subtracted. From 424 to 464 the width stays fixed at
			// 384.
			if (offsetX<scale*424) {
				maxWidth=offsetX-scale*40;
			}else if ((scale*424<=offsetX)&&(offsetX<=scale*464)) {
				maxWidth=scale*384;
			}
			maxHeight=offsetY;
			classGlobal.previewWidth=maxWidth;
		}else {
			offsetX=baseUnit*8*scale;
			offsetY=classGlobal.labelHeight*scale;
			centerX=offsetX+classGlobal.screenWidth/2;
			centerY=offsetY+classGlobal.screenWidth/2;
			maxWidth=offsetX;
			if (offsetY<scale*424) {
				maxHeight=offsetY-scale*40;
			}else if ((scale*424<=offsetY)&&(offsetY<=scale*464)) {
				maxHeight=scale*384;
			}
			classGlobal.previewWidth=maxHeight;
		}
		
		updatePageLayout();
		setHintVisible(true);
	}

	/**
	 * Expects msg.obj to be a Bundle whose "devicename" holds a device address. That address
	 * becomes printerMac before connecting. Any exception, such as a non-Bundle obj, is only
	 * logged.
	 */
	public class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data=(Bundle)msg.obj;
			String devName = "";

			try {
				devName=data.getString("devicename");
				printerMac=devName;
				connectPrinter();
			} catch (Exception e) {
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}

			devName.equals("");
		}
	}

	public class BluetoothReceiver extends BroadcastReceiver{ 

		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
				//新发现的设备不做处理
			}else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
				// The helper is marked disconnected before its connection is closed.
				printHelper.connected=false;
				printHelper.closeConnection2();
			}else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice blueDev=(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
				switch(blueDev.getBondState()) {
				case BluetoothDevice.BOND_BONDING://正在配对
					Log.i("BlueToothTestActivity", "正在配对......");
					break;
				case BluetoothDevice.BOND_BONDED://配对结束
					Log.i("BlueToothTestActivity", "完成配对");
					// The bonded device's address goes through bluetoothHandler, so the connection
					// starts on that handler's looper thread and not inside onReceive.
					BluetoothDevice blueDev2=(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
					Bundle bundle = new Bundle();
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
	 * postInvalidate lets these runnables redraw from any thread. A null view is skipped.
	 */
	public class ImageViewThread implements Runnable {

		@Override
		public void run() {
			if (selectedImage!=null) {
				selectedImage.postInvalidate();
			}
		}
		
	}
	public class ImageViewThread2 implements Runnable {

		@Override
		public void run() {
			if (imageView2!=null) {
				imageView2.postInvalidate();
			}
		}
		
	}
	
	public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
				
		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			try {
				float distance1=scaleGestureDetector.getCurrentSpan();
				
			} catch (Exception e) {
				Log.e("TemplateEmpty", classpublic.describeException(e));
			}
			return false;
		}
		
		//双指按下的尺寸
		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			float distance1=scaleGestureDetector.getCurrentSpan();
			float distance2=scaleGestureDetector.getCurrentSpan();
			return true;
		}
		
		//双指松手的尺寸
		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			

		}
	}

	/**
	 * what picks the operation: 1 keyboard and preview panels, 2 save, 3 preview, 4 print, 5
	 * bluetooth open. arg1 carries the result code.
	 */
	public class InputHandler extends Handler{

		@Override
		public void handleMessage(Message message) {

			int whatContent=message.what;
			int result=0;
			result=message.arg1;
			switch (whatContent) {
			case 1:					
				if (result==1) {
					findViewById(R.id.keyboardLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.PreviewPanel).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.keyboardLayout).setVisibility(View.GONE);
					findViewById(R.id.PreviewPanel).setVisibility(View.GONE);
				}						
				break;
				
			case 5: //蓝牙打开结果回调：0=打开成功，-99=打开超时
				if (result==0) {
					progressDialog.dismiss();
				}else if (result==-99) {
					Toast.makeText(TemplateEmpty.this, "蓝牙打开超时！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
				break;
			// Only 0 and -1 dismiss the progress dialog. Any other result leaves it showing.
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
			// Print results: 0 is done and 81 is out of paper. -65534 means the printer can't be
			// connected, -65533 means it is busy, and -65535 means an error. Any other value is
			// treated as finished. copies2 is reset to 0 in every case except out of paper and
			// connection failure, so their retry buttons still have the pending copies.
			case 4:	//打印结果回调
				try {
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
								// Retrying reconnects without touching copies2, so the job that
								// was stopped is still pending.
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

}
