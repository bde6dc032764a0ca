/*
 * Drives the home screen: it binds to BluetoothConnectionService while the fragment is started and
 * shows the service's connection state on the connect button, lists locally saved templates newest
 * first, runs a one-time scroll hint after the first layout, and shows a first-launch agreement
 * dialog. The new-label dialog stores its choices (direction, paper type, colour mode and an
 * optional filtered background image) in instance fields, and createNewLabel passes them to
 * TemplateEditorActivity as extras. A QR scan comes back through onActivityResult and is matched
 * against the cloud entries of the shared template manifest. A match opens in the editor;
 * otherwise the text goes to HomeActivity's cloud tab as a search. Views and listeners are set up
 * in onViewCreated, the service bind and the receiver are paired between onStart and onStop, and
 * template data is reloaded on every onResume.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;
import com.example.Tobaccoprinter.manager.LocalTemplateManifestManager;
import com.example.Tobaccoprinter.model.BannerItem;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.example.Tobaccoprinter.view.BannerCarouselView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.normefen.LeYinPrint.webviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 首页：蓝牙连接、新建标签、扫码建模与最近模板
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the image
     * picker's result from the scanner's, so the two values must stay distinct.
     */
    private static final int REQUEST_CODE_SCAN_QR = 1002;
    private static final int REQUEST_IMAGE_PICK = 1001;

    // UI组件
    private ScrollView scrollViewHome;
    /**
     * Read by runHalfPageScroll, which derives the scroll distance from this view's measured
     * height.
     */
    private View welcomeImageContainer;
    private View functionButtonsContainer;
    private LinearLayout welcomePlaceholder;
    private View recentTemplatesCard; // 最近模板卡片
    private GridView recentTemplatesGridView;
    /**
     * updateEmptyState shows this container and recentTemplatesGridView as opposites, and does
     * nothing unless both fields are set.
     */
    private LinearLayout emptyStateContainer;
    /**
     * Assigned in setupClickListeners rather than initViews. Every method that touches it checks
     * for null first, because service callbacks and onResume can still run after onViewCreated
     * returned early.
     */
    private Button btnConnectPrinter;
    private BannerCarouselView bannerCarousel;
    /**
     * Created in setupTabLayout before the mediator is attached; configureTab reads tab titles
     * from it by position.
     */
    private HomeTabAdapter tabAdapter;

    /**
     * Attached once in setupTabLayout and detached in onDestroy.
     */
    private TabLayoutMediator tabLayoutMediator;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    // 数据
    private TemplateAdapter recentTemplatesAdapter;
    /**
     * One list instance shared with recentTemplatesAdapter. loadRecentTemplates clears and refills
     * it in place, and onRecentTemplateClick indexes it by grid position, so it is only ever
     * mutated, never swapped for a new list.
     */
    private List<MyTemplatesFragment.TemplateItem> recentTemplateItems = new ArrayList<>();

    // 对话框相关
    private AlertDialog newLabelDialog;
    /**
     * Absolute path of the saved, colour-processed background, or null when none is chosen. It is
     * cleared whenever the dialog is built and whenever the background switch is turned off.
     */
    private String selectedBackgroundImagePath = null;
    /**
     * Holds 0, 90, 180 or 270, set from the direction buttons. These four selection fields are
     * reset each time the new-label dialog is built and are read by createNewLabel.
     */
    private int selectedPrintDirection = 0; // 存储选中的打印方向角度
    /**
     * Must equal one of the strings in the paperTypes array in setupNewLabelDialogViews; this
     * default matches index 1 there.
     */
    private String selectedPaperType = "不干胶"; // 存储选中的纸张类型
    /**
     * Also decides how a picked background is filtered, because processImageByColorMode compares
     * against these exact strings.
     */
    private String selectedColorMode = "彩色"; // 存储选中的彩色模式

    // 蓝牙服务相关状态
    private BluetoothConnectionService mBluetoothService;
    /**
     * Set only by the service connection callbacks, and cleared in onStop and onDestroy.
     */
    private boolean mServiceBound = false;
    /**
     * Derived in updateBluetoothConnectionStatus; together with mConnectedDeviceName it decides
     * whether the button shows its connected or disconnected look.
     */
    private boolean mIsPrinterConnected = false;
    private String mConnectedDeviceName = null;

    // 智能滑动相关
    private Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the one-time smart scroll. The global layout listener sets it before removing itself,
     * and onResume clears it again.
     */
    private boolean hasTriggeredSmartScroll = false;

    // 蓝牙服务连接
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs on the main thread once the bind requested in onStart completes. The binder comes
        // from the same process, so the cast yields the service object directly and its state can
        // be read at once to refresh the button.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            mBluetoothService = binder.getService();
            mServiceBound = true;
            Log.d(TAG, "BluetoothConnectionService connected to HomeFragment");

            // 连接成功后立即更新状态
            updateBluetoothConnectionStatus();
        }

        // Called when the service connection is lost unexpectedly. The cached state is wiped so
        // the button falls back to the disconnected text instead of keeping a stale device name.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "BluetoothConnectionService disconnected from HomeFragment");
            mBluetoothService = null;
            mServiceBound = false;
            mIsPrinterConnected = false;
            mConnectedDeviceName = null;
            updateBluetoothButtonDisplay();
        }
    };

    // 广播接收器，用于监听蓝牙状态变化
    private final BroadcastReceiver mServiceStateReceiver = new BroadcastReceiver() {
        // A broadcast with this action only triggers a fresh read from the bound service; no data
        // from the intent is used, so nothing changes while mBluetoothService is still null.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if ("com.example.Tobaccoprinter.ACTION_STATE_CHANGED".equals(action)) {
                updateBluetoothConnectionStatus();
            }
        }
    };

    /**
     * Only inflates the layout; all view lookups and listeners happen in onViewCreated against the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The steps run in a fixed order: the agreement check, then view lookup, banner data,
     * listeners (which also assign btnConnectPrinter), and last the one-shot layout listener. An
     * exception from a missing view lands in the catch, which logs it and calls super again inside
     * its own guard; the remaining steps are left undone.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            Log.d(TAG, "onViewCreated() called");

            // 安全检查
            if (!isAdded() || getActivity() == null) {
                // Returning here skips every later setup step, so fields such as btnConnectPrinter
                // stay null for the lifetime of this view.
                Log.w(TAG, "Fragment not properly attached in onViewCreated()");
                return;
            }

            checkAndShowUserAgreement();

            Log.d(TAG, "开始初始化视图");
            initViews(view);

            // 初始化Banner轮播图
            Log.d(TAG, "开始初始化Banner轮播图");
            setupBannerCarousel();

            Log.d(TAG, "开始设置点击监听器");
            // btnConnectPrinter is assigned in this call. The lifecycle places this before onStart
            // binds the service, so the first status refresh normally finds the button.
            setupClickListeners(view);

            Log.d(TAG, "开始设置智能滑动逻辑");
            // Installed last, so the layout listener observes a tree whose content has already
            // been filled in.
            setupSmartScrolling();

            Log.d(TAG, "onViewCreated() completed");
        } catch (Exception e) {
            Log.e(TAG, "Error in onViewCreated(): " + e.getMessage(), e);
            // 恢复到安全状态
            try {
                super.onViewCreated(view, savedInstanceState);
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onViewCreated(): " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Paired with onStop: the bind and the receiver registration made here are undone there, so
     * the fragment follows service state only while it is started.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            Log.d(TAG, "onStart() called");

            // 安全检查
            if (!isAdded() || getActivity() == null) {
                Log.w(TAG, "Fragment not properly attached in onStart()");
                return;
            }

            // 绑定蓝牙服务
            Intent serviceIntent = new Intent(getActivity(), BluetoothConnectionService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. The connection is a field
            // so that the same instance can be handed to unbindService later.
            getActivity().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

            // 注册服务状态广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.Tobaccoprinter.ACTION_STATE_CHANGED");
            // Registered through LocalBroadcastManager, so only broadcasts sent in-process through
            // that manager reach the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mServiceStateReceiver, filter);

        } catch (Exception e) {
            Log.e(TAG, "Error in onStart(): " + e.getMessage(), e);
            try {
                super.onStart();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStart(): " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Each resume re-reads the saved template files, queries the service again (it may already be
     * bound from onStart), posts the focus work for the button and restarts banner auto-scroll,
     * which onPause stops.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            Log.d(TAG, "onResume() called");

            // 安全检查
            if (!isAdded() || getActivity() == null) {
                Log.w(TAG, "Fragment not properly attached in onResume()");
                return;
            }

            // 测试按钮引用状态
            debugButtonStatus();

            // 重新加载最近使用的模板数据
            loadRecentTemplates();

            // 重置智能滑动标志（每次回到页面时重新评估）
            hasTriggeredSmartScroll = false;

            // 每次恢复时都主动查询服务的当前状态
            updateBluetoothConnectionStatus();

            // 检查蓝牙按钮是否准备就绪
            ensureButtonReady();

            // 启动Banner轮播自动播放
            if (bannerCarousel != null) {
                bannerCarousel.startAutoScroll();
                Log.d(TAG, "Banner carousel auto-play started");
            }

            Log.d(TAG, "onResume() completed");
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume(): " + e.getMessage(), e);
            try {
                super.onResume();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onResume(): " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Posting defers the focus work to a later turn of the UI loop, after any pending layout. If
     * the button is not yet attached, View.post holds the runnable until it is.
     */
    private void ensureButtonReady() {
        if (btnConnectPrinter == null) {
            return;
        }

        Log.d(TAG, "确保按钮准备就绪...");

        // 使用post确保在下一个UI循环中执行
        btnConnectPrinter.post(new HomeFragmentRunnable(this, 1));
    }

    /**
     * 设置焦点（应该在显示完成后调用）
     */
    static void requestButtonFocus(HomeFragment fragment) {
        // Static, so it reaches the fragment only through its argument. The isAdded check keeps it
        // from touching the button after the fragment was detached while the post was pending.
        if (fragment.btnConnectPrinter == null || !fragment.isAdded()) {
            return;
        }

        Log.d(TAG, "设置按钮可获得焦点并请求焦点");
        // Focusable in touch mode is needed; without it requestFocus has no effect while the
        // device is in touch mode.
        fragment.btnConnectPrinter.setFocusable(true);
        fragment.btnConnectPrinter.setFocusableInTouchMode(true);
        fragment.btnConnectPrinter.requestFocus();

        // 焦点设置后检查按钮状态
        Log.d(TAG, "延迟后的按钮状态检查:");
        fragment.debugButtonStatus();
    }

    /**
     * 输出蓝牙按钮的当前状态，便于调试
     */
    private void debugButtonStatus() {
        // Logs the button's state and changes nothing.
        Log.d(TAG, "=== 按钮状态调试 ===");
        Log.d(TAG, "btnConnectPrinter是否为null: " + (btnConnectPrinter == null));
        if (btnConnectPrinter != null) {
            Log.d(TAG, "按钮是否可见: " + (btnConnectPrinter.getVisibility() == View.VISIBLE));
            Log.d(TAG, "按钮是否启用: " + btnConnectPrinter.isEnabled());
            Log.d(TAG, "按钮是否可点击: " + btnConnectPrinter.isClickable());
            Log.d(TAG, "按钮文本: " + btnConnectPrinter.getText());
            Log.d(TAG, "按钮是否有点击监听器: " + btnConnectPrinter.hasOnClickListeners());
            Log.d(TAG, "按钮是否有焦点: " + btnConnectPrinter.hasFocus());
            Log.d(TAG, "按钮是否可获得焦点: " + btnConnectPrinter.isFocusable());
        }
        Log.d(TAG, "==================");
    }

    /**
     * Auto-scroll is stopped before super.onPause, so the banner sits idle whenever the fragment
     * is not resumed; onResume restarts it.
     */
    @Override
    public void onPause() {
        try {
            Log.d(TAG, "onPause() called");

            // 停止Banner轮播自动播放
            if (bannerCarousel != null) {
                bannerCarousel.stopAutoScroll();
                Log.d(TAG, "Banner carousel auto-play stopped");
            }

            super.onPause();
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause(): " + e.getMessage(), e);
            try {
                super.onPause();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onPause(): " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onStop() {
        try {
            Log.d(TAG, "onStop() called");

            // 注销广播接收器
            if (getActivity() != null) {
                try {
                    // Mirrors the registration made in onStart.
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mServiceStateReceiver);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Broadcast receiver already unregistered");
                }
            }

            // 解绑蓝牙服务
            if (getActivity() != null) {
                try {
                    // The bind made in onStart is released even if onServiceConnected never ran.
                    getActivity().unbindService(mServiceConnection);
                    // Reset only when unbindService returns normally. mBluetoothService itself
                    // keeps its reference until onDestroy or onServiceDisconnected clears it.
                    mServiceBound = false;
                } catch (IllegalArgumentException e) {
                    // unbindService throws IllegalArgumentException when this connection is not
                    // currently bound; that case ends up here.
                    Log.d(TAG, "Service already unbound");
                }
            }

            super.onStop();
        } catch (Exception e) {
            Log.e(TAG, "Error in onStop(): " + e.getMessage(), e);
            try {
                super.onStop();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStop(): " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Detaches the tab mediator and cancels every pending scroll step, so no delayed scroll runs
     * against a destroyed fragment. It then drops the cached service state.
     */
    @Override
    public void onDestroy() {
        try {
            Log.d(TAG, "onDestroy() called");

            // 清理资源
            if (tabLayoutMediator != null) {
                try {
                    tabLayoutMediator.detach();
                } catch (Exception e) {
                    Log.e(TAG, "Error detaching TabLayoutMediator: " + e.getMessage(), e);
                }
            }
            if (scrollHandler != null) {
                try {
                    // Passing null removes every callback and message on this handler, which
                    // covers each postDelayed scroll step.
                    scrollHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    Log.e(TAG, "Error clearing scroll handler: " + e.getMessage(), e);
                }
            }

            // 清理数据
            mBluetoothService = null;
            mServiceBound = false;
            mIsPrinterConnected = false;
            mConnectedDeviceName = null;

            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy(): " + e.getMessage(), e);
            try {
                super.onDestroy();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onDestroy(): " + ex.getMessage(), ex);
            }
        }
    }

        /**
         * Finds the scroll view, containers, banner and tab views, then wires the pager, which
         * needs both tab views. The connect button is looked up later, in setupClickListeners.
         */
        private void initViews(View view) {

        scrollViewHome = view.findViewById(R.id.scrollViewHome);
        functionButtonsContainer = view.findViewById(R.id.functionButtonsContainer);
      
        recentTemplatesCard = view.findViewById(R.id.recentTemplatesCard);
        bannerCarousel = view.findViewById(R.id.bannerCarousel);
        
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        setupTabLayout();

    }

    private void setupTabLayout() {
        // When either tab view is missing from the layout, nothing is wired and tabAdapter stays
        // null.
        if (getActivity() == null || tabLayout == null || viewPager == null) return;
        tabAdapter = new HomeTabAdapter(getActivity());
        // The adapter must be set on the ViewPager2 before attach, because attach throws
        // IllegalStateException otherwise.
        viewPager.setAdapter(tabAdapter);
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new ViewCallbacks(this));
        tabLayoutMediator.attach();
    }

    /**
     * Called with each tab and its position while the mediator builds tabs; relies on tabAdapter
     * having been set in setupTabLayout.
     */
    static void configureTab(HomeFragment fragment, TabLayout.Tab tab, int position) {
        tab.setText(fragment.tabAdapter.getTabTitle(position));
    }

    /**
     * Gives the carousel a fixed list of three local drawables, each paired with a link. Playback
     * is started and stopped separately, in onResume and onPause.
     */
    private void setupBannerCarousel() {
        if (bannerCarousel == null) {
            Log.w(TAG, "bannerCarousel is null, cannot setup");
            return;
        }

        // 创建Banner数据列表 - 请在这里配置您的Banner数据
        List<BannerItem> bannerItems = new ArrayList<>();

        // Banner 1 - 本地图片
        BannerItem item1 = new BannerItem(
            R.drawable.ic_banner_1,
            "https://item.taobao.com/item.htm?ft=t&id=100000000001"
        );
        bannerItems.add(item1);

        // Banner 2 - 本地图片
        BannerItem item2 = new BannerItem(
            R.drawable.ic_banner_2,
            "https://item.taobao.com/item.htm?ft=t&id=100000000002"
        );
        bannerItems.add(item2);

        // Banner 3 - 本地图片
        BannerItem item3 = new BannerItem(
            R.drawable.ic_banner_3,
            "https://item.taobao.com/item.htm?ft=t&id=100000000001"
        );
        bannerItems.add(item3);

        // 设置数据到轮播图
        bannerCarousel.setBannerItems(bannerItems);

        Log.d(TAG, "Banner carousel setup completed with " + bannerItems.size() + " items");
    }

    /**
     * Each listener forwards to a small named method. A view missing from the layout throws here,
     * and onViewCreated's catch leaves the later listeners unset.
     */
    private void setupClickListeners(View view) {
        // 蓝牙按钮
        btnConnectPrinter = view.findViewById(R.id.btnConnectPrinter);
        btnConnectPrinter.setOnClickListener(v -> openPrinterManager(v));

        // 新建标签
        LinearLayout btnNewLabel = view.findViewById(R.id.btnNewLabel);
        btnNewLabel.setOnClickListener(v -> newLabelClicked(v));

        // 扫码建模
        LinearLayout btnScanModeling = view.findViewById(R.id.btnScanModeling);
        btnScanModeling.setOnClickListener(v -> scanModelingClicked(v));

        // 云端模板
        LinearLayout btnCloudTemplates = view.findViewById(R.id.btnCloudTemplates);
        btnCloudTemplates.setOnClickListener(v -> cloudTabClicked(v));
    }

    private void openPrinterManager(View view) {
        Intent intent = new Intent(getActivity(), PrinterManagerActivity.class);
        startActivity(intent);
    }

    private void newLabelClicked(View view) {
        showNewLabelDialog();
    }

    private void scanModelingClicked(View view) {
        showScanModelingDialog();
    }

    private void cloudTabClicked(View view) {
        // 切换到HomeActivity的Cloud Tab (index 1)
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).selectTab(1);
        }
    }

    // ==================== 蓝牙状态 ====================

    /**
     * 根据蓝牙支持、开启状态和权限显示对应的提示对话框
     */
    private void showBluetoothPermissionDialog() {
        // Tests three conditions in order and shows a dialog only for the first that fails: no
        // adapter, adapter turned off, then missing permissions. When all three pass, no dialog
        // appears. The two dialogs the user can act on both lead to PrinterManagerActivity.
        if (getContext() == null || getActivity() == null) return;

        // 设备不支持蓝牙
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            new AlertDialog.Builder(getContext())
                    .setTitle("设备不支持蓝牙")
                    .setMessage("您的设备不支持蓝牙功能，无法连接打印机。")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }

        // 蓝牙未开启
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("需要开启蓝牙")
                    .setMessage("为了连接打印机，请先开启蓝牙功能。")
                    .setPositiveButton("去开启", (dialog, which) ->
                            startActivity(new Intent(getActivity(), PrinterManagerActivity.class)))
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }

        // 缺少蓝牙权限
        if (!BluetoothPermissionManager.hasPermissions(getContext())) {
            new AlertDialog.Builder(getContext())
                    .setTitle("需要蓝牙权限")
                    .setMessage("为了连接和管理打印机，示例应用需要您授予完整的蓝牙权限：\n\n"
                            + "• 蓝牙扫描权限 - 搜索附近的打印机\n"
                            + "• 蓝牙连接权限 - 连接和管理打印机\n"
                            + "• 蓝牙广播权限 - 维持稳定连接\n\n"
                            + "请在打印机管理页面中授予这些权限。")
                    .setPositiveButton("去授权", (dialog, which) ->
                            startActivity(new Intent(getActivity(), PrinterManagerActivity.class)))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * 从蓝牙服务读取当前连接状态和设备名称
     */
    private void updateBluetoothConnectionStatus() {
        // Returns without touching the button until the service is bound; onServiceConnected calls
        // this again once it is.
        if (mBluetoothService == null) {
            return;
        }

        // 状态 3 表示已连接
        mIsPrinterConnected = mBluetoothService.getState() == 3;
        // The device is read straight from the service and may be set while the state is not
        // connected; the name is kept only when both agree, and is null otherwise.
        BluetoothDevice device = mBluetoothService.connectedDevice;
        if (device != null && mIsPrinterConnected) {
            try {
                // On newer Android versions getName needs the Bluetooth connect permission and
                // throws SecurityException without it. In that case, or when the name is null or
                // empty, the device's hardware address is shown instead.
                mConnectedDeviceName = device.getName();
                if (mConnectedDeviceName == null || mConnectedDeviceName.isEmpty()) {
                    mConnectedDeviceName = device.getAddress();
                }
            } catch (SecurityException e) {
                mConnectedDeviceName = device.getAddress();
                Log.e(TAG, "SecurityException getting device name: " + e.getMessage());
            }
        } else {
            mConnectedDeviceName = null;
        }
        updateBluetoothButtonDisplay();
    }

    /**
     * 根据连接状态更新蓝牙按钮的文字和背景
     */
    private void updateBluetoothButtonDisplay() {
        // A connected state needs both the flag and a name. It shows the connected text,
        // background and selected state; anything else shows the default text and background.
        if (btnConnectPrinter == null) {
            return;
        }

        if (mIsPrinterConnected && mConnectedDeviceName != null) {
            btnConnectPrinter.setText("已连接 " + mConnectedDeviceName);
            btnConnectPrinter.setBackgroundResource(R.drawable.button_connected_background);
            btnConnectPrinter.setSelected(true);
            // Besides requesting focus right away, this posts a runnable to the button so further
            // work runs on a later turn of the UI loop.
            btnConnectPrinter.requestFocus();
            btnConnectPrinter.post(new HomeFragmentRunnable(this, 2));
        } else {
            btnConnectPrinter.setText("去连接");
            btnConnectPrinter.setBackgroundResource(R.drawable.button_disconnected_background);
            btnConnectPrinter.setSelected(false);
        }
    }

    /**
     * Has no null check, so it must only run while btnConnectPrinter is set.
     */
    static void selectBluetoothButton(HomeFragment fragment) {
        fragment.btnConnectPrinter.setSelected(true);
    }

    /**
     * The positive button goes through startScan to startQRCodeScan; the scan result comes back in
     * onActivityResult.
     */
    private void showScanModelingDialog() {
        if (getContext() == null) return;

        new AlertDialog.Builder(getContext())
                .setTitle("扫码建模")
                .setMessage("扫描标签纸包装上的二维码，可快速创建标签模板")
                .setIcon(R.drawable.ic_scan_qr)
                .setPositiveButton("开始扫描", this::startScan)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Each call builds a fresh dialog view and replaces newLabelDialog, so the cancel, confirm and
     * preview code always act on the latest dialog.
     */
    private void showNewLabelDialog() {
        if (getContext() == null) return;

        // 创建自定义布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_new_label, null);

        // 设置视图点击监听和初始化选择状态
        setupNewLabelDialogViews(dialogView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);

        newLabelDialog = builder.create();
        newLabelDialog.show();
    }

    /**
     * Resets the four selection fields first, so choices from an earlier dialog never carry over,
     * then wires three button groups, each with a parallel value array. The default name adds the
     * millisecond clock modulo 10000: a clock ending in ...81234 gives 新建标签_1234. The suffix
     * ranges from 0 to 9999 and can repeat.
     */
    private void setupNewLabelDialogViews(View dialogView) {
        // 初始化状态
        selectedBackgroundImagePath = null;
        selectedPrintDirection = 0;
        selectedPaperType = "不干胶";
        selectedColorMode = "彩色";

        // 找到各个控件
        EditText etLabelName = dialogView.findViewById(R.id.etLabelName);
        EditText etLabelWidth = dialogView.findViewById(R.id.etLabelWidth);
        EditText etLabelHeight = dialogView.findViewById(R.id.etLabelHeight);

        // 打印方向按钮
        Button btnDirection0 = dialogView.findViewById(R.id.btnDirection0);
        Button btnDirection90 = dialogView.findViewById(R.id.btnDirection90);
        Button btnDirection180 = dialogView.findViewById(R.id.btnDirection180);
        Button btnDirection270 = dialogView.findViewById(R.id.btnDirection270);
        // The array order defines the index: position i stands for angle i*90, and
        // updateDirectionButtonSelection highlights by that index.
        Button[] directionButtons = {btnDirection0, btnDirection90, btnDirection180, btnDirection270};

        // 纸张类型按钮
        Button btnPaperRoll = dialogView.findViewById(R.id.btnPaperRoll);
        Button btnDryPaper = dialogView.findViewById(R.id.btnDryPaper);
        Button btnCardPaper = dialogView.findViewById(R.id.btnCardPaper);
        Button btnTransparent = dialogView.findViewById(R.id.btnTransparent);
        Button[] paperTypeButtons = {btnPaperRoll, btnDryPaper, btnCardPaper, btnTransparent};
        // Parallel to paperTypeButtons: the button at index i selects paperTypes[i], so both
        // arrays must keep the same order and length.
        String[] paperTypes = {"小票纸", "不干胶", "卡纸", "透明贴"};

        // 背景图选择
        Switch switchBackgroundImage = dialogView.findViewById(R.id.switchBackgroundImage);
        LinearLayout imageSelectLayout = dialogView.findViewById(R.id.imageSelectLayout);
        LinearLayout imageUploadLayout = dialogView.findViewById(R.id.imageUploadLayout);
        ImageView ivPreviewImage = dialogView.findViewById(R.id.ivPreviewImage);

        // 彩色模式选择按钮
        Button btnColorMode = dialogView.findViewById(R.id.btnColorMode);
        Button btnGrayMode = dialogView.findViewById(R.id.btnGrayMode);
        Button btnBlackWhiteMode = dialogView.findViewById(R.id.btnBlackWhiteMode);
        Button[] colorModeButtons = {btnColorMode, btnGrayMode, btnBlackWhiteMode};
        // Parallel to colorModeButtons; processImageByColorMode compares against these same
        // strings.
        String[] colorModes = {"彩色", "灰色", "黑白"};

        // 按钮
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        // 设置默认值
        etLabelName.setText("新建标签_" + (System.currentTimeMillis() % 10000));

        // 设置打印方向按钮点击事件
        for (int i = 0; i < directionButtons.length; i++) {
            // Index 2 gives 180. onPrintDirectionSelected divides by 90 to recover the index.
            final int angle = i * 90;
            directionButtons[i].setOnClickListener(new MultiActionClickListener(this, angle, directionButtons, 0));
        }

        // 设置纸张类型按钮点击事件
        for (int i = 0; i < paperTypeButtons.length; i++) {
            final int index = i;
            // index is copied per iteration, so each lambda selects its own entry rather than the
            // loop's final value.
            paperTypeButtons[i].setOnClickListener(v -> paperTypeSelected(paperTypes, index, paperTypeButtons, v));
        }

        // 设置彩色模式按钮点击事件
        for (int i = 0; i < colorModeButtons.length; i++) {
            final int index = i;
            colorModeButtons[i].setOnClickListener(v -> colorModeSelected(colorModes, index, colorModeButtons, v));
        }

        // 设置默认选择状态（0度和彩色）
        updateDirectionButtonSelection(directionButtons, 0);
        // These initial indices must agree with the field defaults set at the top of this method:
        // 0 for 0°, 1 for 不干胶 and 0 for 彩色.
        updatePaperTypeButtonSelection(paperTypeButtons, 1); // 默认"不干胶"
        updateColorModeButtonSelection(colorModeButtons, 0); // 默认"彩色"

        // 背景图开关事件
        switchBackgroundImage.setOnCheckedChangeListener((buttonView, isChecked) -> backgroundSwitchChanged(
                imageSelectLayout, ivPreviewImage, imageUploadLayout, buttonView, isChecked));

        // 点击上传区域选择图片
        imageUploadLayout.setOnClickListener(v -> pickImageClicked(v));

        // 取消按钮
        btnCancel.setOnClickListener(v -> cancelNewLabel(v));

        // 确认按钮
        btnConfirm.setOnClickListener(v -> confirmNewLabel(etLabelName, etLabelWidth, etLabelHeight, v));
    }

    // ==================== Dialog事件处理方法 ====================

    static void onPrintDirectionSelected(HomeFragment fragment, int angle, Button[] directionButtons, View v) {
        // Static, so the fragment arrives as an argument. The raw angle stored here is what
        // createNewLabel later sends as PRINT_DIRECTION.
        fragment.selectedPrintDirection = angle;
        fragment.updateDirectionButtonSelection(directionButtons, angle / 90);
    }

    /**
     * Highlights exactly one button in the group and greys the rest; an index outside the array
     * leaves all of them grey. The paper and colour variants below work the same way.
     */
    private void updateDirectionButtonSelection(Button[] directionButtons, int selectedIndex) {
        for (int i = 0; i < directionButtons.length; i++) {
            if (i == selectedIndex) {
                directionButtons[i].setBackgroundResource(R.drawable.button_primary_background);
                directionButtons[i].setTextColor(getResources().getColor(android.R.color.white));
            } else {
                directionButtons[i].setBackgroundResource(R.drawable.button_secondary_background);
                directionButtons[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    /**
     * The field and the highlight are updated together, so the stored value always matches the
     * visible selection.
     */
    private void paperTypeSelected(String[] paperTypes, int index, Button[] paperTypeButtons, View v) {
        selectedPaperType = paperTypes[index];
        updatePaperTypeButtonSelection(paperTypeButtons, index);
    }

    private void updatePaperTypeButtonSelection(Button[] paperTypeButtons, int selectedIndex) {
        for (int i = 0; i < paperTypeButtons.length; i++) {
            if (i == selectedIndex) {
                paperTypeButtons[i].setBackgroundResource(R.drawable.button_primary_background);
                paperTypeButtons[i].setTextColor(getResources().getColor(android.R.color.white));
            } else {
                paperTypeButtons[i].setBackgroundResource(R.drawable.button_secondary_background);
                paperTypeButtons[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    private void colorModeSelected(String[] colorModes, int index, Button[] colorModeButtons, View v) {
        selectedColorMode = colorModes[index];
        updateColorModeButtonSelection(colorModeButtons, index);
    }

    private void updateColorModeButtonSelection(Button[] colorModeButtons, int selectedIndex) {
        for (int i = 0; i < colorModeButtons.length; i++) {
            if (i == selectedIndex) {
                colorModeButtons[i].setBackgroundResource(R.drawable.button_primary_background);
                colorModeButtons[i].setTextColor(getResources().getColor(android.R.color.white));
            } else {
                colorModeButtons[i].setBackgroundResource(R.drawable.button_secondary_background);
                colorModeButtons[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    /**
     * Turning the switch off hides the picker area and forgets the chosen image, so createNewLabel
     * will not send a background path. Turning it on only reveals the area.
     */
    private void backgroundSwitchChanged(LinearLayout imageSelectLayout, ImageView ivPreviewImage, LinearLayout imageUploadLayout, View buttonView, boolean isChecked) {
        imageSelectLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (!isChecked) {
            // 清除背景图选择
            selectedBackgroundImagePath = null;
            ivPreviewImage.setVisibility(View.GONE);
            imageUploadLayout.setVisibility(View.VISIBLE);
        }
    }

    private void pickImageClicked(View v) {
        openImagePicker();
    }

    /**
     * Only dismisses; the selection fields are reset anyway the next time the dialog is built.
     */
    private void cancelNewLabel(View v) {
        if (newLabelDialog != null) {
            newLabelDialog.dismiss();
        }
    }

    /**
     * Checks run in order: empty name, an empty size, a non-numeric size, then a size not above
     * zero. Each failure shows its own toast and keeps the dialog open. For example, width "abc"
     * gives 请输入有效的数字, while "0" or "-5" gives 标签尺寸必须大于0. Only when every check passes does
     * createNewLabel run and close the dialog.
     */
    private void confirmNewLabel(EditText etLabelName, EditText etLabelWidth, EditText etLabelHeight, View v) {
        String labelName = etLabelName.getText().toString().trim();
        String labelWidth = etLabelWidth.getText().toString().trim();
        String labelHeight = etLabelHeight.getText().toString().trim();

        if (labelName.isEmpty()) {
            Toast.makeText(getContext(), "请输入标签名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (labelWidth.isEmpty() || labelHeight.isEmpty()) {
            Toast.makeText(getContext(), "请输入标签尺寸", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            float width = Float.parseFloat(labelWidth);
            float height = Float.parseFloat(labelHeight);
            if (width <= 0 || height <= 0) {
                Toast.makeText(getContext(), "标签尺寸必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            createNewLabel(labelName, width, height);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "请输入有效的数字", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so showScanModelingDialog can pass it
     * as a method reference.
     */
    private void startScan(DialogInterface dialog, int which) {
        startQRCodeScan();
    }

    // ==================== 最近使用模板组件方法 ====================

    private void setupRecentTemplatesGrid(View view) {
        // 创建适配器，复用现有的TemplateAdapter
        recentTemplatesAdapter = new TemplateAdapter(getContext(), recentTemplateItems, null);
        // Hands the adapter the same list that loadRecentTemplates refills; item clicks go through
        // ItemClickDispatcher.
        recentTemplatesGridView.setAdapter(recentTemplatesAdapter);

        // 设置点击监听器
        recentTemplatesGridView.setOnItemClickListener(new ItemClickDispatcher(this, 1));
    }

    private void loadRecentTemplates() {
        // Cleared first, so an empty or failed scan never leaves stale entries; every file is read
        // again on each resume.
        recentTemplateItems.clear();

        if (getContext() == null) {
            Log.w(TAG, "loadRecentTemplates: Context is null");
            updateEmptyState();
            return;
        }

        // Templates are JSON files in MyTemplates under the app's internal files directory, with
        // previews in its Thumbnails subfolder.
        File myTemplatesDir = new File(getContext().getFilesDir(), "MyTemplates");
        if (!myTemplatesDir.exists()) {
            Log.d(TAG, "MyTemplates directory does not exist.");
            if (recentTemplatesAdapter != null) {
                recentTemplatesAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            return;
        }

        File thumbnailDir = new File(myTemplatesDir, "Thumbnails");
        // listFiles returns null when the path cannot be listed as a directory; the next check
        // treats that like an empty folder.
        File[] templateFiles = myTemplatesDir.listFiles(TemplateFileFilter.homeFilter);

        if (templateFiles != null && templateFiles.length > 0) {

            for (File file : templateFiles) {
                // Each file gets its own try, so one unreadable or malformed template is logged
                // and skipped without losing the others.
                try {
                    StringBuilder jsonText = new StringBuilder();
                    // Reads the whole file as UTF-8 in 1024-char chunks; try-with-resources closes
                    // the reader before the JSON is parsed.
                    try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                        char[] buffer = new char[1024];
                        int bytesRead;
                        while ((bytesRead = reader.read(buffer)) != -1) {
                            jsonText.append(buffer, 0, bytesRead);
                        }
                    }
                    JSONObject jsonObject = new JSONObject(jsonText.toString());

                    String templateName = jsonObject.optString("templateName", "未命名模板");
                    // Missing keys fall back: the name to 未命名模板, the code to the file name without
                    // .json (order_12.json gives order_12), and both sizes to 0.
                    String templateCode = jsonObject.optString("templateCode", file.getName().replace(".json", ""));
                    float widthMm = (float) jsonObject.optDouble("widthMm", 0);
                    float heightMm = (float) jsonObject.optDouble("heightMm", 0);
                    // Recency comes from the file's modification time, not from anything inside
                    // the JSON.
                    long lastModified = file.lastModified();

                    MyTemplatesFragment.TemplateItem item = new MyTemplatesFragment.TemplateItem();
                    item.templateName = templateName;
                    item.filePath = file.getAbsolutePath();
                    item.widthMm = widthMm;
                    item.heightMm = heightMm;
                    item.lastModified = lastModified;

                    // 寻找最新的缩略图
                    File latestThumbnail = findLatestThumbnail(thumbnailDir, templateCode);
                    // The thumbnail path is null when no preview exists, and is stored that way on
                    // the item.
                    item.thumbnailPath = (latestThumbnail != null && latestThumbnail.exists()) ? latestThumbnail.getAbsolutePath() : null;

                    recentTemplateItems.add(item);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse template file: " + file.getName(), e);
                }
            }

            // 按最后修改时间降序排序（最新的在顶部）
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Newest first, because second is compared against first: times 100, 300, 200 sort
                // to 300, 200, 100. List.sort needs API 24, hence the version branch that falls
                // back to Collections.sort.
                recentTemplateItems.sort((first, second) -> Long.compare(second.lastModified, first.lastModified));
            } else {
                Collections.sort(recentTemplateItems, (first, second) -> Long.compare(second.lastModified, first.lastModified));
            }

            if (recentTemplatesAdapter != null) {
                recentTemplatesAdapter.notifyDataSetChanged();
            }
            // Called on every path once a context exists, so the empty view and the grid stay in
            // step with the list.
            updateEmptyState();
            Log.d(TAG, "Loaded and sorted " + recentTemplateItems.size() + " recent templates.");

        } else {
            Log.d(TAG, "No saved template files found in MyTemplates.");
            if (recentTemplatesAdapter != null) {
                recentTemplatesAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
        }
    }

    /**
     * Case-insensitive, so order.JSON is accepted as well as order.json. The (dir, name)
     * parameters follow FilenameFilter.accept.
     */
    static boolean isJsonFile(File dir, String name) {
        return name.toLowerCase().endsWith(".json");
    }

    /**
     * Case-sensitive prefix templateCode_ and suffix .png. For code A1 it accepts A1_1700.png but
     * not A1.png, which findLatestThumbnail checks on its own. The underscore keeps A12_5.png from
     * matching code A1.
     */
    static boolean matchesThumbnailName(String templateCode, File dir, String name) {
        return name.startsWith(templateCode + "_") && name.endsWith(".png");
    }

    /**
     * A fixed templateCode.png wins outright. Failing that, it picks the templateCode_<number>.png
     * with the largest number. It returns null when the folder is missing or no file matches.
     */
    private File findLatestThumbnail(File thumbnailDir, String templateCode) {
        if (!thumbnailDir.exists()) return null;

        // 逻辑：查找格式为 templateCode_timestamp.png 的文件，并返回时间戳最大的那个
        File latestFile = null;
        // Starts at 0, so only a positive timestamp can replace the files[0] fallback.
        long latestTimestamp = 0;

        // 1. 先检查固定的预览图 templateCode.png
        File staticThumb = new File(thumbnailDir, templateCode + ".png");
        if (staticThumb.exists()) {
            return staticThumb;
        }

        // 2. 查找最新的带时间戳图片
        File[] files = thumbnailDir.listFiles(new ThumbnailFileFilter(templateCode, 0));
        if (files == null || files.length == 0) return null;

        // files[0] is returned when no name yields a positive timestamp, for example when every
        // match looks like A1_draft.png.
        latestFile = files[0];

        for (File f : files) {
            try {
                String name = f.getName();
                // 文件名格式: code_time.png
                String timeStr = name.substring(templateCode.length() + 1, name.length() - 4);
                // For code A1 and file A1_1700.png, the substring runs from index 3 to length
                // minus 4 (7), giving 1700. A non-numeric middle throws, and that file is skipped.
                long time = Long.parseLong(timeStr);
                // Strictly greater, so among equal timestamps the first file listed is kept.
                if (time > latestTimestamp) {
                    latestTimestamp = time;
                    latestFile = f;
                }
            } catch (Exception ignored) {
                // 解析失败时记录警告并跳过
                Log.w(TAG, "Failed to parse timestamp from thumbnail file: " + f.getName());
            }
        }

        return latestFile;
    }

    /**
     * Does nothing unless both views have been found.
     */
    private void updateEmptyState() {
        if (emptyStateContainer != null && recentTemplatesGridView != null) {
            if (recentTemplateItems.isEmpty()) {
                emptyStateContainer.setVisibility(View.VISIBLE);
                recentTemplatesGridView.setVisibility(View.GONE);
            } else {
                emptyStateContainer.setVisibility(View.GONE);
                recentTemplatesGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * position indexes recentTemplateItems directly; that is the list handed to the adapter,
     * sorted newest first. An item without a file path is ignored.
     */
    static void onRecentTemplateClick(HomeFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        // 用模板文件路径打开编辑器
        MyTemplatesFragment.TemplateItem item = fragment.recentTemplateItems.get(position);
        String filePath = item.filePath;
        if (filePath != null) {
            fragment.openTemplateEditor(filePath);
        }
    }

    // ==================== Glide优化功能 ====================

    static void clearGlideDiskCache(HomeFragment fragment) {
        // Glide requires clearDiskCache to run off the main thread, so this is meant for a
        // background thread; any failure is only logged.
        try {
            Glide.get(fragment.getContext()).clearDiskCache();
            Log.d(TAG, "已清除Glide磁盘缓存");
        } catch (Exception e) {
            Log.w(TAG, "清除Glide磁盘缓存时出错: " + e.getMessage());
        }
    }

    /**
     * Memory is cleared on the calling thread, which Glide requires to be the main thread, while
     * the disk part runs on a newly started thread.
     */
    private void clearGlideCache() {
        if (getContext() != null) {
            try {
                // 清除内存缓存
                Glide.get(getContext()).clearMemory();
                // 异步清除磁盘缓存（不能在主线程执行）
                new Thread(new HomeFragmentRunnable(this, 5)).start();
                Log.d(TAG, "已清除Glide内存缓存");
            } catch (Exception e) {
                Log.w(TAG, "清除Glide缓存时出错: " + e.getMessage());
            }
        }
    }


    // ==================== 用户协议与隐私政策 ====================

    /**
     * 检查并显示用户协议
     */
    private void checkAndShowUserAgreement() {
        // The agreement is shown only while FIRST_START in the NB_FIRST_START preferences is
        // absent or true; only a tap on 同意 sets it to false.
        if (getContext() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
        boolean isFirstTime = sharedPreferences.getBoolean("FIRST_START", true);
        if (isFirstTime) {
            showUserAgreementDialog(sharedPreferences);
        }
    }

    /**
     * 显示用户协议对话框
     * @param sharedPreferences 用于记录用户是否已同意协议
     */
    private void showUserAgreementDialog(final SharedPreferences sharedPreferences) {
        // Builds a non-cancelable dialog whose message has two tappable spans; each opens
        // webviewActivity with a url and a title extra. Agreeing stores FIRST_START=false.
        // Disagreeing finishes the activity without saving anything, so the dialog returns on the
        // next start.
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(Html.fromHtml("<font color='#2196F3'>用户协议和隐私政策</font>"));
        titleTextView.setPadding(0, 30, 0, 15);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.BLACK);

        // 构建包含可点击链接的消息
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // 正文开头
        ssb.append("欢迎您使用示例应用，根据个人信息安全规范的要求，尊重并保护用户的个人隐私安全，请您在使用前仔细阅读");

        // 用户协议链接
        String userAgreement = "《用户协议》";
        SpannableString spannableUserAgreement = new SpannableString(userAgreement);
        // The span covers the whole 《用户协议》 string from 0 to its length before it is appended, so
        // only that text is tappable.
        spannableUserAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getActivity(), webviewActivity.class);
                intent.putExtra("url", "https://www.label-app.example/UserAgreement.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        }, 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableUserAgreement.setSpan(new ForegroundColorSpan(Color.parseColor("#2196F3")), 0, userAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannableUserAgreement);

        // 中间文字
        ssb.append("与");

        // 隐私政策链接
        String privacyPolicy = "《隐私政策》";
        SpannableString spannablePrivacyPolicy = new SpannableString(privacyPolicy);
        spannablePrivacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getActivity(), webviewActivity.class);
                intent.putExtra("url", "https://www.label-app.example/PrivacyPolicy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannablePrivacyPolicy.setSpan(new ForegroundColorSpan(Color.parseColor("#2196F3")), 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(spannablePrivacyPolicy);

        // 结尾文字
        ssb.append("条款，同意后开启我们的服务。");

        TextView messageTextView = new TextView(getContext());
        // LinkMovementMethod is what delivers taps to ClickableSpan; without it the links are
        // drawn but do nothing.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setText(ssb);
        // A transparent highlight stops the default tint from flashing over a link when it is
        // tapped.
        messageTextView.setHighlightColor(Color.TRANSPARENT);
        messageTextView.setPadding(40, 10, 40, 10);
        messageTextView.setTextSize(16);
        messageTextView.setLineSpacing(8, 1);
        messageTextView.setTextColor(Color.parseColor("#5C5C5C"));

        // setCancelable(false) blocks the back key and taps outside the dialog, so the user has to
        // press one of the two buttons.
        builder.setCustomTitle(titleTextView)
                .setView(messageTextView)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户同意，记录状态
                        sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    // 用户不同意，退出应用
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // 自定义按钮样式
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton only returns the buttons once the dialog has been shown, which is why styling
        // comes after show().
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (positiveButton != null) {
            positiveButton.setTextColor(Color.parseColor("#2196F3"));
            positiveButton.setTextSize(16);
        }
        if (negativeButton != null) {
            negativeButton.setTextColor(Color.parseColor("#757575"));
            negativeButton.setTextSize(16);
        }
    }

    /**
     * 读取用户选择的图片，按颜色模式处理后保存并显示预览
     */
    private void handleSelectedImage(Uri imageUri) {
        // Runs after the picker returns: it decodes the image, filters it with the colour mode
        // selected at that moment, saves it, and shows a preview. Changing the mode afterwards
        // does not reprocess the saved file; only a new pick does.
        try {
            // 从URI读取图片
            InputStream inputStream = getContext().getContentResolver().openInputStream(imageUri);
            // decodeStream yields null for data it cannot decode; then nothing is saved or shown
            // and no message appears.
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

            if (originalBitmap != null) {
                // 根据用户选择的颜色模式处理图片
                Bitmap processedBitmap = processImageByColorMode(originalBitmap, selectedColorMode);

                // 保存处理后的图片
                selectedBackgroundImagePath = saveProcessedBackgroundImage(processedBitmap);

                // 更新预览
                updateBackgroundImagePreview(processedBitmap);

                Log.d(TAG, "背景图片处理完成: " + selectedBackgroundImagePath);
            }

        } catch (Exception e) {
            Log.e(TAG, "处理背景图片失败", e);
            Toast.makeText(getContext(), "图片处理失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据用户选择的颜色模式处理图片
     */
    private Bitmap processImageByColorMode(Bitmap originalBitmap, String colorMode) {
        // 彩色 returns the same bitmap object unchanged. Any other value draws the source onto a
        // fresh ARGB_8888 bitmap of the same size through the paint, which stays unfiltered for a
        // mode not listed below.
        if ("彩色".equals(colorMode)) {
            // 彩色模式，不做处理
            return originalBitmap;
        }

        // 创建一个新的bitmap用于处理颜色
        Bitmap colorProcessedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                                                        originalBitmap.getHeight(),
                                                        Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(colorProcessedBitmap);
        android.graphics.Paint paint = new android.graphics.Paint();

        if ("灰色".equals(colorMode)) {
            // 灰色模式：转换为灰度图
            android.graphics.ColorMatrix colorMatrix = new android.graphics.ColorMatrix();
            // Saturation 0 turns each pixel into a grey of its weighted brightness and keeps its
            // alpha.
            colorMatrix.setSaturation(0); // 去除饱和度，变为灰色
            android.graphics.ColorMatrixColorFilter filter = new android.graphics.ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(filter);
        } else if ("黑白".equals(colorMode)) {
            // 黑白模式：同样去除饱和度
            android.graphics.ColorMatrix colorMatrix = new android.graphics.ColorMatrix();
            colorMatrix.setSaturation(0); // 转为灰色
            android.graphics.ColorMatrixColorFilter filter = new android.graphics.ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(filter);
        }

        // Drawing at 0,0 onto a canvas of the same size copies every pixel once through the
        // paint's colour filter.
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return colorProcessedBitmap;
    }

    /**
     * 更新背景图片预览
     */
    private void updateBackgroundImagePreview(Bitmap bitmap) {
        // The views are found through the dialog because they were locals of
        // setupNewLabelDialogViews. If the dialog has closed meanwhile, the preview is skipped but
        // the saved path is still kept.
        if (newLabelDialog != null && newLabelDialog.isShowing()) {
            ImageView ivPreviewImage = newLabelDialog.findViewById(R.id.ivPreviewImage);
            LinearLayout imageUploadLayout = newLabelDialog.findViewById(R.id.imageUploadLayout);

            if (ivPreviewImage != null && imageUploadLayout != null) {
                // 显示预览图片
                ivPreviewImage.setImageBitmap(bitmap);
                ivPreviewImage.setVisibility(View.VISIBLE);
                imageUploadLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 保存处理后的背景图片到本地
     */
    private String saveProcessedBackgroundImage(Bitmap processedBitmap) {
        // Writes to Backgrounds under internal storage as bg_<millis>.png; nothing in this file
        // deletes earlier files. Any failure returns null, which leaves
        // selectedBackgroundImagePath null.
        try {
            // 创建保存目录
            File backgroundsDir = new File(getContext().getFilesDir(), "Backgrounds");
            if (!backgroundsDir.exists()) {
                backgroundsDir.mkdirs();
            }

            // 生成文件名
            String fileName = "bg_" + System.currentTimeMillis() + ".png";
            File outputFile = new File(backgroundsDir, fileName);

            // 保存图片（保持高质量）
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 彩色图

            FileOutputStream fos = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value of 90 does not change the output.
            processedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();

            return outputFile.getAbsolutePath();

        } catch (Exception e) {
            Log.e(TAG, "保存背景图片失败", e);
            return null;
        }
    }

    /**
     * 创建新标签
     */
    private void createNewLabel(String name, float width, float height) {
        // Sends the dialog values as extras. BACKGROUND_IMAGE_PATH is added only when a processed
        // image was saved, so the editor sees the extra missing rather than null. The dialog is
        // dismissed before the editor starts.
        try {
            // 创建Intent经过模板编辑器
            Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
            intent.putExtra("LABEL_NAME", name);
            intent.putExtra("LABEL_WIDTH", width);
            intent.putExtra("LABEL_HEIGHT", height);
            intent.putExtra("PRINT_DIRECTION", selectedPrintDirection); // 传递打印方向
            intent.putExtra("PAPER_TYPE", selectedPaperType); // 传递纸张类型
            intent.putExtra("COLOR_MODE", selectedColorMode); // 传递彩色模式

            if (selectedBackgroundImagePath != null) {
                intent.putExtra("BACKGROUND_IMAGE_PATH", selectedBackgroundImagePath);
            }

            // 关闭对话框
            if (newLabelDialog != null) {
                newLabelDialog.dismiss();
            }

            // 启动模板编辑器
            startActivity(intent);

            Log.d(TAG, "创建新标签: " + name + ", 尺寸: " + width + "x" + height + ", 方向: " + selectedPrintDirection + ", 纸张: " + selectedPaperType);

        } catch (Exception e) {
            Log.e(TAG, "创建新标签失败", e);
            Toast.makeText(getContext(), "创建新标签失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // The result arrives in onActivityResult under REQUEST_IMAGE_PICK, with the image URI in
        // getData.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * Handles two independent request codes: the picker needs RESULT_OK, while the scanner signals
     * success with code 500. Anything else, including a cancelled scan, is ignored without a
     * message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                handleSelectedImage(imageUri);
            }
        }

        // 处理二维码扫描结果
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == 500 && data != null) {
            String scanResult = data.getStringExtra("str_value");
            // Whitespace-only content counts as empty; otherwise the trimmed text is what gets
            // matched.
            if (scanResult != null && !scanResult.trim().isEmpty()) {
                Log.d(TAG, "QR code scanned: " + scanResult);
                handleScannedQRCode(scanResult.trim());
            } else {
                Toast.makeText(getContext(), "扫描失败或内容为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理扫码结果，查找匹配的模板
     */
    private void handleScannedQRCode(String scannedContent) {
        // Gets the shared manifest from the application class, keeps only cloud entries and opens
        // the first match; without a match the text goes to the cloud tab as a search.
        Log.d(TAG, "Handling scanned QR content: " + scannedContent);

        // 获取模板清单管理器
        LocalTemplateManifestManager manifestManager = null;
        // The manager is a static field on TobaccoPrinterApplication, read only when that class is
        // the running application; it can still be null, which the next check handles.
        if (getActivity() != null && getActivity().getApplication() instanceof TobaccoPrinterApplication) {
            manifestManager = TobaccoPrinterApplication.manifestManager;
        }

        if (manifestManager == null) {
            Log.e(TAG, "Could not get LocalTemplateManifestManager instance");
            Toast.makeText(getContext(), "模板管理器初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 只保留云端模板（预置或已下载）
        List<TemplateManifestEntry> allTemplates = manifestManager.getEntries().stream()
                .filter(entry -> "cloud_preset".equals(entry.getOrigin()) || "cloud_downloaded".equals(entry.getOrigin()))
                .collect(Collectors.toList());

        // 在这些模板中查找匹配的模板
        TemplateManifestEntry matchingTemplate = findTemplateByQRContent(scannedContent, allTemplates);

        // Only entries that passed the origin filter can match, so a scan never opens a template
        // whose origin is anything other than the two cloud values.
        if (matchingTemplate != null) {
            Log.d(TAG, "Found template for QR content: " + matchingTemplate.getName());
            // 找到模板，直接打开编辑
            openTemplate(matchingTemplate);
        } else {
            Log.d(TAG, "No direct template match, navigating to cloud templates with search");

            // 没找到直接匹配，跳转到云端模板页面并进行搜索
            navigateToCloudTemplatesWithSearch(scannedContent);
        }
    }

    /**
     * 根据二维码内容查找匹配的模板
     */
    private TemplateManifestEntry findTemplateByQRContent(String qrContent, List<TemplateManifestEntry> templates) {
        // 检查精确匹配模板代码
        for (TemplateManifestEntry entry : templates) {
            // Pass 1: exact, case-sensitive template code. In every pass the first entry in
            // manifest order wins.
            if (qrContent.equals(entry.getTemplateCode())) {
                return entry;
            }
        }

        // 检查包含匹配模板名称
        for (TemplateManifestEntry entry : templates) {
            // Pass 2: the entry's name contains the scanned text, ignoring case; scanning abc
            // matches a name such as Label ABC 40x30.
            if (entry.getName() != null && entry.getName().toLowerCase().contains(qrContent.toLowerCase())) {
                return entry;
            }
        }

        // 如果二维码内容包含URL格式
        if (qrContent.startsWith("http")) {
            // 尝试从URL中提取模板标识
            String[] parts = qrContent.split("/");
            // Pass 3, only for text starting with http: the segment after the last slash is
            // compared by code and by name. For content ending in /T001 that segment is T001.
            // split drops trailing empty strings, so a trailing slash still yields T001.
            String lastPart = parts[parts.length - 1];

            for (TemplateManifestEntry entry : templates) {
                if (lastPart.equals(entry.getTemplateCode()) ||
                    (entry.getName() != null && entry.getName().toLowerCase().contains(lastPart.toLowerCase()))) {
                    return entry;
                }
            }
        }

        // A null result makes the caller fall back to the cloud-tab search.
        return null;
    }

    /**
     * 跳转到云端模板页面并进行搜索
     */
    private void navigateToCloudTemplatesWithSearch(String searchQuery) {
        // 跳转到云端标签页（第1个标签页）
        if (getActivity() instanceof HomeActivity) {
            // The scanned text is stored on pendingSearchQuery before selectTab(1), so it is already
            // set when the tab switch happens.
            HomeActivity homeActivity = (HomeActivity) getActivity();

            // 先把搜索词交给HomeActivity，然后跳转到Cloud Tab
            homeActivity.pendingSearchQuery = searchQuery; // 临时存储搜索词
            Log.d("HomeActivity", "Set pending search query: " + searchQuery);

            homeActivity.selectTab(1); // Cloud Tab index = 1

            // 显示提示消息
            if (getContext() != null) {
                Toast.makeText(getContext(), "未找到直接匹配的模板，已为您搜索相关内容", Toast.LENGTH_LONG).show();
            }
        } else {
            // 如果无法直接切换，显示指导信息
            if (getContext() != null) {
                // Outside HomeActivity there is no tab to switch to, so only a short toast
                // appears.
                Toast.makeText(getContext(), "未找到与扫描内容相关的模板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 打开二维码扫描界面
     */
    private void startQRCodeScan() {
        // Launch failures, such as a missing activity, are caught and reported with a toast.
        try {
            // 使用现有的 CaptureActivity 进行扫码
            Intent intent = new Intent(getActivity(), com.normefen.LeYinPrint.CaptureActivity.class);

            // 可以传递一个标识，表明这是用于扫码搜索模板的
            intent.putExtra("FROM_TEMPLATE_SEARCH", true);

            // The result returns in onActivityResult under REQUEST_CODE_SCAN_QR with result code
            // 500, the text in the "str_value" extra.
            startActivityForResult(intent, REQUEST_CODE_SCAN_QR);

        } catch (Exception e) {
            Log.e(TAG, "Failed to start QR scan activity", e);
            Toast.makeText(getContext(), "无法启动扫码功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a manifest entry with its code, stored path and origin. Starting through getActivity()
     * needs an attached fragment; otherwise it logs and shows a toast.
     */
    private void openTemplate(TemplateManifestEntry entry) {
        Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
        intent.putExtra("templateCode", entry.getTemplateCode());
        intent.putExtra("TEMPLATE_LOCAL_PATH", entry.getLocalPath());
        intent.putExtra("TEMPLATE_ORIGIN", entry.getOrigin());
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            Log.e(TAG, "getActivity() is null, cannot start TemplateEditorActivity");
            Toast.makeText(getContext(), "无法打开编辑器", Toast.LENGTH_SHORT).show();
        }
    }

    private void openTemplateEditor(String modelPath) {
        if (getContext() == null || getActivity() == null) return;

        try {
            // modelPath 就是 .json 文件的完整路径
            File jsonFile = new File(modelPath);
            if (!jsonFile.exists()) {
                Log.e(TAG, "Template file does not exist: " + modelPath);
                Toast.makeText(getContext(), "模板文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            String localPath = "MyTemplates/" + jsonFile.getName();
            // Fallback code is the file name without .json; it is used when the JSON cannot be
            // read or has no templateCode.
            String templateCode = jsonFile.getName().replace(".json", "");

            // 尝试从JSON文件中读取真实的templateCode
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(jsonFile), StandardCharsets.UTF_8)) {
                StringBuilder jsonText = new StringBuilder();
                char[] buffer = new char[1024];
                int bytesRead;
                while ((bytesRead = reader.read(buffer)) != -1) {
                    jsonText.append(buffer, 0, bytesRead);
                }
                JSONObject jsonObject = new JSONObject(jsonText.toString());
                templateCode = jsonObject.optString("templateCode", templateCode);
            } catch (Exception e) {
                // 如果读取失败，使用文件名作为模板代码
                Log.w(TAG, "Could not fully parse template " + modelPath + " to get precise code.");
            }

            // 创建Intent打开模板编辑器
            Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
            intent.putExtra("TEMPLATE_CODE", templateCode);
            intent.putExtra("TEMPLATE_LOCAL_PATH", localPath); // 传递相对路径
            // Every recent template opens with origin user_created, whatever its content.
            intent.putExtra("TEMPLATE_ORIGIN", "user_created");

            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "Error opening template editor: " + e.getMessage());
            Toast.makeText(getContext(), "打开模板编辑器失败", Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== 智能滑动功能 ====================

    /**
     * 设置智能滑动功能
     */
    private void setupSmartScrolling() {
        // 只有当ScrollView存在时才设置ViewTreeObserver
        if (scrollViewHome != null) {
            // 使用ViewTreeObserver等待布局完成
            scrollViewHome.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Fires on each layout pass until the first one where the fragment is added. That
                // pass sets the flag, removes this listener and runs the scroll, so later layouts
                // skip it.
                @Override
                public void onGlobalLayout() {
                    // 只执行一次
                    if (!hasTriggeredSmartScroll && isAdded()) {
                        hasTriggeredSmartScroll = true;
                        scrollViewHome.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 执行智能滑动逻辑
                        performSmartScroll();
                    }
                }
            });
        }
    }

    /**
     * 执行智能滑动逻辑
     */
    private void performSmartScroll() {
        // Decides from whatever recentTemplateItems holds when that first layout fires: an empty
        // list gets a small bounce, otherwise a half-page scroll.
        if (recentTemplateItems.isEmpty()) {
            // 没有模板记录，执行弹性滚动效果
            performBounceScroll();
        } else {
            // 有模板记录，执行半页滚动
            performHalfPageScroll();
        }
    }

    /**
     * 执行弹性滚动效果
     */
    private void performBounceScroll() {
        // The step is posted through scrollHandler so that onDestroy can cancel it.
        if (scrollViewHome == null) return;

        // 延迟开始，确保布局完全加载
        scrollHandler.postDelayed(new HomeFragmentRunnable(this, 3), 300);
    }

    /**
     * Scrolls down 120 px, then queues the return step 800 ms later. The isAdded checks in both
     * steps stop the sequence if the fragment is removed in between.
     */
    static void runBounceScrollWithReturn(HomeFragment fragment) {
        if (!fragment.isAdded() || fragment.scrollViewHome == null) return;

        // 先向下滑动一小段
        fragment.scrollViewHome.smoothScrollTo(0, 120);

        // 延迟回到顶部
        fragment.scrollHandler.postDelayed(new HomeFragmentRunnable(fragment, 4), 800);
    }

    /**
     * Final step of the bounce; smoothScrollTo animates back to the top.
     */
    static void runBounceScrollToTop(HomeFragment fragment) {
        if (fragment.isAdded() && fragment.scrollViewHome != null) {
            fragment.scrollViewHome.smoothScrollTo(0, 0);
        }
    }

    private void performContentScroll() {
        performHalfPageScroll();
    }

    /**
     * 执行半页滚动
     */
    private void performHalfPageScroll() {
        if (scrollViewHome == null || welcomeImageContainer == null) return;

        // 延迟开始，确保布局完全加载
        scrollHandler.postDelayed(new HomeFragmentRunnable(this, 0), 400);
    }

    /**
     * Static step that runs after the 400 ms delay; the isAdded check keeps it from scrolling once
     * the fragment is detached.
     */
    static void runHalfPageScroll(HomeFragment fragment) {
        if (!fragment.isAdded() || fragment.scrollViewHome == null) return;

        int welcomeHeight = fragment.welcomeImageContainer.getHeight();

        // 滚动距离：欢迎图高度的 70% 再加 50 像素
        int scrollDistance = (int) (100 * 0.5 + welcomeHeight * 0.7);
        Log.d(TAG, "Smart scroll: welcomeImageHeight=" + welcomeHeight + ", scrollY=" + scrollDistance);

        // Worked example: a 400 px welcome container gives 50 + 280 = 330. A 333 px container
        // gives 50 + 233.1 = 283.1, truncated to 283. ScrollView clamps a target beyond its scroll
        // range.
        fragment.scrollViewHome.smoothScrollTo(0, scrollDistance);
    }


}
