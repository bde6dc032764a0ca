package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normefen.LeYinPrint.PrintHelper;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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

    /** The raster images (GS v 0) in printed bytes: width in bytes, height, non-blank bytes. */
    static List<int[]> rasters(byte[] b) {
        List<int[]> found = new ArrayList<>();
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] == 0x1D && b[i + 1] == 0x76 && b[i + 2] == 0x30) {
                int width = (b[i + 4] & 255) + 256 * (b[i + 5] & 255);
                int height = (b[i + 6] & 255) + 256 * (b[i + 7] & 255);
                int black = 0;
                for (int j = i + 8; j < Math.min(b.length, i + 8 + width * height); j++) {
                    black += b[j] != 0 ? 1 : 0;
                }
                found.add(new int[]{width, height, black});
                i += 7 + width * height;
            }
        }
        return found;
    }

    /** Leprint/printerlist.xml naming one default printer. */
    static void printerList(Context context, String name, String mac) throws Exception {
        File list = new File(classpublic.getAppRootPath(context), "printerlist.xml");
        list.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(list)) {
            stream.write(("<root><printer name=\"" + name + "\" default=\"true\">" + mac + "</printer></root>")
                    .getBytes("UTF-8"));
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        printer = new BuleToothPrinter(activity);
        out = new ByteArrayOutputStream();
        ActivitySetWin.printHelper = new PrintHelper(activity, null);
        ActivitySetWin.printHelper.outputStream = out;
        ActivitySetWin.printerMac = MAC;
        classGlobal.fontMode = 0;
        printerList(activity, "LeYin2-01", MAC);
    }

    private byte[] print(String template, String price, String name) {
        classGlobal.deviceName = template;
        out.reset();
        printer.PrintEmptyLocked(price, name, "山东", "84mm", "盒", "烤烟型", "10mg", activity, "150.00");
        return out.toByteArray();
    }

    @Test
    public void priceIsCutToFiveCharactersWithoutItsTrailingPointAndZeros() {
        assertArrayEquals(print("model_02", "15", "样品"), print("model_02", "15.00", "样品"));
        assertArrayEquals(print("model_02", "15", "样品"), print("model_02", "15.0", "样品"));
        assertArrayEquals(print("model_02", "8.5", "样品"), print("model_02", "8.50", "样品"));
        assertArrayEquals(print("model_02", "150", "样品"), print("model_02", "150.00", "样品"));
        assertFalse(Arrays.equals(print("model_02", "15", "样品"), print("model_02", "16", "样品")));
        // the price setting 1 prints the tag without a price
        classGlobal.fontMode = 1;
        assertArrayEquals(print("model_02", "", "样品"), print("model_02", "15.00", "样品"));
    }

    @Test
    public void templateAndPrinterModelPickTheLayoutAndItsCommands() throws Exception {
        byte[] leyin = print("model_02", "15.00", "样品烟(硬)");
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x4B, 3, 0, 0x30, 0x30}, Arrays.copyOf(leyin, 7));
        assertArrayEquals(new byte[]{0x0C, 0x10, 0x06, 0x01}, Arrays.copyOfRange(leyin, leyin.length - 4, leyin.length));
        List<int[]> images = rasters(leyin);
        assertEquals(1, images.size());
        assertEquals(48, images.get(0)[0]);
        assertEquals(26 * 8, images.get(0)[1]);
        assertTrue(images.get(0)[2] > 100);
        assertEquals(28 * 8, rasters(print("model_03", "15.00", "样品烟(硬)")).get(0)[1]);

        printerList(activity, "JY58-02", MAC);
        String jy58 = new String(print("model_02", "15.00", "样品烟(硬)"), "ISO-8859-1");
        assertTrue(jy58.startsWith("\u001dL") && jy58.contains("! 0 200 200 208 1\r\nCG 48 208 0 0 "));
        assertTrue(jy58.endsWith("\f"));
    }

    @Test
    public void noTemplateAnUnknownOneOrAnUnlistedPrinterPrintsNothing() throws Exception {
        assertEquals(0, print("", "15", "样品").length);
        assertEquals("提示：请先在首页模板管理中选择对应的模板", ShadowToast.getTextOfLatestToast());
        assertEquals(0, print("model_99", "15", "样品").length);
        assertEquals("提示：该模板暂不支持，请重新选择模板", ShadowToast.getTextOfLatestToast());
        printerList(activity, "LeYin2-01", "66:55:44:33:22:11");
        assertEquals(0, print("model_02", "15", "样品").length);
        assertEquals("提示：未获取到打印机型号，请点击系统设置，配置打印机，将打印机设为默认", ShadowToast.getTextOfLatestToast());
    }

    /** Left-most and top-most black pixel of the name line (rows 60-125) of the first label printed. */
    private int[] nameCorner(String name) {
        byte[] b = print("model_02", "15", name);
        int start = 0;
        while (!(b[start] == 0x1D && b[start + 1] == 0x76 && b[start + 2] == 0x30)) {
            start++;
        }
        int width = b[start + 4] & 255;
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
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
        assertEquals(split[0], nameCorner("ABC（X）")[0]);
        // without a bracket the name is one line, further right
        assertTrue(nameCorner("ABCX")[0] >= split[0] + 8);
        // a name over eight characters is drawn smaller: its top is lower
        assertTrue(nameCorner("ABC(XYZWV)")[1] > split[1]);
    }

    @Test
    public void scannedCodesMustHave13DigitsAndAnUnknownCodeIsReported() {
        List<Integer> messages = new ArrayList<>();
        printer.handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        Data.smokeData = new ArrayList<>();
        SmokeInfo info = new SmokeInfo();
        info.setCode("6900000000011");
        Data.smokeData.add(info);

        printer.printScannedItem(activity, "123", 3);
        assertEquals("条码格式有误，请扫描13位商品条形码，谢谢", ShadowToast.getTextOfLatestToast());
        printer.printScannedItem(activity, "6900000000999", 2);
        assertEquals("条码正在查询中", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1111, 1112), messages);
    }
}
