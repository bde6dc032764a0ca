/*
 * Handles dialog clicks whose meaning, and the type of host, depend on the action code. Code 0
 * opens this app's system settings page. Code 1 asks again for the Bluetooth permissions with
 * request code 1002. Any other code treats host as a settingActivity, stores the clicked position
 * as the focus_mode preference, refreshes the list and closes the dialog.
 */
package permission.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;
import com.normefen.LeYinPrint.classpublic;
import com.normefen.LeYinPrint.settingActivity;

import java.util.Objects;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object host;

    public PermissionDialogListener(Activity activity, int i) {
        this.action = i;
        this.host = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                Activity activity = (Activity) this.host;
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The "package:" URI points the settings screen at this app's own details
                    // page.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Log.e("BluetoothPermissionManager", "无法打开应用设置页面", e);
                    return;
                }
            case 1:
                Activity requestingActivity = (Activity) this.host;
                // Results arrive in the activity's onRequestPermissionsResult with code 1002.
                ActivityCompat.requestPermissions(requestingActivity, BluetoothPermissionManager.getRequiredPermissions(), 1002);
                return;
            default:
                // This branch needs host to be a settingActivity, or the cast throws
                // ClassCastException.
                settingActivity settings = (settingActivity) this.host;
                int noValue = settingActivity.NO_VALUE;
                Objects.requireNonNull(settings);
                // The dialog's which argument, the clicked item position, is stored as is.
                classpublic.putIntPref(settings, "focus_mode", i);
                // The items are rebuilt before the adapter is notified so that the list shows the
                // new value, and the dialog is dismissed last.
                settings.refreshItems();
                settings.adapter.notifyDataSetChanged();
                dialogInterface.dismiss();
                return;
        }
    }
}
