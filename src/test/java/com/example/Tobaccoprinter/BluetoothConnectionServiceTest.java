/*
 * Tests BluetoothConnectionService against a bonded printer from PrinterSocket, watching it
 * through the local broadcasts it sends: state changes, the device name and toasts. The states
 * seen are 0 when idle, 2 while connecting and 3 once connected. Since a state is reached after
 * connect returns, tests poll with awaitState or wait for a toast. The service remembers the last
 * connected device across instances, which the reconnect test relies on. The static helpers bound
 * and connectedEarlier let other screens' tests reuse this setup.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normefen.LeYinPrint.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionServiceTest {
    /**
     * Every intent the receiver got, in arrival order. states and lastToast both filter it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private BluetoothDevice printer;
    private BluetoothConnectionService service;

    /** A new service whose binder bindService hands to the app's screens. */
    static BluetoothConnectionService bound() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothConnectionService service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        // Registers the new service's binder so a bindService call from the app for this component
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));
        return service;
    }

    /** An earlier session connected the printer: it is the last one the app knows, and no service holds it now. */
    static void connectedEarlier(BluetoothDevice printer) {
        BluetoothConnectionService earlier = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        earlier.connect(printer);
        // Waiting for state 3 ensures the device has been recorded as the last one before the
        // caller goes on.
        awaitState(earlier, 3);
    }

    /** Lets the connect thread finish and delivers the broadcasts it sent. */
    static void awaitState(BluetoothConnectionService service, int state) {
        TestUi.until(() -> service.getState() == state);
    }

    @Before
    public void setUp() {
        // The bonded printer reports the name JY-58 and the address 00:11:22:33:44:55 in these
        // tests.
        printer = PrinterSocket.bondedPrinter();
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(BluetoothConnectionService.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothConnectionService.ACTION_DEVICE_NAME);
        filter.addAction(BluetoothConnectionService.ACTION_TOAST);
        // The receiver is registered before the service is created, so broadcasts sent from its
        // start are captured too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
    }

    private List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (BluetoothConnectionService.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Only state-change intents are counted; a missing extra would show up as -1.
                states.add(intent.getIntExtra(BluetoothConnectionService.EXTRA_STATE, -1));
            }
        }
        return states;
    }

    /**
     * The text of the latest toast, or null if none arrived.
     */
    private String lastToast() {
        String toast = null;
        for (Intent intent : broadcasts) {
            if (BluetoothConnectionService.ACTION_TOAST.equals(intent.getAction())) {
                toast = intent.getStringExtra(BluetoothConnectionService.EXTRA_TOAST_MESSAGE);
            }
        }
        return toast;
    }

    @Test
    public void connectToBondedPrinterReachesState3AndWritesBytesToTheSocket() throws Exception {
        // A write before any connection returns false instead of throwing.
        assertFalse(service.write(new byte[]{1}));

        // Captures whatever reaches the printer's end of the socket.
        ByteArrayOutputStream printed = PrinterSocket.printed(printer);
        service.connect(printer);
        awaitState(service, 3);

        // Connecting goes through 2 to 3. The second-to-last broadcast carries the device, and the
        // last one carries its name.
        assertEquals(List.of(2, 3), states());
        Intent connected = broadcasts.get(broadcasts.size() - 2);
        assertEquals(printer, connected.getParcelableExtra(BluetoothConnectionService.EXTRA_DEVICE));
        assertEquals("JY-58", broadcasts.get(broadcasts.size() - 1)
                .getStringExtra(BluetoothConnectionService.EXTRA_DEVICE_NAME));
        assertEquals(printer, service.connectedDevice);
        assertEquals("JY-58", service.getLastDeviceName());

        byte[] label = {0x1B, 0x40, 'O', 'K', 0x0A};
        assertTrue(service.write(label));
        assertArrayEquals(label, printed.toByteArray());

        // stopConnection takes effect at once: right after the call the state is 0, there is no
        // device, and writes fail.
        service.stopConnection();
        assertEquals(0, service.getState());
        assertNull(service.connectedDevice);
        assertFalse(service.write(label));
    }

    @Test
    public void failedConnectFallsBackToState0WithAToast() throws Exception {
        // The printer's end refuses: its socket is already closed.
        printer.createRfcommSocketToServiceRecord(BluetoothConnectionService.SPP_UUID).close();
        service.connect(printer);
        // the toast is sent after the state falls back to 0
        TestUi.until(() -> lastToast() != null);

        // A failed attempt goes from 2 back to 0 without reaching 3, and leaves no remembered
        // name.
        assertEquals(List.of(2, 0), states());
        assertNull(service.connectedDevice);
        assertEquals("无法连接到设备: JY-58", lastToast());
        assertNull(service.getLastDeviceName());
    }

    @Test
    public void linkDropFromTheSystemCountsAsLost() throws Exception {
        service.connect(printer);
        awaitState(service, 3);

        // A system ACL disconnect for the printer, sent as an app-wide broadcast. Idling the main
        // looper delivers it to the service.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, service.getState());
        assertEquals(List.of(2, 3, 0), states());
        assertEquals("蓝牙连接已断开", lastToast());
    }

    @Test
    public void aFailedWriteCountsAsLost() throws Exception {
        service.connect(printer);
        awaitState(service, 3);
        // The printer's end goes away: its side of the link is closed.
        shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothConnectionService.SPP_UUID))
                .getOutputStreamSink().close();

        // The failing write returns false and is handled like a dropped link: state 0, no device
        // and the same toast.
        assertFalse(service.write(new byte[]{0x1B, 0x40}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getState());
        assertNull(service.connectedDevice);
        assertEquals(List.of(2, 3, 0), states());
        assertEquals("蓝牙连接已断开", lastToast());
    }

    @Test
    public void autoReconnectUsesTheLastDevice() throws Exception {
        // With no device ever connected there is nothing to reconnect to, so the call returns
        // false.
        assertFalse(service.autoReconnect());

        service.connect(printer);
        awaitState(service, 3);
        // A new service (as after a restart) remembers the device and connects to it again.
        BluetoothConnectionService restarted = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        assertEquals("JY-58", restarted.getLastDeviceName());

        assertTrue(restarted.autoReconnect());
        awaitState(restarted, 3);
        // The reconnected device is matched by address, since it is a fresh device object.
        assertEquals("00:11:22:33:44:55", restarted.connectedDevice.getAddress());
    }

    @Test
    public void startedServiceGoesToTheForeground() {
        // startCommand moves the service into the foreground with a notification.
        BluetoothConnectionService started = Robolectric.buildService(BluetoothConnectionService.class)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(started).getLastForegroundNotification());
    }
}
