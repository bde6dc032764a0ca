/*
 * Checks the printer link in two ways. First, against a bonded device whose shadow RFCOMM socket
 * feeds reply bytes back. Second, with the output swapped for a byte buffer, so the commands
 * printBitmapByModel writes can be read. The model is chosen through the static
 * BuleToothPrinter.pendingText, which sent sets and the @After method resets.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.Tobaccoprinter.BuleToothPrinter;
import com.example.Tobaccoprinter.TestUi;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The printer link the editors share: replies on the socket, and the raster form each printer model takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintHelperTest {

    @After
    public void defaultModel() {
        // pendingText is static, so without this reset one test's model would carry into the next.
        BuleToothPrinter.pendingText = "";
    }

    @Test
    public void staysConnectedAndKeepsThePrintersReply() throws Exception {
        BluetoothDevice device = PrinterSocket.bondedPrinter();
        PrintHelper helper = new PrintHelper(RuntimeEnvironment.getApplication(), device);
        // reconnect does not connect at once, so the test polls until connected turns true.
        helper.reconnect();
        TestUi.until(() -> helper.connected);
        // Bytes written to this feeder reach the helper's socket input as the printer's reply.
        OutputStream printer = shadowOf(device.createRfcommSocketToServiceRecord(PrintHelper.serviceUuid)).getInputStreamFeeder();
        printer.write(new byte[]{'Q', 'R'});
        printer.flush();
        TestUi.until(() -> helper.receivedBytes.length >= 2);
        assertArrayEquals(new byte[]{'Q', 'R'}, helper.receivedBytes);
        assertTrue(helper.connected);
        // The first reply byte, 'Q', maps to 打印机缺纸 (printer out of paper).
        assertEquals("打印机缺纸", PrintHelper.getErrorMessage(helper.receivedBytes[0]));
        helper.closeConnection2();
    }

    /** What printBitmapByModel sends for a 16 x 8 picture whose first row is black on its left half. */
    private static byte[] sent(String model) {
        BuleToothPrinter.pendingText = model;
        Bitmap picture = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            picture.setPixel(x, 0, Color.BLACK);
        }
        // No device is needed because the helper's output stream is replaced by a buffer. A return
        // of 0 from printBitmapByModel is the success asserted.
        PrintHelper helper = new PrintHelper(RuntimeEnvironment.getApplication(), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        helper.outputStream = bytes;
        assertEquals(0, helper.printBitmapByModel(picture, 8, 4));
        byte[] all = bytes.toByteArray();
        // each job starts with the left margin that centres the label on the 424-dot head
        assertEquals(0x1D, all[0]);
        assertEquals(0x4C, all[1]);
        // Drops the first four bytes, the margin command, so callers compare only the raster form.
        return Arrays.copyOfRange(all, 4, all.length);
    }

    @Test
    public void eachPrinterModelGetsItsRasterForm() throws Exception {
        // The expected rows for the 16 x 8 picture are 2 bytes per row for 8 rows. Only the first
        // byte of row 0, its eight black pixels, is 0xFF.
        byte[] rows = new byte[16];
        rows[0] = (byte) 0xFF;
        byte[] gsV0 = sent("LeYin2-A");
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 8, 0}, Arrays.copyOf(gsV0, 8));
        assertArrayEquals(rows, Arrays.copyOfRange(gsV0, 8, 24));

        String cpcl = new String(sent("JY58"), "ISO-8859-1");
        // The CPCL form gives 2 bytes wide and 8 rows, then the 8 and 4 passed in, followed by the
        // same 16 raster bytes.
        assertEquals("! 0 200 200 8 1\r\nCG 2 8 8 4 " + new String(rows, "ISO-8859-1"), cpcl);

        byte[] lines = sent("tm900n");
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x4B, 6, 0, 0x35, 48, 2, 0, 8, 0, 0x15, 0}, Arrays.copyOf(lines, 13));
        // Each row goes out as 0x16, its byte count 2, then its two bytes, so the 8 rows take 8 x
        // 4 bytes after the 13-byte header.
        assertArrayEquals(new byte[]{0x16, 2, (byte) 0xFF, 0, 0x16, 2, 0, 0}, Arrays.copyOfRange(lines, 13, 21));
        assertEquals(13 + 8 * 4, lines.length);
    }
}
