/*
 * Runs the product library screen: it shows the shared Data.smokeData list through a Duoxuan
 * adapter, filters it by search text, edits products and saves them to the database, and prints
 * products by starting TemplateEditorActivity. Before printing, the bound
 * BluetoothConnectionService must report state 3; otherwise one automatic reconnect is tried and
 * given 2 s. Print settings live in this activity's fields, are seeded from the current template
 * file and are passed to TobaccoPrinterApplication together with the product and any data-bound
 * template. Batch printing waits for a local PRINT_COMPLETE broadcast after each label.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.utils.BitmapRotationProcessor;
import com.example.Tobaccoprinter.utils.FileUtil;
import com.example.Tobaccoprinter.utils.TemplateDataBindingUtil;
import com.example.tools.LoadDialog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fields are public and several helpers are static methods that take the activity as a parameter,
 * so listener objects built with this activity can call back into it.
 */
public class ProductLibraryActivity extends Activity {

    public static final int FIRST_INDEX = 0;
    public ListView listView;
    public Button confirmButton;
    public Button syncButton;//同步数据
    public EditText filterInput;
    public EditText searchInput;
    public CheckBox showAllCheckBox;

    /**
     * onCreate and refreshSmokeList replace the adapter rather than only updating it. Its
     * smokeList field is switched between Data.smokeData and filteredSmokeList to change which
     * list is displayed.
     */
    public Duoxuan smokeAdapter;
    /**
     * Created only once product data exists, either in onCreate or later in refreshSmokeList, so
     * it stays null while the list is empty.
     */
    public BuleToothPrinter printer;

    // 蓝牙连接管理
    public BluetoothConnectionService bluetoothService;
    /**
     * Becomes true only when onServiceConnected delivers the binder, and false again on disconnect
     * or teardown.
     */
    public boolean serviceBound = false;
    /**
     * Records whether bindService accepted the request in onCreate, whether or not a connection
     * ever arrived; onDestroy unbinds based on this flag.
     */
    private boolean serviceBindRequested = false;

    // 搜索框文字
    public String searchText = "";

    /**
     * Holds the current search result. The search watcher, the show-all checkbox and
     * refreshSmokeList clear and refill this same instance. A new instance is made only when there
     * is no product data.
     */
    public ArrayList<SmokeInfo> filteredSmokeList = new ArrayList<>();

    // 打印参数 - 从模板读取的设置
    public int copies = 1;
    /**
     * These are the defaults until loadTemplateSettings or the edit dialog overrides them. Only
     * direction, density, labelGap and paperType are ever read from the template. Copies,
     * printSpeed, the offsets and printCommand keep these values until the dialog's controls
     * change them.
     */
    public String density = "自动";
    public String printSpeed = "自动";
    /**
     * Rotation in degrees. The edit dialog highlights button direction / 90, so 0, 90, 180 and 270
     * select buttons 0 to 3.
     */
    public int direction = 0;
    public String paperType = "不干胶";
    /**
     * Besides being sent as a setting, printBatch turns this into a pause of labelGap × 100 ms
     * between copies. The default 3.0 therefore waits 300 ms.
     */
    public float labelGap = 3.0f;
    public float horizontalOffset = 0.0f;
    public float verticalOffset = 0.0f;
    public String printCommand = "ESC/POS"; // 打印指令

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //监听输入框输入的内容
            searchText = s.toString();
            filteredSmokeList.clear();
            // Only exactly empty text restores the full list. Whitespace-only text still runs the
            // filter below, unlike refreshSmokeList, which trims first.
            if (searchText.equals("")) {
                smokeAdapter.smokeList = Data.smokeData;
                smokeAdapter.notifyDataSetChanged();
                return;
            }
            // A product matches when any of code, name, spell or pinyin contains the text as a
            // case-sensitive substring. For example, "ab" does not match a pinyin of "AB".
            for (SmokeInfo smokeInfo : Data.smokeData) {
                if (smokeInfo.getCode().contains(searchText) || smokeInfo.getName().contains(searchText) || smokeInfo.getSpell().contains(searchText) || smokeInfo.getPinyin().contains(searchText)) {
                    filteredSmokeList.add(smokeInfo);
                }
            }

            // From here on the adapter shows filteredSmokeList itself, so a later clear of that
            // list empties the display on the next notify.
            smokeAdapter.smokeList = filteredSmokeList;
            smokeAdapter.notifyDataSetChanged();
        }
    };

    // 处理下载数据的结果
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed for every message, success or failure, before the
            // result is reported.
            LoadDialog.dismiss();
            // what 0 carries a message text in obj and triggers a reload from the database. what 1
            // shows a fixed error. Any other value only dismisses the dialog.
            if (msg.what == 0) {
                Toast.makeText(ProductLibraryActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                refreshSmokeList();
            } else if (msg.what == 1) {
                Toast.makeText(ProductLibraryActivity.this, "对不起，获取数据出错！请检查是否开启应用管理中的网络访问权限和文件读写权限！", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_library);
        confirmButton = findViewById(R.id.id_btn_print_edit);
        syncButton = findViewById(R.id.id_btn_sync);
        listView = findViewById(R.id.id_listview_smoke);
        filterInput = findViewById(R.id.id_edittext_filter);
        searchInput = findViewById(R.id.id_edittext_search);
        showAllCheckBox = findViewById(R.id.id_checkbox_show_all);

        findViewById(R.id.id_iv_return).setOnClickListener(new ProductLibraryBackClickListener(this));

        // Data.smokeData is shared static state. It is read from the database only when it is null
        // or empty, so a list already loaded elsewhere is reused as is.
        if (Data.smokeData == null || Data.smokeData.size() <= 0) {
            Log.d("ProductLibraryActivity", "Data.smokeData为空，尝试从数据库加载数据");
            // 尝试从数据库加载数据
            try {
                ArrayList<SmokeInfo> dbData = SaveToSdcard.read_from_database(this);
                if (dbData != null && dbData.size() > 0) {
                    Data.smokeData = dbData;
                    Log.d("ProductLibraryActivity", "从数据库成功加载了 " + Data.smokeData.size() + " 条数据");
                    Toast.makeText(this, "已加载 " + Data.smokeData.size() + " 条商品数据", Toast.LENGTH_SHORT).show();
                } else {

                    Log.d("ProductLibraryActivity", "数据库中没有数据");
                }
            } catch (Exception e) {
                // A failed read is logged and handled like an empty database, which leads to the
                // download prompt below.
                Log.e("ProductLibraryActivity", "从数据库加载数据失败", e);

            }
        }

        // With data present, the adapter wraps the shared list directly. Without data, the prompt
        // is shown and an empty adapter is installed, so later code that writes
        // smokeAdapter.smokeList does not meet null.
        if (Data.smokeData != null && Data.smokeData.size() > 0) {
            if (Data.smokeData != null && Data.smokeData.size() > 0) {
                smokeAdapter = new Duoxuan(this, Data.smokeData);
            }
            listView.setAdapter(smokeAdapter);
            printer = new BuleToothPrinter(this);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage("没有商品数据，是否下载通用数据？");
            // 下载 fetches the common data in place; 取消 points at data management.
            dialogBuilder.setPositiveButton("下载", new ProductLibraryDownloadDialogListener(this));
            dialogBuilder.setNegativeButton("取消", new ProductLibraryDownloadCancelDialogListener(this));
            // The prompt can be left only through one of its two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();

            // 初始化适配器，即使是空列表
            filteredSmokeList = new ArrayList<>();
            smokeAdapter = new Duoxuan(this, filteredSmokeList);
            listView.setAdapter(smokeAdapter);
        }


        showAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the full list and empties filteredSmokeList. Unchecking
                // shows filteredSmokeList again, which is now empty until the search text changes.
                // For example, search, check, uncheck leaves an empty list on screen.
                if (isChecked) {
                    filteredSmokeList.clear();
                    smokeAdapter.smokeList = Data.smokeData;
                    smokeAdapter.notifyDataSetChanged();
                } else {
                    smokeAdapter.smokeList = filteredSmokeList;
                    smokeAdapter.notifyDataSetChanged();
                }
            }
        });

        // Prints the ticked products, each as many times as filterInput says, after the settings
        // dialog.
        confirmButton.setOnClickListener(new ProductLibraryBatchPrintClickListener(this));

        // 设置同步按钮点击事件
        // Data management opens on top; onResume reloads the list when the user comes back.
        syncButton.setOnClickListener(new ProductLibrarySyncClickListener(this));

        listView.setOnItemClickListener(new ProductLibraryItemClickListener(this));

        // Added only after the adapter exists, because every text change writes to
        // smokeAdapter.smokeList.
        searchInput.addTextChangedListener(searchWatcher);

        // 初始化打印设置
        loadTemplateSettings();

        // 注册打印完成广播接收器
        IntentFilter printCompleteFilter = new IntentFilter();
        // This receiver stays registered from here until onDestroy. printOne can therefore be
        // woken while TemplateEditorActivity covers this screen.
        printCompleteFilter.addAction("com.example.Tobaccoprinter.PRINT_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPrintCompleteReceiver, printCompleteFilter);
        Log.d("ProductLibraryActivity", "onCreate() - 打印完成广播接收器已注册");

        // 启动并绑定蓝牙连接服务
        Intent serviceIntent = new Intent(this, BluetoothConnectionService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // onServiceConnected, so until then bluetoothService is null and every print path ends at
        // the reconnect dialog.
        serviceBindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // ==================== 蓝牙服务连接 ====================

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service running in this process and returning its
            // LocalBinder.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            bluetoothService = binder.getService();
            serviceBound = true;
            Log.d("ProductLibraryActivity", "蓝牙服务已连接");

            // 更新蓝牙连接状态
            bluetoothConnected = bluetoothService.getState() == 3;
            // State 3 is the only value this class treats as connected: here, in onStart, in the
            // state receiver and in both pre-print checks.
            BluetoothDevice device = bluetoothService.connectedDevice;
            if (device != null) {
                // Reading the device name can throw SecurityException when Bluetooth permission is
                // missing. That case is caught and logged instead of ending the callback.
                try {
                    device.getName();
                } catch (SecurityException e) {
                    device.getAddress();
                    Log.e("ProductLibraryActivity", "SecurityException getting device name: " + e.getMessage());
                }
            }
            Log.d("ProductLibraryActivity", "蓝牙连接状态: " + (bluetoothConnected ? "已连接" : "未连接"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing these makes the print paths show the reconnect dialog until
            // onServiceConnected runs again.
            bluetoothService = null;
            serviceBound = false;
            bluetoothConnected = false;
            Log.d("ProductLibraryActivity", "蓝牙服务已断开连接");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消注册广播接收器
        try {
            // Matches the registration in onCreate. An IllegalArgumentException is caught and
            // logged so teardown still reaches the unbind below.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPrintCompleteReceiver);
            Log.d("ProductLibraryActivity", "onDestroy() - 打印完成广播接收器已注销");
        } catch (IllegalArgumentException e) {
            Log.w("ProductLibraryActivity", "mPrintCompleteReceiver not registered: " + e.getMessage());
        }
        // unbindService is called whenever bindService succeeded, even if the service never
        // connected or has since disconnected.
        if (serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBindRequested = false;
            serviceBound = false;
        }
        Log.d("ProductLibraryActivity", "onDestroy() called");
    }

    @Override
    public void onResume() {
        // Runs after onCreate and every time the user comes back, for example from data management
        // or the print editor. Database changes made elsewhere therefore show up, and the adapter
        // is rebuilt each time.
        super.onResume();
        // 更新同步数据
        refreshSmokeList();
    }

    @Override
    public void onStop() {
        // Releases the state receiver registered in onStart. Broadcasts sent while the screen is
        // stopped are missed, which is why onStart queries the service again.
        super.onStop();

        // 注销连接状态广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionStateReceiver);
        Log.d("ProductLibraryActivity", "onStop() called");
    }

    @Override
    public void onStart() {
        super.onStart();

        // 注册连接状态广播接收器
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("com.example.Tobaccoprinter.ACTION_STATE_CHANGED");
        // Registered on every start and released on every stop, so exactly one registration exists
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionStateReceiver, connectionFilter);

        // 更新蓝牙连接状态
        if (serviceBound && bluetoothService != null) {
            // Re-reads the state because broadcasts sent while stopped were not received. If the
            // service is not bound yet, this step is skipped and onServiceConnected sets the flag
            // when the binder arrives.
            bluetoothConnected = bluetoothService.getState() == 3;
            BluetoothDevice device = bluetoothService.connectedDevice;
            if (device != null) {
                try {
                    device.getName();

                } catch (SecurityException e) {
                    device.getAddress();

                    Log.e("ProductLibraryActivity", "SecurityException getting device name onStart: " + e.getMessage());
                }
            }
        }
        Log.d("ProductLibraryActivity", "onStart() - 蓝牙连接状态: " + (bluetoothConnected ? "已连接" : "未连接"));
    }

    /**
     * The last known connection state. The service callbacks, the state receiver and each
     * connection check update it. The print paths re-read the service state instead of relying on
     * this value.
     */
    public boolean bluetoothConnected = false;

    // 连接状态变化广播接收器
    public final BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;

            if ("com.example.Tobaccoprinter.ACTION_STATE_CHANGED".equals(action)) {
                // A missing state extra reads as 0, which counts as disconnected.
                int state = intent.getIntExtra("com.example.Tobaccoprinter.EXTRA_STATE", 0);
                bluetoothConnected = (state == 3);

                if (bluetoothConnected) {
                    // The device extra is read only when the new state is connected.
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("com.example.Tobaccoprinter.EXTRA_DEVICE");
                    if (device != null) {
                        try {
                            device.getName();
                        } catch (SecurityException e) {
                            device.getAddress();
                            Log.e("ProductLibraryActivity", "SecurityException getting device name in receiver: " + e.getMessage());
                        }
                    }
                }
                Log.d("ProductLibraryActivity", "蓝牙连接状态更新: " + (bluetoothConnected ? "已连接" : "未连接"));
            }
        }
    };



    // ==================== 打印控制方法 ====================

    /**
     * 智能打印方法：自动检测连接状态，如果未连接则尝试连接
     */
    public final boolean printWithReconnect(SmokeInfo smokeInfo, int copies, String density, String printSpeed,
                                       int direction, String paperType, float labelGap,
                                       float horizontalOffset, float verticalOffset, String printCommand) {
        // The reconnect branch sleeps for 2 s, so this is called from a worker thread:
        // showEditDialog runs it inside new Thread. For the same reason, every dialog and toast is
        // posted with runOnUiThread. It returns true only after proceedWithPrint has been called.
        if (!serviceBound || bluetoothService == null) {
            Log.w("ProductLibraryActivity", "蓝牙服务未绑定，停止打印流程");
            // 在UI线程显示连接对话框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReconnectDialog(ProductLibraryActivity.this);
                }
            });
            return false;
        }

        // 检查连接状态
        bluetoothConnected = (bluetoothService.getState() == 3);

        // The state is read fresh from the service rather than taken from the broadcast-driven
        // field.
        if (bluetoothConnected) {
            Log.d("ProductLibraryActivity", "蓝牙打印机已连接，开始打印商品: " + smokeInfo.getName());
            // 直接继续打印流程
            proceedWithPrint(smokeInfo, copies, density, printSpeed,
                    direction, paperType, labelGap,
                    horizontalOffset, verticalOffset, printCommand);
            return true;
        } else {
            Log.w("ProductLibraryActivity", "蓝牙打印机未连接，尝试自动重连");

            // 检查是否有上次连接的设备
            String lastDeviceName = bluetoothService.getLastDeviceName();
            // The toast names the last device when the service knows one.
            final String message = lastDeviceName != null
                    ? "正在自动连接上次的设备: " + lastDeviceName + "..."
                    : "正在自动连接上次的蓝牙设备...";

            // 在UI线程显示提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProductLibraryActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

            // 尝试自动重连
            boolean reconnectStarted = bluetoothService.autoReconnect();
            // false means no reconnect attempt was started, so the dialog is shown at once without
            // waiting.
            if (reconnectStarted) {
                Log.d("ProductLibraryActivity", "自动重连已启动: " + message);

                // 等待重连结果
                try {
                    // There is one fixed wait. A connection that completes after the 2 s counts as
                    // failed for this print.
                    Thread.sleep(2000); // 等待2秒让连接建立
                    bluetoothConnected = (bluetoothService.getState() == 3);

                    if (bluetoothConnected) {
                        final String successMessage = lastDeviceName != null
                                ? "已成功连接到: " + lastDeviceName
                                : "蓝牙设备连接成功";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ProductLibraryActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                            }
                        });

                        // 重连成功后直接打印
                        Log.d("ProductLibraryActivity", "自动重连成功，继续打印商品: " + smokeInfo.getName());
                        proceedWithPrint(smokeInfo, copies, density, printSpeed,
                                direction, paperType, labelGap,
                                horizontalOffset, verticalOffset, printCommand);
                        return true;
                    } else {
                        // 重连失败，弹出连接对话框让用户选择
                        Log.d("ProductLibraryActivity", "自动重连失败，停止打印流程");
                        // 在UI线程显示连接对话框
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReconnectDialog(ProductLibraryActivity.this);
                            }
                        });
                        return false;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the calling thread can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    Log.e("ProductLibraryActivity", "等待自动重连时被中断");
                    // 在UI线程显示连接对话框
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectDialog(ProductLibraryActivity.this);
                        }
                    });
                    return false;
                }
            } else {
                Log.d("ProductLibraryActivity", "无法自动重连，停止打印流程");
                // 在UI线程显示连接对话框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReconnectDialog(ProductLibraryActivity.this);
                    }
                });
                return false;
            }
        }
    }

    public static boolean printProduct(ProductLibraryActivity productLibraryActivity, SmokeInfo smokeInfo){
        boolean printSuccess = false;
        // Prints with the activity's current setting fields rather than with arguments, so values
        // just changed in the edit dialog take effect. Any exception is logged, and one from the
        // print call is also shown on the UI thread through ProductLibraryPrintErrorTask. In those
        // cases the result stays false.
        try {
                        Log.d("ProductLibraryActivity", "打印商品: " + smokeInfo.getName());
                        Log.d("ProductLibraryActivity", "打印浓度: " + productLibraryActivity.density);
                        Log.d("ProductLibraryActivity", "打印速度: " + productLibraryActivity.printSpeed);
                        Log.d("ProductLibraryActivity", "出纸方向: " + productLibraryActivity.direction + "°");
                        Log.d("ProductLibraryActivity", "纸张类型: " + productLibraryActivity.paperType);
                        Log.d("ProductLibraryActivity", "水平偏移: " + productLibraryActivity.horizontalOffset + "mm");
                        Log.d("ProductLibraryActivity", "竖直偏移: " + productLibraryActivity.verticalOffset + "mm");
                        Log.d("ProductLibraryActivity", "打印指令: " + productLibraryActivity.printCommand);

                        // 使用智能打印方法，检测连接状态并决定是否继续
                        try {
                            printSuccess = productLibraryActivity.printWithReconnect(smokeInfo, productLibraryActivity.copies, productLibraryActivity.density,
                                    productLibraryActivity.printSpeed, productLibraryActivity.direction, productLibraryActivity.paperType,
                                    productLibraryActivity.labelGap, productLibraryActivity.horizontalOffset, productLibraryActivity.verticalOffset,
                                    productLibraryActivity.printCommand);
                        } catch (Exception e) {
                            Log.e("ProductLibraryActivity", "直接打印失败: " + e.getMessage(), e);
                            productLibraryActivity.runOnUiThread(new ProductLibraryPrintErrorTask(productLibraryActivity, e));
                        }

                    } catch (Exception e) {
            e.printStackTrace();
            Log.e("ProductLibraryActivity", "启动打印失败: " + e.getMessage());
        }
        return printSuccess;
    }

    /**
     * 继续打印流程（在重连成功后或直接打印）
     */
    public final void proceedWithPrint(final SmokeInfo smokeInfo, int copies, String density, String printSpeed,
                                 int direction, String paperType, float labelGap,
                                 float horizontalOffset, float verticalOffset, String printCommand) {
        // Does not print by itself and does not wait: it stores the print data and starts
        // TemplateEditorActivity, then returns. The settings passed in are the ones applied,
        // including copies.
        try {
            Log.d("ProductLibraryActivity", "proceedWithProductPrint 开始执行，商品: " + smokeInfo.getName());

            // 加载模板并应用数据绑定
            LabelTemplate boundTemplate = loadBoundTemplate(smokeInfo);

            // 保存打印设置和商品信息到Application
            if (getApplication() instanceof TobaccoPrinterApplication) {
                // The Application object carries the settings, product and template to the editor
                // outside the intent. Copies are passed as given here, while printOne always
                // stores 1.
                TobaccoPrinterApplication app = (TobaccoPrinterApplication) getApplication();
                app.applyPrintSettings(copies, density, printSpeed, direction, paperType, labelGap, horizontalOffset, verticalOffset, printCommand);
                // 保存商品信息到Application，供TemplateEditorActivity使用
                app.smokeInfo = smokeInfo;

                // 保存绑定后的模板到Application，供打印使用
                if (boundTemplate != null) {
                    // The else branch writes null so that a template bound for an earlier product
                    // is not reused for this one.
                    app.selectedTemplate = boundTemplate;
                    Log.d("ProductLibraryActivity", "已保存数据绑定后的模板到Application");
                } else {
                    // 如果没有数据绑定，清空Application中的绑定模板
                    app.selectedTemplate = null;
                    Log.d("ProductLibraryActivity", "清除Application中的绑定后模板（当前模板无数据绑定）");
                }

                Log.d("ProductLibraryActivity", "已保存打印设置和商品信息到Application");
            } else {
                Log.w("ProductLibraryActivity", "Application不是TobaccoPrinterApplication类型");
            }

            // 启动TemplateEditorActivity进行商品打印
            Intent printIntent = new Intent(this, TemplateEditorActivity.class);

            // 设置打印商品的标识和商品信息
            printIntent.putExtra("product_barcode", smokeInfo.getCode());
            printIntent.putExtra("product_name", smokeInfo.getName());
            printIntent.putExtra("product_price", smokeInfo.getPrice());
            printIntent.putExtra("product_origin", smokeInfo.getMadeaddress());
            printIntent.putExtra("product_specification", smokeInfo.getSpecification());

            // 设置打印操作标识
            printIntent.putExtra("ACTION_PRINT_PRODUCT", true);
            // ACTION_PRINT_PRODUCT marks this single-product path; printOne sends
            // ACTION_BATCH_PRINT instead. Both set PRINT_AND_RETURN.
            printIntent.putExtra("PRINT_AND_RETURN", true);

            // 设置数据绑定标识
            boolean hasDataBinding = (boundTemplate != null);
            printIntent.putExtra("HAS_DATA_BINDING", hasDataBinding);

            // 传递绑定后的模板信息
            String currentTemplatePath = FileUtil.getCurrentTemplatePath(this);
            // Without a current template path, no template extras are sent, but the editor is
            // still started.
            if (currentTemplatePath != null) {
                printIntent.putExtra("TEMPLATE_LOCAL_PATH", currentTemplatePath);

                // TEMPLATE_CODE comes from the bound template when there is one; otherwise the
                // template file is read again. If that file fails to load, the extra is left unset
                // and the print still starts.
                String templateCode = "";
                // 如果有数据绑定，传递模板代码以标识绑定后的模板
                if (boundTemplate != null) {
                    templateCode = boundTemplate.getTemplateCode();
                    printIntent.putExtra("TEMPLATE_CODE", templateCode);
                    Log.d("ProductLibraryActivity", "使用数据绑定模板: " + templateCode);
                } else {
                    // 如果没有数据绑定，获取原始模板代码
                    try {
                        File templateFile = new File(currentTemplatePath);
                        // The loader is picked by extension alone, ignoring case: "A.JSON" loads
                        // as JSON, and any other name loads as a binary file.
                        LabelTemplate originalTemplate = currentTemplatePath.toLowerCase().endsWith(".json")
                                ? LabelTemplate.loadFromJsonFile(templateFile)
                                : LabelTemplate.loadFromBinaryFile(templateFile);

                        if (originalTemplate != null) {
                            templateCode = originalTemplate.getTemplateCode();
                            printIntent.putExtra("TEMPLATE_CODE", templateCode);
                            Log.d("ProductLibraryActivity", "使用当前模板: " + templateCode);
                        }
                    } catch (Exception e) {
                        Log.e("ProductLibraryActivity", "获取模板代码失败: " + e.getMessage());
                    }
                }

                Log.d("ProductLibraryActivity", "传递模板路径: " + currentTemplatePath);
            } else {
                // 如果未找到模板路径，使用默认模板
                Log.w("ProductLibraryActivity", "未找到当前模板路径，使用默认模板");
            }

            // 启动Activity
            startActivity(printIntent);

            Log.d("ProductLibraryActivity", "已启动TemplateEditorActivity进行商品打印");

        } catch (Exception e) {
            // Errors from any step, including startActivity, are logged and reported through
            // ProductLibraryPrintErrorTask on the UI thread.
            Log.e("ProductLibraryActivity","执行商品打印失败: " + e.getMessage(), e);
            // 在UI线程显示错误信息
            runOnUiThread(new ProductLibraryPrintErrorTask(this, e));
        }
    }

    /**
     * 验证蓝牙连接并准备打印环境
     * @return 是否成功准备打印环境
     */
    public final boolean ensureBluetoothConnected() {
        // Runs the same connection check and 2 s reconnect wait as printWithReconnect. It only
        // reports whether printing may go ahead and leaves the printing to its caller, printOne.
        // It blocks its thread during the wait and posts all UI through runOnUiThread.
        if (!serviceBound || bluetoothService == null) {
            Log.w("ProductLibraryActivity", "蓝牙服务未绑定，在UI线程显示连接对话框");
            // 在UI线程显示连接对话框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showReconnectDialog(ProductLibraryActivity.this);
                }
            });
            return false;
        }

        // 检查连接状态
        bluetoothConnected = (bluetoothService.getState() == 3);

        if (bluetoothConnected) {
            Log.d("ProductLibraryActivity", "蓝牙打印机已连接，可以继续打印");
            return true;
        } else {
            Log.w("ProductLibraryActivity", "蓝牙打印机未连接，尝试自动重连");

            // 检查是否有上次连接的设备
            String lastDeviceName = bluetoothService.getLastDeviceName();
            final String message = lastDeviceName != null
                    ? "正在自动连接上次的设备: " + lastDeviceName + "..."
                    : "正在自动连接上次的蓝牙设备...";

            // 在UI线程显示提示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProductLibraryActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

            // 尝试自动重连
            boolean reconnectStarted = bluetoothService.autoReconnect();
            // When no reconnect could be started, the dialog appears immediately and false is
            // returned.
            if (reconnectStarted) {
                Log.d("ProductLibraryActivity", "自动重连已启动: " + message);

                // 等待重连结果
                try {
                    Thread.sleep(2000); // 等待2秒让连接建立
                    bluetoothConnected = (bluetoothService.getState() == 3);

                    if (bluetoothConnected) {
                        final String successMessage = lastDeviceName != null
                                ? "已成功连接到: " + lastDeviceName
                                : "蓝牙设备连接成功";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ProductLibraryActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.d("ProductLibraryActivity", "自动重连成功，可以继续打印");
                        return true;
                    } else {
                        Log.d("ProductLibraryActivity", "自动重连失败，显示连接对话框");
                        // 在UI线程显示连接对话框
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReconnectDialog(ProductLibraryActivity.this);
                            }
                        });
                        return false;
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before giving up on this print.
                    Thread.currentThread().interrupt();
                    Log.e("ProductLibraryActivity", "等待自动重连时被中断");
                    // 在UI线程显示连接对话框
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectDialog(ProductLibraryActivity.this);
                        }
                    });
                    return false;
                }
            } else {
                Log.d("ProductLibraryActivity", "无法自动重连，显示连接对话框");
                // 在UI线程显示连接对话框
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReconnectDialog(ProductLibraryActivity.this);
                    }
                });
                return false;
            }
        }
    }

    /**
     * 显示重新连接对话框
     */
    public static void showReconnectDialog(ProductLibraryActivity productLibraryActivity) {
        // When the service is bound and knows a last device, this generic text is replaced by one
        // that names it.
        String message = "检测到打印机未连接，自动重连失败。是否前往连接打印机？";

        // 如果有上次连接的设备信息，提示该设备
        if (productLibraryActivity.bluetoothService != null) {
            String lastDeviceName = productLibraryActivity.bluetoothService.getLastDeviceName();
            if (lastDeviceName != null) {
                message = "自动重连到 \"" + lastDeviceName + "\" 失败。请确认打印机已开机，手机蓝牙已开启。"
                        + "或者前往连接打印机重新连接。";
            }
        }

        // Builds the dialog on the given activity, so it has to run on the UI thread. Every print
        // path posts it through runOnUiThread.
        new AlertDialog.Builder(productLibraryActivity)
                .setTitle("打印机连接")
                .setMessage(message)
                .setPositiveButton("连接打印机", new ReconnectClickListener(productLibraryActivity, 4))
                .setNegativeButton("取消", DialogClickListener.PRODUCT_LIBRARY_DISMISS)
                .show();
    }

    /**
     * 调用WebService获取数据
     * @return 响应内容，失败时返回空字符串
     */
    public static String getSoapResponse(ProductLibraryActivity productLibraryActivity, String OperType) {
        // Calls the GettobaccoData operation of a .NET SOAP service with one Oper argument and
        // returns the first property of the response body as a string. The call is synchronous
        // network I/O, so on Android it must run off the main thread. An empty string is returned
        // for every failure: no body, no properties, a null property or any exception.
        String path = "http://printcloud.example/WebService.asmx";  // ASP.NET Web Service 地址
        String namespace = "http://tempuri.org/";    // 默认命名空间
        String methodName = "GettobaccoData";
        String actionUrl = namespace + methodName;
        final int DOTNET_2_0 = 100;

        // 构建请求对象
        SoapObject request = new SoapObject(namespace, methodName);

        // 添加参数
        request.addProperty("Oper", OperType);

        // 配置SOAP封装
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(DOTNET_2_0);
        envelope.bodyOut = request;
        envelope.dotNet = true; // 关键：.NET Web Service必须设为true
        envelope.setOutputSoapObject(request);

        // 发起调用
        HttpTransportSE transport = new HttpTransportSE(path);
        try {
            // The SOAP action is the namespace followed by the method name, the form .NET services
            // expect in the action header.
            transport.call(actionUrl, envelope);

            // 解析响应
            if (envelope.bodyIn == null) {
                Log.e("ProductLibraryActivity", "WebService response is null");
                return "";
            }

            // A body of any other type fails this cast and falls into the final catch, giving an
            // empty string.
            SoapObject result = (SoapObject) envelope.bodyIn;
            if (result.getPropertyCount() == 0) {
                Log.e("ProductLibraryActivity", "SOAP object has no properties");
                return "";
            }

            // 默认返回第一个属性值
            Object property = result.getProperty(0);
            if (property == null) {
                Log.e("ProductLibraryActivity", "SOAP property is null");
                return "";
            }

            String resultData = property.toString();
            Log.d("ProductLibraryActivity", "WebService response: " + resultData);
            return resultData;

        } catch (UnknownHostException e) {
            // UnknownHostException and SocketTimeoutException are both IOExceptions, so they have
            // to be caught before the general IOException case.
            Log.e("ProductLibraryActivity", "DNS resolution failed for " + path + ": " + e.getMessage());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.e("ProductLibraryActivity", "Connection timeout for " + path + ": " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("ProductLibraryActivity", "Network IO error: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("ProductLibraryActivity", "WebService call failed: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }


    // 从数据库重新加载商品数据并刷新列表
    public final void refreshSmokeList() {
        // Data.smokeData is replaced only by a non-empty database result. An empty or failed read
        // keeps whatever is already in memory.
        try {
            ArrayList<SmokeInfo> dbData = SaveToSdcard.read_from_database(this);
            if (dbData != null && dbData.size() > 0) {
                Data.smokeData = dbData;
                Log.d("ProductLibraryActivity", "刷新时从数据库加载了 " + Data.smokeData.size() + " 条数据");
            }
        } catch (Exception e) {
            Log.e("ProductLibraryActivity", "刷新数据时从数据库加载失败", e);
        }

        // A new Duoxuan adapter over the full list is created and set every time, which resets the
        // displayed list to Data.smokeData before any re-filtering.
        if (Data.smokeData != null && Data.smokeData.size() > 0) {
            if (Data.smokeData != null && Data.smokeData.size() > 0) {
                smokeAdapter = new Duoxuan(this, Data.smokeData);
            }
            if (smokeAdapter != null) {
                listView.setAdapter(smokeAdapter);
                smokeAdapter.notifyDataSetChanged();
            }

            // 如果当前有搜索文本，重新过滤
            if (searchText != null && !searchText.trim().isEmpty()) {
                // 重新应用过滤
                String currentSearchText = searchText;
                // 直接实现过滤逻辑，而不是调用afterTextChanged
                if (Data.smokeData != null && Data.smokeData.size() != 0) {
                    filteredSmokeList.clear();
                    // Unlike the text watcher, this filter trims and lowercases the text and each
                    // field. For example, " ABC " matches a code containing "abc". Whitespace-only
                    // text was already skipped by the check above.
                    String lowerCaseSearchText = currentSearchText.toLowerCase().trim();
                    for (SmokeInfo smokeInfo : Data.smokeData) {
                        if (smokeInfo.getName().toLowerCase().contains(lowerCaseSearchText) ||
                            smokeInfo.getCode().toLowerCase().contains(lowerCaseSearchText) ||
                            smokeInfo.getSpell().toLowerCase().contains(lowerCaseSearchText) ||
                            smokeInfo.getPinyin().toLowerCase().contains(lowerCaseSearchText)) {
                            filteredSmokeList.add(smokeInfo);
                        }
                    }
                    if (smokeAdapter != null) {
                        smokeAdapter.smokeList = filteredSmokeList;
                        smokeAdapter.notifyDataSetChanged();
                    }
                }
            }

            // Covers the case where onCreate found no data and never created the printer.
            if (printer == null) {
                printer = new BuleToothPrinter(this);
            }
        } else {
            // 初始化适配器，即使是空列表
            filteredSmokeList = new ArrayList<>();
            // With no data in memory or in the database, a fresh empty filtered list and adapter
            // are installed, as in onCreate.
            smokeAdapter = new Duoxuan(this, filteredSmokeList);
            listView.setAdapter(smokeAdapter);
        }
    }

    /**
     * 批量打印方法
     * @param productLibraryActivity 当前页面
     * @param smokeInfo 商品信息
     * @param printCount 打印数量
     * @return 是否打印成功
     */
    public static boolean printBatch(ProductLibraryActivity productLibraryActivity, SmokeInfo smokeInfo, int printCount) {
        // Prints one product printCount times through printOne and stops with false at the first
        // failed copy. A count of zero or less prints nothing and returns true. The thread is
        // blocked during each copy's wait and during the pauses between copies.
        try {
            Log.d("ProductLibraryActivity", String.format("批量打印商品: %s，数量: %d", smokeInfo.getName(), printCount));

            // There is no pause after the last copy. With printCount 3 and labelGap 2.5, there are
            // two pauses of 250 ms each.
            for (int i = 0; i < printCount; i++) {
                boolean printSuccess = productLibraryActivity.printOne(smokeInfo);

                if (!printSuccess) {
                    Log.w("ProductLibraryActivity", "打印流程被中断，停止当前商品的打印");
                    return false;
                }

                // 同类商品之间的间隔处理
                if (i < printCount - 1) { // 不是最后一张
                    // 间隔长度转换为毫秒延迟
                    Thread.sleep((long) (productLibraryActivity.labelGap * 100));
                }
            }

            return true;

        } catch (Exception e) {
            // An interrupt during the pause also ends up here and returns false.
            Log.e("ProductLibraryActivity", "批量打印商品失败: " + smokeInfo.getName(), e);
            return false;
        }
    }

    // 打印完成广播接收器
    public final BroadcastReceiver mPrintCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets printCompleted and wakes any thread waiting in printOne, holding the same lock
            // the waiter uses.
            if ("com.example.Tobaccoprinter.PRINT_COMPLETE".equals(intent.getAction())) {
                Log.d("ProductLibraryActivity", "收到打印完成通知");
                synchronized (printLock) {
                    printCompleted = true;
                    printLock.notifyAll();
                }
            }
        }
    };
    /**
     * printLock and printCompleted are shared by the receiver above and printOne. printOne resets
     * the flag before each wait.
     */
    public final Object printLock = new Object();
    public volatile boolean printCompleted = false;

    /**
     * 单张打印方法 - 逐张打印商品，并等待打印完成广播
     */
    public final boolean printOne(SmokeInfo smokeInfo) {
        // Prints a single label by starting TemplateEditorActivity with ACTION_BATCH_PRINT, then
        // waits up to 10 s on printLock for the completion broadcast. It returns false only when
        // the connection check fails or an exception occurs. A timeout or an interrupted wait
        // still returns true, so the batch moves on.
        try {
            Log.d("ProductLibraryActivity", "使用当前设置打印商品: " + smokeInfo.getName());
            Log.d("ProductLibraryActivity", "打印设置 - 份数: " + copies + ", 浓度: " + density + ", 速度: " + printSpeed);
            Log.d("ProductLibraryActivity", "打印设置 - 方向: " + direction + "°, 纸张: " + paperType + ", 指令: " + printCommand);
            Log.d("ProductLibraryActivity", "打印设置 - 偏移: H" + horizontalOffset + "mm, V" + verticalOffset + "mm, 间隔: " + labelGap + "mm");

            // 验证蓝牙连接
            if (!ensureBluetoothConnected()) {
                Log.w("ProductLibraryActivity", "蓝牙未连接，停止打印流程");
                return false;
            }

            // 加载模板并应用数据绑定
            LabelTemplate boundTemplate = loadBoundTemplate(smokeInfo);

            // 保存打印设置和商品信息到Application
            if (getApplication() instanceof TobaccoPrinterApplication) {
                // Copies is fixed at 1 because printBatch repeats this call once per copy. A count
                // of 3 gives three editor launches of one copy each.
                TobaccoPrinterApplication app = (TobaccoPrinterApplication) getApplication();
                // 使用统一的打印设置应用方法
                app.applyPrintSettings(1, density, printSpeed, direction, paperType, labelGap, horizontalOffset, verticalOffset, printCommand);
                app.smokeInfo = smokeInfo;

                // 保存绑定后的模板到Application，供打印使用
                if (boundTemplate != null) {
                    app.selectedTemplate = boundTemplate;
                    Log.d("ProductLibraryActivity", "应用了数据绑定模板");
                } else {
                    app.selectedTemplate = null;
                    Log.d("ProductLibraryActivity", "未应用数据绑定，使用原始模板");
                }
            }

            // 启动TemplateEditorActivity进行商品打印
            Intent i = new Intent(ProductLibraryActivity.this, TemplateEditorActivity.class);
            // 设置基本商品信息
            i.putExtra("product_barcode", smokeInfo.getCode());
            i.putExtra("product_name", smokeInfo.getName());
            i.putExtra("product_price", smokeInfo.getPrice());
            i.putExtra("product_origin", smokeInfo.getMadeaddress());
            i.putExtra("product_specification", smokeInfo.getSpecification());
            i.putExtra("ACTION_BATCH_PRINT", true);
            i.putExtra("PRINT_AND_RETURN", true);

            // 设置数据绑定标识
            boolean hasDataBinding = (boundTemplate != null);
            i.putExtra("HAS_DATA_BINDING", hasDataBinding);

            // 传递绑定后的模板信息
            String TpLocalPath = FileUtil.getCurrentTemplatePath(this);
            // The template extras follow the same rules as proceedWithPrint: with no path, they
            // are left out and the print still starts.
            if (TpLocalPath != null) {
                i.putExtra("TEMPLATE_LOCAL_PATH", TpLocalPath);

                // 如果有数据绑定，传递模板代码以标识绑定后的模板
                if (boundTemplate != null) {
                    i.putExtra("TEMPLATE_CODE", boundTemplate.getTemplateCode());
                } else {
                    // 如果没有数据绑定，获取原始模板代码
                    try {
                        File templateFile = new File(TpLocalPath);
                        LabelTemplate originalTemplate = TpLocalPath.toLowerCase().endsWith(".json")
                                ? LabelTemplate.loadFromJsonFile(templateFile)
                                : LabelTemplate.loadFromBinaryFile(templateFile);

                        if (originalTemplate != null) {
                            i.putExtra("TEMPLATE_CODE", originalTemplate.getTemplateCode());
                        }
                    } catch (Exception e) {
                        Log.e("ProductLibraryActivity", "获取模板代码失败: " + e.getMessage());
                    }
                }
            }

            // startActivity returns immediately. The finished print is reported later through
            // mPrintCompleteReceiver.
            startActivity(i);

            // 等待打印完成广播
            synchronized (printLock) {
                printCompleted = false;

                try {
                    // 最多等待10秒
                    printLock.wait(10000);
                    // If wait returns without the flag set, the case is handled as a timeout and
                    // printing moves to the next copy.
                    if (!printCompleted) {
                        Log.w("ProductLibraryActivity", "打印超时，继续下一个");
                        return true; // 即使超时也继续
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait is logged, and the method goes on to return true.
                    Log.e("ProductLibraryActivity", "等待打印完成被中断", e);
                }
            }

            return true;

        } catch (Exception e) {
            Log.e("ProductLibraryActivity", "打印商品失败: " + smokeInfo.getName(), e);
            return false;
        }
    }

    /**
     * Clearing the text fires searchWatcher with an empty string, which puts the full product list
     * back.
     */
    public void handle_clear_edittext(View view) {
        searchInput.setText("");
    }

    /**
     * 获取纸张类型索引
     */
    public final int getPaperTypeIndex() {
        // This order must match paperButtons and paperTypes in showEditDialog. For example, "卡纸"
        // gives 2, while an unknown or null paperType gives 1.
        String[] paperTypes = {"小票纸", "不干胶", "卡纸", "透明贴"};
        for (int i = 0; i < paperTypes.length; i++) {
            if (paperTypes[i].equals(paperType)) {
                return i;
            }
        }
        return 1; // 默认不干胶
    }

    /**
     * 从模板读取打印设置
     */
    public final void loadTemplateSettings() {
        // A template value replaces a field only when it is usable: a direction that passes
        // isValidRotation, a non-empty density or paper type, or a gap above zero. Any other value
        // keeps the field unchanged.
        try {
            String templatePath = FileUtil.getCurrentTemplatePath(this);
            // With no current template, every field stays as it is, but the settings are still
            // pushed to the Application below.
            if (templatePath != null) {
                File templateFile = new File(templatePath);
                LabelTemplate template = null;

                // 根据文件扩展名选择加载方式
                if (templatePath.toLowerCase().endsWith(".json")) {
                    template = LabelTemplate.loadFromJsonFile(templateFile);
                } else {
                    template = LabelTemplate.loadFromBinaryFile(templateFile);
                }

                if (template != null) {
                    // 从模板加载打印设置
                    int templateDirection = template.getPrintDirection();
                    if (BitmapRotationProcessor.isValidRotation(templateDirection)) {
                        this.direction = templateDirection;
                        Log.d("ProductLibraryActivity", "从模板初始化打印方向: " + direction + "度");
                    }

                    String templateDensity = template.getPrintDensityLevel();
                    if (templateDensity != null && !templateDensity.isEmpty()) {
                        this.density = templateDensity;
                        Log.d("ProductLibraryActivity", "从模板初始化打印浓度: " + density);
                    }

                    float templateSpacing = template.getSpacingLength();
                    if (templateSpacing > 0) {
                        this.labelGap = templateSpacing;
                        Log.d("ProductLibraryActivity", "从模板初始化间隔长度: " + labelGap + "mm");
                    }

                    String templatePaperType = template.getPaperType();
                    if (templatePaperType != null && !templatePaperType.isEmpty()) {
                        this.paperType = templatePaperType;
                        Log.d("ProductLibraryActivity", "从模板初始化纸张类型: " + paperType);
                    }
                }
            }

            // 确保设置同步到Application
            if (getApplication() instanceof TobaccoPrinterApplication) {
                // Runs whether or not a template was read. As long as the Application is a
                // TobaccoPrinterApplication and nothing threw, it then holds the activity's
                // current settings.
                TobaccoPrinterApplication app = (TobaccoPrinterApplication) getApplication();
                app.applyPrintSettings(copies, density, printSpeed, direction, paperType, labelGap, horizontalOffset, verticalOffset, printCommand);
                Log.d("ProductLibraryActivity", "已将模板设置同步到Application");
            }

        } catch (Exception e) {
            // A failure partway through keeps the fields that were already taken from the
            // template.
            Log.e("ProductLibraryActivity", "初始化打印设置失败: " + e.getMessage());
        }
    }

    /**
     * 加载并应用数据绑定到模板
     */
    public final LabelTemplate loadBoundTemplate(SmokeInfo smokeInfo) {
        // Returns a template filled with the product's data only when the current path is valid,
        // the file loads, and at least one element has a data binding. Every other case, including
        // exceptions, returns null. Callers read null as no binding and clear the Application's
        // selectedTemplate.
        try {
            String currentTemplatePath = FileUtil.getCurrentTemplatePath(this);
            if (currentTemplatePath != null && FileUtil.isValidTemplatePath(currentTemplatePath)) {
                File templateFile = new File(currentTemplatePath);
                LabelTemplate template = null;

                // 根据文件扩展名选择加载方式
                if (currentTemplatePath.toLowerCase().endsWith(".json")) {
                    Log.d("ProductLibraryActivity", "检测到JSON文件，使用loadFromJsonFile方法");
                    template = LabelTemplate.loadFromJsonFile(templateFile);
                } else {
                    Log.d("ProductLibraryActivity", "检测到序列化文件，使用loadFromFile方法");
                    template = LabelTemplate.loadFromBinaryFile(templateFile);
                }

                // The file path is set on the loaded template before it is handed to
                // createPreviewTemplate.
                if (template != null) {
                    // 设置原始模板路径
                    template.setLocalPath(currentTemplatePath);
                    Log.d("ProductLibraryActivity", "设置原始模板路径: " + currentTemplatePath);

                    // 检查模板是否有数据绑定配置
                    boolean hasDataBinding = false;
                    // One bound element is enough, so the loop stops at the first one found.
                    List<LabelElement> elements = template.getElements();
                    if (elements != null && !elements.isEmpty()) {
                        for (LabelElement element : elements) {
                            if (element.hasDataBinding()) {
                                hasDataBinding = true;
                                break;
                            }
                        }
                    }

                    if (hasDataBinding) {
                        // 创建预览模板（应用数据绑定）
                        LabelTemplate boundTemplate = TemplateDataBindingUtil.createPreviewTemplate(template, smokeInfo);
                        Log.d("ProductLibraryActivity", "成功应用数据绑定到模板");
                        return boundTemplate;
                    } else {
                        Log.d("ProductLibraryActivity", "模板没有数据绑定配置，跳过数据绑定");
                        return null;
                    }
                } else {
                    Log.w("ProductLibraryActivity", "加载模板失败，跳过数据绑定");
                    return null;
                }
            } else {
                Log.w("ProductLibraryActivity", "未找到当前模板文件，跳过数据绑定");
                return null;
            }
        } catch (Exception e) {
            Log.e("ProductLibraryActivity", "应用数据绑定时出错: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 高亮方向按钮
     */
    public final void highlightDirectionButton(Button[] buttons, int selectedIndex) {
        // A selectedIndex outside the array highlights nothing and leaves every button grey.
        for (int i = 0; i < buttons.length; i++) {
            if (i == selectedIndex) {
                buttons[i].setBackgroundColor(Color.parseColor("#4CAF50"));
                buttons[i].setTextColor(Color.WHITE);
            } else {
                buttons[i].setBackgroundColor(Color.parseColor("#F0F0F0"));
                buttons[i].setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * 高亮纸张类型按钮
     */
    public final void highlightPaperButtons(View dialogView, int[] buttonIds, int selectedIndex) {
        // Buttons are looked up by id inside dialogView. Index i of buttonIds lines up with the
        // paper type name at index i in showEditDialog and getPaperTypeIndex.
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = dialogView.findViewById(buttonIds[i]);
            if (i == selectedIndex) {
                button.setBackgroundColor(Color.parseColor("#4CAF50"));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(Color.parseColor("#F0F0F0"));
                button.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * 显示商品编辑对话框
     */
    public static void showEditDialog(ProductLibraryActivity activity, SmokeInfo smokeInfo, int position) {
        // Builds the product edit dialog, whose lower panel also changes this activity's print
        // settings. The fields are filled from smokeInfo, the settings are reloaded from the
        // template, and each control gets a listener that holds the activity. Save writes the
        // edits, Print writes them and then prints on a worker thread, and Cancel closes the
        // dialog.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_product_edit, null);

        EditText editName = dialogView.findViewById(R.id.id_et_name);
        EditText editCode = dialogView.findViewById(R.id.id_et_code);
        EditText editPrice = dialogView.findViewById(R.id.id_et_price);
        EditText editOrigin = dialogView.findViewById(R.id.id_et_origin);
        EditText editSpec = dialogView.findViewById(R.id.id_et_spec);
        EditText editUnit = dialogView.findViewById(R.id.id_et_unit); // 单位输入框
        TextView tvTitle = dialogView.findViewById(R.id.id_tv_print_settings_title);
        ScrollView scrollView = dialogView.findViewById(R.id.id_print_settings_panel);
        Button btnCancel = dialogView.findViewById(R.id.id_btn_cancel);
        Button btnSave = dialogView.findViewById(R.id.id_btn_save_edit);
        Button btnPrint = dialogView.findViewById(R.id.id_btn_print_edit);

        editName.setText(smokeInfo.getName());
        editCode.setText(smokeInfo.getCode());
        editPrice.setText(smokeInfo.getPrice());
        editOrigin.setText(smokeInfo.getMadeaddress());
        editSpec.setText(smokeInfo.getSpecification());
        editUnit.setText(smokeInfo.getUnit()); // 设置单位字段

        // 初始化打印设置
        activity.loadTemplateSettings();

        // 初始化打印设置处理
        TextView copiesText = dialogView.findViewById(R.id.id_copies);
        // loadTemplateSettings has just run. Direction, density, gap and paper type shown below
        // therefore start from the template wherever it provides them, replacing earlier values of
        // those four.
        Button decreaseCopies = dialogView.findViewById(R.id.id_decrease_copies);
        Button increaseCopies = dialogView.findViewById(R.id.id_increase_copies);

        TextView densityText = dialogView.findViewById(R.id.id_density);
        Button decreaseDensity = dialogView.findViewById(R.id.id_decrease_density);
        Button increaseDensity = dialogView.findViewById(R.id.id_increase_density);

        TextView speedText = dialogView.findViewById(R.id.id_speed);
        Button decreaseSpeed = dialogView.findViewById(R.id.id_decrease_speed);
        Button increaseSpeed = dialogView.findViewById(R.id.id_increase_speed);

        // 打印方向按钮组
        Button[] directionButtons = new Button[]{
            dialogView.findViewById(R.id.id_direction_0),
            dialogView.findViewById(R.id.id_direction_90),
            dialogView.findViewById(R.id.id_direction_180),
            dialogView.findViewById(R.id.id_direction_270)
        };

        // 打印纸类型按钮组
        int[] paperButtons = new int[]{
            R.id.id_paper_small_ticket,
            R.id.id_paper_non_adhesive,
            R.id.id_paper_card,
            R.id.id_paper_transparent
        };

        TextView labelSpacingText = dialogView.findViewById(R.id.id_label_spacing);
        Button decreaseLabelSpacing = dialogView.findViewById(R.id.id_decrease_label_spacing);
        Button increaseLabelSpacing = dialogView.findViewById(R.id.id_increase_label_spacing);

        TextView horizontalOffsetText = dialogView.findViewById(R.id.id_horizontal_offset);
        Button decreaseHorizontal = dialogView.findViewById(R.id.id_decrease_horizontal);
        Button increaseHorizontal = dialogView.findViewById(R.id.id_increase_horizontal);

        TextView verticalOffsetText = dialogView.findViewById(R.id.id_vertical_offset);
        Button decreaseVertical = dialogView.findViewById(R.id.id_decrease_vertical);
        Button increaseVertical = dialogView.findViewById(R.id.id_increase_vertical);

        // 打印指令选择器
        Spinner printCommandSpinner = dialogView.findViewById(R.id.id_print_command_spinner);

        // 初始化UI
        copiesText.setText(String.valueOf(activity.copies));
        densityText.setText(activity.density);
        speedText.setText(activity.printSpeed);
        // Millimetre values are shown with two decimals; a gap of 3.0 reads "3.00 毫米".
        labelSpacingText.setText(String.format("%.2f 毫米", activity.labelGap));
        horizontalOffsetText.setText(String.format("%.2f 毫米", activity.horizontalOffset));
        verticalOffsetText.setText(String.format("%.2f 毫米", activity.verticalOffset));

        // 初始化打印指令选择器
        String[] printCommands = {"ESC/POS", "CPCL", "TSPL"};
        ArrayAdapter<String> commandAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, printCommands);
        commandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printCommandSpinner.setAdapter(commandAdapter);

        // 设置当前选中的打印指令
        for (int i = 0; i < printCommands.length; i++) {
            // If printCommand is not one of the three entries, no selection is made here.
            if (printCommands[i].equals(activity.printCommand)) {
                printCommandSpinner.setSelection(i);
                break;
            }
        }

        // 设置按钮点击事件
        decreaseCopies.setOnClickListener(new ProductLibraryClickListener(activity, copiesText, 0));
        // The number passed to ProductLibraryClickListener selects which setting it changes. Each
        // decrease/increase pair shares one text view to display the result.
        increaseCopies.setOnClickListener(new ProductLibraryClickListener(activity, copiesText, 5));

        decreaseDensity.setOnClickListener(new ProductLibraryClickListener(activity, densityText, 6));
        increaseDensity.setOnClickListener(new ProductLibraryClickListener(activity, densityText, 7));

        decreaseSpeed.setOnClickListener(new ProductLibraryClickListener(activity, speedText, 8));
        increaseSpeed.setOnClickListener(new ProductLibraryClickListener(activity, speedText, 9));

        // 打印方向按钮点击事件
        int[] directionValues = new int[]{0, 90, 180, 270};
        for (int i = 0; i < directionButtons.length; i++) {
            // directionValues follows the order of directionButtons, so button i carries i × 90
            // degrees.
            final int directionValue = directionValues[i];
            directionButtons[i].setOnClickListener(new ProductLibraryDirectionClickListener(activity, directionValue, directionButtons));
        }

        // 打印纸类型按钮点击事件
        String[] paperTypes = {"小票纸", "不干胶", "卡纸", "透明贴"};
        for (int i = 0; i < paperButtons.length; i++) {
            // paperTypes follows the order of paperButtons. The listener also receives the index
            // so it can re-highlight through highlightPaperButtons.
            final String paperTypeValue = paperTypes[i];
            dialogView.findViewById(paperButtons[i]).setOnClickListener(new ProductLibraryPaperTypeClickListener(activity, paperTypeValue, dialogView, paperButtons, i));
        }

        decreaseLabelSpacing.setOnClickListener(new ProductLibraryClickListener(activity, labelSpacingText, 10));
        increaseLabelSpacing.setOnClickListener(new ProductLibraryClickListener(activity, labelSpacingText, 11));

        decreaseHorizontal.setOnClickListener(new ProductLibraryClickListener(activity, horizontalOffsetText, 1));
        increaseHorizontal.setOnClickListener(new ProductLibraryClickListener(activity, horizontalOffsetText, 2));

        decreaseVertical.setOnClickListener(new ProductLibraryClickListener(activity, verticalOffsetText, 3));
        increaseVertical.setOnClickListener(new ProductLibraryClickListener(activity, verticalOffsetText, 4));

        // 打印指令选择器事件
        // Spinner reports its initial selection once it is laid out, so printCommand is rewritten
        // to whatever is shown. A value not in printCommands becomes the first entry, ESC/POS.
        printCommandSpinner.setOnItemSelectedListener(new ProductLibraryEditCommandSelectedListener(activity));

        // 设置当前方向和纸类型的高亮显示
        activity.highlightDirectionButton(directionButtons, activity.direction / 90);
        // Both highlights work by index, so the button arrays above must keep the same order as
        // directionValues and getPaperTypeIndex.
        activity.highlightPaperButtons(dialogView, paperButtons, activity.getPaperTypeIndex());

        // 设置滚动视图点击事件
        // The same title toggles the settings panel, and its arrow shows the next state.
        tvTitle.setOnClickListener(new ProductLibraryEditToggleClickListener(activity, scrollView, tvTitle));

        // 创建对话框
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // 取消按钮不保存修改
        // Only the product edits are discarded. Print settings changed through the dialog's
        // controls have already been written to the activity.
        btnCancel.setOnClickListener(new ProductLibraryEditCancelClickListener(activity, dialog));

        // 设置保存按钮：保存后关闭对话框
        btnSave.setOnClickListener(new ProductLibraryEditSaveClickListener(activity, smokeInfo, position, editName, editCode, editPrice, editOrigin, editSpec, editUnit, dialog));

        // 设置打印按钮：先保存修改，再打印
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits are saved first. If validation fails, a toast appears but printing still
                // goes ahead with smokeInfo unchanged.
                saveProductEdits(activity, smokeInfo, position, editName, editCode, editPrice, editOrigin, editSpec, editUnit);

                // printProduct may wait for a reconnect, so it runs off the UI thread. The dialog
                // closes only when it returns true. On a failed connection it stays open behind
                // the reconnect dialog.
                new Thread(() -> {
                    boolean printSuccess = printProduct(activity, smokeInfo);
                    if (printSuccess) {
                        activity.runOnUiThread(() -> {
                            // The user may already have closed the dialog while printing was
                            // running, so it is dismissed only if still showing.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });

        // 显示对话框
        dialog.show();
    }

    /**
     * 保存商品编辑内容并更新搜索结果
     */
    public static void saveProductEdits(ProductLibraryActivity activity, SmokeInfo smokeInfo, int position,
                                  EditText editName, EditText editCode, EditText editPrice, EditText editOrigin, EditText editSpec, EditText editUnit) {
        // Copies the trimmed dialog values into smokeInfo in place. The database is written and
        // the list redrawn only when at least one field, or the derived 条价, differs from what was
        // stored.
        try {
            String name = editName.getText().toString().trim();
            String code = editCode.getText().toString().trim();
            String price = editPrice.getText().toString().trim();
            String origin = editOrigin.getText().toString().trim();
            String spec = editSpec.getText().toString().trim();
            String unit = editUnit.getText().toString().trim();

            // 输入验证
            if (name.isEmpty() || code.isEmpty()) {
                // Name and code are required. Nothing is changed when either is empty after
                // trimming.
                Toast.makeText(activity, "商品名称、条码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // 验证价格是否为有效的数字格式
            if (!price.isEmpty()) {
                // A non-empty price must parse as a double: "23.5" passes, "23,5" is rejected. An
                // empty price is allowed.
                try {
                    Double.parseDouble(price);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "价格格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 标记数据是否发生变化
            boolean dataChanged = false;

            // 更新smokeInfo数据，同时检查变化
            if (!Objects.equals(smokeInfo.getName(), name)) {
                // Objects.equals treats a null stored value as different from any string, the
                // empty string included.
                smokeInfo.setName(name);
                dataChanged = true;
            }
            if (!Objects.equals(smokeInfo.getCode(), code)) {
                smokeInfo.setCode(code);
                dataChanged = true;
            }
            if (!Objects.equals(smokeInfo.getPrice(), price)) {
                smokeInfo.setPrice(price);
                dataChanged = true;
            }
            if (!Objects.equals(smokeInfo.getMadeaddress(), origin)) {
                smokeInfo.setMadeaddress(origin);
                dataChanged = true;
            }
            if (!Objects.equals(smokeInfo.getSpecification(), spec)) {
                smokeInfo.setSpecification(spec);
                dataChanged = true;
            }
            if (!Objects.equals(smokeInfo.getUnit(), unit)) {
                smokeInfo.setUnit(unit);
                // A new unit also overwrites spell, one of the fields the search matches, so the
                // product then matches searches for its unit text.
                smokeInfo.setSpell(unit); // 将单位信息存入spell字段
                dataChanged = true;
            }
            // 计算并更新条价
            String newTiaoPrice = "";
            // 条价 is ten times the price, truncated to an integer: "23.5" gives "235", "9.99" gives
            // "99", and an empty price gives an empty string.
            if (!price.isEmpty()) {
                try {
                    double parsedPrice = Double.parseDouble(price);
                    newTiaoPrice = String.valueOf((int)(parsedPrice * 10));
                } catch (NumberFormatException e) {
                    // 解析失败时条价为空
                    newTiaoPrice = "";
                }
            }

            // This counts as a change by itself, so a stored 条价 that does not match the price is
            // rewritten even when no edited field changed.
            if (!Objects.equals(smokeInfo.gettiaoprice(), newTiaoPrice)) {
                smokeInfo.settiaoprice(newTiaoPrice);
                dataChanged = true;
            }

            // 只有当数据发生实际变化时才更新数据库和内存
            if (dataChanged) {
                Log.d("ProductLibraryActivity", "检测到商品数据变化，执行数据库更新: " + smokeInfo.getName());
                // 同步更新到数据库
                SaveToSdcard.update_smoke_data(activity, smokeInfo);

                // 刷新搜索列表显示
                if (activity.smokeAdapter != null) {
                    // Only a redraw happens; the list is not reloaded from the database.
                    activity.smokeAdapter.notifyDataSetChanged();
                }
                Log.d("ProductLibraryActivity", "商品信息已保存: " + smokeInfo.getName());
            } else {
                Log.d("ProductLibraryActivity", "商品数据无变化，跳过数据库更新: " + smokeInfo.getName());
            }

        } catch (Exception e) {
            // Any unexpected error, including one from the database update, is shown in a toast
            // with its message.
            e.printStackTrace();
            Toast.makeText(activity, "保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
