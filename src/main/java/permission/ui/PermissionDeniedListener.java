/*
 * Handles a dialog button using a fixed action code: 0 reports an error through the callback, and
 * any other value reports a cancellation. The clicked button itself is ignored.
 */
package permission.ui;

import android.content.DialogInterface;

import com.example.Tobaccoprinter.manager.BluetoothPermissionManager;

public final class PermissionDeniedListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BluetoothPermissionManager.PermissionCallback callback;

    public PermissionDeniedListener(BluetoothPermissionManager.PermissionCallback permissionCallback, int i) {
        this.action = i;
        this.callback = permissionCallback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every nonzero action, including a negative one, goes to onCancelled.
        switch (this.action) {
            case 0:
                this.callback.onError("用户拒绝授予蓝牙权限");
                return;
            default:
                this.callback.onCancelled();
                return;
        }
    }
}
