/*
 * Drives PrinterManagerActivity under Robolectric against a bonded printer from PrinterSocket and
 * a BluetoothConnectionService bound by BluetoothConnectionServiceTest. Both are made fresh in
 * setUp for each test. Every test opens the screen through start() and reads a row's name, status
 * or button through row(), which forces a layout first. Connection changes come either from
 * clicking the row's action button or from calling the service directly. The test then waits on
 * awaitState or TestUi.idle before reading, so the screen has seen the change. The home screen
 * test checks that the action bar item and the connect button both follow the same service state.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.normefen.LeYinPrint.PrinterSocket;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The printer manager: paired printers with their state, connect / disconnect, a printer added from discovery. */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerActivityTest {
    /**
     * The printer each test connects to, and lists next to any other bonded device it sets up.
     */
    private BluetoothDevice printer;
    /**
     * The service every test drives; awaitState and getState read its state back after each
     * action.
     */
    private BluetoothConnectionService service;

    @Before
    public void setUp() {
        printer = PrinterSocket.bondedPrinter();
        service = BluetoothConnectionServiceTest.bound();
    }

    /**
     * setup() runs create, start and resume, and the idle call then runs any work those callbacks
     * posted, so the screen is settled before a test reads it.
     */
    static PrinterManagerActivity start() {
        PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
        TestUi.idle();
        return activity;
    }

    /** The row's view of the i-th printer, laid out afresh. */
    static View row(PrinterManagerActivity activity, int i) {
        // RecyclerView binds rows only during layout, so it is measured at exactly 480 by 800 and
        // laid out before a row is asked for; without this, findViewByPosition can return null
        // even though the adapter holds the item.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 480, 800);
        // Returns null when position i is not laid out, and callers then fail on findViewById.
        return activity.recyclerView.getLayoutManager().findViewByPosition(i);
    }

    /**
     * The row is laid out again on each call, so the text read is from the adapter's latest
     * binding, not a stale view.
     */
    static String status(PrinterManagerActivity activity, int i) {
        return ((TextView) row(activity, i).findViewById(R.id.printer_status)).getText().toString();
    }

    @Test
    public void listsPairedPrintersWithTheirStateThenConnectsAndDisconnects() throws Exception {
        // A second bonded device with its own name, so the screen's name filter has one device to
        // reject; the count assertion shows that only one of the two is listed.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer, headset));
        PrinterManagerActivity activity = start();

        // Only the printer passes the name rule.
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("JY-58", ((TextView) row(activity, 0).findViewById(R.id.printer_name)).getText().toString());
        assertEquals("未连接", status(activity, 0));

        Button action = row(activity, 0).findViewById(R.id.btn_action);
        assertEquals("连接", action.getText().toString());
        action.performClick();
        // The connect click does not complete synchronously, so the test waits for the service to
        // reach state 3 before it reads the row's status and the latest toast.
        BluetoothConnectionServiceTest.awaitState(service, 3);
        assertEquals("已连接", status(activity, 0));
        assertEquals("已连接到 JY-58", ShadowToast.getTextOfLatestToast());

        // The row view is looked up again because the rebind after connecting may have replaced
        // it.
        action = row(activity, 0).findViewById(R.id.btn_action);
        assertEquals("断开", action.getText().toString());
        action.performClick();
        // Unlike connect, disconnect needs only the main queue drained before the service is
        // expected to report state 0.
        TestUi.idle();
        assertEquals(0, service.getState());
        assertEquals("未连接", status(activity, 0));
    }

    /** The printer item in the home screen's action bar, as drawn after the last menu refresh. */
    private static String menuTitle(HomeActivity home) {
        // Idles first, so a menu refresh posted by a state change has rebuilt the toolbar menu
        // before the title is read.
        TestUi.idle();
        Toolbar bar = home.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.action_printer_manager).getTitle().toString();
    }

    @Test
    public void homeShowsTheConnectionStateAndOpensThePrinterManager() throws Exception {
        HomeActivity home = HomeActivityTest.start(true);
        TextView connect = home.findViewById(R.id.btnConnectPrinter);
        assertEquals("未连接", menuTitle(home));
        assertEquals("去连接", connect.getText().toString());

        // The service is driven directly here, so the home screen has to pick up the change
        // without any click of its own.
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        assertEquals("已连接: JY-58", menuTitle(home));
        assertEquals("已连接 JY-58", connect.getText().toString());

        service.stopConnection();
        TestUi.idle();
        assertEquals("未连接", menuTitle(home));
        assertEquals("去连接", connect.getText().toString());

        // getNextStartedActivity consumes each started intent, so the second assertion sees only
        // the start triggered by the connect button.
        shadowOf(home).clickMenuItem(R.id.action_printer_manager);
        assertEquals(PrinterManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        connect.performClick();
        assertEquals(PrinterManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPrinterPickedInDiscoveryIsAddedAndConnected() throws Exception {
        PrinterManagerActivity activity = start();
        // The view with id btn_disconnect is expected to open the discovery screen with request
        // code 5.
        activity.findViewById(R.id.btn_disconnect).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceDiscoveryActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(5, search.requestCode);

        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(found).setName("PRINTER-2");
        // The result carries the picked device's name and address, and a flag saying it is not
        // paired; the activity is expected to connect to it by that address.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("device_name", "PRINTER-2")
                .putExtra("device_address", "66:55:44:33:22:11")
                .putExtra("device_paired", false));
        // The system pairs a printer when the app opens a link to it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer, found));
        BluetoothConnectionServiceTest.awaitState(service, 3);

        // BluetoothDevice equality compares addresses, so this checks that the service connected
        // to the picked device.
        assertEquals(found, service.connectedDevice);
        assertEquals(2, activity.adapter.getItemCount());
        // The test does not fix the order of the two rows, so the added printer's position is
        // taken from the first list entry before each row's status is checked.
        int added = activity.printerDevices.get(0).code.equals("66:55:44:33:22:11") ? 0 : 1;
        assertEquals("已连接", status(activity, added));
        assertEquals("未连接", status(activity, 1 - added));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndListsPrintersOnceOn() {
        // With the adapter disabled, the screen opens with an empty list and shows a dialog
        // instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterManagerActivity activity = start();
        assertEquals(0, activity.adapter.getItemCount());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is expected to start ACTION_REQUEST_ENABLE with request code 1001;
        // idling runs whatever the click posted before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.idle();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(1001, enable.requestCode);

        // The adapter is enabled before the result arrives, because the listing that follows
        // RESULT_OK reads the bonded devices and would find none while the adapter is off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        TestUi.idle();
        assertEquals("蓝牙已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("未连接", status(activity, 0));
    }

    @Test
    public void bluetoothLeftOffLeavesTheListEmpty() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterManagerActivity activity = start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves Bluetooth off, so only the warning toast follows and the list
        // stays empty.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestUi.idle();
        assertEquals("蓝牙未开启，打印机相关功能将受限。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getItemCount());
    }
}
