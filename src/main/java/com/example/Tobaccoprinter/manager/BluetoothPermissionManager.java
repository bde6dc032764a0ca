/*
 * Gets an activity ready to use Bluetooth printers by checking, in order, that an adapter exists,
 * that it is enabled and that the runtime permissions for this SDK level are granted, and it shows
 * an enable dialog or a rationale dialog when a step fails. Results reach the caller through
 * PermissionCallback: directly from requestBluetoothAccess, through the dialog button listeners
 * that receive the callback, or from handlePermissionsResult once the activity forwards the system
 * result. All members are static and the class keeps no state, so getRequiredPermissions alone
 * decides which permission set is checked.
 */
package com.example.Tobaccoprinter.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import permission.ui.EnableBluetoothListener;
import permission.ui.PermissionDeniedListener;
import permission.ui.PermissionDialogListener;

/**
 * 蓝牙权限管理器
 */
public class BluetoothPermissionManager {

    // 权限组常量
    public static final String[] BLUETOOTH_PERMISSIONS_API_31 = {
            Manifest.permission.BLUETOOTH_SCAN,       // 扫描蓝牙设备 (API 31+)
            Manifest.permission.BLUETOOTH_CONNECT,    // 连接和管理蓝牙 (API 31+)
            Manifest.permission.BLUETOOTH_ADVERTISE   // 广播蓝牙信号 (API 31+)
    };

    // 传统权限（API 23-30）
    public static final String[] BLUETOOTH_PERMISSIONS_LEGACY = {
            Manifest.permission.BLUETOOTH,          // 基本蓝牙功能
            Manifest.permission.BLUETOOTH_ADMIN,    // 蓝牙管理功能
            Manifest.permission.ACCESS_FINE_LOCATION // 搜索蓝牙需要定位权限
    };

    /**
     * 统一的蓝牙权限回调
     */
    public interface PermissionCallback {
        /**
         * onGranted is called here when the permissions are already held and by
         * handlePermissionsResult when every requested permission was granted.
         */
        void onGranted();                    // 权限已授予
        void onCancelled();                  // 用户取消授权
        void onError(String errorMessage);   // 其他错误
    }

    /**
     * 请求蓝牙权限
     */
    public static void requestBluetoothAccess(Activity activity, PermissionCallback callback) {
        // 检查设备是否支持蓝牙
        if (!isBluetoothSupported()) {
            // Without an adapter there is nothing to enable or request, so the flow ends with an
            // error and no dialog.
            callback.onError("该设备不支持蓝牙功能");
            return;
        }

        // 检查蓝牙是否已启用
        if (!isBluetoothEnabled()) {
            // Enabling Bluetooth comes before the permission check; from here the enable dialog's
            // listeners own the callback and this method returns without calling it.
            showEnableBluetoothDialog(activity, callback);
            return;
        }

        // 检查权限
        if (hasPermissions(activity)) {
            // 权限已授予，直接通知
            callback.onGranted();
            // Returning here keeps the rationale dialog from showing when nothing needs to be
            // asked.
            return;
        }

        // 显示权限说明对话框
        showBluetoothRationale(activity, callback);
    }

    /**
     * 处理权限请求结果
     */
    public static boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // 蓝牙权限请求码
        if (requestCode != 1002) {
            // False tells the caller the result belongs to another request, so it can pass it on;
            // the callback is not touched.
            return false;
        }

        boolean allGranted = true;
        StringBuilder deniedPermissions = new StringBuilder();

        // An interrupted request delivers empty results and is reported as cancelled.
        if (grantResults.length == 0) {
            callback.onCancelled();
            return true;
        }

        // Assumes grantResults is at least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            // Example: permissions SCAN, CONNECT, ADVERTISE with results granted, denied, denied
            // gives the error "缺少必要权限: 蓝牙连接, 蓝牙广播".
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (deniedPermissions.length() > 0) {
                    deniedPermissions.append(", ");
                }
                deniedPermissions.append(getPermissionDisplayName(permissions[i]));
            }
        }

        if (allGranted) {
            callback.onGranted();
        } else {
            callback.onError("缺少必要权限: " + deniedPermissions.toString());
        }

        return true;
    }

    /**
     * 显示权限不足对话框，引导用户前往系统设置
     */
    public static void showPermissionDeniedDialog(Activity activity, String message) {
        // The caller supplies the message, for example the text from onError; the positive button
        // hands off to PermissionDialogListener with 0, unlike the 1 the rationale dialog passes.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("权限不足")
                .setMessage(message + "\n\n如需使用打印机功能，请在系统设置中手动授予相关权限。")
                .setPositiveButton("去设置", new PermissionDialogListener(activity, 0))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 检查蓝牙功能是否支持
     */
    private static boolean isBluetoothSupported() {
        // getDefaultAdapter returns null on hardware without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 检查蓝牙功能是否已启用
     */
    private static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The null check lets this work without a prior isBluetoothSupported call.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 检查蓝牙权限是否已授予
     */
    public static boolean hasPermissions(Context context) {
        // Stops at the first missing permission, so only that one is logged; on API 31+ all three,
        // ADVERTISE included, must be held.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.w("BluetoothPermissionManager", "缺少权限: " + permission);
                return false;
            }
        }
        return true;
    }

    /**
     * 显示蓝牙启用对话框
     */
    private static void showEnableBluetoothDialog(Activity activity, PermissionCallback callback) {
        // The dialog cannot be dismissed by back or outside taps, so the outcome always comes from
        // one of the two button listeners, both of which hold the callback.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("开启蓝牙")
                .setMessage("为了管理和连接打印机，京印标签需要您开启蓝牙功能。")
                .setPositiveButton("去开启", new EnableBluetoothListener(activity, callback))
                .setNegativeButton("取消", new PermissionDeniedListener(callback, 1))
                .setCancelable(false)
                .show();
    }

    /**
     * 显示蓝牙权限说明
     */
    public static void showBluetoothRationale(Activity activity, PermissionCallback callback) {
        String message;

        // These branches use the same SDK tiers as getRequiredPermissions, so the text matches
        // what is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+
            message = "为了在你的设备上成功连接打印机，京印标签需要您授予以下权限：\n\n" +
                    "• 蓝牙扫描权限 - 搜索附近的打印机设备\n" +
                    "• 蓝牙广播权限 - 维持稳定的连接服务\n\n" +
                    "• 蓝牙连接权限 - 连接和管理打印机\n\n" +
                    "这些权限仅用于打印机连接，不会获取您的个人信息。";

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6-11
            message = "为了连接和管理打印机，京印标签需要您授予以下权限：\n\n" +
                    "• 蓝牙权限 - 连接和管理打印机\n" +
                    "• 精确位置权限 - Android系统要求蓝牙扫描需要此权限\n\n" +
                    "注：位置权限仅用于蓝牙设备扫描，不会获取您的实际位置信息。\n" +
                    "使用精确位置权限以确保在所有厂商设备上都能正常工作。";

        } else { // API 23以下
            message = "为了连接和管理打印机，京印标签需要您授予蓝牙权限。\n\n" +
                    "这些权限仅用于打印机连接，不会获取您的个人信息。";
        }

        // Cancelling passes 0 to PermissionDeniedListener, whereas the enable dialog passes 1.
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("蓝牙权限说明")
                .setMessage(message)
                .setPositiveButton("继续授权", new PermissionDialogListener(activity, 1))
                .setNegativeButton("取消", new PermissionDeniedListener(callback, 0))
                .setCancelable(false)
                .show();
    }

    /**
     * 获取权限显示名称
     */
    private static String getPermissionDisplayName(String permission) {
        // Unknown permission strings are returned unchanged, so the error message always names
        // every denied permission.
        switch (permission) {
            case Manifest.permission.BLUETOOTH_SCAN:
                return "蓝牙扫描";
            case Manifest.permission.BLUETOOTH_CONNECT:
                return "蓝牙连接";
            case Manifest.permission.BLUETOOTH_ADVERTISE:
                return "蓝牙广播";
            case Manifest.permission.BLUETOOTH:
                return "蓝牙";
            case Manifest.permission.BLUETOOTH_ADMIN:
                return "蓝牙管理";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置信息";
            default:
                return permission;
        }
    }

    /**
     * 获取所需权限列表
     */
    public static String[] getRequiredPermissions() {
        // Tiers: API 31+ uses the three new permissions, 23 to 30 adds fine location to the old
        // pair, and below 23 only the old pair is used. The first two tiers return the shared
        // static arrays, so callers must not modify the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return BLUETOOTH_PERMISSIONS_API_31;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return BLUETOOTH_PERMISSIONS_LEGACY;
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    }
}
