/*
 * Searches for nearby Bluetooth printers by running classic discovery and a BLE scan together,
 * keeps only devices whose names start with a known printer prefix, and lists them without
 * duplicates. onCreate wires the views and list adapter, checks the adapter and calls startScan,
 * which runs the real work only after BluetoothPermissionManager reports that permission is
 * granted. That work clears the old results, registers a broadcast receiver, starts discovery with
 * a 12 second timeout, and starts a BLE scan with a 10 second timeout. The receiver and the BLE
 * callback both feed onDeviceFound, which filters, deduplicates and refreshes the list.
 * stopScanning tears all of this down, and the lifecycle callbacks call it and decide whether a
 * scan restarts on resume.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiscoveryActivity extends AppCompatActivity {
    // UI相关
    public Toolbar toolbar;
    /**
     * Shown and hidden together with scanningProgress in setScanningState, so both bars are
     * visible only while a scan is in progress.
     */
    public ProgressBar idleProgress;
    public ProgressBar scanningProgress;
    /**
     * Written by setScanningState and also overwritten directly by DeviceDiscoveryActivityReceiver
     * when discovery finishes.
     */
    public TextView statusText;
    /**
     * Rewritten by updateDeviceCount after each change to discoveredDevices, for example "3 台设备".
     */
    public TextView deviceCountText;
    /**
     * Only changed when a scan starts, or when a scan ends with an empty list.
     */
    public TextView hintText;
    public Button startButton;
    public Button settingsButton;
    public RecyclerView deviceList;
    /**
     * Its visibility is always the inverse of deviceList's, as decided by updateEmptyView.
     */
    public View emptyView;
    
    // 数据相关
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned by startBleScan; stopBleScan acts only when this and bleScanCallback are both
     * non-null.
     */
    public BluetoothLeScanner bleScanner;
    /**
     * Created once and reused for every later BLE scan, so stopScan always receives the same
     * instance that startScan was given.
     */
    public ScanCallback bleScanCallback;
    /**
     * Handed to DiscoveredDeviceAdapter in onCreate; onDeviceFound keeps entries unique by
     * address, and each change is followed by notifyDataSetChanged.
     */
    public List<DiscoveredDevice> discoveredDevices = new ArrayList<>();
    public DiscoveredDeviceAdapter deviceAdapter;
    /**
     * A new instance is created on each registration in startScan, and stopScanning sets it back
     * to null after unregistering it.
     */
    public BroadcastReceiver discoveryReceiver;
    /**
     * Written by setScanningState and stopScanning; onPause and onResume read it to decide whether
     * to stop or restart a scan.
     */
    public boolean scanning = false;
    /**
     * Bound to the main looper, so both timeout tasks run on the UI thread and can touch views.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // 是否允许在恢复时自动重新搜索，以及广播接收器是否已注册
    public boolean autoRestart =true;
    /**
     * Set only after registerReceiver succeeds and cleared in stopScanning, so the receiver is
     * never registered twice or unregistered when it was never registered.
     */
    public boolean receiverRegistered=false;
    
    // 搜索超时任务
    public Runnable scanTimeoutTask;

    /**
     * Kept as a single final instance so startBleScan can remove a pending copy before posting it
     * again.
     */
    private final Runnable bleTimeoutTask = () -> stopBleScan();

    /**
     * One row of the list; address identifies the device for duplicate checks, bonded is read once
     * when the row is added, and status is the text shown for it.
     */
    public static class DiscoveredDevice {
        public String deviceName;
        public String address;
        public boolean bonded;
        public String status;

        public DiscoveredDevice(String deviceName, String address, boolean bonded, String status) {
            this.deviceName = deviceName;
            this.address = address;
            this.bonded = bonded;
            this.status = status;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_discovery);
        
        // 初始化视图
        initViews();
        
        // 设置Toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        
        // 设置RecyclerView
        deviceAdapter = new DiscoveredDeviceAdapter(discoveredDevices, new ViewCallbacks(this));
        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceList.setAdapter(deviceAdapter);
        
        // 设置按钮事件
        startButton.setOnClickListener(new DeviceDiscoveryClickListener(this, 1));
        settingsButton.setOnClickListener(v -> openBluetoothSettings());
        
        // 初始化蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth hardware, or with Bluetooth turned off, the screen is closed after a
        // toast.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_LONG).show();
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
            finish();
        }
        
        // 开始搜索
        startScan();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        idleProgress = findViewById(R.id.idle_progress);
        scanningProgress = findViewById(R.id.scanning_progress);
        statusText = findViewById(R.id.status_text);
        deviceCountText = findViewById(R.id.device_count_text);
        hintText = findViewById(R.id.hint_text);
        startButton = findViewById(R.id.start_button);
        settingsButton = findViewById(R.id.settings_button);
        deviceList = findViewById(R.id.device_list);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * The scan runs only from onGranted; onError and onCancelled show the error dialog, whose
     * retry button calls startScan again and repeats the permission check.
     */
    public final void startScan() {
        Log.d("DeviceDiscoveryActivity", "开始设备搜索");
        
        // 检查并请求权限后再开始搜索
        BluetoothPermissionManager.requestBluetoothAccess(this, new BluetoothPermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                Log.d("DeviceDiscoveryActivity", "蓝牙权限检查通过，开始实际搜索");
                Log.d("DeviceDiscoveryActivity", "权限检查通过，开始搜索流程");
                // Tear down any previous run first: this cancels discovery and BLE, drops the
                // pending timeout and unregisters the old receiver before new state is set up.
                stopScanning();
                // Clearing the list and refreshing the count before setScanningState(true) makes
                // the screen show 0 devices and the empty view for the new run.
                discoveredDevices.clear();
                deviceAdapter.notifyDataSetChanged();
                updateDeviceCount();
                setScanningState(true);

                // 注册蓝牙搜索广播接收器
                if (receiverRegistered) {
                    Log.d("DeviceDiscoveryActivity", "广播接收器已注册，跳过重复注册");
                } else {
                    Log.d("DeviceDiscoveryActivity", "开始注册蓝牙搜索广播接收器");
                    discoveryReceiver = new DeviceDiscoveryActivityReceiver(DeviceDiscoveryActivity.this);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    // STATE_CHANGED and BOND_STATE_CHANGED are delivered too, but
                    // DeviceDiscoveryActivityReceiver only logs them in its fallback branch.
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    filter.setPriority(1000);
                    Log.d("DeviceDiscoveryActivity", "广播过滤器已配置，包含动作: android.bluetooth.device.action.FOUND, android.bluetooth.adapter.action.DISCOVERY_STARTED, android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                    try {
                        String message;
                        // From API 34 the receiver is registered as not exported, so other apps
                        // cannot send broadcasts to it, while system Bluetooth broadcasts still
                        // arrive.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            registerReceiver(discoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                            message = "广播接收器注册成功 (Android 14+)";
                        } else {
                            registerReceiver(discoveryReceiver, filter);
                            message = "广播接收器注册成功 (Android < 14)";
                        }
                        Log.d("DeviceDiscoveryActivity", message);
                        receiverRegistered = true;
                    } catch (Exception e) {
                        Log.e("DeviceDiscoveryActivity", "注册广播接收器失败", e);
                        receiverRegistered = false;
                    }
                }

                // 输出系统诊断信息
                Log.d("DeviceDiscoveryActivity", "=== 系统诊断开始 ===");
                Log.d("DeviceDiscoveryActivity", "蓝牙适配器状态:");
                Log.d("DeviceDiscoveryActivity", "  - isEnabled: " + bluetoothAdapter.isEnabled());
                Log.d("DeviceDiscoveryActivity", "  - isDiscovering: " + bluetoothAdapter.isDiscovering());
                Log.d("DeviceDiscoveryActivity", "  - getState: " + bluetoothAdapter.getState());
                Log.d("DeviceDiscoveryActivity", "  - getScanMode: " + bluetoothAdapter.getScanMode());
                Log.d("DeviceDiscoveryActivity", "位置服务状态: " + isLocationServiceEnabled());
                Log.d("DeviceDiscoveryActivity", "权限状态:");
                for (String permission : BluetoothPermissionManager.getRequiredPermissions()) {
                    Log.d("DeviceDiscoveryActivity", "  - " + permission + ": "
                            + (ContextCompat.checkSelfPermission(DeviceDiscoveryActivity.this, permission)
                            == PackageManager.PERMISSION_GRANTED));
                }
                Log.d("DeviceDiscoveryActivity", "设备信息:");
                Log.d("DeviceDiscoveryActivity", "  - 制造商: " + Build.MANUFACTURER);
                Log.d("DeviceDiscoveryActivity", "  - 型号: " + Build.MODEL);
                Log.d("DeviceDiscoveryActivity", "  - Android版本: " + Build.VERSION.RELEASE + " (API "
                        + Build.VERSION.SDK_INT + ")");
                Log.d("DeviceDiscoveryActivity", "=== 系统诊断结束 ===");

                // Cancel a discovery that is already running, then block the calling thread for
                // 500 ms before starting a new one; any exception, including an interrupt, is
                // logged and the flow goes on.
                if (bluetoothAdapter.isDiscovering()) {
                    Log.d("DeviceDiscoveryActivity", "蓝牙正在搜索中，先停止当前搜索");
                    try {
                        bluetoothAdapter.cancelDiscovery();
                        Thread.sleep(500);
                    } catch (Exception e) {
                        Log.w("DeviceDiscoveryActivity", "停止当前搜索时出错", e);
                    }
                }

                String errorMessage;
                try {
                    Log.d("DeviceDiscoveryActivity", "调用 bluetoothAdapter.startDiscovery()");
                    // applyXiaomiScanOptimization may show a dialog and return early, but
                    // startDiscovery below is still called either way.
                    if (isXiaomiDevice()) {
                        Log.d("DeviceDiscoveryActivity", "检测到小米设备，应用特殊处理");
                        applyXiaomiScanOptimization();
                    }
                    // If this returns false, the adapter is reset, the scanning UI is cleared and
                    // the failure dialog is shown, and the method returns without a timeout or a
                    // BLE scan.
                    boolean started = bluetoothAdapter.startDiscovery();
                    Log.d("DeviceDiscoveryActivity", "startDiscovery() 返回结果: " + started);
                    if (!started) {
                        Log.e("DeviceDiscoveryActivity", "无法开始蓝牙搜索 - startDiscovery返回false");
                        resetBluetoothAdapter();
                        setScanningState(false);
                        String diagnosticInfo = buildDiagnosticInfo();
                        Log.e("DeviceDiscoveryActivity", "搜索失败诊断信息: " + diagnosticInfo);
                        showScanFailureDialog(diagnosticInfo);
                        return;
                    }

                    // 搜索超时（12秒）后停止搜索
                    scanTimeoutTask = () -> {
                        stopScanning();
                        setScanningState(false);
                    };
                    mainHandler.postDelayed(scanTimeoutTask, 12000);

                    // 同时进行BLE扫描
                    startBleScan();
                    // Returning here on success skips the error dialog at the end of the method.
                    return;
                } catch (SecurityException e) {
                    Log.e("DeviceDiscoveryActivity", "权限不足，无法开始搜索", e);
                    setScanningState(false);
                    errorMessage = "权限不足，请在系统设置中授予应用完整的蓝牙和位置权限";
                } catch (Exception e) {
                    Log.e("DeviceDiscoveryActivity", "开始搜索时发生未知错误", e);
                    setScanningState(false);
                    errorMessage = "搜索失败：" + e.getMessage();
                }
                showSearchErrorDialog(errorMessage);
            }
            
            @Override
            public void onError(String error) {
                Log.w("DeviceDiscoveryActivity", "蓝牙权限被拒绝: " + error);
                showSearchErrorDialog(error);
            }
            
            @Override
            public void onCancelled() {
                Log.w("DeviceDiscoveryActivity", "蓝牙未开启");
                showSearchErrorDialog("请先开启蓝牙功能");
            }
        });
    }
    
    /**
     * 显示搜索错误对话框
     */
    public final void showSearchErrorDialog(String errorMessage) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("搜索失败")
            .setMessage(errorMessage)
            .setPositiveButton("重试", (dialog, which) -> {
                // 重新开始搜索
                startScan();
            })
            .setNegativeButton("取消", null)
            .show();
    }

    /**
     * 处理发现的设备
     */
    public static void processFoundDevice(DeviceDiscoveryActivity activity, BluetoothDevice device) {
        activity.onDeviceFound(device);
    }

    /**
     * Shared by classic discovery and the BLE callback: it resolves a name, filters by printer
     * prefix, drops addresses already listed, appends a row, then refreshes the list, count and
     * empty view. Any SecurityException or other error is logged and the device is skipped.
     */
    private void onDeviceFound(BluetoothDevice device) {
        Log.d("DeviceDiscoveryActivity", "onDeviceFound() 被调用");
        try {
            String deviceAddress = device.getAddress();
            Log.d("DeviceDiscoveryActivity", "处理设备地址: " + deviceAddress);

            // 获取设备名称
            String deviceName = null;
            // From API 31, getName needs BLUETOOTH_CONNECT; without that permission the name stays
            // null and becomes the placeholder below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == 
                    PackageManager.PERMISSION_GRANTED) {
                    deviceName = device.getName();
                    Log.d("DeviceDiscoveryActivity", "通过BLUETOOTH_CONNECT权限获取设备名称: " + deviceName);
                } else {
                    Log.w("DeviceDiscoveryActivity", "缺少BLUETOOTH_CONNECT权限，无法获取设备名称");
                }
            } else {
                deviceName = device.getName();
                Log.d("DeviceDiscoveryActivity", "直接获取设备名称: " + deviceName);
            }

            // 如果设备名称为空，使用默认名称
            if (deviceName == null || deviceName.trim().isEmpty()) {
                deviceName = "未知设备";
                Log.d("DeviceDiscoveryActivity", "设备名称为空，使用默认名称: " + deviceName);
            }

            Log.d("DeviceDiscoveryActivity", "发现设备: " + deviceName + 
                    " [" + deviceAddress + "]");

            // 只保留符合打印机命名规则的设备
            boolean isValidDevice = isPrinterName(deviceName);
            Log.d("DeviceDiscoveryActivity", "设备有效性检查: " + deviceName + " -> " + isValidDevice);
            
            if (isValidDevice) {
                // 检查是否已经存在
                boolean deviceExists = false;
                // A linear search by address; the BLE callback reports the same device repeatedly,
                // and this check keeps it to a single row.
                for (com.example.Tobaccoprinter.DeviceDiscoveryActivity.DiscoveredDevice existingDevice : discoveredDevices) {
                    if (existingDevice.address.equals(deviceAddress)) {
                        deviceExists = true;
                        break;
                    }
                }
                
                if (!deviceExists) {
                    // 检查设备是否已配对
                    boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
                    Log.d("DeviceDiscoveryActivity", "设备配对状态: " + deviceName + " -> " + bonded);
                    
                    // 设备有效，添加到列表
                    String status = isValidDevice ? "可连接" : "不支持的设备";
                    
                    com.example.Tobaccoprinter.DeviceDiscoveryActivity.DiscoveredDevice newDevice = 
                        new com.example.Tobaccoprinter.DeviceDiscoveryActivity.DiscoveredDevice(
                            deviceName, deviceAddress, bonded, status);
                    discoveredDevices.add(newDevice);
                    
                    Log.d("DeviceDiscoveryActivity", "设备已添加到列表，当前列表大小: " + discoveredDevices.size());
                    
                    // The adapter and views must be touched on the main thread; runOnUiThread runs
                    // this at once if already on it, and otherwise posts it there.
                    runOnUiThread(() -> {
                        deviceAdapter.notifyDataSetChanged();
                        updateDeviceCount();
                        updateEmptyView();
                    });
                    
                    Log.d("DeviceDiscoveryActivity", "成功处理设备: " + deviceName + " [" + deviceAddress + "] 已配对: " + bonded);
                } else {
                    Log.d("DeviceDiscoveryActivity", "设备已存在，跳过: " + deviceAddress);
                }
            } else {
                Log.d("DeviceDiscoveryActivity", "设备被过滤: " + deviceName + " [" + deviceAddress + "] - 不符合打印机命名规则");
            }
            
        } catch (SecurityException e) {
            Log.e("DeviceDiscoveryActivity", "获取设备信息时权限不足", e);
        } catch (Exception e) {
            Log.e("DeviceDiscoveryActivity", "处理发现的设备时发生错误", e);
        }
    }

    // 使用白名单机制：只允许已知打印机型号，其他全部过滤
    public final boolean isPrinterName(String deviceName) {
        if (!deviceName.trim().isEmpty()) {
            // 已知打印机型号白名单 - 只允许这些型号的设备
            String[] allowedPrinterTypes = {
                "JY", "PT-66DC", "LEYIN", "58B", "JY18", "BT-", "PRINTER", "TM900N", "LABEL"
            };
            
            for (String allowedType : allowedPrinterTypes) {
                if (deviceName.trim().toUpperCase().startsWith(allowedType.toUpperCase())) {
                    Log.d("DeviceDiscoveryActivity", "设备名称匹配前缀: " + deviceName + " -> " + allowedType);
                    return true;
                }
            }
        }
        
        // 其他所有设备都过滤掉
        return false;
    }

    /**
     * Every step is guarded, so calling this twice or with nothing running is harmless. It changes
     * only the scanning flag and not the views, so callers that need the UI updated follow it with
     * setScanningState(false).
     */
    public final void stopScanning() {
        // 停止经典蓝牙扫描
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                Log.e("DeviceDiscoveryActivity", "停止搜索时权限不足", e);
            }
        }
        
        // 停止BLE扫描
        stopBleScan();
        
        // 取消超时任务
        if (scanTimeoutTask != null) {
            mainHandler.removeCallbacks(scanTimeoutTask);
            scanTimeoutTask = null;
        }
        
        // 注销广播接收器
        if (receiverRegistered && discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException e) {
                // 接收器可能已经被注销
                Log.w("DeviceDiscoveryActivity", "广播接收器未注册或已注销");
            }
            receiverRegistered = false;
            discoveryReceiver = null;
        }
        
        // 更新状态
        scanning = false;
        
        Log.d("DeviceDiscoveryActivity", "设备搜索已完全停止");
    }

    /**
     * Touches views, so it must run on the main thread. Example: stopping with 0 devices sets
     * "未发现设备", shows the long hint and makes the empty view visible; stopping with devices only
     * sets "搜索完成".
     */
    public final void setScanningState(boolean isScanning) {
        scanning = isScanning;
        
        // 更新UI状态
        idleProgress.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        scanningProgress.setVisibility(isScanning ? View.VISIBLE : View.GONE);
        
        if (isScanning) {
            statusText.setText("正在搜索蓝牙设备...");
            hintText.setText("正在搜索设备...");
        } else {
            if (discoveredDevices.isEmpty()) {
                statusText.setText("未发现设备");
                hintText.setText("未发现任何设备\n请确保打印机已开启并处于可发现状态，或者检查打印机型号是否正确");
            } else {
                statusText.setText("搜索完成");
            }
        }
        
        updateEmptyView();
    }

    /**
     * Example: 3 entries produce "3 台设备".
     */
    public final void updateDeviceCount() {
        int count = discoveredDevices.size();
        deviceCountText.setText(count + " 台设备");
    }

    /**
     * Exactly one of emptyView and deviceList is visible at any time.
     */
    public final void updateEmptyView() {
        boolean isEmpty = discoveredDevices.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        deviceList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // stopScanning handles receivers and scans; the handler cleanup below also drops
        // bleTimeoutTask and anything else still posted.
        super.onDestroy();
        
        // 停止所有搜索操作
        stopScanning();
        
        // 取消所有Handler消息
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        // Acts only when a scan is running; in that case autoRestart is turned off, so returning
        // to the screen will not start a new search by itself.
        super.onPause();
        
        // 当Activity暂停时，停止搜索
        if (scanning) {
            stopScanning();
            setScanningState(false);
            // 设置标志位，防止后续自动重启
            autoRestart = false;
            Log.d("DeviceDiscoveryActivity", "Activity暂停，停止搜索并禁用自动重启");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed to BluetoothPermissionManager, together with a
        // DeviceDiscoveryPermissionCallback bound to this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // 使用蓝牙权限管理器处理权限结果
        com.example.Tobaccoprinter.manager.BluetoothPermissionManager.handlePermissionsResult(requestCode, permissions, grantResults,
            new DeviceDiscoveryPermissionCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // 恢复Activity时，如果没有设备且不在搜索状态，重新开始搜索
        Log.d("DeviceDiscoveryActivity", "Activity恢复，设备数量: " + discoveredDevices.size() + 
              ", 是否在搜索: " + scanning + ", 是否应该自动重启: " + autoRestart);
        if (autoRestart && discoveredDevices.isEmpty() && !scanning) {
            Log.d("DeviceDiscoveryActivity", "满足条件，重新开始搜索");
            startScan();
        } else {
            Log.d("DeviceDiscoveryActivity", "不满足自动重启条件，跳过搜索");
        }
    }

    /**
     * 显示小米设备需要精确位置权限的对话框
     */
    public final void showXiaomiLocationDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("小米设备需要精确位置权限")
                .setMessage("检测到您使用的是小米设备。由于MIUI系统的限制，蓝牙搜索需要精确位置权限才能正常工作。\n\n" +
                        "请授予精确位置权限，或者使用以下替代方案：\n\n" +
                        "1. 在系统蓝牙设置中手动搜索设备\n" +
                        "2. 确保打印机处于配对模式\n" +
                        "3. 重启蓝牙功能后重试")
                .setPositiveButton("授予权限", (dialog, which) -> {
                    // 重新请求权限
                    startScan();
                })
                .setNeutralButton("系统蓝牙设置", (dialog, which) -> {
                    openBluetoothSettings();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 判断是否是小米设备
     */
    public final boolean isXiaomiDevice() {
        // Compared ignoring case, so "xiaomi" also matches; a null manufacturer does not match,
        // because equalsIgnoreCase(null) returns false.
        String manufacturer = android.os.Build.MANUFACTURER;
        return "Xiaomi".equalsIgnoreCase(manufacturer) || "MIUI".equalsIgnoreCase(manufacturer);
    }
    
    /**
     * 显示搜索失败诊断对话框
     */
    public final void showScanFailureDialog(String diagnosticInfo) {
        StringBuilder message = new StringBuilder();
        
        // 首先显示小米设备特殊说明
        if (isXiaomiDevice()) {
            message.append("蓝牙搜索启动失败，可能的原因和解决方案：\n\n");
            message.append("🔍 检测到小米设备（MIUI系统）\n");
            message.append("小米设备对蓝牙搜索有严格限制，建议：\n");
            message.append("• 确保已打开位置服务，授予位置权限\n");
            message.append("• 在手机的设置、蓝牙手动搜索打印机蓝牙并配对\n\n");
        } else {
            message.append("蓝牙搜索启动失败，可能的原因和解决方案：\n\n");
        }
        
        // 检查位置服务
        if (!isLocationServiceEnabled()) {
            message.append("❌ 位置服务未开启\n");
            message.append("解决方案：请在系统设置中开启位置服务\n\n");
        } else {
            message.append("✅ 位置服务已开启\n\n");
        }
        
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                    == PackageManager.PERMISSION_GRANTED;
            if (!hasLocationPermission) {
                message.append("❌ 缺少精确位置权限\n");
                message.append("解决方案：请授予精确位置权限\n\n");
            } else {
                message.append("✅ 精确位置权限已授予\n\n");
            }
        }
        
        // 其他可能的原因
        message.append("其他可能的原因：\n");
        message.append("• 系统蓝牙服务异常\n");
        message.append("• 厂商系统限制（如小米、华为等）\n");
        message.append("• 蓝牙适配器繁忙\n");
        message.append("• 省电模式限制\n\n");
        
        // 解决方案
        message.append("建议解决方案：\n");
        message.append("1. 【推荐】在手机的设置、蓝牙中手动搜索到打印机蓝牙并配对\n\n");
        
        // 诊断信息
        message.append("诊断信息：\n");
        message.append(diagnosticInfo);
        
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("蓝牙搜索失败")
                .setMessage(message.toString())
                .setPositiveButton("打开位置设置", (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNeutralButton("打开蓝牙设置", (dialog, which) -> {
                    openBluetoothSettings();
                })
                .setNegativeButton("重试", (dialog, which) -> {
                    startScan();
                })
                .show();
    }
    
    /**
     * 构建诊断信息
     */
    public final String buildDiagnosticInfo() {
        StringBuilder info = new StringBuilder();
        
        // 蓝牙状态
        info.append("蓝牙状态: ").append(bluetoothAdapter.isEnabled() ? "已开启" : "未开启").append("\n");
        
        // 位置服务状态
        info.append("位置服务: ").append(isLocationServiceEnabled() ? "已开启" : "未开启").append("\n");
        
        // 权限状态
        int permissionsGranted = 0;
        String[] requiredPermissions = com.example.Tobaccoprinter.manager.BluetoothPermissionManager.getRequiredPermissions();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted++;
            }
        }
        info.append("权限状态: ").append(permissionsGranted).append("/").append(requiredPermissions.length)
            .append(" 已授予").append("\n");
        
        // 设备信息
        info.append("设备: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        info.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        
        return info.toString();
    }
    
    /**
     * 检查位置服务是否开启
     */
    public final boolean isLocationServiceEnabled() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                return locationManager.isLocationEnabled();
            } else {
                // 兼容旧版本
                try {
                    int locationMode = android.provider.Settings.Secure.getInt(
                            getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
                    return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    Log.e("DeviceDiscoveryActivity", "Location mode setting not found", e);
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("DeviceDiscoveryActivity", "检查位置服务状态时出错", e);
            return false;
        }
    }
    
    /**
     * 打开系统蓝牙设置
     */
    public final void openBluetoothSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
            Toast.makeText(this, "请在系统设置的蓝牙中搜索并配对打印机，配对成功后返回本应用", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("DeviceDiscoveryActivity", "无法打开系统蓝牙设置", e);
            Toast.makeText(this, "请手动打开系统设置 > 蓝牙，搜索并配对打印机蓝牙", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 重置蓝牙适配器状态
     */
    public final void resetBluetoothAdapter() {
        try {
            Log.d("DeviceDiscoveryActivity", "尝试重置蓝牙适配器状态");
            
            // 1. 取消当前搜索
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
                Thread.sleep(200);
            }
            
            // 2. 尝试通过反射清理缓存
            try {
                java.lang.reflect.Method refreshMethod = BluetoothAdapter.class.getDeclaredMethod("refresh");
                refreshMethod.setAccessible(true);
                refreshMethod.invoke(bluetoothAdapter);
                Log.d("DeviceDiscoveryActivity", "蓝牙适配器缓存已清理");
            } catch (Exception e) {
                Log.d("DeviceDiscoveryActivity", "无法清理蓝牙适配器缓存: " + e.getMessage());
            }
            
            // 3. 短暂等待
            Thread.sleep(300);
            
        } catch (Exception e) {
            Log.w("DeviceDiscoveryActivity", "重置蓝牙适配器时出错", e);
        }
    }

    /**
     * 应用小米设备蓝牙搜索优化
     */
    public final void applyXiaomiScanOptimization() {
        try {
            Log.d("DeviceDiscoveryActivity", "应用小米设备蓝牙搜索优化");
            
            // 检查蓝牙扫描模式是否为可发现
            if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Log.d("DeviceDiscoveryActivity", "小米设备：尝试设置蓝牙为可发现状态");
            }
            
            // 检查位置权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                        == PackageManager.PERMISSION_GRANTED;
                if (!hasLocationPermission) {
                    Log.w("DeviceDiscoveryActivity", "小米设备缺少精确位置权限，这可能导致搜索失败");
                    // 显示小米设备特殊说明
                    showXiaomiLocationDialog();
                    return;
                }
            }
            
            // 短暂延迟
            Thread.sleep(200);
            Log.d("DeviceDiscoveryActivity", "小米设备蓝牙搜索优化完成");
            
        } catch (Exception e) {
            Log.w("DeviceDiscoveryActivity", "小米设备蓝牙搜索优化失败", e);
        }
    }

    /**
     * 停止BLE扫描
     */
    public final void stopBleScan() {
        if (bleScanner != null && bleScanCallback != null) {
            try {
                bleScanner.stopScan(bleScanCallback);
                Log.d("DeviceDiscoveryActivity", "BLE扫描已停止");
            } catch (Exception e) {
                Log.e("DeviceDiscoveryActivity", "停止BLE扫描失败", e);
            }
        }
    }

    /**
     * 开始BLE扫描
     */
    public final void startBleScan() {
        Log.d("DeviceDiscoveryActivity", "尝试使用BLE扫描");
        
        try {
            // 检查是否支持BLE扫描
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            
            // 获取BLE扫描器
            bleScanner = adapter.getBluetoothLeScanner();
            if (bleScanner == null) {
                Log.d("DeviceDiscoveryActivity", "BLE扫描器不可用");
                return;
            }
            
            Log.d("DeviceDiscoveryActivity", "BLE扫描器可用，开始BLE扫描");
            
            // 创建BLE扫描回调
            if (bleScanCallback == null) {
                bleScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        Log.d("DeviceDiscoveryActivity", "BLE扫描发现设备: " + 
                                result.getDevice().getAddress());
                        
                        // 处理发现的设备
                        onDeviceFound(result.getDevice());
                    }
                    
                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        Log.e("DeviceDiscoveryActivity", "BLE扫描失败，错误代码: " + errorCode);
                    }
                };
            }
            
            // 开始BLE扫描
            try {
                bleScanner.startScan(bleScanCallback);
                Log.d("DeviceDiscoveryActivity", "BLE扫描已启动");
                
                // 设置BLE扫描超时（10秒）
                mainHandler.removeCallbacks(bleTimeoutTask);
                mainHandler.postDelayed(bleTimeoutTask, 10000);
            } catch (SecurityException e) {
                Log.e("DeviceDiscoveryActivity", "BLE扫描权限不足", e);
            } catch (Exception e) {
                Log.e("DeviceDiscoveryActivity", "BLE扫描启动失败", e);
            }
            
        } catch (Exception e) {
            Log.e("DeviceDiscoveryActivity", "BLE扫描过程中发生错误", e);
        }
    }
}
