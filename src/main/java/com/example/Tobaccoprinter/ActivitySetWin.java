/*
 * Runs the home screen of a label-printing app: a six-entry grid whose first three entries check
 * Bluetooth, permissions, a chosen template and loaded product data, then resolve the default
 * printer from printerlist.xml, bond or connect it through the shared PrintHelper, and record in
 * pendingAction which screen PutyHandler should open. Bluetooth broadcasts reach
 * BluetoothReceiver, which passes a newly bonded printer through BluetoothHandler to
 * connectPrinter, while InputHandler and updateHandler turn status messages into dialogs. SOAP
 * helpers fetch product data and upload the print count, and parseSmokeData turns tab-separated
 * records into SmokeInfo lists. smartReconnect frees the printer from the bound
 * BluetoothConnectionService before retrying the older connection path.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.normefen.LeYinPrint.CaptureActivity;
import com.example.tools.LoadDialog;
import com.normefen.LeYinPrint.PrintHelper;
import com.normefen.LeYinPrint.Template1;
import com.normefen.LeYinPrint.Template2;
import com.normefen.LeYinPrint.TemplateEmpty;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;
import com.normefen.LeYinPrint.printerbrowse;
import com.normefen.LeYinPrint.settingActivity;
import com.telrovex.sdk.pring.PrinterInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Most state is public so the task and listener classes that receive this activity can reach it,
 * and the static printer fields carry one MAC, name, PrintHelper and set of flags across every
 * instance in the process.
 */
@SuppressLint("WrongConstant")
public class ActivitySetWin extends MYActivity {
    /**
     * Target printer address; checkDefaultPrinter, BluetoothHandler and BluetoothReceiver write or
     * compare it, and connectPrinter trims it and asks the adapter for that device. An empty or
     * malformed value makes getRemoteDevice throw, and connectPrinter's catch then closes the
     * progress dialog it had opened.
     */
    public static String printerMac = "";
    /**
     * Set only together with a confirmed bonded match or a finished bond, so while a new pairing
     * started by checkDefaultPrinter is in progress it can still hold the previous printer's name.
     */
    public static String printerName = "";
    /**
     * Both handlers are created during field initialisation, which happens on the main thread, so
     * their messages are handled there.
     */
    public InputHandler inputHandler = new InputHandler();
    public Handler bluetoothHandler = new BluetoothHandler();
    /**
     * One shared helper for the whole process: connectPrinter, retryLegacyConnect and
     * BluetoothReceiver close and replace it, and onDestroy calls closeConnection2 on it without
     * clearing the field, so a later instance can find the previous helper here.
     */
    public static PrintHelper printHelper = null;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice printerDevice;
    public ProgressDialog progressDialog;
    /**
     * PutyHandler reads this when it gets a what-1 message; grid entries 0 to 2 set it just before
     * the Bluetooth and printer checks.
     */
    public int pendingAction = 0;  // 0=扫码打印, 1=搜索打印, 2=批量打印
    public ActivitySetWin activity = this;
    /**
     * Filled in onCreate; every requestPermissions call in this class passes the whole array.
     */
    public String[] permissions;
    /**
     * Public static flags; nothing in this class sets them true, but an ACL disconnect clears
     * printerBusy and onDestroy clears both after closing PrinterInstance.
     */
    public static boolean printerBusy = false;
    public static boolean printerReady = false;
    public PutyHandler puttyHandler = new PutyHandler();

    /**
     * Every message first dismisses the LoadDialog spinner; then what 0 shows a custom dialog
     * saying the data is current, what 1 shows an error toast, and any other value only dismisses.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismissLoadingDialog();
            switch (msg.what) {
                case 0: {
                    // The activity, not the handler, serves as Context for inflation and for the
                    // Dialog, because a Dialog needs an activity window to attach to.
                    ActivitySetWin tt = activity;
                    /*根据xml文件中的布局文件创建View对象*/
                    rootLayout = (RelativeLayout)
                            LayoutInflater.from(tt).inflate(R.layout.mydialog, null);
                    //给该对话框设置自定义样式
                    promptDialog = new Dialog(tt, R.style.MyDialog);
                    promptDialog.setContentView(rootLayout);
                    TextView t = rootLayout.findViewById(R.id.message);
                    t.setText("已更新为最新的数据！");
                    promptDialog.show();

                    rootLayout.findViewById(R.id.yes).setOnClickListener(new MYActivityPromptDismissListener(ActivitySetWin.this));

                    rootLayout.findViewById(R.id.yes);
                    LoadDialog.dismissLoadingDialog();
                    break;
                }
                case 1: {
                    Toast.makeText(activity, "对不起，获取数据出错！请检查是否开启文件读写权限", 2000).show();
                    break;
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Captures the bound BluetoothConnectionService through its LocalBinder; smartReconnect checks
     * serviceBound and bluetoothService before touching it, and both reset when the system reports
     * the service gone. Binding starts in onCreate and is undone in onDestroy.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            bluetoothService = binder.getService();
            serviceBound = true;
            Log.d("BluetoothConflict", "蓝牙服务已连接");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
            serviceBound = false;
            Log.d("BluetoothConflict", "蓝牙服务已断开");
        }
    };

    /**
     * Checks Bluetooth readiness and explains what is missing: no adapter gives a toast, missing
     * scan or connect permission on API 31 and above opens a permission prompt, and a disabled
     * adapter opens an enable prompt. Returns true only when none of these apply; each prompt
     * returns false at once and leaves the follow-up to the dialog buttons.
     */
    public static boolean checkBluetoothReady(ActivitySetWin win) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean ready = false;
        if (adapter == null) {
            Toast.makeText(win.activity, "本设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= 31
                && (win.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED
                || win.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(win).setTitle("提示").setIcon(2131165586)
                    .setMessage("打印时会用到发现附近蓝牙设备功能，用于连接打印机。请开启附近设备和蓝牙权限，谢谢。")
                    .setPositiveButton("确定", new ActivitySetWinBluetoothPermissionRequestListener(win))
                    .setNegativeButton("取消", new ActivitySetWinBluetoothPermissionDeniedListener(win)).show();
        } else if (!adapter.isEnabled()) {
            new AlertDialog.Builder(win).setTitle("提示").setIcon(2131165586)
                    .setMessage("打印时会用到蓝牙功能，请开启蓝牙，谢谢。")
                    .setPositiveButton("确定", new ActivitySetWinBluetoothEnableListener(win))
                    .setNegativeButton("取消", new ActivitySetWinBluetoothEnableDeclinedListener(win)).show();
        } else {
            ready = true;
        }
        return ready;
    }

    /**
     * Calls the GettobaccoData SOAP operation with a single Oper parameter and returns the reply's
     * first property as text. It blocks for the network round trip, so callers have to run it off
     * the main thread, where Android forbids network access; any transport error is rethrown
     * unchecked.
     */
    public static String fetchTobaccoData(ActivitySetWin win, String oper) {
        SoapObject request = new SoapObject("http://tempuri.org/", "GettobaccoData");
        request.addProperty("Oper", oper);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = request;
        // dotNet makes ksoap2 write the parameters in the form ASP.NET web services expect; SOAP
        // 1.0 envelope version is used for the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE("http://printservice.example/WebService.asmx");
        try {
            ht.call("http://tempuri.org/GettobaccoData", envelope);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return ((SoapObject) envelope.bodyIn).getProperty(0).toString();
    }

    /**
     * Quiet form of checkBluetoothReady with the same three conditions and no prompts; the grid
     * calls it first and only falls back to checkBluetoothReady for the explanation when it
     * returns false.
     */
    public static boolean isBluetoothEnabled(ActivitySetWin win) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 31
                && (win.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED
                || win.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return adapter.isEnabled();
    }

    /**
     * Uploads the locally kept print count and resets it. count.txt is read whole: an empty file
     * is rewritten as 0, a value of 1 or less is left untouched, and a larger value is sent
     * through saveCountToFile. A missing file, a non-numeric value or a network failure throws
     * into the catch and leaves the file unchanged.
     */
    public static void uploadPrintCount(ActivitySetWin win) {
        try {
            FileInputStream fin = win.openFileInput("count.txt");
            // For a local file available() gives the remaining length, so one read fills the
            // buffer with the whole content.
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            String count = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            if (!count.equals("")) {
                if (Integer.parseInt(count) <= 1) {
                    return;
                }
                // Example: the file holds 7; a reply of exactly OK skips this branch and 0 is
                // written below, while any other reply writes 7 back so a later upload sends it
                // again.
                if (!win.saveCountToFile(MYActivity.defaultTitle, count).equals("OK")) {
                    win.writeInternalFile("count.txt", count);
                    return;
                }
            }
            win.writeInternalFile("count.txt", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, makes sure a PrintHelper for printerMac exists, then starts a
     * background thread and returns without waiting. A helper already marked connected is reused
     * untouched; a disconnected or absent one leads to cancelled discovery, closing any old
     * helper, building a new one for the device and calling reconnect. Which wait task runs
     * depends on whether a helper existed; InputHandler dismisses the dialog on its what-4 and
     * what-5 codes.
     */
    public final void connectPrinter() {
        try {
            // requestPermissions only queues the system prompt; this method carries on at once
            // whatever the answer, which arrives later in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 0);
            }
            Thread reconnect;
            if (printHelper != null) {
                if (printHelper.connected) {
                    progressDialog = ProgressDialog.show(this, "连接打印机", "请稍侯...", true);
                    progressDialog.show();
                } else {
                    progressDialog = ProgressDialog.show(this, "连接打印机", "连接打印机中..." + printerMac + "，请稍侯...", true);
                    progressDialog.show();

                    Log.i("CaptureActivity", "打印机MAC:" + printerMac);
                    // An ongoing discovery scan slows or disturbs new Bluetooth connections, so it
                    // is cancelled before the device is looked up and the helper reconnects.
                    bluetoothAdapter.cancelDiscovery();
                    printerDevice = bluetoothAdapter.getRemoteDevice(ActivitySetWin.printerMac.trim());
                    if (printHelper != null) {
                        printHelper.closeConnection2();
                        printHelper = new PrintHelper(this, printerDevice);
                    } else
                        printHelper = new PrintHelper(this, printerDevice);

                    printHelper.reconnect();
                }

                // Each branch builds its thread from a task given this activity; the single
                // start() below launches it, so connectPrinter itself never blocks on the
                // connection.
                reconnect = new ActivitySetWinConnectWaitTask(this);
            } else {
                progressDialog = ProgressDialog.show(this, "连接打印机", "正在连接打印机" + printerMac + "，请稍侯...", true);
                progressDialog.show();

                Log.i("CaptureActivity", "打印机MAC:" + printerMac);
                bluetoothAdapter.cancelDiscovery();
                printerDevice = bluetoothAdapter.getRemoteDevice(ActivitySetWin.printerMac.trim());
                if (printHelper != null) {
                    printHelper.closeConnection2();
                    printHelper = new PrintHelper(this, printerDevice);
                } else
                    printHelper = new PrintHelper(this, printerDevice);

                printHelper.reconnect();

                reconnect = new ActivitySetWinNewHelperConnectWaitTask(this);
            }

            reconnect.start();
        } catch (Exception e) {
            // Failures such as an invalid printerMac end here; the dialog opened above is closed
            // so the screen is not left covered.
            Log.e("CaptureActivity", classpublic.describeException(e));
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the printer and makes sure it is bonded. printerlist.xml under the app root lists
     * printer elements whose text is the MAC and whose name attribute is the label; with several
     * entries the first marked default="true" wins, a single entry is used as is, and otherwise
     * printerbrowse opens with request code 600. Returns true only when the chosen MAC is already
     * bonded; otherwise it starts bonding and returns false, and BluetoothReceiver continues once
     * the bond completes.
     */
    public final boolean checkDefaultPrinter() {
        try {
            String path = classpublic.getAppRootPath(getApplicationContext()) + "/printerlist.xml";
            if (new File(path).exists()) {
                File file = new File(path);
                file.canRead();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Message message;
                try {
                    // Only printer elements under the document element count; attributes other
                    // than default and name play no part.
                    NodeList printers = factory.newDocumentBuilder().parse(file).getDocumentElement()
                            .getElementsByTagName("printer");
                    if (printers != null) {
                        String mac;
                        String name;
                        if (printers.getLength() > 1) {
                            mac = "";
                            name = "";
                            // 查找标记为默认的打印机
                            for (int i = 0; i < printers.getLength(); i++) {
                                Node printer = printers.item(i);
                                NamedNodeMap attributes = printer.getAttributes();
                                // Every attribute is walked, and both loops stop at the first
                                // default="true" match, so a later printer also marked default is
                                // never reached.
                                for (int j = 0; j < attributes.getLength(); j++) {
                                    Node attribute = attributes.item(j);
                                    String attrName = attribute.getNodeName();
                                    String attrValue = attribute.getNodeValue();
                                    if ("default".equals(attrName) && attrValue.equals("true")) {
                                        // The MAC comes from the element's first child node,
                                        // expected to be its text; it is trimmed before any
                                        // comparison or use.
                                        mac = printer.getFirstChild().getNodeValue();
                                        name = printer.getAttributes().getNamedItem("name").getNodeValue();
                                        break;
                                    }
                                }
                                if (!mac.equals("")) {
                                    break;
                                }
                            }
                            if (mac.equals("")) {
                                startActivityForResult(new Intent(this, printerbrowse.class), 600);
                                return false;
                            }
                        } else {
                            // Reached with zero printer elements; a lone printer is used even when
                            // it has no default attribute.
                            if (printers.getLength() != 1) {
                                startActivityForResult(new Intent(this, printerbrowse.class), 600);
                                return false;
                            }
                            mac = printers.item(0).getFirstChild().getNodeValue();
                            name = printers.item(0).getAttributes().getNamedItem("name").getNodeValue();
                        }
                        Log.i("CaptureActivity", "找到MAC：" + mac);
                        // Also asynchronous: getBondedDevices below runs in this call regardless,
                        // and on API 31 and above without BLUETOOTH_CONNECT it throws a
                        // SecurityException that lands in the last catch.
                        if (Build.VERSION.SDK_INT >= 31
                                && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 0);
                        }
                        // Matching ignores case and trims the value from the file, so lower-case
                        // hex in the list still matches the adapter's upper-case address form.
                        Object[] bondedDevices = bluetoothAdapter.getBondedDevices().toArray();
                        for (int j = 0; j < bondedDevices.length; j++) {
                            if (((BluetoothDevice) bondedDevices[j]).getAddress().equalsIgnoreCase(mac.trim())) {
                                printerMac = mac.trim();
                                printerName = name.trim();
                                return true;
                            }
                        }
                        // 已配对设备中没有默认打印机时发起配对
                        printerMac = mac.trim();
                        // printerMac is set before bonding so the BOND_BONDED broadcast can be
                        // matched to this printer; createBond is reached through reflection on
                        // BluetoothDevice, and the false return ends the tap so the flow resumes
                        // in BluetoothReceiver.
                        Method createBond = BluetoothDevice.class.getMethod("createBond");
                        Log.d("BlueToothTestActivity", "开始配对");
                        createBond.invoke(bluetoothAdapter.getRemoteDevice(mac.trim()));
                        Toast.makeText(this, "正在准备配对打印机...", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    startActivityForResult(new Intent(this, printerbrowse.class), 600);
                    return false;
                } catch (IOException e) {
                    Toast.makeText(this,
                            "没有打开应用的权限！！通常包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.e("CaptureActivity", classpublic.describeException(e));
                    message = new Message();
                    message.what = 4;
                    message.arg1 = -65535;
                } catch (SAXException e) {
                    e.printStackTrace();
                    Log.e("CaptureActivity", classpublic.describeException(e));
                    message = new Message();
                    message.what = 4;
                    message.arg1 = -65535;
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    Log.e("CaptureActivity", classpublic.describeException(e));
                    message = new Message();
                    message.what = 4;
                    message.arg1 = -65535;
                } catch (Exception e) {
                    Log.e("CaptureActivity", classpublic.describeException(e));
                    message = new Message();
                    message.what = 4;
                    message.arg1 = -65535;
                }
                inputHandler.sendMessage(message);
            } else {
                // No list file yet: a dialog explains how to set a default printer, and its OK
                // button opens printerbrowse with the same request code 600.
                new AlertDialog.Builder(this).setTitle("提示").setIcon(2131165586)
                        .setMessage("请将在用打印机蓝牙设为默认。先在手机的设置、蓝牙部分配对后，然后在明达助手的 '系统设置'-'配置打印机' 中设为默认。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(ActivitySetWin.this, printerbrowse.class);
                                ActivitySetWin.this.startActivityForResult(intent, 600);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        } catch (Exception e) {
            // The outer catch only logs, for example a failure in getAppRootPath or while building
            // the dialog, and the method returns false.
            Log.e("CaptureActivity", classpublic.describeException(e));
        }
        return false;
    }

    /**
     * Returns true when the adapter is on or comes on in time. If it is off, the system enable
     * request starts and isEnabled is polled with 1 ms sleeps; after 10000 polls it posts what 5
     * with arg1 -1 to inputHandler and returns false. An interrupt during a sleep also returns
     * false.
     */
    public final boolean ensureBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "您的设备上没有蓝牙", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 0);
            }
            startActivity(intent);
            Log.d("CaptureActivity", "蓝牙设备正在打开。。。");
            int waitedTime = 0;
            while (!bluetoothAdapter.isEnabled()) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    Log.e("CaptureActivity", classpublic.describeException(e));
                    return false;
                }
                // Counts polls rather than elapsed time; each sleep lasts at least 1 ms, so 10000
                // polls mean a wait of at least about ten seconds.
                if (++waitedTime >= 10000) {
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = -1;
                    inputHandler.sendMessage(message);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the count to the Count_save_new SOAP operation with the stored city key ("default" if
     * none) and the given user, and returns the reply's first property as text; it writes no file
     * itself. uploadPrintCount treats the exact reply OK as success. Blocking network call;
     * transport errors are rethrown unchecked.
     */
    public final String saveCountToFile(String user, String count) {
        SoapObject str = new SoapObject("http://tempuri.org/", "Count_save_new");
        str.addProperty("city", preferences.getString("city", "default"));
        str.addProperty("user", user);
        str.addProperty("count", count);
        SoapSerializationEnvelope bodyOut = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        bodyOut.bodyOut = (str);
        bodyOut.dotNet = (true);
        bodyOut.setOutputSoapObject(str);
        HttpTransportSE ht = new
                HttpTransportSE("http://printservice.example/WebService.asmx");
        try {
            ht.call("http://tempuri.org/Count_save_new",
                    bodyOut);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        SoapObject result = (SoapObject) bodyOut.bodyIn;

        return result.getProperty(0).toString();

    }

    /**
     * Reacts to the Bluetooth broadcasts registered in onCreate. Found, scan-mode, adapter-state
     * and connection-state broadcasts do nothing here; an ACL disconnect resets the shared helper
     * and printerBusy, and a bond change ending in the bonded state for printerMac starts the
     * connection through bluetoothHandler.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // 找到设备时不做处理
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) // 设备断开
            {
                // The disconnecting device's address is not compared, so a drop of any remote
                // device marks the helper disconnected and calls closeConnection2 on it.
                if (printHelper != null) {
                    printHelper.connected = false;
                    printHelper.closeConnection2();
                }
                if (printerBusy) {
                    printerBusy = false;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The EXTRA_DEVICE extra carries the remote device whose bond state changed; its
                // current state picks the case below.
                BluetoothDevice changedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (Build.VERSION.SDK_INT >= 31
                        && ActivitySetWin.this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    ActivitySetWin.this.requestPermissions(permissions, 0);
                }
                switch (changedDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE: {
                        Log.i("BlueToothTestActivity", "取消配对");
                        break;
                    }
                    case BluetoothDevice.BOND_BONDING: {
                        Log.i("BlueToothTestActivity", "正在配对......");
                        break;
                    }
                    case BluetoothDevice.BOND_BONDED: {
                        Log.i("BlueToothTestActivity", "完成配对");
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice
                                .EXTRA_DEVICE);
                        // Only the bond for the printer chosen in checkDefaultPrinter goes on;
                        // case is ignored because printerMac came from the list file rather than
                        // from the adapter.
                        if (!bluetoothDevice.getAddress().equalsIgnoreCase(printerMac)) {
                            break;
                        }
                        String address = bluetoothDevice.getAddress();
                        String printername = bluetoothDevice.getName();

                        // Packs the address and name under the keys BluetoothHandler reads,
                        // devicename and ptname, and posts them so connectPrinter runs in a later
                        // handler message rather than inside onReceive.
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", address);
                        bundle.putString("ptname", printername);
                        Message message = Message.obtain();
                        message.obj = bundle;
                        bluetoothHandler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a place name from location results into the city key that templates, data downloads
     * and count uploads in this class read from preferences.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * When the string taken from the location is non-empty it is matched against the listed
         * city names, and any other name stores tongyong; an empty or null string stores nothing,
         * keeping the key saved earlier. Example: 青岛市 stores qingdao, 南京市 stores tongyong.
         */
        @Override
        public void a(BDLocation location) {
            String city = "tongyong";
            String city2 = location.D0.d;

            if (city2 != null && !city2.equals("")) {
                switch (city2) {
                    case "烟台市":
                        city = "yangtai";
                        break;
                    case "德州市":
                        city = "dezhou";
                        break;
                    case "潍坊市":
                        city = "weifang";
                        break;
                    case "临沂市":
                        city = "linyi";
                        break;
                    case "日照市":
                        city = "rizhao";
                        break;
                    case "济南市":
                        city = "jinan";
                        break;

                    case "威海市":
                        city = "weihai";
                        break;
                    case "聊城市":
                        city = "liaocheng";
                        break;
                    case "安阳市":
                        city = "anyang";
                        break;
                    case "漯河市":
                    case "淄博市":
                        city = "luohe";
                        break;
                    case "南平市":
                        city = "nanping";
                        break;
                    case "青岛市":
                        city = "qingdao";
                        break;
                    case "周口市":
                        city = "zhoukou";
                        break;

                }
                // apply writes to disk asynchronously, but the in-memory preferences already
                // return the new key to the next getString.
                preferencesEditor.putString("city", city);
                preferencesEditor.apply();
            }
        }

    }

    /**
     * On what 1 opens the screen chosen by pendingAction: 0 starts CaptureActivity with request
     * code 0, whose result comes back through onActivityResult, 1 opens the search screen and 2
     * the bulk screen. Other what values and other pendingAction values open nothing.
     */
    public class PutyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = null;
                if (pendingAction == 0) {
                    intent = new Intent(ActivitySetWin.this, CaptureActivity.class);
                    ActivitySetWin.this.startActivityForResult(intent, 0);
                } else if (pendingAction == 2) {
                    intent = new Intent(ActivitySetWin.this, ActivitybulkPrint.class);
                    ActivitySetWin.this.startActivity(intent);
                } else if (pendingAction == 1) {
                    intent = new Intent(ActivitySetWin.this, ActivitySearchWin.class);
                    ActivitySetWin.this.startActivity(intent);
                }

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Takes devicename and ptname from the Bundle posted by BluetoothReceiver, makes them the
     * current printer and connects. A message without a Bundle makes getString throw inside the
     * try, which is logged and connects nothing.
     */
    public class BluetoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = (Bundle) msg.obj;
            String address = "";
            try {
                address = bundle.getString("devicename");

                printerMac = address;
                printerName = bundle.getString("ptname");
                connectPrinter();
            } catch (Exception ex) {
                Log.e("CaptureActivity", classpublic.describeException(ex));
            }
            if (address.equals("")) {
                return;
            }
        }
    }

    /**
     * Turns status codes into UI. For what 4, arg1 0 closes the progress dialog and -65534 closes
     * it and offers a retry dialog whose button calls connectPrinter again; for what 5, arg1 0
     * closes the dialog and -99 also shows a timeout toast. Other arg1 values change nothing.
     */
    public class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ActivitySetWin activity = ActivitySetWin.this;
            switch (msg.what) {
                case 4:
                    try {
                        if (msg.arg1 == 0) {
                            progressDialog.dismiss();
                        } else if (msg.arg1 == -65534) {
                            // 无法连接打印机
                            progressDialog.dismiss();
                            new AlertDialog.Builder(activity).setTitle("警告").setIcon(2131165586)
                                    .setMessage("无法连接打印机。\n请确认打印机蓝牙是否已经配对，并且进入'系统设置'" +
                                            "界面，再点击第二行进入'配置打印机'界面，查看是否已经将在用打印机蓝牙设为默认")
                                    .setPositiveButton("重试", new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();

                                                    connectPrinter();
                                                }
                                            }
                                    )
                                    .setNegativeButton("取消", null)
                                    .show();

                        }
                    } catch (Exception ex) {
                        Log.e("CaptureActivity", classpublic.describeException(ex));
                    }

                    break;
                case 5:
                    if (msg.arg1 == 0) {
                        progressDialog.dismiss();
                    } else if (msg.arg1 == -99) {
                        Toast mToast = Toast.makeText(activity, "蓝牙打开超时！", Toast.LENGTH_SHORT);
                        mToast.show();
                        progressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The myPreferences file opened in onCreate; it holds the city key, and preferencesEditor is
     * the single editor MyLocationListener writes through.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public BluetoothConnectionService bluetoothService;
    /**
     * serviceBound follows the ServiceConnection callbacks, while bindRequested records whether
     * bindService accepted the request; onDestroy unbinds on bindRequested because an accepted
     * binding needs unbindService even before it connects.
     */
    public boolean serviceBound = false;
    private boolean bindRequested = false;

    public void handle_about(View view) {
        Intent intent = new Intent(this, ActivitySelectCity.class);
        startActivity(intent);
    }

    public AlertDialog modelDialog;

    // 扫码打印：扫描结果（CaptureActivity 以 500 返回 str_value）像搜索打印一样打印，
    // 价格修改开启时先确认内容；打印完成（1111）后继续扫描下一个
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 500 with data continues the scan loop; any other result, such as
        // leaving the scanner, ends it here. printScannedItem gets mode 3 when the jiagexiugai
        // preference is 1 and 0 otherwise, and onCreate stores that preference as exactly 0 or 1.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 500 && data != null) {
            BuleToothPrinter scanPrinter = new BuleToothPrinter(this);
            // The lambda returns true for every message, marking it handled; only 1111 reopens the
            // scanner with request code 0, so the next scan lands here again.
            scanPrinter.handler = new Handler(msg -> {
                if (msg.what == 1111) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                }
                return true;
            });
            scanPrinter.printScannedItem(this, data.getStringExtra("str_value"),
                    classpublic.getIntPref(this, "jiagexiugai") == 1 ? 3 : 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_win, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menu item with that one id closes the screen; every other item goes to the
        // default handling.
        if (item.getItemId() != 2131230788) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * MODE_PRIVATE truncates, so each call replaces the whole file; write errors are only printed,
     * so callers cannot tell whether the content was saved.
     */
    public void writeInternalFile(String fileName, String fileContent) {
        try {
            FileOutputStream fout;
            fout = openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] bytes = fileContent.getBytes();

            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BluetoothReceiver bluetoothReceiver;
    public GridView gridView;
    private LocationClient locationClient;

    /**
     * Stops broadcasts, releases the shared helper and the PrinterInstance singleton, resets the
     * static flags and unbinds the service before super.onDestroy. The receiver field is nulled so
     * a second pass skips it, and the IllegalArgumentException catch covers a receiver that was
     * assigned in onCreate but never registered or is already removed.
     */
    @Override
    public void onDestroy() {
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException ex) {
                // 确保已经注销的Receiver不会抛出异常
                Log.w("ActivitySetWin", "Receiver already unregistered: " + ex.getMessage());
            }
            bluetoothReceiver = null;
        }

        if (printHelper != null) {
            printHelper.closeConnection2();
        }
        // 处理PrinterInstance资源
        if (PrinterInstance.getInstance() != null) {
            // The singleton outlives this activity, so its connection is closed and its callbacks
            // set to null here, and the static flags are reset to match the closed state.
            PrinterInstance.getInstance().closeConnection();
            PrinterInstance.getInstance().setCallbacks(null);
            ActivitySetWin.printerBusy = false;
            ActivitySetWin.printerReady = false;

        }

        // Unbinding only when bindService accepted avoids the IllegalArgumentException thrown for
        // a connection that was never bound; a failure is logged and the flags keep their values.
        if (bindRequested) {
            try {
                unbindService(serviceConnection);
                bindRequested = false;
                serviceBound = false;
            } catch (Exception e) {
                Log.w("BluetoothConflict", "解绑蓝牙服务失败: " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Prepares everything before the first tap: preferences, window, asset copies to storage, the
     * grid, default print settings, screen metrics, the Bluetooth receiver, an optional auto-start
     * template, the PrinterInstance singleton and the service binding. Steps that can fail are
     * wrapped separately, so one failed asset copy or registration does not stop the rest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // requestWindowFeature has to come before setContentView; the platform throws if it is
        // called after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_win);
        // Every request call in this class passes this array with request code 0, so
        // onRequestPermissionsResult sees BLUETOOTH_CONNECT as the first entry for those requests.
        permissions = new String[]{"android.permission.BLUETOOTH_CONNECT","android.permission" +
                ".BLUETOOTH_ADMIN",
                "android.permission.BLUETOOTH","android.permission.BLUETOOTH_SCAN"
                ,"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.MANAGE_EXTERNAL_STORAGE","android.permission.CAMERA"};

        // The first-start flag is cleared on the first run; this class reads it for nothing else.
        SharedPreferences spref = getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        boolean run = spref.getBoolean("FIRST_START", true);
        if (run == true) {
            spref.edit().putBoolean("FIRST_START", false).apply();
        }
        // 创建Leprint/fonts，用于保存各个模版的字体
        String str = "Leprint";
        // Folders are created parent first: Leprint before its fonts, cache and cache/icons
        // children.
        classpublic.createDirectory(getApplicationContext(), str);

        str = "Leprint/fonts";
        classpublic.createDirectory(getApplicationContext(), str);
        str = "Leprint/cache";
        classpublic.createDirectory(getApplicationContext(), str);
        str = "Leprint/cache/icons";
        classpublic.createDirectory(getApplicationContext(), str);

        // Each font is copied from the APK assets into the fonts folder only when the check on its
        // path returns false; the copy streams 4 KB at a time, and a failure is logged and leaves
        // that file absent.
        String path = classpublic.getAppRootPath(getApplicationContext()) + "/fonts/boldface.ttf";

        // Try-with-resources closes both streams even when the copy fails partway.
        if (!(com.baidu.b.a.l.r(path))) {
            try (InputStream open = getResources().getAssets().open("boldface.ttf");
                 FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                int byteCount = 0;
                byte[] buffer = new byte[4096];
                while ((byteCount = open.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.close();
                open.close();
            } catch (Exception ex1) {
                Log.e("CaptureActivity", classpublic.describeException(ex1));
            }
        }

        path = classpublic.getAppRootPath(getApplicationContext()) + "/fonts/simsun.ttf";

        if (!(com.baidu.b.a.l.r(path))) {
            try (InputStream open = getResources().getAssets().open("simsun.ttf");
                 FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                int byteCount = 0;
                byte[] buffer = new byte[4096];
                while ((byteCount = open.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.close();
                open.close();
            } catch (Exception ex1) {
                Log.e("CaptureActivity", classpublic.describeException(ex1));
            }
        }

        // TEM.zip has no check and is copied on every start, replacing the previous copy.
        path = classpublic.getAppRootPath(getApplicationContext()) + "/TEM.zip";
        new File(path);
        try (InputStream open = getResources().getAssets().open("TEM.zip");
             FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            int byteCount = 0;
            byte[] buffer = new byte[4096];
            while ((byteCount = open.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            fileOutputStream.close();
            open.close();
        } catch (Exception ex1) {
            Log.e("CaptureActivity", classpublic.describeException(ex1));
        }

        str = "DCIM";
        classpublic.createDirectory(getApplicationContext(), str);
        str = "DCIM/Camera";
        classpublic.createDirectory(getApplicationContext(), str);

        gridView = (GridView) this.findViewById(R.id.gridView);
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(); //新建列表

        // Icons and labels pair by index, and this order fixes the grid positions
        // ItemClickListener switches on: 0 scan, 1 search, 2 bulk, 3 data, 4 templates, 5
        // settings. Reordering or adding entries means changing that switch too.
        int[] imageView = {R.drawable.screen, R.drawable.wifi_white, R.drawable.kehu, R.drawable
                .database, R.drawable.models, R.drawable.setting};
        String[] textView = {"扫码打印", "搜索打印", "批量打印", "数据管理", "模板管理", "系统设置"};
        for (int i = 0; i < 6; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("imageItem", imageView[i]);
            map.put("textItem", textView[i]);
            dataList.add(map);
        }
        //适配器将图标和文字与GridView的组件相关联
        SimpleAdapter simplead = new SimpleAdapter(this, dataList, R.layout.grid_item, new String[]{"imageItem", "textItem"}, new int[]{R.id.imageItem, R.id.textItem});
        //将simplead适配器的内容展现在gridView上
        gridView.setAdapter(simplead);
        //定义gridView的item监听器，将点击事件和参数给该监听器，并由该监听器进行处理
        gridView.setOnItemClickListener(new ItemClickListener());

        try {
            // An empty printername gets LeYin, written with commit, which saves synchronously
            // before the next step.
            if (classpublic.getStringPref(ActivitySetWin.this, "printername").equals("")) {
                try {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ActivitySetWin.this);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("printername", "LeYin");
                    editor.commit();
                } catch (Exception ex) {
                }
            }

            // Non-positive settings get defaults that are also saved: paper height 40 and end feed
            // 20. Example: a stored -5 becomes 40 in both the preference and classGlobal.labelGap;
            // a stored 60 passes through unchanged.
            int paperHeight = classpublic.getIntPref(ActivitySetWin.this,
                    "paperheight");
            if (paperHeight <= 0) {
                paperHeight = 40;
                classpublic.putIntPref(ActivitySetWin.this, "paperheight", 40);
            }
            classGlobal.labelGap = paperHeight;

            int endFeed = classpublic.getIntPref(ActivitySetWin.this,
                    "endfeed");
            if (endFeed <= 0) {
                endFeed = 20;
                classpublic.putIntPref(ActivitySetWin.this, "endfeed", 20);
            }
            classGlobal.labelMargin = endFeed;

            // Normalises the price-edit flag to exactly 0 or 1, so any stored value other than 1
            // becomes 0; onActivityResult tests it for 1.
            int jiagexiugai = classpublic.getIntPref(ActivitySetWin.this, "jiagexiugai");
            if (jiagexiugai == 1) {
                classpublic.putIntPref(ActivitySetWin.this, "jiagexiugai", 1);
            } else {
                classpublic.putIntPref(ActivitySetWin.this, "jiagexiugai", 0);

            }
        } catch (Exception ex) {
            Log.e("CaptureActivity", classpublic.describeException(ex));
        }

        //获取屏幕的横纵像素，分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The resource metrics replace the fresh DisplayMetrics, and their size and densities are
        // copied into classGlobal fields for code elsewhere to read.
        dm = getResources().getDisplayMetrics();
        classGlobal.density = dm.density;
        classGlobal.screenWidth = dm.widthPixels;
        classGlobal.screenHeight = dm.heightPixels;
        classGlobal.scaledDensity = dm.scaledDensity;

        try {
            //获取bluetoothAdapter实例
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //注册广播接收者，接收特定蓝牙设备对本机的请求
            //这些请求可以是以下：
            //  扫描模式改变了 ACTION_SCAN_MODE_CHANGED
            //  蓝牙状态改变了 BluetoothAdapter.ACTION_STATE_CHANGED
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            bluetoothReceiver = new BluetoothReceiver();
            registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception e) {
            Log.e("CaptureActivity", classpublic.describeException(e));
        }

        // 启动进入打印模板 START
        int autotemp = classpublic.getIntPref(this, "autostarttemplate");
        // autostarttemplate 1, 2 or 3 opens the matching template screen on top of this one on
        // every start; 0 or any other value stays on the grid.
        if (autotemp > 0) {
            Intent item = new Intent();
            switch (autotemp) {
                case 1:
                    item.setClass(ActivitySetWin.this, TemplateEmpty.class);
                    ActivitySetWin.this.startActivity(item);
                    break;
                case 2:
                    item.setClass(ActivitySetWin.this, Template1.class);
                    ActivitySetWin.this.startActivity(item);
                    break;
                case 3:
                    item.setClass(ActivitySetWin.this, Template2.class);
                    ActivitySetWin.this.startActivity(item);
                    break;
                default:
                    break;
            }
        }
        // 确保PrinterInstance实例存在
        if (PrinterInstance.instance == null) {
            // The shared PrinterInstance is created only when none exists, so later starts reuse
            // it; onDestroy closes it but keeps the instance.
            PrinterInstance.instance = new PrinterInstance(this);
        }

        // BIND_AUTO_CREATE starts the service if it is not running; if binding fails, serviceBound
        // stays false and smartReconnect then treats the situation as having no conflict.
        try {
            Intent serviceIntent = new Intent(this, BluetoothConnectionService.class);
            bindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            com.baidu.b.a.l.m(e, new StringBuilder("绑定蓝牙服务失败: "), "BluetoothConflict");
        }

    }

    /**
     * Parses product text into SmokeInfo records, one per carriage-return-separated line, with
     * tab-separated fields in a fixed order. Blank lines are skipped; a line with fewer tabs fills
     * only its leading fields and gets printerTotal 0 unless its leftover text is a number. Blank
     * input gives an empty list; any record that throws makes the whole call return null; null
     * data throws before the try.
     */
    public static ArrayList<SmokeInfo> parseSmokeData(String data) {
        ArrayList<SmokeInfo> list = new ArrayList<>();
        String text = data.trim();
        // 去掉首尾的换行、制表符和空格
        while (text.length() > 0
                && (text.charAt(0) == '\n' || text.charAt(0) == '\t' || text.charAt(0) == ' ')) {
            text = text.substring(1);
        }
        while (text.length() > 0
                && (text.charAt(text.length() - 1) == '\n' || text.charAt(text.length() - 1) == '\t'
                || text.charAt(text.length() - 1) == ' ')) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() <= 0) {
            return list;
        }
        // 每行一条记录，字段之间以制表符分隔
        while (text.length() > 0) {
            try {
                SmokeInfo info = new SmokeInfo();
                int lineEnd = text.indexOf("\r");
                if (lineEnd == 0) {
                    break;
                }
                // trim also drops the newline left at the start by carriage-return-newline line
                // ends, so both line-end styles parse alike.
                String line = (lineEnd < 0 ? text : text.substring(0, lineEnd)).trim();
                if (line.length() <= 0) {
                    if (lineEnd < 0) {
                        break;
                    }
                    text = text.substring(lineEnd + 1);
                    continue;
                }
                // Field order: index, code, price, name, pinyin, spell, made address,
                // specification, unit, type, jiaoyou, one skipped field, tiaoprice, tiaocode,
                // tiaounit, then the total. Each step cuts at the next tab; once a tab is missing
                // no later step finds one, so the remaining fields stay unset and the leftover
                // text is tried as the total.
                int tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setIndex(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setCode(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setPrice(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setName(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setPinyin(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setSpell(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setMadeaddress(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setSpecification(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setUnit(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.settype(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.setjiaoyou(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                // 跳过一个字段
                tab = line.indexOf("\t");
                // The twelfth field is consumed without being stored, keeping the following fields
                // aligned.
                if (tab >= 0) {
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.settiaoprice(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.settiaocode(line.substring(0, tab));
                    line = line.substring(tab + 1);
                }
                tab = line.indexOf("\t");
                if (tab >= 0) {
                    info.settiaounit(line.substring(0, tab));
                    line = line.substring(tab + 1);
                } else if (line.length() == 1) {
                    // A single leftover character with no tab becomes tiaounit, and the same
                    // character is also parsed below as the total.
                    info.settiaounit(line);
                }
                int end = line.indexOf("\r");
                String total;
                if (end >= 0) {
                    total = line.substring(0, end);
                } else {
                    total = line.substring(0);
                }
                try {
                    info.setPrinterTotal(Integer.valueOf(total));
                } catch (Exception e) {
                    info.setPrinterTotal(0);
                }
                list.add(info);
                if (lineEnd >= 0) {
                    text = text.substring(lineEnd + 1);
                    continue;
                }
            } catch (Exception e) {
                // A failure in any record discards the records parsed so far and returns null, so
                // callers have to handle null as well as an empty list.
                e.printStackTrace();
                return null;
            }
            break;
        }
        return list;
    }

    /**
     * Handles grid taps by position. Every tap first does shared setup: starts location updates
     * once, loads product data if absent, restores the template name from model.txt, sets
     * defaultTitle from kehu.txt and starts the print-count upload. Positions 0 to 2 then pass the
     * same gate of Bluetooth ready, template chosen and data present before setting pendingAction
     * and connecting; 3 and 4 open screens directly and 5 needs Bluetooth first.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position,
                                long id) {
            Intent item = new Intent();

            // After the first successful call startLocationUpdate returns early because the client
            // is stored on the activity; an exception from it escapes as a RuntimeException and
            // ends this tap.
            try {
                startLocationUpdate(ActivitySetWin.this);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

            // 读取烟草数据表
            if (Data.smokeData == null || Data.smokeData.size() <= 0) {
                // Data.smokeData is static and shared; the database is read only while it is null
                // or empty, so a non-empty table is reused on every later tap.
                Data.smokeData = SaveToSdcard.read_from_database(ActivitySetWin.this);
            }

            // model.txt holds the template name saved by showModelDialog; if it is missing,
            // deviceName stays empty and the error is only printed.
            if ((classGlobal.deviceName == null) || (classGlobal.deviceName.equals(""))) {
                try {
                    FileInputStream fin = openFileInput("model.txt");
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer); //将文件中的数据到字节数组中
                    //2.将字节数组转换成字符串
                    classGlobal.deviceName = EncodingUtils.getString(buffer, "UTF-8");
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // kehu.txt supplies defaultTitle, with the city key used when the file is empty. The
            // upload thread starts only after the file was read, so without kehu.txt it is not
            // started on this tap.
            try {
                FileInputStream fin = openFileInput("kehu.txt");
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer); //将文件中的数据到字节数组中
                //2.将字节数组转换成字符串
                String currentkehu = EncodingUtils.getString(buffer, "UTF-8");
                if (!currentkehu.equals("")) {
                    defaultTitle = currentkehu;
                } else {
                    defaultTitle = preferences.getString("city", "tongyong");
                }

                fin.close();

                // 上传打印次数
                new ActivitySetWinPrintCountUploadTask(ActivitySetWin.this).start();

            } catch (Exception e) {
                e.printStackTrace();

            }

            switch (position) {
                case 0:    //扫码打印
                    // When isBluetoothEnabled is false the checkBluetoothReady call after this
                    // block shows the matching prompt instead.
                    if (isBluetoothEnabled(ActivitySetWin.this)) {

                        // Without a template the model dialog is offered and the tap ends; without
                        // data the download dialog is offered and the tap ends.
                        if ((classGlobal.deviceName == null) || (classGlobal.deviceName.equals(""))) {
                            Toast.makeText(ActivitySetWin.this, "请设置打印纸模版。在模板管理中选择跟在用的打印纸一样的模板。", 1).show();
                            showModelDialog();
                            break;
                        }
                        if ((Data.smokeData == null
                                || Data.smokeData.size() <= 0)) {
                            Toast.makeText(ActivitySetWin.this, "对不起,没有数据,请点击数据管理下载数据!如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问" +
                                    "包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限!", 1).show();
                            showNoDataDialog();
                            break;
                        }
                        pendingAction = 0;
                        // The && order matters: checkDefaultPrinter runs only once the adapter is
                        // on, and connectPrinter only once a bonded default printer has set
                        // printerMac and printerName. A false from checkDefaultPrinter means a
                        // picker, a dialog or a pairing is under way instead.
                        if (ensureBluetoothEnabled() && checkDefaultPrinter()) {
                            // Scanning needs the camera; without that permission the explanation
                            // dialog replaces the connection, and the user taps again after
                            // granting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySetWin
                                        .this)
                                        .setTitle("提示").setIcon(2131165586)
                                        .setMessage("扫描商品条形码打印需要使用相机功能，请允许使用相机权限。")
                                        .setPositiveButton("去授权", new ActivitySetWinCameraPermissionRequestListener(ActivitySetWin.this))
                                        .setNegativeButton("取消", new ActivitySetWinCameraPermissionDeniedListener(ActivitySetWin.this));
                                builder.show();
                                break;
                            }
                            printerName.toLowerCase().startsWith("leyin3");
                            connectPrinter();
                        }
                        break;
                    }
                    checkBluetoothReady(ActivitySetWin.this);
                    break;
                case 1:    //搜索打印
                    if (isBluetoothEnabled(ActivitySetWin.this)) {
                        if ((classGlobal.deviceName == null) || (classGlobal.deviceName.equals(""))) {
                            Toast.makeText(ActivitySetWin.this, "请设置打印纸模版。在模板管理中选择跟在用的打印纸一样的模板。", 1).show();
                            showModelDialog();
                            break;
                        }
                        if ((Data.smokeData == null
                                || Data.smokeData.size() <= 0)) {
                            Toast.makeText(ActivitySetWin.this, "对不起,没有数据,请点击数据管理下载数据!如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问" +
                                    "包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限", 1).show();
                            showNoDataDialog();
                            break;
                        }
                        pendingAction = 1;
                        // Same gate as scan printing without the camera check; pendingAction 1
                        // points PutyHandler at the search screen.
                        if (ensureBluetoothEnabled() && checkDefaultPrinter()) {
                            printerName.toLowerCase().startsWith("leyin3");
                            connectPrinter();
                        }
                        break;
                    }
                    checkBluetoothReady(ActivitySetWin.this);
                    break;
                case 2:    //批量打印
                    if (isBluetoothEnabled(ActivitySetWin.this)) {
                        if ((classGlobal.deviceName == null) || (classGlobal.deviceName.equals(""))) {
                            Toast.makeText(ActivitySetWin.this, "请设置打印纸模版。在模板管理中选择跟在用的打印纸一样的模板。", 1).show();
                            showModelDialog();
                            break;
                        }
                        if (Data.smokeData == null
                                || Data.smokeData.size() <= 0) {
                            Toast.makeText(ActivitySetWin.this, "对不起,没有数据,请点击数据管理下载数据!如果无法下载，请查看相应的应用权限是否已经打开，包括网络访问" +
                                    "包含网络访问权限、读写手机存储权限、摄像头或者相机权限、连接附近的设备权限!", 1).show();
                            showNoDataDialog();
                            break;
                        }
                        pendingAction = 2;
                        // Same gate again; pendingAction 2 points PutyHandler at the bulk screen.
                        if (ensureBluetoothEnabled() && checkDefaultPrinter()) {
                            printerName.toLowerCase().startsWith("leyin3");
                            connectPrinter();
                        }
                        break;
                    }
                    checkBluetoothReady(ActivitySetWin.this);
                    break;
                // Data and template management need no Bluetooth and open directly.
                case 3: //数据管理
                    item.setClass(ActivitySetWin.this, ActivityDataMan.class);
                    ActivitySetWin.this.startActivity(item);
                    break;
                case 4:    //模版管理

                    item.setClass(ActivitySetWin.this, ActivityModel.class);
                    ActivitySetWin.this.startActivity(item);
                    break;
                case 5:    //系统设置
                    // Settings need Bluetooth ready; otherwise the readiness prompt is shown
                    // instead.
                    if (isBluetoothEnabled(ActivitySetWin.this)) {
                        item.setClass(ActivitySetWin.this, settingActivity.class);
                        ActivitySetWin.this.startActivity(item);
                    } else checkBluetoothReady(ActivitySetWin.this);
                    break;
            }
        }
    }

    /**
     * Offers a template choice when none is set. It re-reads model.txt first, so if a template was
     * saved meanwhile the dialog is built but not shown. The positive button maps the city key to
     * a template name and saves it; the negative one opens ActivityModel for a manual choice.
     */
    public final void showModelDialog() {
        try {
            FileInputStream fin = openFileInput("model.txt");
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer); //将文件中的数据到字节数组中
            //2.将字节数组转换成字符串
            classGlobal.deviceName = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        modelDialog = new AlertDialog.Builder(activity)
                .setTitle("提示").setIcon(2131165586)
                .setMessage("请选择打印纸对应的模版。建议手动设置，选择跟在用的打印纸一样的模板。")
                .setPositiveButton("自动设置为" + preferences.getString("city", "") + "通用模版 ", new
                        DialogInterface.OnClickListener() {
                            // The key is read once when the dialog is built, with tongyong as
                            // fallback, while the button label used an empty fallback; a key saved
                            // while the dialog is open is not used.
                            public String city = preferences.getString("city", "tongyong");

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the city key to a template name; keys not listed, including
                                // tongyong, get model_02. Example: weifang gives model_07, while
                                // linyi and jinan share model_04.
                                switch (this.city) {
                                    case "yangtai":
                                        classGlobal.deviceName = "model_10";
                                        break;
                                    case "weifang":
                                        classGlobal.deviceName = "model_07";
                                        break;
                                    case "dezhou":
                                        classGlobal.deviceName = "model_06";
                                        break;
                                    case "linyi":
                                    case "jinan":
                                        classGlobal.deviceName = "model_04";
                                        break;
                                    case "zibo":
                                        classGlobal.deviceName = "model_01";
                                    case "luohe":
                                        classGlobal.deviceName = "model_03";
                                        break;
                                    case "qingdao":
                                        classGlobal.deviceName = "model_08";
                                        break;

                                    default:
                                        classGlobal.deviceName = "model_02";
                                        break;
                                }

                                // Saving the name lets the next tap's read of model.txt restore
                                // deviceName.
                                writeInternalFile("model.txt", classGlobal.deviceName);

                                dialog.dismiss();
                            }
                        }

                )
                .setNegativeButton("手动去设置", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent item = new Intent(ActivitySetWin.this,
                                                ActivityModel.class);
                                        ActivitySetWin.this.startActivity(item);
                                        dialog.dismiss();
                                    }
                                }
                )

                .create();

        // Shown only when deviceName is still empty after the re-read and this fresh dialog is not
        // already visible.
        if ((classGlobal.deviceName == null || classGlobal.deviceName.equals(""))
                && !modelDialog.isShowing()) {
            modelDialog.show();
        }

    }

    /**
     * Offers a data download when none is loaded: the positive button shows the loading spinner
     * and starts a download thread for the stored city (tongyong if none), the negative one opens
     * ActivityDataMan. updateHandler dismisses the spinner on any message it receives.
     */
    public final void showNoDataDialog() {
        new AlertDialog.Builder(this)
                .setTitle("警告").setIcon(2131165586)
                .setMessage("没有数据,请下载数据。")
                .setPositiveButton("自动获取" + preferences.getString("city", "") + "数据 ", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String city = preferences.getString("city", "tongyong");
                                LoadDialog.showLoadingDialog(ActivitySetWin.this);
                                // 下载所选城市的烟草数据，并写入数据库
                                new ActivitySetWinDataDownloadTask(ActivitySetWin.this, city).start();
                            }


                        }
                )
                .setNegativeButton("手动去获取", new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent item = new Intent(ActivitySetWin.this,
                                                ActivityDataMan.class);
                                        ActivitySetWin.this.startActivity(item);
                                        dialog.dismiss();
                                    }
                                }
                )
                .show();
    }

    public class HttpConnSoap {

    }

    /**
     * Only request code 0 is handled, and only the first entry of the result is examined. Requests
     * made with the permissions array report BLUETOOTH_CONNECT first and reach the Bluetooth
     * branch; a request whose first entry is CAMERA reaches the camera branch; results for the
     * remaining entries produce no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        if (requestCode == 0) {
            // An empty result, which Android delivers when the request is interrupted, is skipped.
            if (permissions.length > 0) {
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, "相机权限已授予", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // After a denial, false from shouldShowRequestPermissionRationale
                            // means the system will not ask again, so the app's settings page,
                            // opened with a package URI, is the remaining way to grant the camera.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                // 用户选择了“不再提醒”，需要引导用户到设置中手动打开使用相机权限
                                new AlertDialog.Builder(this)
                                        .setTitle("提示")
                                        .setMessage("您已禁止相机权限，这将影响扫描功能的使用。是否去设置页面开启权限？")
                                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        }
                    }
                } else if (permissions[0].equals(Manifest.permission.BLUETOOTH_SCAN)
                        ||permissions [0].equals(Manifest.permission.BLUETOOTH_CONNECT)){
                    // Both Bluetooth permissions share these toasts, and only the first entry's
                    // grant result decides which one appears.
                    if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(activity, "发现附近蓝牙设备权限已授予", Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(activity, "发现附近蓝牙设备权限被拒绝。如果一直提示，" +
                            "尝试App卸载后重新安装。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Keeps one location client per activity: it creates the client, passes it a
     * MyLocationListener bound to win, configures it and stores it on win, and a later call sees
     * the stored client and returns. The client is stored last, so if setup throws, the field
     * stays null and the next grid tap tries again; the exception goes to the caller.
     */
    public static void startLocationUpdate(ActivitySetWin win) throws Exception {

        LocationClient.F = true;
        if (win.locationClient != null) {
            return;
        }
        LocationClient mLocationClient = new LocationClient(win.getApplicationContext());

        LocationClientOption locationOption = new LocationClientOption();
        MyLocationListener myLocationListener = win.new MyLocationListener();

        // 注册监听
        mLocationClient.f(myLocationListener);
        // 低功耗定位模式
        locationOption.b(LocationClientOption.
                LocationMode.Battery_Saving);
        // 坐标类型
        String coorType = "gcj02".toLowerCase();

        if (coorType.equals("gcj02") || coorType.equals("bd09") || coorType.equals("bd09ll")) {
            locationOption.a_4 = coorType;
        }

        locationOption.d = 10 * 1000;
        locationOption.a(true);
        locationOption.o = true;
        locationOption.n = false;
        locationOption.h = false;
        locationOption.m = true;
        locationOption.o = true;
        locationOption.p = true;
        locationOption.l_2 = false;
        locationOption.c = true;
        locationOption.s = false;
        locationOption.c(0, 0, 1);
        locationOption.c(3000, 1, 1);
        locationOption.t = true;
        //设置定位参数
        mLocationClient.g(locationOption);
        mLocationClient.h();
        win.locationClient = mLocationClient;
    }

    /**
     * Drops the current helper, opens a fresh PrintHelper to mac and starts a thread running
     * BluetoothReconnectRunnable with the same retriesLeft. If building the connection throws,
     * smartReconnect is called with that same count, and its no-conflict path is what lowers it.
     * Example: smartReconnect(mac, 2) calls this with 1; a throw calls smartReconnect(mac, 1),
     * which calls this with 0, and a second throw ends the chain.
     */
    public final void retryLegacyConnect(String mac, int retriesLeft) {
        try {
            Log.i("BluetoothConflict", "重试旧版蓝牙连接: " + mac);

            // 释放旧连接
            if (printHelper != null) {
                // The static helper is closed and nulled first, so if getRemoteDevice throws
                // below, printHelper stays null and a later connectPrinter takes its new-helper
                // branch.
                printHelper.closeConnection2();
                printHelper = null;
            }

            // Discovery is cancelled before the new connection for the same reason as in
            // connectPrinter.
            bluetoothAdapter.cancelDiscovery();

            // 重新获取设备
            printerDevice = bluetoothAdapter.getRemoteDevice(mac.trim());

            // 创建新连接
            printHelper = new PrintHelper(this, printerDevice);
            printHelper.reconnect();

            // 等待连接结果，失败时继续智能重连
            Thread reconnectThread = new Thread(new BluetoothReconnectRunnable(this, retriesLeft, mac));
            reconnectThread.start();
        } catch (Exception e) {
            com.baidu.b.a.l.m(e, new StringBuilder("重试连接时出错: "), "BluetoothConflict");

            // 尝试下一次重连
            if (retriesLeft > 0) {
                smartReconnect(mac, retriesLeft);
            }
        }
    }

    /**
     * Frees the printer from the bound BluetoothConnectionService before retrying the older
     * PrintHelper connection; a count of 0 or less stops the chain. If the service is bound, in
     * state 2 or 3 and connected to the same MAC, its connection is stopped, the thread sleeps one
     * second and the retry is posted 1.5 seconds later with the count unchanged; otherwise the
     * retry runs at once with the count reduced by one.
     */
    public final void smartReconnect(String mac, int retriesLeft) {
        if (retriesLeft <= 0) {
            Log.w("BluetoothConflict", "智能重连次数已用完");
            return;
        }

        Log.i("BluetoothConflict", "开始智能重连，剩余重试次数: " + retriesLeft);

        boolean needFallback = false;

        if (serviceBound && bluetoothService != null) {
            int state = bluetoothService.state;

            if (state == 2 || state == 3) {
                // 检查目标设备
                BluetoothDevice device = bluetoothService.connectedDevice;
                String deviceMac = device != null ? device.getAddress() : null;

                // Addresses are compared ignoring case against the trimmed mac, so only a clash
                // over the same printer triggers the disconnect; a different connected device is
                // left alone.
                if (deviceMac != null && deviceMac.equalsIgnoreCase(mac.trim())) {
                    Log.i("BluetoothConflict", "检测到蓝牙连接冲突 - 同一设备: " + mac);

                    // 断开新版服务中的连接
                    BluetoothConnectionService service = bluetoothService;
                    // Holding the service's monitor keeps the state check and stopConnection
                    // together against other code synchronizing on the same service; the state is
                    // read again inside because it can change after the check above.
                    synchronized (service) {
                        Log.d("BluetoothService", "External disconnect requested: 旧版搜索打印功能需要使用");
                        int serviceState = service.state;
                        if (serviceState != 3 && serviceState != 2) {
                            Log.d("BluetoothService", "No active connection to disconnect");
                        } else {
                            Log.i("BluetoothService", "Disconnecting for external request: 旧版搜索打印功能需要使用");
                            service.stopConnection();
                            service.notifyStatus("蓝牙连接已断开: 旧版搜索打印功能需要使用");
                        }
                    }

                    // 等待断开完成
                    try {
                        // Sleeps on the calling thread for a second so the disconnect can settle;
                        // an interrupt only shortens the wait and is logged.
                        Thread.sleep(1000);
                    } catch (InterruptedException e3) {
                        Log.w("BluetoothConflict", "等待断开时被中断");
                    }

                    Log.i("BluetoothConflict", "已断开新版蓝牙连接，准备使用旧版连接");
                    needFallback = true;
                } else {
                    Log.d("BluetoothConflict", "新版连接的设备不同，无需处理冲突");
                }
            } else {
                Log.d("BluetoothConflict", "新版蓝牙服务无活跃连接，无需处理冲突");
            }
        } else {
            Log.d("BluetoothConflict", "蓝牙服务未绑定，无需处理冲突");
        }

        if (needFallback) {
            Log.i("BluetoothConflict", "冲突已解决，重新尝试旧版连接");
            // The no-argument Handler uses the calling thread's Looper, so smartReconnect must run
            // on a thread that has one or the constructor throws; the delayed retry then runs on
            // that same thread.
            new Handler().postDelayed(
                    () -> retryLegacyConnect(mac, retriesLeft),
                    1500);
        } else {
            // 没有冲突需要解决，直接重试
            Log.d("BluetoothConflict", "无冲突需要解决，直接重试");
            // No conflict was found, so the retry happens immediately and this is the step that
            // uses up one attempt.
            retryLegacyConnect(mac, retriesLeft - 1);
        }
    }
}
