/*
 * Runs the network heartbeat against a local server socket that plays the printer.
 * NETRWThread.Open connects, and the accepted socket reads the three-byte polls and answers them.
 * NETHeartBeatThread reports through its static connected and responseValue fields. A
 * HeartBeatWhat message on its handler starts the polling; a reply sets connected to 1, and later
 * silence sets it back to 0.
 */
package com.lvrenyang.rwwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.Tobaccoprinter.TestUi;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NETHeartBeatThreadTest {

    @Test
    public void pollsThePrinterAndReportsItsReplyOrSilence() throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort. A backlog of 1
        // covers the single connection, and try-with-resources closes the server.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            assertTrue(NETRWThread.Open("127.0.0.1", server.getLocalPort(), 2000));
            Socket printer = server.accept();
            // Reads on the printer side fail after 8 s instead of blocking the test for ever if no
            // poll comes.
            printer.setSoTimeout(8000);
            DataInputStream commands = new DataInputStream(printer.getInputStream());

            new NETHeartBeatThread().start();
            // Sending HeartBeatWhat to the thread's handler triggers the first poll.
            NETHeartBeatThread.handler.obtainMessage(NETHeartBeatThread.HeartBeatWhat).sendToTarget();

            byte[] command = new byte[3];
            commands.readFully(command);
            assertArrayEquals(new byte[] {0x10, 0x04, 0x01}, command);
            printer.getOutputStream().write(0x12);
            // until waits for the thread to handle the reply, instead of checking the field at
            // once while it may still be 0.
            TestUi.until(() -> NETHeartBeatThread.connected == 1);
            assertEquals(0x12, NETHeartBeatThread.responseValue);

            // The next poll goes unanswered: after its 2 s wait the printer counts as gone.
            commands.readFully(command);
            TestUi.until(() -> NETHeartBeatThread.connected == 0);
            printer.close();
        }
    }
}
