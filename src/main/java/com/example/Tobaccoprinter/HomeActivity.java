/*
 * Hosts the main screen: a bottom navigation bar that swaps fragments into one container, and an
 * options menu whose printer entry shows the Bluetooth connection status. Two sources write the
 * same status fields, bluetoothEnabled and connectedDeviceName. One is the bound
 * BluetoothConnectionService, read when the binding completes and again in onStart. The other is
 * the local state-change broadcasts received between onStart and onStop. Each update calls
 * invalidateOptionsMenu, so onPrepareOptionsMenu redraws the icon and the coloured title. The
 * service is bound in onCreate and unbound in onDestroy; the receiver is registered in onStart and
 * unregistered in onStop.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.Tobaccoprinter.utils.SafeFragmentManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeActivity extends AppCompatActivity {
    /**
     * State used when a broadcast has no state extra. Any value other than 3 counts as not
     * connected.
     */
    private static final int DEFAULT_VALUE = 0;
    private BluetoothConnectionService bluetoothService;
    /**
     * Set only when the connection callback delivers the service. bindRequested, by contrast, is
     * set as soon as binding is requested.
     */
    private boolean serviceBound = false;
    /** True from a successful bindService call until unbindService in onDestroy. */
    private boolean bindRequested = false;
    /**
     * True only while the reported state is 3, connected. It drives the menu icon and the title
     * colour.
     */
    private boolean bluetoothEnabled = false;
    /**
     * Name of the connected printer, or its address when the name cannot be read. It may stay null
     * while connected, and the menu then shows a generic label.
     */
    private String connectedDeviceName = null;
    /** Tab the templates screen opens on (1 industry, else my templates); read and reset by ViewCallbacks. */
    public int targetTabIndex = 1;
    /** Search text handed to the templates screen once; ViewCallbacks passes it on and clears it. */
    public String pendingSearchQuery = null;

    // 服务连接
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            bluetoothService = binder.getService();
            serviceBound = true;
            Log.d("HomeActivity", "BluetoothConnectionService connected to HomeActivity");
            if (bluetoothService != null) {
                // 状态3表示已连接
                bluetoothEnabled = bluetoothService.getState() == 3;
                BluetoothDevice device = bluetoothService.connectedDevice; // Directly access the member field
                if (device != null) {
                    try {
                        // From Android 12 (S), reading the device name needs BLUETOOTH_CONNECT.
                        // Earlier versions read the name directly; without the permission, the
                        // address is shown instead.
                        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            connectedDeviceName = device.getName();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            connectedDeviceName = device.getName();
                        } else {
                            // 未授予BLUETOOTH_CONNECT权限时使用地址
                            connectedDeviceName = device.getAddress();
                        }
                    } catch (SecurityException se) {
                        // getName throws when the permission is missing, so the address is used
                        // and the menu still shows an identifier.
                        connectedDeviceName = device.getAddress(); // Fallback to address on SecurityException
                        Log.e("HomeActivity", "SecurityException getting device name onServiceConnected: " + se.getMessage());
                    }
                } else {
                    connectedDeviceName = null;
                }
                // Makes onPrepareOptionsMenu run again so the printer item reflects the state just
                // read.
                invalidateOptionsMenu(); // 更新菜单显示
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("HomeActivity", "BluetoothConnectionService disconnected from HomeActivity");
            // Android calls this when the connection is lost, not on unbindService, so the status
            // falls back to not connected.
            bluetoothService = null;
            serviceBound = false;
            bluetoothEnabled = false;
            connectedDeviceName = null;
            invalidateOptionsMenu(); // 更新菜单显示
        }
    };

    // 蓝牙状态变化广播接收器
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null)
                return;

            // Only this action changes the status fields.
            if ("com.example.Tobaccoprinter.ACTION_STATE_CHANGED".equals(intent.getAction())) {
                // A missing state extra yields DEFAULT_VALUE 0, which is treated as not connected.
                int state = intent.getIntExtra("com.example.Tobaccoprinter.EXTRA_STATE", DEFAULT_VALUE);
                // 状态3表示已连接
                bluetoothEnabled = state == 3;
                if (bluetoothEnabled) {
                    // The broadcast may carry the device. When it does not, the service's
                    // connectedDevice is tried next; if both are absent, the previously stored
                    // name is kept.
                    BluetoothDevice device = intent.getParcelableExtra("com.example.Tobaccoprinter.EXTRA_DEVICE");
                    if (device != null) {
                        try {
                            if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                connectedDeviceName = device.getName();
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                connectedDeviceName = device.getName();
                            } else {
                                connectedDeviceName = device.getAddress();
                            }
                        } catch (SecurityException se) {
                            connectedDeviceName = device.getAddress();
                            Log.e("HomeActivity", "SecurityException getting device name in receiver: " + se.getMessage());
                        }
                    } else if (serviceBound && bluetoothService != null && bluetoothService.connectedDevice != null) {
                        BluetoothDevice serviceDevice = bluetoothService.connectedDevice;
                        try {
                            if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                connectedDeviceName = serviceDevice.getName();
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                connectedDeviceName = serviceDevice.getName();
                            } else {
                                connectedDeviceName = serviceDevice.getAddress();
                            }
                        } catch (SecurityException se) {
                            connectedDeviceName = serviceDevice.getAddress();
                            Log.e("HomeActivity", "SecurityException getting device name from service in receiver: " + se.getMessage());
                        }
                    }
                } else {
                    // Any state other than connected clears the name, so an old printer name is
                    // not shown.
                    connectedDeviceName = null;
                }
                invalidateOptionsMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // 设置底部导航
        try {
            BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

            // A missing view is logged rather than thrown, so the activity still opens and binds
            // the service.
            if (bottomNavigationView == null) {
                Log.e("HomeActivity", "Bottom navigation view not found!");
            } else {
                // 设置导航项选择监听器
                bottomNavigationView.setOnItemSelectedListener(new ViewCallbacks(this));

                // 默认选择主页标签例
                bottomNavigationView.setSelectedItemId(R.id.nav_home);
            }
        } catch (Exception e) {
            Log.e("HomeActivity", "Error setting up bottom navigation: " + e.getMessage(), e);
        }

        // 绑定蓝牙服务
        Intent serviceIntent = new Intent(this, BluetoothConnectionService.class);
        // bindService returns false when the service cannot be bound. That result gates
        // unbindService in onDestroy, because unbinding a connection that was never bound throws.
        bindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 注册蓝牙状态监听器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.Tobaccoprinter.ACTION_STATE_CHANGED");
        intentFilter.addAction("com.example.Tobaccoprinter.ACTION_DEVICE_NAME");
        // Paired with unregisterReceiver in onStop, so status broadcasts are received only while
        // the activity is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, intentFilter);

        // Refresh initial state based on service if bound and available
        if (serviceBound && bluetoothService != null) {
            bluetoothEnabled = bluetoothService.getState() == 3;
            BluetoothDevice device = bluetoothService.connectedDevice; // Directly access the member field
            if (device != null) {
                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        connectedDeviceName = device.getName();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        connectedDeviceName = device.getName();
                    } else {
                        connectedDeviceName = device.getAddress();
                    }
                } catch (SecurityException se) {
                    connectedDeviceName = device.getAddress();
                    Log.e("HomeActivity", "SecurityException getting device name onStart: " + se.getMessage());
                }
            } else {
                connectedDeviceName = null;
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑蓝牙服务
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The printer item also serves as the status display that onPrepareOptionsMenu updates.
        if (item.getItemId() == R.id.action_printer_manager) {
            // 打开打印机管理界面
            Intent intent = new Intent(HomeActivity.this, PrinterManagerActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_print_records) {
            // the whole print history, beyond the home tab's pages
            startActivity(new Intent(this, PrintRecordActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu. The printer entry is looked up by id and skipped
        // if the menu lacks it.
        MenuItem bluetoothItem = menu.findItem(R.id.action_printer_manager);
        if (bluetoothItem != null) {
            SpannableString title;
            if (bluetoothEnabled) {
                bluetoothItem.setIcon(R.drawable.ic_bluetooth_connected);
                if (connectedDeviceName != null && !connectedDeviceName.isEmpty()) {
                    title = new SpannableString("已连接: " + connectedDeviceName);
                    // The whole title turns green, e.g. a name ABC gives 已连接: ABC.
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), 0, title.length(), 0); // Green text
                } else {
                    title = new SpannableString("已连接"); // More generic if name is somehow null despite bluetoothEnabled
                    title.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), 0, title.length(), 0); // Green text
                }
            } else {
                bluetoothItem.setIcon(R.drawable.ic_bluetooth_disabled);
                title = new SpannableString("未连接");
                title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0); // Red text
            }
            bluetoothItem.setTitle(title);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 取消注册广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
    }

    // 选择特定的标签
    public void selectTab(int tabIndex) {
        // 记录标签索引
        targetTabIndex = tabIndex;

        // 设置底部导航选中项
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        // targetTabIndex is set first so the navigation listener, fired by setSelectedItemId,
        // reads the requested tab when it opens the screen behind nav_recent.
        if (bottomNav != null) {
            bottomNav.setSelectedItemId(R.id.nav_recent);
        }
    }

    // Fragment替换方法，增加安全性
    public void loadFragment(Fragment fragment) {
        try {
            // A false return from SafeFragmentManager only shows a toast. A thrown exception
            // instead triggers the direct replace below.
            boolean success = SafeFragmentManager.replaceFragment(getSupportFragmentManager(), R.id.fragment_container, fragment);
            if (!success) {
                Log.e("HomeActivity", "Failed to replace fragment: " + fragment.getClass().getSimpleName());
                Toast.makeText(this, "页面切换失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("HomeActivity", "Exception in replaceFragment", e);
            // 尝试使用备用方法
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                // commitAllowingStateLoss still commits after the activity's state has been saved,
                // where commit would throw. The cost is that this change may be lost when the
                // state is restored.
                transaction.commitAllowingStateLoss();
            } catch (Exception fallbackException) {
                Log.e("HomeActivity", "Fallback fragment replacement also failed", fallbackException);
                Toast.makeText(this, "页面切换失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
