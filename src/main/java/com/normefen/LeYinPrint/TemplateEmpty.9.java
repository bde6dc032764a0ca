package com.normefen.LeYinPrint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateEmpty extends Activity {
	// 事件处理
	public InputHandler inputHandler = new InputHandler();

	public GridView gridView; // 模板工具
	public List<classViewImage> imageItems = new ArrayList<classViewImage>();
	public List<classViewText> textItems = new ArrayList<classViewText>();
	public BluetoothReceiver bluetoothReceiver;
	public BluetoothAdapter bluetoothAdapter;

	/**
	 * The first item with a matching id wins. Returns null for an empty list, no match, or an
	 * exception.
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
			// After the loop, image still holds the last item checked, so only the index tells a
			// match from running off the end.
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
	
	public final void registerBluetoothReceiver()
	{
		try {
			// This is null on devices without Bluetooth. ensureBluetoothEnabled reads this field,
			// so this method must run first.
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
			// The count 9 must equal the length of both arrays, which are paired by index.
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
			// gridView must be assigned before this call; otherwise the exception is only logged.
			gridView.setAdapter(searchTypeAdapter);
			gridView.setOnItemClickListener(new ItemClickListenerInsertTools());
		} catch (Exception e) {
			Log.e("TemplateEmpty", classpublic.describeException(e));
		}
	}
	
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
			// The enable request returns at once, so the loop below has to poll the adapter.
			this.startActivity(enableBtIntent);
			Log.d("TemplateEmpty", "蓝牙设备正在打开。。。");
			// 必须等到蓝牙打开之后，才能进行进行其后的操作！
			int timecount = 0;
			// Blocks the calling thread, checking every 1 ms; after 10000 checks (at least about
			// 10 seconds) it gives up and returns false.
			while (!bluetoothAdapter.isEnabled()) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					Log.e("TemplateEmpty", classpublic.describeException(e));
					return false;
				}
				timecount++;
				if (timecount >= 10000) {
					// A timeout is reported to inputHandler as what 5, arg1 -1. An interrupted
					// sleep returns false without sending any message.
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

}
