package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.Tobaccoprinter.TestUi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The printer for the tests: a bonded Bluetooth device (Robolectric's shadows), the bytes the app
 * writes to its RFCOMM socket, and the printer commands in them.
 */
public final class PrinterSocket {
    public static final String MAC = "00:11:22:33:44:55";

    private PrinterSocket() {
    }

    /** A bonded printer named JY-58 that the adapter lists; Bluetooth on, its permissions granted. */
    public static BluetoothDevice bondedPrinter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("JY-58");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** That printer named as the default but not paired yet; what it will print once paired. */
    public static ByteArrayOutputStream unbondedDefault(String model) throws IOException {
        ByteArrayOutputStream printed = bondedDefault(model);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        return printed;
    }

    /** Pairing with the device ends while the screen is open: the system's bond broadcast. */
    public static void bond(Context screen, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestUi.idle();
    }

    /** Pairing ends first for another device, to which the screen connects nothing, then for the printer. */
    public static void bondAnotherDeviceThenThePrinter(Context screen, Supplier<PrintHelper> connection) {
        bond(screen, "11:22:33:44:55:66");
        assertEquals(null, connection.get());
        bond(screen, MAC);
    }

    /** That printer, named in printerlist.xml as the default of the model; what it will print. */
    public static ByteArrayOutputStream bondedDefault(String model) throws IOException {
        ByteArrayOutputStream printed = printed(bondedPrinter());
        listDefault(model, MAC);
        return printed;
    }

    /** printerlist.xml, as the printer list screen writes it, naming one printer as the default. */
    public static void listDefault(String model, String mac) throws IOException {
        printerbrowse.writePrinterList(printerbrowse.listPath(RuntimeEnvironment.getApplication()),
                new String[][]{{model, mac}}, 0);
    }

    /**
     * Every byte the app writes to the device's socket once the app connects after this call (the
     * shadow's own pipe holds 1 KB and blocks the writer until read).
     */
    public static ByteArrayOutputStream printed(BluetoothDevice device) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        shadowOf(device.createRfcommSocketToServiceRecord(PrintHelper.serviceUuid)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                bytes.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                bytes.write(b, off, len);
            }
        });
        return bytes;
    }

    /** The bytes printed, once there are some and done holds (the main looper runs meanwhile). */
    public static byte[] await(ByteArrayOutputStream printed, BooleanSupplier done) {
        TestUi.until(() -> printed.size() > 0 && done.getAsBoolean());
        return printed.toByteArray();
    }

    /**
     * The bytes cut into the printer's commands: 0x19 packets (parameters 0x20, text 0x21, picture
     * place 0x22), ESC * column pictures (1D 2A), and any other byte on its own.
     */
    public static List<byte[]> commands(byte[] bytes) {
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
    public static String text(byte[] packet) throws Exception {
        assertEquals(0x21, packet[4]);
        return new String(packet, 20, packet.length - 21, "GBK");
    }

    /** The whole GS v 0 raster images in the bytes: {offset, width in bytes, height, non-blank bytes}. */
    public static List<int[]> rasterImages(byte[] b) {
        List<int[]> found = new ArrayList<int[]>();
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] == 0x1D && b[i + 1] == 0x76 && b[i + 2] == 0x30) {
                int width = (b[i + 4] & 0xFF) + (b[i + 5] & 0xFF) * 256;
                int height = (b[i + 6] & 0xFF) + (b[i + 7] & 0xFF) * 256;
                if (i + 8 + width * height > b.length) {
                    break;
                }
                int black = 0;
                for (int j = i + 8; j < i + 8 + width * height; j++) {
                    black += b[j] != 0 ? 1 : 0;
                }
                found.add(new int[]{i, width, height, black});
                i += 7 + width * height;
            }
        }
        return found;
    }

    /** Each dot of the raster image at the offset is black exactly where the canvas is opaque and dark. */
    public static void assertRowsMatch(byte[] bytes, int at, Bitmap canvas) {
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
