/*
 * Robolectric tests of the SDK's printer instance over a simulated Bluetooth serial link, with
 * callbacks that count down latches for connect and disconnect. Static fields shared by the SDK
 * are reset before each test, and one instance is placed in the static field, as the grid does.
 * connect() waits for the connected callback and returns a stream that feeds bytes as if the
 * printer sent them. The tests cover reply frame buffering, status chunk joining, disconnecting, a
 * refused connect, and closing without the shared API.
 */
package com.telrovex.sdk.pring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import com.brinovia.controler.FscSppApiImp;
import com.example.Tobaccoprinter.TestUi;

import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterInstanceTest {
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Each latch opens on the first matching callback, so a test can wait up to 5 seconds for it,
     * or check that it never fired through a count of 1.
     */
    private final CountDownLatch connected = new CountDownLatch(1);
    private final CountDownLatch disconnected = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The connect permission is granted and the adapter is enabled with the printer bonded, so
        // a connect attempt can reach the socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService("bluetooth")).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
        // These fields are static and would otherwise carry a previous test's API and partial
        // reply into this one.
        PrinterInstance.fscSppApi = null;
        PrinterInstance.partialResponse = "";
        // As the grid screen does: one instance, kept in the static field the SDK reads.
        PrinterInstance.instance = new PrinterInstance(app);
        PrinterInstance.getInstance().setCallbacks(new PutySppCallbacksImp() {
            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                connected.countDown();
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                disconnected.countDown();
            }
        });
    }

    /**
     * The socket is read from the SPP API's map by MAC address. Its input stream feeder stands in
     * for what the printer sends back.
     */
    private OutputStream connect() throws Exception {
        PrinterInstance.getInstance().a(MAC);
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        BluetoothSocket socket = FscSppApiImp.instance.sockets.get(MAC);
        return shadowOf(socket).getInputStreamFeeder();
    }

    @Test
    public void connectsAndKeepsUnfinishedReplyFrames() throws Exception {
        OutputStream printer = connect();
        PrinterInstance sdk = (PrinterInstance) PrinterInstance.getInstance();

        // A frame of 128 data bytes: its length byte is negative as a signed byte.
        printer.write(new byte[] {0x1D, 0x28, 0x4C, (byte) 0x80, 0x00, 1, 2, 3});
        printer.flush();
        TestUi.until(() -> sdk.buffer.length == 8);

        // The rest of it, then a whole second frame: only the second one is kept for the next read.
        byte[] rest = new byte[125 + 6];
        System.arraycopy(new byte[] {0x1D, 0x28, 0x4C, 0x01, 0x00, 0x7F}, 0, rest, 125, 6);
        printer.write(rest);
        printer.flush();
        TestUi.until(() -> sdk.buffer.length != 8);
        // The finished first frame is consumed, and only the second frame is kept in the buffer.
        assertArrayEquals(new byte[] {0x1D, 0x28, 0x4C, 0x01, 0x00, 0x7F}, sdk.buffer);
    }

    @Test
    public void joinsStatusReplyChunks() throws Exception {
        OutputStream printer = connect();
        // Each status byte is added to the partial reply as two hex digits: 0x12, then 0x34, then
        // 0x56 give "12", "1234", "123456".
        printer.write(0x12);
        printer.flush();
        TestUi.until(() -> "12".equals(PrinterInstance.partialResponse));
        printer.write(0x34);
        printer.flush();
        TestUi.until(() -> "1234".equals(PrinterInstance.partialResponse));
        printer.write(0x56);
        printer.flush();
        TestUi.until(() -> "123456".equals(PrinterInstance.partialResponse));
    }

    @Test
    public void closingTheLinkReportsDisconnect() throws Exception {
        connect();
        // The first disconnect succeeds and fires the callback; the second finds no link and
        // returns false.
        assertTrue(PrinterInstance.getInstance().disconnectDevice(MAC));
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertFalse(PrinterInstance.getInstance().disconnectDevice(MAC));
    }

    @Test
    public void aRefusedConnectReportsDisconnect() throws Exception {
        // the printer's socket refuses (Robolectric's socket fails to connect once closed)
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(FscSppApiImp.SPP_UUID).close();
        PrinterInstance.getInstance().a(MAC);
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        // A refused connect still fires the disconnected callback, while the connected latch stays
        // at 1.
        assertEquals(1, connected.getCount());
        assertFalse(PrinterInstance.getInstance().disconnectDevice(MAC));
    }

    @Test
    public void closingWithoutTheSharedApiFails() {
        // Without the shared API, disconnect returns false and closing fires no callback.
        PrinterInstance.fscSppApi = null;
        assertFalse(PrinterInstance.getInstance().disconnectDevice(MAC));
        PrinterInstance.getInstance().closeConnection();
        assertEquals(1, disconnected.getCount());
    }
}
