/*
 * Checks that the Bluetooth heartbeat thread keeps polling after it gets a reply. The test opens
 * an emulated RFCOMM socket through BTRWThread, starts the heartbeat thread and asks for one beat.
 * It then reads what the thread wrote to the socket and feeds back a one-byte reply. The static
 * status and value fields of BTHeartBeatThread carry the outcome, and the second readFully returns
 * only if the thread writes a second poll after handling the first reply.
 */
package com.lvrenyang.rwbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.DataInputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTHeartBeatThreadTest {

    @Test
    public void keepsPollingAfterEachReply() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted first so that the adapter, device and socket calls below run with the connect
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Open must succeed before the heartbeat thread starts, because the polls are read back
        // from this socket.
        assertTrue(BTRWThread.Open(socket));
        // Bytes the app writes to the socket come out of this sink, so the test reads them as the
        // printer would.
        DataInputStream commands = new DataInputStream(shadowOf(socket).getOutputStreamSink());

        new BTHeartBeatThread().start();
        BTHeartBeatThread.sendHeartBeat();

        // Each poll is three bytes, and readFully blocks until all three arrive.
        byte[] command = new byte[3];
        commands.readFully(command);
        assertArrayEquals(new byte[] {0x10, 0x04, 0x01}, command);
        // The feeder plays the printer's reply, and flush makes the byte readable on the thread's
        // side.
        shadowOf(socket).getInputStreamFeeder().write(0x12);
        shadowOf(socket).getInputStreamFeeder().flush();
        // A second poll comes only if the first one ended without killing the looper.
        commands.readFully(command);
        // status 1 and value 0x12 show the reply was recorded. They are checked after the second
        // poll, by which time the first reply has been handled.
        assertEquals(1, BTHeartBeatThread.status);
        assertEquals(0x12, BTHeartBeatThread.value);
    }
}
