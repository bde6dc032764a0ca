/*
 * Prints price tags through BuleToothPrinter into an in-memory stream and compares the bytes, so
 * layout rules are checked through their output. setUp points the shared
 * ActivitySetWin.printHelper at that stream, sets the printer MAC, and lists the same MAC as the
 * default LeYin2-01 printer. print picks the template through classGlobal.deviceName and runs
 * PrintEmptyLocked. PrinterSocket.rasterImages locates the images inside the output, and
 * nameCorner reads their pixels directly. The native graphics mode lets the drawn tag contain real
 * pixels.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.normefen.LeYinPrint.PrintHelper;
import com.normefen.LeYinPrint.PrinterSocket;
import com.normefen.LeYinPrint.classGlobal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules a price tag's printing rests on: price trimming, template and printer dispatch, name split. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuleToothPrinterTest {
    private static final String MAC = "00:11:22:33:44:55";
    private Activity activity;
    private BuleToothPrinter printer;
    private ByteArrayOutputStream out;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        printer = new BuleToothPrinter(activity);
        out = new ByteArrayOutputStream();
        ActivitySetWin.printHelper = new PrintHelper(activity, null);
        ActivitySetWin.printHelper.outputStream = out;
        ActivitySetWin.printerMac = MAC;
        // A fontMode of 0 prints the price; the price test later sets it to 1.
        classGlobal.fontMode = 0;
        // Lists MAC as the default printer under model LeYin2-01, which selects the LeYin command
        // set.
        PrinterSocket.listDefault("LeYin2-01", MAC);
    }

    /**
     * Only the template, price and name vary; the other tag fields stay fixed. out is cleared
     * first, so each call returns one tag's bytes.
     */
    private byte[] print(String template, String price, String name) {
        classGlobal.deviceName = template;
        out.reset();
        printer.PrintEmptyLocked(price, name, "山东", "84mm", "盒", "烤烟型", "10mg", activity, "150.00");
        return out.toByteArray();
    }

    @Test
    public void priceIsCutToFiveCharactersWithoutItsTrailingPointAndZeros() {
        // Equal bytes mean the same printed price. So 15.00 and 15.0 print as 15, 8.50 as 8.5 and
        // 150.00 as 150, while 15 and 16 differ.
        assertArrayEquals(print("model_02", "15", "样品"), print("model_02", "15.00", "样品"));
        assertArrayEquals(print("model_02", "15", "样品"), print("model_02", "15.0", "样品"));
        assertArrayEquals(print("model_02", "8.5", "样品"), print("model_02", "8.50", "样品"));
        assertArrayEquals(print("model_02", "150", "样品"), print("model_02", "150.00", "样品"));
        assertFalse(Arrays.equals(print("model_02", "15", "样品"), print("model_02", "16", "样品")));
        // the price setting 1 prints the tag without a price
        classGlobal.fontMode = 1;
        // With fontMode 1, any price prints the same as an empty one.
        assertArrayEquals(print("model_02", "", "样品"), print("model_02", "15.00", "样品"));
    }

    @Test
    public void templateAndPrinterModelPickTheLayoutAndItsCommands() throws Exception {
        byte[] leyin = print("model_02", "15.00", "样品烟(硬)");
        // LeYin output always opens with this fixed sequence and ends with these four bytes.
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x4B, 3, 0, 0x30, 0x30}, Arrays.copyOf(leyin, 7));
        assertArrayEquals(new byte[]{0x0C, 0x10, 0x06, 0x01}, Arrays.copyOfRange(leyin, leyin.length - 4, leyin.length));
        // There is exactly one raster image. Its entries 1 and 2 hold 48 and 26×8 for model_02,
        // entry 3 is over 100, and model_03 gives 28×8 in entry 2.
        List<int[]> images = PrinterSocket.rasterImages(leyin);
        assertEquals(1, images.size());
        assertEquals(48, images.get(0)[1]);
        assertEquals(26 * 8, images.get(0)[2]);
        assertTrue(images.get(0)[3] > 100);
        assertEquals(28 * 8, PrinterSocket.rasterImages(print("model_03", "15.00", "样品烟(硬)")).get(0)[2]);

        // Listing the same MAC under model JY58-02 switches to the other command set, whose output
        // is checked as ISO-8859-1 text.
        PrinterSocket.listDefault("JY58-02", MAC);
        String jy58 = new String(print("model_02", "15.00", "样品烟(硬)"), "ISO-8859-1");
        assertTrue(jy58.startsWith("\u001dL") && jy58.contains("! 0 200 200 208 1\r\nCG 48 208 0 0 "));
        assertTrue(jy58.endsWith("\f"));
    }

    @Test
    public void noTemplateAnUnknownOneOrAnUnlistedPrinterPrintsNothing() throws Exception {
        // Each failure prints no bytes and reports itself with a toast. The three cases are no
        // template, an unknown template, and a default printer whose MAC differs from printerMac.
        assertEquals(0, print("", "15", "样品").length);
        assertEquals("提示：请先在首页模板管理中选择对应的模板", ShadowToast.getTextOfLatestToast());
        assertEquals(0, print("model_99", "15", "样品").length);
        assertEquals("提示：该模板暂不支持，请重新选择模板", ShadowToast.getTextOfLatestToast());
        PrinterSocket.listDefault("LeYin2-01", "66:55:44:33:22:11");
        assertEquals(0, print("model_02", "15", "样品").length);
        assertEquals("提示：未获取到打印机型号，请点击系统设置，配置打印机，将打印机设为默认", ShadowToast.getTextOfLatestToast());
    }

    /** Left-most and top-most black pixel of the name line (rows 60-125) of the first label printed. */
    private int[] nameCorner(String name) {
        byte[] b = print("model_02", "15", name);
        // Entry 0 is the image's offset in the output. The byte at offset+4 is the row width in
        // bytes, and pixels start at offset+8, one bit each, most significant bit first.
        int start = PrinterSocket.rasterImages(b).get(0)[0];
        int width = b[start + 4] & 255;
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        // Rows 60 to 125 cover the name. left and top are the minima over every set bit in those
        // rows.
        for (int y = 60; y <= 125; y++) {
            for (int x = 0; x < width * 8; x++) {
                if ((b[start + 8 + y * width + x / 8] >> (7 - x % 8) & 1) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                }
            }
        }
        return new int[]{left, top};
    }

    @Test
    public void aNameIsSplitAtItsBracketOfEitherWidth() {
        int[] split = nameCorner("ABC(X)");
        // Half-width and full-width brackets give the same left edge.
        assertEquals(split[0], nameCorner("ABC（X）")[0]);
        // without a bracket the name is one line, further right
        assertTrue(nameCorner("ABCX")[0] >= split[0] + 8);
        // a name over eight characters is drawn smaller: its top is lower
        assertTrue(nameCorner("ABC(XYZWV)")[1] > split[1]);
    }

    @Test
    public void scannedCodesMustHave13DigitsAndAnUnknownCodeIsReported() {
        List<Integer> messages = new ArrayList<>();
        // The handler only records message codes instead of acting on them.
        printer.handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        Data.smokeData = new ArrayList<>();
        SmokeInfo info = new SmokeInfo();
        info.setCode("6900000000011");
        Data.smokeData.add(info);

        // A 3-digit code is refused at once with a toast.
        printer.printScannedItem(activity, "123", 3);
        assertEquals("条码格式有误，请扫描13位商品条形码，谢谢", ShadowToast.getTextOfLatestToast());
        // A 13-digit code missing from Data.smokeData gets a "being queried" toast. Once the main
        // looper runs, the handler has seen 1111 and then 1112.
        printer.printScannedItem(activity, "6900000000999", 2);
        assertEquals("条码正在查询中", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1111, 1112), messages);
    }
}
