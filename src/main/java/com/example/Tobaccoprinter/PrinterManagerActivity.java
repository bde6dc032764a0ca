/*
 * Shows the phone's paired Bluetooth devices whose names start with a known printer prefix, and
 * connects or disconnects them through a bound BluetoothConnectionService. onResume registers two
 * receivers and calls ensureBluetoothReady, which starts and binds the service once access is
 * granted; when the binding arrives, refreshDeviceList rebuilds printerDevices from the bonded set
 * and marks the row matching the service's connected device. Local state broadcasts trigger
 * further refreshes, while system discovery broadcasts fill discoveredDevices with new
 * printer-named devices and end in a selection dialog. printerDevices is one list handed to
 * PrinterAdapter, so changes here are followed by an adapter notify call. onPause unregisters the
 * receivers and cancels a running scan when permitted, and onDestroy unbinds.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements PrinterAdapter.OnPrinterActionListener through onConnect and onDisconnect, and this
 * instance is passed to the adapter in onCreate as that listener.
 */
public class PrinterManagerActivity extends AppCompatActivity implements PrinterAdapter.OnPrinterActionListener {

    private static final String TAG = "PrinterManagerActivity";
    public ProgressBar progressBar;
    public BluetoothAdapter bluetoothAdapter;
    public RecyclerView recyclerView;
    public PrinterAdapter adapter;
    /**
     * Rebuilt from the bonded-device set by each refreshDeviceList. The same list object goes to
     * PrinterAdapter in onCreate, so code here changes it in place and then calls a notify method
     * instead of replacing it. Rows are matched by code, which holds the device address.
     */
    public List<PrinterDevice> printerDevices = new ArrayList<>();
    /**
     * Holds results of the current scan only: cleared when a scan starts, filled with
     * printer-named devices whose address is in neither this list nor printerDevices, and read in
     * order by showAvailableDevicesDialog, so dialog item i is element i here.
     */
    public ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    public BluetoothConnectionService bluetoothService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onDestroy; together with a
     * non-null bluetoothService it gates every call into the service.
     */
    public boolean mServiceBound = false;
    /**
     * Set as soon as bindService is called, before the asynchronous connection arrives, so
     * onDestroy can unbind even when onServiceConnected never ran.
     */
    private boolean mBindRequested = false;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the binder is BluetoothConnectionService.LocalBinder; a binder of
            // another type would throw ClassCastException here.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            bluetoothService = binder.getService();
            mServiceBound = true;
            Log.e(TAG, "ServiceConnection: BluetoothConnectionService CONNECTED");
            // bindService is asynchronous, so this is the first point where the service's
            // connected device and state can be overlaid onto the list.
            refreshDeviceList(); // Call refreshDeviceList
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes refreshDeviceList take its not-bound branch, which
            // marks every paired printer disconnected.
            bluetoothService = null;
            mServiceBound = false;
            Log.e(TAG, "ServiceConnection: BluetoothConnectionService DISCONNECTED");
            Toast.makeText(PrinterManagerActivity.this, "蓝牙服务已断开", Toast.LENGTH_SHORT).show(); // "蓝牙服务已断开" (Bluetooth service disconnected)
            refreshDeviceList(); // Call refreshDeviceList
        }
    };

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if ("com.example.Tobaccoprinter.ACTION_STATE_CHANGED".equals(action)) {
                // A missing state extra reads as 0, which never triggers the connected toast
                // below.
                int state = intent.getIntExtra("com.example.Tobaccoprinter.EXTRA_STATE", 0);

                // The display name is resolved in order: the device carried by the intent, then
                // the service's connected device when bound, then the fixed placeholder. Below API
                // 31 getName needs no runtime check; a null name or a missing BLUETOOTH_CONNECT
                // grant falls back to the address.
                BluetoothDevice deviceFromIntent = intent.getParcelableExtra("com.example.Tobaccoprinter.EXTRA_DEVICE");
                String deviceName;

                // Extract device name from the intent's device object if available
                if (deviceFromIntent != null) {
                    try {
                        if (ContextCompat.checkSelfPermission(PrinterManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            deviceName = deviceFromIntent.getName() != null ? deviceFromIntent.getName() : deviceFromIntent.getAddress();
                        } else {
                            deviceName = deviceFromIntent.getAddress(); // Fallback to address
                        }
                    } catch (SecurityException e) {
                        Log.e(TAG, "SecurityException getting device name in receiver: " + e.getMessage());
                        deviceName = deviceFromIntent.getAddress(); // Fallback
                    }
                }
                else {
                    // Fallback to our connected device from the service if no device in intent
                    BluetoothDevice connectedDevice = mServiceBound && bluetoothService != null ? bluetoothService.getConnectedDevice() : null;
                    if (connectedDevice != null) {
                        try {
                            if (ContextCompat.checkSelfPermission(PrinterManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                deviceName = connectedDevice.getName() != null ? connectedDevice.getName() : connectedDevice.getAddress();
                            } else {
                                deviceName = connectedDevice.getAddress(); // Fallback
                            }
                        } catch (SecurityException e) {
                            Log.e(TAG, "SecurityException getting current connected device name in receiver: " + e.getMessage());
                            deviceName = connectedDevice.getAddress();
                        }
                    } else {
                        // Used only when neither the intent nor a bound service supplies a device.
                        deviceName = "设备";
                    }
                }


                Log.d(TAG, "Received ACTION_STATE_CHANGED: " + state + ", Device: " + deviceName);

                // Every state change rebuilds the list, whatever the state value, so rows follow
                // the service even when no toast is shown.
                refreshDeviceList();

                // Only state 3 shows a toast; refreshDeviceList uses the same value to mark a row
                // connected.
                if (state == 3) { // 已连接
                    Toast.makeText(PrinterManagerActivity.this, "已连接到 " + deviceName, Toast.LENGTH_SHORT).show();
                }
            } else if ("com.example.Tobaccoprinter.ACTION_DEVICE_NAME".equals(action)) {
                // 设备名称广播在此不处理
            } else if ("com.example.Tobaccoprinter.ACTION_TOAST".equals(action)) {
                // 后台service 发来的提示
                String toastMessage = intent.getStringExtra("com.example.Tobaccoprinter.EXTRA_TOAST_MESSAGE");
                // A toast action without the message extra is ignored.
                if (toastMessage != null) {
                    Toast.makeText(PrinterManagerActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // 发现 蓝牙 广播接受接口
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (// 发现新设备
                    BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) { //  没发现设备
                    return;
                }
                // BLUETOOTH_CONNECT is needed for getName() on Android 12+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On API 31 and later a found device is dropped silently without
                    // BLUETOOTH_CONNECT, because getName below needs it; the scan keeps running
                    // and may end with the no-devices toast.
                    if (ContextCompat.checkSelfPermission(PrinterManagerActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                try {
                    String deviceName = device.getName(); // Requires BLUETOOTH_CONNECT for Android 12+
                    // A null name fails isPrinterName and lands in the filtered log.
                    if (isPrinterName(deviceName)) { //          过滤-打印机
                        // Two address checks keep the dialog to new printers: repeat ACTION_FOUND
                        // broadcasts for the same device are skipped by the first loop, and
                        // printers already listed as paired are skipped by the second. Example: a
                        // printer found twice in one scan is added once; a paired printer already
                        // in printerDevices is never added.
                        boolean isAlreadyDiscovered = false;         //        过滤出 没处理过的设备
                        for (BluetoothDevice discoveredDev : discoveredDevices) {
                            if (discoveredDev.getAddress().equals(device.getAddress())) {
                                isAlreadyDiscovered = true;
                                break;
                            }
                        }
                        if (!isAlreadyDiscovered) {                 //        再过设备已经匹配过的
                            boolean alreadyInList = false;
                            for(PrinterDevice pd : printerDevices) {
                                if(pd.code.equals(device.getAddress())) {
                                    alreadyInList = true;
                                    break;
                                }
                            }
                            if(!alreadyInList) {
                                discoveredDevices.add(device);
                                Log.d(TAG, "发现符合条件的打印机: " + deviceName + " [" + device.getAddress() + "]"); // "发现符合条件的打印机" (Found qualifying printer)
                            }
                        }
                    }  else { // 不匹配名称的
                        Log.d(TAG, "设备被过滤: " + deviceName + " [" + device.getAddress() + "] - 不符合打印机命名规则"); // "设备被过滤" (Device filtered)
                    }
                } catch (SecurityException se) { // 没有权限
                    Log.e(TAG, "获取设备信息时权限不足", se); // "获取设备信息时权限不足" (Insufficient permission to get device information)
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 开始发现设备
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Clearing at scan start means the finished handler sees only this scan's results.
                discoveredDevices.clear(); // Clear previous results
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 扫描结束
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Example: a scan that finds only filtered or already-listed devices leaves the
                // list empty and ends in the toast instead of the dialog.
                if (discoveredDevices.isEmpty()) {
                    Toast.makeText(PrinterManagerActivity.this, "未发现新的蓝牙设备", Toast.LENGTH_SHORT).show(); // "未发现新的蓝牙设备" (No new Bluetooth devices found)
                } else {
                    showAvailableDevicesDialog(); // Show custom dialog
                }
            }
        }
    };

    /**
     * Builds one label per entry of discoveredDevices in list order, so the chosen item index maps
     * back to the same BluetoothDevice; an empty list only shows a toast.
     */
    private void showAvailableDevicesDialog() {
        if (discoveredDevices.isEmpty()) {
            Toast.makeText(this, "没有发现新的蓝牙设备", Toast.LENGTH_SHORT).show(); // "没有发现新的蓝牙设备" (No new Bluetooth devices found)
            return;
        }

        final CharSequence[] deviceItems = new CharSequence[discoveredDevices.size()];
        boolean canGetName = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                canGetName = false;
                Log.w(TAG, "BLUETOOTH_CONNECT permission not granted, device names may be null.");
            }
        }

        // Each label that reaches the dialog is the name, or Unknown Device when null, then a line
        // break and the address, as assigned at the end of the loop body.
        for (int i = 0; i < discoveredDevices.size(); i++) {
            BluetoothDevice device = discoveredDevices.get(i);
            if (canGetName) {
                deviceItems[i] = device.getName() != null ? device.getName() : "Unknown Device";
            } else {
                deviceItems[i] = "Unknown Device (Permission Denied)";
            }
            String name = device.getName() != null ? device.getName() : "Unknown Device";
            deviceItems[i] = (name + "\n" + device.getAddress());
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择要连接的设备"); // "选择要连接的设备" (Select device to connect)
        builder.setItems(deviceItems, new ReconnectClickListener(this, 3));
        builder.setNegativeButton("取消", DialogClickListener.PRINTER_MANAGER_DISMISS); // "取消" (Cancel)
        builder.create().show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_manager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.rv_printer_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The activity is passed both as context and as the OnPrinterActionListener.
        adapter = new PrinterAdapter(printerDevices, this, this);
        recyclerView.setAdapter(adapter);

        // Without a Bluetooth adapter the activity finishes, and the return keeps the button setup
        // below from running.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_LONG).show(); // "该设备不支持蓝牙" (This device does not support Bluetooth)
            finish();
            return;
        }

        Button btn_disconnect = findViewById(R.id.btn_disconnect);
        btn_disconnect.setOnClickListener(new PrinterButtonListener(this, 0));

        TextView btn_selectPrinterManager = findViewById(R.id.btn_PrinterManager);
        btn_selectPrinterManager.setOnClickListener(new PrinterButtonListener(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter stateFilter = new IntentFilter();
        // These action strings must match those used by the sender of the local broadcasts; the
        // device-name action is registered but does nothing in onReceive.
        stateFilter.addAction("com.example.Tobaccoprinter.ACTION_STATE_CHANGED");
        stateFilter.addAction("com.example.Tobaccoprinter.ACTION_DEVICE_NAME");
        stateFilter.addAction("com.example.Tobaccoprinter.ACTION_TOAST");
        // LocalBroadcastManager delivers only broadcasts sent through the same in-process manager,
        // so system discovery broadcasts need the context registration below.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, stateFilter);
        // Register for discovery broadcasts
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // From API 34 the discovery receiver is registered as not exported; the Bluetooth
        // discovery actions are system broadcasts, which still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14
            registerReceiver(discoveryReceiver, discoveryFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(discoveryReceiver, discoveryFilter);
        }

        // Runs on every resume; once bound, startAndBindService only logs, and a granted check
        // still refreshes the list.
        ensureBluetoothReady(); // This will handle permissions and starting service
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume; Context.unregisterReceiver throws for a receiver
        // that is not registered, so the two methods must stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        unregisterReceiver(discoveryReceiver); // Unregister discovery receiver
        // Stop discovery if it's running when activity pauses
        if (bluetoothAdapter != null) {
             // On API 31 and later isDiscovering and cancelDiscovery need BLUETOOTH_SCAN, so
             // without it a running scan is left alone and only a warning is logged.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                 ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "BLUETOOTH_SCAN permission needed to check/cancel discovery onPause");
            } else {
                try { //  取消正在进行的扫描
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                        Log.d(TAG, "蓝牙发现已取消");
                    }
                } catch (SecurityException e){
                     Log.w(TAG, "取消蓝牙发现时权限错误: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Delegates the permission and Bluetooth-enabled checks to BluetoothPermissionManager and
     * reacts through its callback: onGranted starts and binds the service, while onError and
     * onCancelled empty the list so no stale rows remain.
     */
    public final void ensureBluetoothReady() {
        BluetoothPermissionManager.requestBluetoothAccess(this, new BluetoothPermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                Log.d(TAG, "蓝牙权限检查通过，启动服务");
                startAndBindService();
                // This refresh usually runs before onServiceConnected, so the rows first appear
                // with no connected mark; the refresh in onServiceConnected then applies the
                // service's state.
                refreshDeviceList(); // Ensure this is called after service binding attempt too
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "蓝牙权限被拒绝: " + errorMessage);
                BluetoothPermissionManager.showPermissionDeniedDialog(PrinterManagerActivity.this, errorMessage);
                printerDevices.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                Log.w(TAG, "蓝牙未开启"); // "蓝牙未开启" (Bluetooth not enabled)
                Toast.makeText(PrinterManagerActivity.this, "蓝牙未开启，打印机相关功能将受限。", Toast.LENGTH_LONG).show();
                printerDevices.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 启动蓝牙服务并绑定。
     */
    public final void startAndBindService() {
        // Guards only on mServiceBound, which turns true in onServiceConnected, not at bindService
        // time.
        if (!mServiceBound) {
            try {
                Intent intentApi = new Intent(this, BluetoothConnectionService.class);
                // From API 26 the service is started with startForegroundService, which requires
                // the service to call startForeground soon after starting; below that a plain
                // start is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intentApi);
                } else {
                    startService(intentApi);
                }
                // Because the service is also started, the unbind in onDestroy alone does not
                // destroy it; BIND_AUTO_CREATE creates it if the start has not yet done so.
                bindService(intentApi, serviceConnection, Context.BIND_AUTO_CREATE);
                mBindRequested = true;
                Log.d(TAG, "蓝牙服务已启动并绑定");
            } catch (SecurityException se) {
                Log.e(TAG, "启动蓝牙服务失败：权限不足", se);
                Toast.makeText(this, "启动蓝牙服务失败，请检查权限设置", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d(TAG, "蓝牙服务已经绑定，无需重复启动");
        }
    }

    /**
     * Rebuilds printerDevices from the bonded set, then overlays the service's view: at most one
     * row, the one whose address equals the service's connected device, can be marked connected,
     * and only when the state is 3. Example: paired printers A and B with the service on B in
     * state 3 gives A false and B true; B in any other state gives both false.
     */
    public final void refreshDeviceList() {
        if (bluetoothAdapter != null) {
             loadPairedDevices_internal(); // This populates printerDevices based on system-paired list
        } else {
            Log.e(TAG, "loadPairedDevices_internal: BluetoothAdapter is null.");
            printerDevices.clear();
        }

        // Now, iterate through the populated printerDevices list and overlay BluetoothConnectionService's status
        if (mServiceBound && bluetoothService != null) {
            BluetoothDevice serviceConnectedDevice = bluetoothService.getConnectedDevice();
            // The state is read once, so the row marking and the log use the same value.
            int systemState = bluetoothService.getState();

            for (PrinterDevice pd : printerDevices) {
                if (serviceConnectedDevice != null && pd.code.equals(serviceConnectedDevice.getAddress())) {
                    // This device is the one our service says is connected.
                    pd.connected = (systemState == 3);
                } else {
                    // For all other devices (not the service-known active one, or if service knows no device),
                    // they are considered disconnected from the service's perspective.
                    pd.connected = false;
                }
            }
            String connectedDeviceNameLog = "None";
            if (serviceConnectedDevice != null) {
                try {
                    connectedDeviceNameLog = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                            ? (serviceConnectedDevice.getName() != null ? serviceConnectedDevice.getName() : serviceConnectedDevice.getAddress())
                            : serviceConnectedDevice.getAddress();
                } catch (SecurityException e) {
                    connectedDeviceNameLog = serviceConnectedDevice.getAddress() + " (Name Error)";
                }
            }
            Log.d(TAG, "Service is BOUND. Updated list with service status. List size: " + printerDevices.size() + ". Service Connected: " + connectedDeviceNameLog + ", State: " + systemState);
        } else {
            // Service not bound or null: all paired devices should be marked as not connected by the service.

            Log.d(TAG, "Service NOT bound or null. List shows paired devices as disconnected. List size: " + printerDevices.size());
            // With the adapter disabled the loader already returned an empty list and this keeps
            // it empty; otherwise every connected flag is cleared.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                printerDevices.clear();
            } else {
                for (PrinterDevice pd : printerDevices) {
                    pd.connected = false;
                }
            }
        }
        // The whole list is re-notified because it was rebuilt from scratch.
        adapter.notifyDataSetChanged();
    }

    // 已配对设备 显示
    // 加载 蓝牙设备列表， 配对设备 。 手机系统设置列表 一样
    private void loadPairedDevices_internal() {
        // Called only from refreshDeviceList after a null check on bluetoothAdapter. Clearing
        // first means each early return below leaves an empty list.
        printerDevices.clear(); // Clear before loading system paired devices
        if (!bluetoothAdapter.isEnabled()) {
            Log.w(TAG, "loadPairedDevices_internal: Bluetooth is not enabled. Cannot get bonded devices.");
            return; // printerDevices is already cleared
        }
        // Ensure BLUETOOTH_CONNECT permission for Android 12+ for bonded devices and their names
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later getBondedDevices and getName need BLUETOOTH_CONNECT, so without
            // it nothing is loaded.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "loadPairedDevices_internal: BLUETOOTH_CONNECT permission missing.");
                return; // printerDevices is already cleared
            }
        }
        // For older versions, BLUETOOTH permission should suffice.

        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName;
                    try {
                        // A null name falls back to the address, which is then tested by
                        // isPrinterName like any other name.
                        deviceName = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                                ? (device.getName() != null ? device.getName() : device.getAddress())
                                : device.getAddress();

                    } catch (SecurityException e) {
                        Log.e(TAG, "loadPairedDevices_internal: SecurityException for getName for device " + device.getAddress() + ": " + e.getMessage());
                        deviceName = device.getAddress();
                    }

                    if (!isPrinterName(deviceName)) {
                        Log.d(TAG, "已配对设备被过滤: " + deviceName + " [" + device.getAddress() + "] - 不符合打印机命名规则");
                        continue;
                    }
                    // New rows start disconnected; refreshDeviceList sets the flag afterwards from
                    // the service. The address goes into code, the field used for every match in
                    // this class.
                    PrinterDevice printerDevice = new PrinterDevice(deviceName, device.getAddress(), false, "N/A");
                    printerDevices.add(printerDevice);
                    Log.d(TAG, "加载符合条件的已配对设备: " + deviceName + " [" + device.getAddress() + "]"); // "加载符合条件的已配对设备" (Loading qualifying paired devices)
                }
            }
        } catch (SecurityException se) {
            // A failure partway through discards the rows already added.
            Log.e(TAG, "loadPairedDevices_internal: SecurityException while getting bonded devices: " + se.getMessage());
            printerDevices.clear();
        }
    }


    @Override
    public void onDisconnect(PrinterDevice printerDevice) {
        Log.e(TAG, "onDisconnectAttempt called for device: " + printerDevice.name);
        Toast.makeText(this, "onDisconnectAttempt for " + printerDevice.name, Toast.LENGTH_SHORT).show();

        if (mServiceBound && bluetoothService != null) {
            Log.d(TAG, "Requesting service to disconnect from: " + printerDevice.name);
            // stopConnection takes no device, so the request ends whatever connection the service
            // holds rather than one tied to printerDevice; the list itself is not changed here.
            bluetoothService.stopConnection();
        } else {
            Toast.makeText(this, "蓝牙服务未连接", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "onDisconnectAttempt: Service not bound or null.");
        }
    }


    @Override
    public void onConnect(PrinterDevice printerDevice) {
        Log.d(TAG, "onConnectAttempt called for device: " + printerDevice.name);

        if (mServiceBound && bluetoothService != null) {
            Log.e(TAG, "onConnectAttempt: Service is BOUND, proceeding."); // Log service status

            // A null code is rejected before getRemoteDevice, which also throws
            // IllegalArgumentException for a string that is not a valid address; that exception is
            // not caught here.
            if (bluetoothAdapter == null || printerDevice.code == null) {
                Toast.makeText(this, "蓝牙未初始化或设备信息错误", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onConnectAttempt: Bluetooth adapter or device info error.");
                return;
            }
            BluetoothDevice deviceToConnect = bluetoothAdapter.getRemoteDevice(printerDevice.code);
            if (deviceToConnect != null) {
                Log.e(TAG, "Requesting service to connect to: " + deviceToConnect.getName() + " [" + deviceToConnect.getAddress() + "]");
                // Only hands the device to the service; rows change when a later refresh reads the
                // service's state.
                bluetoothService.connect(deviceToConnect);
            } else {
                Toast.makeText(this, "找不到指定的蓝牙设备", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onConnectAttempt: BluetoothDevice is null after getRemoteDevice.");
            }
        } else {
            Toast.makeText(this, "蓝牙服务未连接, mServiceBound=" + mServiceBound, Toast.LENGTH_LONG).show();
            Log.e(TAG, "onConnectAttempt: Service not bound or null. mServiceBound=" + mServiceBound + ", mBluetoothService==null: " + (bluetoothService == null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) { // 开启蓝牙请求
            // On success ensureBluetoothReady repeats the permission check and service setup; on
            // refusal the list keeps its current rows.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                ensureBluetoothReady(); // Re-check and setup
            } else {
                Toast.makeText(this, "蓝牙未开启，无法管理打印机", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == 5) { // 发现设备
            // Only the address extra drives the connection; the name and paired flag are just
            // logged, and a missing address does nothing.
            if (resultCode == RESULT_OK && data != null) {
                String deviceName = data.getStringExtra("device_name");
                String deviceAddress = data.getStringExtra("device_address");
                boolean devicePaired = data.getBooleanExtra("device_paired", false);
                Log.d(TAG, "设备发现返回: " + deviceName + " [" + deviceAddress + "] 已配对: " + devicePaired);                //   发现 新蓝牙设备
                if (deviceAddress != null) {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    if (device != null) { //      匹配出来的 蓝牙设备 直接去连接
                        // addDeviceAndConnect still needs the bound service and shows a toast
                        // otherwise.
                        addDeviceAndConnect(device);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // BluetoothPermissionManager gets the first chance at the result and returns whether it
        // took it; the request-code-4 branch below runs only when it did not.
        boolean handled = BluetoothPermissionManager.handlePermissionsResult(
            requestCode, permissions, grantResults,
            new BluetoothPermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    Log.d(TAG, "权限授予成功，重新检查蓝牙状态");

                    // Granting does not start anything directly; ensureBluetoothReady re-runs the
                    // full check, which may still stop at Bluetooth being off.
                    ensureBluetoothReady();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "权限被拒绝: " + errorMessage);
                    BluetoothPermissionManager.showPermissionDeniedDialog(PrinterManagerActivity.this, errorMessage);
                }

                @Override
                public void onCancelled() {

                }
            });

        if (!handled && requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "位置权限已授予", Toast.LENGTH_SHORT).show();
                 // With Bluetooth on, the service is started and the list refreshed directly; with
                 // it off, ensureBluetoothReady handles the enabling path.
                 if (bluetoothAdapter.isEnabled()) {
                     startAndBindService();
                     refreshDeviceList();
                 } else {
                     ensureBluetoothReady();
                 }
            } else {
                Toast.makeText(this, "位置权限未授予，无法发现蓝牙设备。", Toast.LENGTH_LONG).show();
            }
        }
    }

    // method to add device to list and attempt connection
    public final void addDeviceAndConnect(BluetoothDevice device) {
        Log.e(TAG, "addDeviceToPairedListAndConnect called for device: " + device.getName());
        Toast.makeText(this, "addDeviceToPairedListAndConnect for " + device.getName(), Toast.LENGTH_SHORT).show();

        // Requires a bound service; otherwise the device is neither added nor connected.
        if (mServiceBound && bluetoothService != null) {
            Log.e(TAG, "addDeviceToPairedListAndConnect: Service is BOUND, proceeding."); // Log service status

            // If not already in list from system paired devices, add it.
            boolean alreadyInList = false;
            // A device already listed by address is not added twice but is still passed to
            // connect.
            for(PrinterDevice pd : printerDevices) {
                if(pd.code.equals(device.getAddress())) {
                    alreadyInList = true;
                    break;
                }
            }
            if(!alreadyInList) {
                 String deviceName;
                 try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Log.w(TAG, "addDeviceToPairedListAndConnect: BLUETOOTH_CONNECT permission needed for getName");
                        deviceName = device.getAddress();
                    } else {
                        deviceName = device.getName() != null ? device.getName() : device.getAddress();
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "addDeviceToPairedListAndConnect: SecurityException for getName: " + e.getMessage());
                    deviceName = device.getAddress();
                }
                PrinterDevice pd = new PrinterDevice(deviceName, device.getAddress(), false, "N/A");
                // Appended at the end, so the inserted position is size minus one; with two rows
                // the new one is at index 2. The next refreshDeviceList rebuilds from bonded
                // devices only, so this row stays only if the device is paired and printer-named
                // by then.
                printerDevices.add(pd);
                // Notify adapter about the new item before trying to connect
                adapter.notifyItemInserted(printerDevices.size() -1);
            }

            bluetoothService.connect(device);
        } else {
            Toast.makeText(this, "蓝牙服务未绑定，无法连接", Toast.LENGTH_LONG).show();
            Log.e(TAG, "addDeviceToPairedListAndConnect: Service not bound or null. mServiceBound=" + mServiceBound + ", mBluetoothService==null: " + (bluetoothService == null));
        }
    }

    // Helper to check if device name matches printer patterns
    public final boolean isPrinterName(String deviceName) {
        // Null, empty or whitespace-only names never match.
        if (deviceName == null || deviceName.trim().isEmpty()) {
            return false;
        }
        // Matching is a case-insensitive prefix test on the trimmed name. Example: " bt-58 "
        // becomes "BT-58", fails the earlier prefixes and matches "BT-"; "MY PRINTER" fails
        // because PRINTER is not at its start.
        String normalizedName = deviceName.trim().toUpperCase();
        String[] printerPatterns = {
            "JY",
            "PT-66DC",
            "LEYIN",
            "58B",
            "JY18",
            "BT-",      // 蓝牙前缀
            "PRINTER",  // 通用打印机标识
            "TM900N",
            "LABEL"     // 标签打印机
        };
        // The first matching prefix wins, so a name starting with JY18 is logged against JY, which
        // comes earlier in the array.
        for (String pattern : printerPatterns) {
            if (normalizedName.startsWith(pattern.toUpperCase())) { // Compare with uppercase pattern
                Log.d(TAG, "设备名称匹配前缀: " + deviceName + " -> " + pattern);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbind only when a bind was requested, since unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (mBindRequested) {
            unbindService(serviceConnection);
            mBindRequested = false;
            // onServiceDisconnected is not called for an explicit unbind, so the bound flag is
            // reset here by hand.
            mServiceBound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate closes this screen rather than navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
