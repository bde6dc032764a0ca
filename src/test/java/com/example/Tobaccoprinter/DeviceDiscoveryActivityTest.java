/*
 * Runs the printer search screen under Robolectric. Each test builds DeviceDiscoveryActivity and
 * feeds it Bluetooth state through shadows of the default adapter and through ACTION_FOUND
 * broadcasts. It then reads the screen's views, its adapter, the discovery flag and the activity
 * result. Tests that first call PrinterSocket.bondedPrinter find discovery running right after
 * setup. Tests that only enable the adapter find it off until the rationale dialog is accepted and
 * a granted result comes back for request code 1002. The helpers start, found and askPermissions
 * call TestUi.idle after each step, so assertions run only after that call.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.normefen.LeYinPrint.PrinterSocket;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Printer search: the permission flow, found printers listed, a pick handed back to the printer manager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryActivityTest {
    /**
     * The application context that sends the found-device broadcasts, so the receiver the activity
     * registered gets them the same way it would during a real scan.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through its full setup lifecycle and calls TestUi.idle before handing it
     * back, so callers check state only after that.
     */
    private static DeviceDiscoveryActivity start() {
        DeviceDiscoveryActivity activity = Robolectric.buildActivity(DeviceDiscoveryActivity.class).setup().get();
        TestUi.idle();
        return activity;
    }

    /**
     * Makes a device for the address through the default adapter, gives it a name through its
     * shadow, and broadcasts ACTION_FOUND with the device in EXTRA_DEVICE.
     */
    private void found(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestUi.idle();
    }

    @Test
    public void foundPrintersAreListedAndAPickReturnsItsExtras() {
        PrinterSocket.bondedPrinter();
        DeviceDiscoveryActivity activity = start();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // There are four broadcasts but only three distinct addresses, because 66:55:44:33:22:11
        // comes twice. The screen is expected to show two rows, with row 1 holding JY-58.
        found("LABEL-80", "66:55:44:33:22:11");
        found("Mi Phone", "66:55:44:33:22:12");
        found("LABEL-80", "66:55:44:33:22:11");
        found("JY-58", "00:11:22:33:44:55");

        assertEquals(2, activity.deviceAdapter.getItemCount());
        assertEquals("2 台设备", activity.deviceCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.deviceList.getVisibility());

        // A RecyclerView creates no row views until it has been measured and laid out. Without
        // these calls findViewByPosition would return null, and the click below would fail.
        activity.deviceList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.deviceList.layout(0, 0, 480, 800);
        View row = activity.deviceList.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.connect_button).performClick();

        // Picking a row must stop discovery, set RESULT_OK and finish, with the device's name,
        // address and paired flag in the result extras.
        assertTrue(activity.isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent pick = shadowOf(activity).getResultIntent();
        assertEquals("JY-58", pick.getStringExtra("device_name"));
        assertEquals("00:11:22:33:44:55", pick.getStringExtra("device_address"));
        assertTrue(pick.getBooleanExtra("device_paired", false));
    }

    @Test
    public void aPausedSearchStaysOffUntilTheSearchButtonRestartsIt() {
        PrinterSocket.bondedPrinter();
        ActivityController<DeviceDiscoveryActivity> controller = Robolectric.buildActivity(DeviceDiscoveryActivity.class).setup();
        DeviceDiscoveryActivity activity = controller.get();
        // A pause followed by a resume must not restart the scan by itself. Only the search button
        // turns it back on, and that click also sets autoRestart.
        controller.pause().resume();
        TestUi.idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        activity.startButton.performClick();
        TestUi.idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(activity.autoRestart);
    }

    /** Asks for the Bluetooth permissions through the rationale dialog; returns what was asked. */
    private static ShadowActivity.PermissionsRequest askPermissions(DeviceDiscoveryActivity activity) {
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1002 is the request code the activity uses for this request. The tests pass the same
        // code back into onRequestPermissionsResult.
        assertEquals(1002, request.requestCode);
        return request;
    }

    @Test
    public void grantedPermissionsStartTheScan() {
        // The adapter is enabled but no permission has been granted, so setup must leave discovery
        // off and show the rationale dialog instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceDiscoveryActivity activity = start();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        ShadowActivity.PermissionsRequest request = askPermissions(activity);
        // Granting in the application's shadow keeps permission checks in step with the
        // all-granted result array passed below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The three result entries line up by position with requestedPermissions.
        activity.onRequestPermissionsResult(1002, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        TestUi.idle();

        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals("正在搜索蓝牙设备...", activity.statusText.getText().toString());
    }

    @Test
    public void refusedPermissionsExplainAndClose() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceDiscoveryActivity activity = start();

        ShadowActivity.PermissionsRequest request = askPermissions(activity);
        // Only the first permission is denied. The message is expected to name that permission's
        // label first, on its own line.
        activity.onRequestPermissionsResult(1002, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        TestUi.idle();

        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertTrue(((TextView) denied.findViewById(android.R.id.message)).getText().toString()
                .startsWith("缺少必要权限: " + "蓝牙扫描\n"));
        // Closing is delayed. The activity is not finishing when the dialog appears, but it is
        // once the main looper has moved 2 seconds forward.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
