/*
 * Browser-style activity that loads pages into a WebView, keeps visited pages in an SQLite history
 * table under the app root, and prints the rendered page on a Bluetooth printer. The preview
 * button renders the page to a thresholded image file and opens Preview. The print button captures
 * the page into printBitmap and asks for a copy count; CopiesConfirmListener then calls
 * enableBluetooth, findConfiguredPrinter and connectPrinter in that order. connectPrinter builds a
 * PrintHelper and starts PrintThread, whose results arrive as what-4 messages in InputHandler,
 * which shows the outcome and closes the connection. When the printer is not bonded or not yet
 * chosen, printing resumes through the bond-state receiver and BluetoothHandler, or through
 * onActivityResult; both set printerMac and call connectPrinter.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 模板页面。
 */
public class Template_Web extends Activity {
	private String TAG = "Template_Web";
	public Button goButton, exitButton;
	public ImageButton previewButton, printButton, clearHistoryButton;
	public LinearLayout navLayout;
	public ListView historyList;
	public WebView webView;
	public AutoCompleteTextView urlInput;
	public ImageView siteIcon;
	/**
	 * Rows read from the history table, each a map with title and website keys. A clicked list
	 * position indexes straight into this list.
	 */
	public List<Map<String, Object>> historyItems = null;
	public SQLiteDatabase database;
	public ProgressBar pageProgress;
	/**
	 * Suggestions offered by the address box's dropdown.
	 */
	public String[] defaultUrls = { "m.baidu.com", "www.google.com.hk" };
	/**
	 * arg1 value for a successful print in what-4 messages.
	 */
	public static final int NO_ERROR = 0;
	/**
	 * Page rendering captured by the print button and read by PrintThread once a connection is
	 * made.
	 */
	public Bitmap printBitmap;
	/**
	 * Replaced on every connectPrinter call, after the previous helper's connection is closed.
	 */
	public PrintHelper printHelper;
	/**
	 * Created by connectPrinter; PrintThread and the result handler dismiss it when a result
	 * arrives.
	 */
	public ProgressDialog progressDialog;
	public BluetoothReceiver bluetoothReceiver;// 蓝牙广播接收器。
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothDevice remoteDevice;
	public InputHandler printResultHandler = new InputHandler();// 用于接收打印返回代码的对象。
	public Handler bluetoothDeviceHandler = new BluetoothHandler();
	/**
	 * Set from printerlist.xml, from the printer list result, or from a bond-state broadcast. It
	 * is compared case-insensitively with device addresses.
	 */
	public String printerMac = "";// 打印机的蓝牙MAC地址。
	/**
	 * True between onPageStarted and onPageFinished of goWebViewClient, and preview and print
	 * refuse to capture while it is set. That client is installed only by openUrl, so before the
	 * first openUrl this flag stays false.
	 */
	public boolean pageLoading = false;
	/**
	 * One listener serves all five buttons, choosing the action by view id.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Go:
				String url = urlInput.getText().toString();
				openUrl(Template_Web.this, url);
				break;
			case R.id.btn_Exit:
				finish();
				break;
			case R.id.imgBtn_Clear:
				new android.app.AlertDialog.Builder(Template_Web.this)
						.setTitle("清空提示")
						.setIcon(R.drawable.ic_launcher)
						.setMessage("您确定要清空历史记录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											// The table is emptied, not dropped, so loadHistory
											// still finds the file and rebuilds an empty list.
											database = openOrCreateDatabase(
													classpublic
															.getAppRootPath(getApplication())
															+ "/cache/history.db",
													Context.MODE_PRIVATE, null);
											database.execSQL("delete from history");
											database.close();
											loadHistory();
										} catch (Exception ex) {
											Log.e(TAG,
													classpublic
															.describeException(ex));
										}
									}
								}).setNegativeButton("取消", null).show();

				break;
			case R.id.imgBtn_Preview:
				if (pageLoading)
					Toast.makeText(Template_Web.this, "网页正在加载，请稍候...",
							Toast.LENGTH_SHORT).show();
				else {
					// With no picture content the width or height is zero and nothing is rendered
					// or saved.
					Picture picture = webView.capturePicture();
					int width = picture.getWidth(), height = picture.getHeight();
					if (width > 0 && height > 0) {
						Bitmap b = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas can = new Canvas(b);
						picture.draw(can);
						// 打包图像并保存文件
						ImageHelper.saveBitmapToFile(
								ImageHelper.bitsToBitmap(
										ImageHelper.toThresholdBits(b),
										b.getWidth(), b.getHeight(),
										Color.WHITE),
								classpublic.getAppRootPath(getApplication())
										+ "/previewtemp.jpg");
						// 跳转到预览界面
						Intent previewIntent = new Intent(Template_Web.this,
								Preview.class);
						Template_Web.this.startActivity(previewIntent);
					} else
						webView.setDrawingCacheEnabled(true);
				}
				break;
			case R.id.imgBtn_Print:
				if (pageLoading)
					Toast.makeText(Template_Web.this, "网页正在加载，请稍候...",
							Toast.LENGTH_SHORT).show();
				else {
					Picture picture = webView.capturePicture();
					int width = picture.getWidth(), height = picture.getHeight();
					if (width > 0 && height > 0) {
						Bitmap b = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas can = new Canvas(b);
						picture.draw(can);
						// Kept for PrintThread, which reads it only after the copies dialog is
						// confirmed and a printer connects.
						printBitmap=b;
						try {
							EditText editText = new EditText(Template_Web.this);
							editText.setText("1");
							editText.setInputType(InputType.TYPE_CLASS_NUMBER);
							// Number input gives digits only, and the two-character limit keeps
							// the value between 0 and 99.
							editText.setFilters(new InputFilter[]{
									new InputFilter.LengthFilter(2)		//最大2位数，即小于100
							});
							// Selecting the default 1 lets the first keystroke replace it.
							editText.selectAll();
							new AlertDialog.Builder(Template_Web.this)
									.setTitle("打印张数")
									.setMessage("请输入您要打印的纸张数量,最大99张！")
									.setIcon(R.drawable.ic_launcher)
									.setView(editText)
									.setPositiveButton("确定", new CopiesConfirmListener(Template_Web.this,editText))
									.setNegativeButton("取消", null).show();
						} catch (Exception e) {
							Log.e(TAG, classpublic.describeException(e));
						}
					} else {
						webView.setDrawingCacheEnabled(true);
						Toast.makeText(Template_Web.this, "无法获取打印内容",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public static void openUrl(Template_Web activity, String url) {
		activity.navLayout.setVisibility(View.GONE);
		if (!url.startsWith("http://") && !url.startsWith("https://")
				&& !url.startsWith("file://"))
			url = "http://" + url;
		activity.webView.loadUrl(url);
		activity.webView.setWebViewClient(activity.new goWebViewClient());
	}

	/**
	 * 连接打印机的方法。
	 */
	public static void connectPrinter(Template_Web activity) {
		try {
			// Indeterminate dialog that stays up until PrintThread or the result handler dismisses
			// it.
			activity.progressDialog = ProgressDialog
					.show(activity, "连接打印机", "正在连接打印机"
									+ activity.printerMac + "，请稍侯...",
							true);
			activity.progressDialog.show();
			Log.i(activity.TAG, "打印机MAC:" + activity.printerMac);
			// Discovery is stopped first because an ongoing scan slows Bluetooth connections.
			activity.bluetoothAdapter.cancelDiscovery();
			// A malformed address makes getRemoteDevice throw IllegalArgumentException, which
			// lands in the catch and closes the dialog.
			activity.remoteDevice = activity.bluetoothAdapter
					.getRemoteDevice(activity.printerMac.trim());
			// An earlier helper's connection is closed so only one helper is connected to the
			// current device.
			if (activity.printHelper != null) {
				activity.printHelper.closeConnection2();
				activity.printHelper = new PrintHelper(activity,
						activity.remoteDevice);
			} else
				activity.printHelper = new PrintHelper(activity,
						activity.remoteDevice);
			activity.printHelper.reconnect();
			// PrintThread polls the helper's connected flag, so the connection need not be ready
			// when the thread starts.
			new PrintThread(activity).start();
		} catch (Exception ex) {
			Log.e(activity.TAG, classpublic.describeException(ex));
			activity.progressDialog.dismiss();
		}
	}// 连接打印机方法结束。

	/**
	 * 寻找已经配置的打印机。
	 * 
	 * @return 当有已经配置好的打印机时，返回true，否则返回false。
	 */
	public static boolean findConfiguredPrinter(final Template_Web activity) {
		try {
			// printerlist.xml under the app root holds printer elements whose text is a MAC
			// address. When there are several, a default attribute marks the one to use.
			String filePath = classpublic.getAppRootPath(activity
					.getApplication()) + "/printerlist.xml";
			File file = new File(filePath);
			Intent intent;
			if (file.exists()) {
				//加载打印机列表文件。
				file = new File(filePath);
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(file);
					Element element = doc.getDocumentElement();
					NodeList nodeList = element.getElementsByTagName("printer");
					if (nodeList == null) {
						intent = new Intent(activity, printerbrowse.class);
						// Request code 600 is matched in onActivityResult, which reads the chosen
						// macaddress and connects.
						activity.startActivityForResult(intent, 600);
						return false;// 如果没有配置打印机，则显示打印机配置界面。
					}
					//判断有几台打印机MAC地址。
					String printerMAC = "";//当前打印机MAC地址。
					boolean isMultiPrinter=false;
					// With several printers only the one marked default="true" is used. A single
					// printer is used whatever its attributes.
					if (nodeList.getLength() > 1)
						isMultiPrinter = true;
					else if (nodeList.getLength() == 1)
						isMultiPrinter = false;
					else {
						intent = new Intent(activity, printerbrowse.class);
						activity.startActivityForResult(intent, 600);
						return false;// 如果没有配置打印机，则显示打印机配置界面。
					}
					if (isMultiPrinter) {
						// The outer loop stops at the first printer carrying default="true"; if
						// none does, the printer list is opened instead.
						for (int i = 0; i < nodeList.getLength(); i++) {
							// 获取元素。
							Node node = nodeList.item(i);
							NamedNodeMap attrs = node.getAttributes();
							for (int i1 = 0; i1 < attrs.getLength(); i1++) {
								Node node2 = attrs.item(i1);
								String attrName = node2.getNodeName();
								String attrValue = node2.getNodeValue();
								if ("default".equals(attrName)
										&& attrValue.equals("true")) {
									// 取得打印机MAC。
									printerMAC = node.getFirstChild()
											.getNodeValue();
									break;
								}
							}
							if (!printerMAC.equals(""))
								break;
						}// 搜索完成。
						if (printerMAC.equals("")) {
							intent = new Intent(activity, printerbrowse.class);
							activity.startActivityForResult(intent, 600);
							return false;// 如果没有配置打印机，则显示打印机配置界面。
						}
					} else
						printerMAC = nodeList.item(0).getFirstChild()
								.getNodeValue();
					Log.i(activity.TAG, "找到MAC：" + printerMAC);
					// 查看打印机是否配对。
					Object[] devices = activity.bluetoothAdapter
							.getBondedDevices().toArray();
					// The address is compared case-insensitively against every bonded device.
					for (int i1 = 0; i1 < devices.length; i1++) {
						BluetoothDevice device = (BluetoothDevice) devices[i1];
						if (device.getAddress().equalsIgnoreCase(
								printerMAC.trim())) {
							// True is returned only for an already bonded device, and the caller
							// then connects at once.
							activity.printerMac = printerMAC.trim();
							return true;
						}
					}// 搜索本地蓝牙配对记录查找完成。
					// 开始配对。
					activity.printerMac = printerMAC.trim();
					// createBond is invoked through reflection and only starts pairing. False is
					// returned here, so printing resumes from the BOND_BONDED broadcast rather
					// than from the caller.
					Method creMethod = BluetoothDevice.class
							.getMethod("createBond");
					Log.d("BlueToothTestActivity", "开始配对");
					@SuppressWarnings("unused")
					Boolean returnValue = (Boolean) creMethod
							.invoke(activity.bluetoothAdapter
									.getRemoteDevice(printerMAC
											.trim()));
					Toast.makeText(activity, "正在准备配对打印机...",
							Toast.LENGTH_LONG).show();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(activity.TAG, classpublic.describeException(e));
					// Read and parse failures are reported as -65535, which the handler shows as a
					// print error toast.
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = -65535;
					activity.printResultHandler.sendMessage(msg);
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(activity.TAG, classpublic.describeException(e));
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = -65535;
					activity.printResultHandler.sendMessage(msg);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(activity.TAG, classpublic.describeException(e));
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = -65535;
					activity.printResultHandler.sendMessage(msg);
				} catch (Exception ex) {
					Log.e(activity.TAG, classpublic.describeException(ex));
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = -65535;
					activity.printResultHandler.sendMessage(msg);
				}
			} else {
				// Without a list file the printer list is opened with request code 600, and the
				// caller gets false.
				intent = new Intent(activity, printerbrowse.class);
				activity.startActivityForResult(intent, 600);
			}
		}// 加载打印机列表文件内容结束。
		catch (Exception ex) {
			Log.e(activity.TAG, classpublic.describeException(ex));
		}
		return false;
	}

	/**
	 * 打开手机蓝牙接口。
	 * 
	 * @return 成功打开，或早已打开，则返回true，否则返回false。
	 */
	public static boolean enableBluetooth(Template_Web activity) {
		if (activity.bluetoothAdapter != null) {
			if (!activity.bluetoothAdapter.isEnabled()) {
				// 如果没有打开蓝牙
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivity(intent);
				Log.d(activity.TAG, "蓝牙设备正在打开。。。");
				// Up to 10000 checks, 1 ms apart, means at least about ten seconds before giving
				// up.
				int i = 0;
				do {
					if (activity.bluetoothAdapter.isEnabled())
						// 如果打开了蓝牙则退出循环。
						return true;
					else {
						try {
							Thread.sleep(1);
						} catch (Exception ex) {
							Log.e(activity.TAG,
									classpublic.describeException(ex));
							return false;
						}
					}
					i++;
				} while (i < 10000);
				// 如果超时。
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = -1;
				activity.printResultHandler.sendMessage(msg);
				return false;
			} else
				// 如果蓝牙已经打开
				return true;
		} else {
			Toast.makeText(activity, "您的设备上没有蓝牙", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public final void initBluetooth() {
		try {
			// getDefaultAdapter returns null on devices without Bluetooth; enableBluetooth checks
			// for that.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 配对状态。
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 配对模式
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 变化状态
			bluetoothReceiver = new BluetoothReceiver();
			// Paired with unregisterReceiver in onDestroy.
			registerReceiver(bluetoothReceiver, filter);
		} catch (Exception ex) {
			Log.e(TAG, classpublic.describeException(ex));
		}
	}

	/**
	 * 加载历史记录内容。
	 */
	public final void loadHistory() {
		// 载入历史记录内容。
		if (!new File(classpublic.getAppRootPath(getApplication())
				+ "/cache/history.db").exists()) {
			// On first run only the table is created, and the list is not filled; rows appear on a
			// later call.
			database = openOrCreateDatabase(
					classpublic.getAppRootPath(getApplication())
							+ "/cache/history.db", Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, website VARCHAR)");
			database.close();
		} else {
			try {
				historyItems = new ArrayList<Map<String, Object>>();
				// A new map is made after each stored row, so every entry is its own object. A row
				// that throws leaves its partly filled map to be reused by the next row.
				Map<String, Object> map = new HashMap<String, Object>();
				database = openOrCreateDatabase(
						classpublic.getAppRootPath(getApplication())
								+ "/cache/history.db", Context.MODE_PRIVATE,
						null);
				Cursor cursor = database.query("history", null, null, null,
						null, null, null);
				while (cursor.moveToNext()) {
					try {
						String title = cursor.getString(cursor
								.getColumnIndex("title"));
						map.put("title", title);
						map.put("website", cursor.getString(cursor
								.getColumnIndex("website")));
						historyItems.add(map);
						map = new HashMap<String, Object>();
					} catch (Exception ex) {
						Log.e(TAG, classpublic.describeException(ex));
					}
				}
				// The adapter shares the same list object, so click positions map directly onto
				// historyItems.
				MyAdapter myAdapter = new MyAdapter(Template_Web.this,
						historyItems);
				historyList.setAdapter(myAdapter);
				historyList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter,
									View v, int position, long id) {
								String url = historyItems.get(position)
										.get("website").toString();
								openUrl(Template_Web.this, url);
							}
						});
				cursor.close();
				database.close();
			} catch (Exception ex) {
				Log.e(TAG, classpublic.describeException(ex));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_template_web);
		try {
			goButton = (Button) findViewById(R.id.btn_Go);
			exitButton = (Button) findViewById(R.id.btn_Exit);
			previewButton = (ImageButton) findViewById(R.id.imgBtn_Preview);
			printButton = (ImageButton) findViewById(R.id.imgBtn_Print);
			webView = (WebView) findViewById(R.id.webview);
			historyList = (ListView) findViewById(R.id.lv_History);
			navLayout = (LinearLayout) findViewById(R.id.ll_Navigation);
			clearHistoryButton = (ImageButton) findViewById(R.id.imgBtn_Clear);
			urlInput = (AutoCompleteTextView) findViewById(R.id.edit_Search);
			siteIcon = (ImageView) findViewById(R.id.img_SiteIcon);
			pageProgress = (ProgressBar) findViewById(R.id.progress);
			// Shown when a link is followed through goWebViewClient; goWebChromeClient hides it
			// again at 100 percent.
			pageProgress.setVisibility(View.GONE);
			// 注册事件。
			goButton.setOnClickListener(clickListener);
			exitButton.setOnClickListener(clickListener);
			previewButton.setOnClickListener(clickListener);
			printButton.setOnClickListener(clickListener);
			clearHistoryButton.setOnClickListener(clickListener);
			urlInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// 设置icon缓存。
			WebIconDatabase.getInstance().open(
					classpublic.getAppRootPath(getApplication())
							+ "/cache/icons/");
			// 设置网页组件选项，启用JS。
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new goWebChromeClient());
			// The plain client keeps navigation inside this WebView until openUrl installs
			// goWebViewClient.
			webView.setWebViewClient(new WebViewClient());
			ArrayAdapter<String> defaultAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, defaultUrls);
			urlInput.setAdapter(defaultAdapter);
			// Bluetooth is set up before history is loaded. An exception in any earlier step skips
			// the rest, since all of them share one try block.
			initBluetooth();
			// 载入历史记录内容。
			loadHistory();
		} catch (Exception ex) {
			Log.e(TAG, classpublic.describeException(ex));
		}
	}// onCreate方法结束。

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 打印机列表返回选中的打印机后连接并打印。
		if (requestCode == 600 && resultCode == RESULT_OK && data != null) {
			printerMac = data.getStringExtra("macaddress");
			if (enableBluetooth(this))
				connectPrinter(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bluetoothReceiver);
		if (printHelper != null)
			printHelper.closeConnection2();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否是返回键, 且通过判断浏览记录处理是否退出程序，也可直接使用WebView.goBack();
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 判断是否是根网页。
			String websiteUrl = webView.getUrl();
			if (websiteUrl != null) {
				int c = websiteUrl.indexOf("xxx_regist");
				if (c != -1) {
					// 在注册页面，屏蔽返回键。
					return true;
				} else {
					// Any URL containing list clears the WebView history and goes to the bundled
					// webhello.html page instead of stepping back.
					if (websiteUrl.indexOf("list") != -1) {
						webView.clearHistory();
						String currentHelpUrl = "file:///android_asset/webhello.html";
						webView.loadUrl(currentHelpUrl);
						return true;
					} else {
						if (webView.canGoBack()) {
							webView.goBack();// goBack()表示返回WebView的上一页面
							return true;
						} else {
							// At the start of the WebView history, back first shows the navigation
							// panel and reloads history. A second back falls to the default
							// handling, which finishes the activity.
							if (navLayout.getVisibility() == View.GONE) {
								navLayout.setVisibility(View.VISIBLE);
								loadHistory();
								return true;
							} else
								return super.onKeyDown(keyCode, event);
						}
					}
				}
			} else {
				// With no page loaded, back shows the panel without reloading history.
				if (navLayout.getVisibility() == View.GONE) {
					navLayout.setVisibility(View.VISIBLE);
					return true;
				} else
					return super.onKeyDown(keyCode, event);
			}
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 内部类，蓝牙广播接收器
	 */
	public class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				// 发现新设备时不做处理。
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// 配对状态变化时调用。
				BluetoothDevice btDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String sState = "";
				int nState = btDevice.getBondState();// 获得配对状态
				// Only BOND_BONDED acts, and only for the printer being paired, whose address
				// printerMac holds; a connection attempt then starts with that address.
				switch (nState) {
				case BluetoothDevice.BOND_NONE:
					sState = "取消配对";
					Log.i("BlueToothTestActivity", sState);
					break;
				case BluetoothDevice.BOND_BONDING:
					sState = "正在配对......";
					Log.i("BlueToothTestActivity", sState);
					break;
				case BluetoothDevice.BOND_BONDED:
					sState = "完成配对";
					Log.i("BlueToothTestActivity", sState);
					BluetoothDevice btd = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (!btd.getAddress().equalsIgnoreCase(printerMac))
						break;
					// The address travels in a Bundle under devicename to BluetoothHandler, which
					// was created on the main thread and connects there.
					Bundle b = new Bundle();
					b.putString("devicename", btd.getAddress());
					Message msg = Message.obtain();
					msg.obj = b;
					bluetoothDeviceHandler.sendMessage(msg);
					break;
				}
			}
		}// onReceive方法结束。
	}// BluetoothReceiver广播接收器。

	/**
	 * 内部类，用于处理蓝牙设备消息。
	 */
	public class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = (Bundle) msg.obj;
			String deviceName = "";
			try {
				// A message without a Bundle makes getString throw; the catch logs it and
				// deviceName stays empty.
				deviceName = b.getString("devicename");
				printerMac = deviceName;
				connectPrinter(Template_Web.this);
			} catch (Exception ex) {
				Log.e(TAG, classpublic.describeException(ex));
			}
			if (deviceName.equals("")) {
				// 配对失败时不做处理。
			}
		}
	}

	/**
	 * 内部类，用于处理打印返回信息。
	 */
	public class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what selects the source: 1 network state, 3 preview generation, 4 print result, 5
			// Bluetooth enabling.
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					// 显示联网状态
					findViewById(R.id.imageState).setVisibility(
							View.VISIBLE);
					findViewById(R.id.TextState).setVisibility(
							View.VISIBLE);
				} else {
					// 隐藏联网状态
					findViewById(R.id.imageState).setVisibility(
							View.GONE);
					findViewById(R.id.TextState).setVisibility(
							View.GONE);
				}
				break;
			case 3:
				if (msg.arg1 == 0) {
					progressDialog.dismiss();
					Intent previewIntent = new Intent(Template_Web.this,
							Preview.class);
					Template_Web.this.startActivity(previewIntent);
				} else if (msg.arg1 == -1) {
					Toast.makeText(Template_Web.this, "预览图片生成失败！",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
				break;
			case 4:
				try {
					if (msg.arg1 == NO_ERROR) {
						progressDialog.dismiss();
					} else if (msg.arg1 == 81) {
						// Code 81 shows a paper-out prompt. Its confirm button runs connectPrinter
						// again, which starts a new PrintThread that prints printBitmap.
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Template_Web.this);
						builder.setTitle("警告")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage("打印机缺纸，请重新装纸，然后点击“确定”重新打印！")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												connectPrinter(Template_Web.this);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						builder.show();
					} else if (msg.arg1 == -65535) {// 错误代码-65535表示未知错误。
						// -65535 also follows a paper-out result, so the toast can appear together
						// with the reload prompt.
						progressDialog.dismiss();
						Toast.makeText(Template_Web.this, "打印时发生错误！",
								Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == -65534) {// 错误代码-65534表示无法连接打印机。
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Template_Web.this);
						builder.setTitle("警告")
								.setIcon(R.drawable.malert)
								.setMessage(
										"无法连接打印机。\n请确认打印机蓝牙是否已经配对，并且进入'系统设置'界面，再点击第二行进入'配置打印机'界面，查看是否已经将在用打印机蓝牙设为默认")
								.setPositiveButton(
										"重试",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												connectPrinter(Template_Web.this);
											}
										}).setNegativeButton("取消", null);
						builder.show();
					} else if (msg.arg1 == -65533) {// 错误代码-65533表示打印机正忙，请稍候再打印。
						progressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Template_Web.this);
						builder.setTitle("警告")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage("打印机正在忙，请稍候再打印。")
								.setNegativeButton("取消", null);
						builder.show();
					} else {
						progressDialog.dismiss();
					}
					// Every what-4 result that reaches this point closes the printer connection,
					// so each print attempt opens a new one through connectPrinter.
					if (printHelper != null) {
						printHelper.closeConnection2();
					}
				} catch (Exception ex) {
					Log.e(TAG, classpublic.describeException(ex));
				}
				break;
			case 5:// 蓝牙打开返回代码。
				// Only 0, -99 and -1 are handled here; other arg1 values leave the dialog open.
				if (msg.arg1 == 0) {
					// 如果蓝牙打开成功，就取消等待框。
					progressDialog.dismiss();
				} else if (msg.arg1 == -99) {
					Toast.makeText(Template_Web.this, "蓝牙打开超时！",
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} else if (msg.arg1 == -1) {
					Toast.makeText(Template_Web.this, "蓝牙打开超时！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 网页进度、标题和图标的处理。
	 */
	public class goWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			pageProgress.setProgress(progress);
			if (progress == 100)
				pageProgress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			// A null icon falls back to a fixed drawable resource id.
			if (icon != null)
				siteIcon.setImageBitmap(icon);
			else
				siteIcon.setImageResource(2131165426);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each received title moves the page to the newest history row: the old row for the
			// same URL is deleted, then a new one is inserted, so this path keeps one row per URL.
			// The list on screen changes only on the next loadHistory.
			database = openOrCreateDatabase(classpublic
					.getAppRootPath(getApplication()) + "/cache/history.db",
					Context.MODE_PRIVATE, null);
			String website = webView.getUrl();
			database.delete("history", "website = ?", new String[] { website });
			// String.valueOf stores a null title as the text null.
			database.execSQL("insert into history(title,website) values(?,?)",
					new Object[] { String.valueOf(title), website });
			database.close();
		}
	}

	/**
	 * 网页加载状态的处理。
	 */
	public class goWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoading = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			urlInput.clearFocus();
			// The bundled start page shows an empty address box; other pages show their URL.
			if (url.equalsIgnoreCase("file:///android_asset/webhello.html"))
				urlInput.setText(null);
			else
				urlInput.setText(url);
			pageLoading = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not handle the link itself, so it is loaded
			// here and the progress bar is shown.
			view.loadUrl(url);
			pageProgress.setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * 设置打印错误的方法。
	 */
	public final void sendPrintError() {
		// Sends the general error code -65535, which closes the dialog, shows an error toast and
		// closes the printer connection.
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = -65535;
		printResultHandler.sendMessage(msg);
	}

	/**
	 * 自定义适配器类。
	 */
	public class MyAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<Map<String, Object>> items = null;
		public ViewHolder holder;

		/*
		 * 参数说明：context - application environment items - dataset
		 */
		public MyAdapter(Context context, List<Map<String, Object>> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; the click listener reads historyItems directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 在刷新item或者重新加载item时调用。 参数说明： position - current index views -
		 * recycle
		 */
		@Override
		public View getView(int position, View views, ViewGroup parent) {

			// New rows inflate the layout and store their two text views in a ViewHolder tag;
			// recycled rows take the holder back from the tag.
			if (views == null) {
				holder = new ViewHolder();
				views = inflater.inflate(R.layout.historyitem, null);
				holder.titleView = (TextView) views
						.findViewById(R.id.tv_HistoryTitle);
				holder.urlView = (TextView) views
						.findViewById(R.id.tv_HistoryUrl);
				views.setTag(holder);
			} else {
				holder = (ViewHolder) views.getTag();
			}
			// A row missing its title or website value makes toString throw here.
			holder.titleView.setText(items.get(position).get("title")
					.toString());
			holder.urlView.setText(items.get(position).get("website").toString());
			return views;
		}

		/**
		 * 保存列表项中的视图，避免重复查找。
		 */
		public final class ViewHolder {
			public TextView titleView;
			public TextView urlView;
		}
	}
}
