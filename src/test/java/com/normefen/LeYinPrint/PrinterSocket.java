package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The printer for the editors' tests: a bonded Bluetooth device (Robolectric's shadows) that
 * printerlist.xml names as the default, and the bytes the app writes to its RFCOMM socket.
 */
final class PrinterSocket {
    static final String MAC = "00:11:22:33:44:55";

    private PrinterSocket() {
    }

    private static PipedInputStream sink;

    /** Bonded, named in printerlist.xml as the default; its socket takes a whole print job without blocking. */
    static BluetoothDevice bondedDefault(String model) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        sink = new PipedInputStream(1 << 20);
        shadowOf(device.createRfcommSocketToServiceRecord(PrintHelper.serviceUuid)).setOutputStream(new PipedOutputStream(sink));
        printerbrowse.writePrinterList(classpublic.getAppRootPath(app) + "/printerlist.xml", new String[][]{{model, MAC}}, 0);
        return device;
    }

    /** Everything written to the socket until it stays quiet for a second; the main looper runs meanwhile. */
    static byte[] received() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000 || bytes.size() == 0 && System.currentTimeMillis() - quietSince < 15000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (sink.available() > 0) {
                bytes.write(buffer, 0, sink.read(buffer));
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(10);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The bytes cut into the printer's commands: 0x19 packets (parameters 0x20, text 0x21, picture
     * place 0x22), ESC * column pictures (1D 2A), and any other byte on its own.
     */
    static List<byte[]> commands(byte[] bytes) {
        List<byte[]> commands = new ArrayList<byte[]>();
        for (int i = 0; i < bytes.length; ) {
            int length = 1;
            if (bytes[i] == 0x19 && i + 4 < bytes.length && bytes[i + 1] == 0) {
                length = 5 + ((bytes[i + 2] & 0xFF) << 8 | (bytes[i + 3] & 0xFF));
            } else if (bytes[i] == 0x1D && i + 3 < bytes.length && bytes[i + 1] == 0x2A) {
                length = 10 + (bytes[i + 2] & 0xFF) * (bytes[i + 3] & 0xFF) * 8;
            }
            commands.add(java.util.Arrays.copyOfRange(bytes, i, i + length));
            i += length;
        }
        return commands;
    }

    /** The text a 0x21 packet prints. */
    static String text(byte[] packet) throws Exception {
        assertEquals(0x21, packet[4]);
        return new String(packet, 20, packet.length - 21, "GBK");
    }

    /** Offsets of the GS v 0 raster images in the bytes. */
    static List<Integer> rasterImages(byte[] bytes) {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i + 8 <= bytes.length; i++) {
            if (bytes[i] == 0x1D && bytes[i + 1] == 0x76 && bytes[i + 2] == 0x30) {
                found.add(i);
                i += 7 + ((bytes[i + 4] & 0xFF) + (bytes[i + 5] & 0xFF) * 256) * ((bytes[i + 6] & 0xFF) + (bytes[i + 7] & 0xFF) * 256);
            }
        }
        return found;
    }

    /** Each dot of the raster image at the offset is black exactly where the canvas is opaque and dark. */
    static void assertRowsMatch(byte[] bytes, int at, Bitmap canvas) {
        int widthBytes = (bytes[at + 4] & 0xFF) + (bytes[at + 5] & 0xFF) * 256;
        int height = (bytes[at + 6] & 0xFF) + (bytes[at + 7] & 0xFF) * 256;
        assertEquals(canvas.getWidth() / 8, widthBytes);
        assertEquals(canvas.getHeight() / 8 * 8, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes * 8; x++) {
                int pixel = canvas.getPixel(x, y);
                boolean dot = (bytes[at + 8 + y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
                if (Color.alpha(pixel) == 0) {
                    assertEquals("dot at " + x + "," + y, false, dot);
                } else if (Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 96) {
                    assertEquals("dot at " + x + "," + y, true, dot);
                }
            }
        }
    }
}
