/*
 * Handles a dialog button that asks the system to turn Bluetooth on. Below API 31, or when
 * BLUETOOTH_CONNECT is granted, it launches the enable request with code 1001 and reports launch
 * failures through the callback. Otherwise it falls back to the manager's rationale dialog.
 */
package permission.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;

public final class EnableBluetoothListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final BluetoothPermissionManager.PermissionCallback callback;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        BluetoothPermissionManager.PermissionCallback permissionCallback = this.callback;
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        // BLUETOOTH_CONNECT exists from API 31; 0 is PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") == 0) {
            try {
                // The result returns to the activity's onActivityResult tagged 1001.
                activity.startActivityForResult(intent, 1001);
                return;
            } catch (Exception e) {
                Log.e("BluetoothPermissionManager", "启动蓝牙开启请求失败", e);
                permissionCallback.onError("无法启动蓝牙开启请求");
                return;
            }
        }
        // Without the permission, no enable intent is launched and the rationale is shown instead.
        BluetoothPermissionManager.showBluetoothRationale(activity, permissionCallback);
    }

    public EnableBluetoothListener(Activity activity, BluetoothPermissionManager.PermissionCallback permissionCallback) {
        this.activity = activity;
        this.callback = permissionCallback;
    }
}
