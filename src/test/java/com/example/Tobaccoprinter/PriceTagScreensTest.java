package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.normefen.LeYinPrint.CaptureActivity;
import com.normefen.LeYinPrint.PrintHelper;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoapWebService;

/**
 * The price-tag screens from their grid on, with the shadow Bluetooth printer that printerlist.xml
 * names as the default and the SOAP web-service stand-in for the data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceTagScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SoapWebService service;
    private BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        service = SoapWebService.start();
        printer = BluetoothConnectionServiceTest.bondedPrinter();
        BluetoothConnectionService bt = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), bt.onBind(null));
        ActivitySetWin.printHelper = null;
        classGlobal.deviceName = "";
        classGlobal.isConnected = false;
        classGlobal.fontMode = 0;
        Data.smokeData = null;
        System.clearProperty("location.city");
        BuleToothPrinterTest.printerList(app, "LeYin2-01", printer.getAddress());
    }

    @After
    public void tearDown() {
        service.stop();
        if (ActivitySetWin.printHelper != null) {
            ActivitySetWin.printHelper.closeConnection2();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static String read(Context context, String name) throws Exception {
        try (FileInputStream in = context.openFileInput(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Collects what reaches the printer's end of the socket while the app writes (the pipe holds little). */
    private ByteArrayOutputStream printed() throws Exception {
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(PrintHelper.serviceUuid)).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (out) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // the socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return out;
    }

    /** The labels printed so far, each as its raster image's {width, height, black bytes}. */
    private static List<int[]> labels(ByteArrayOutputStream out) throws InterruptedException {
        Thread.sleep(300);
        synchronized (out) {
            return BuleToothPrinterTest.rasters(out.toByteArray());
        }
    }

    /** The grid with a template chosen and the common data downloaded. */
    private ActivitySetWin grid(String model) throws Exception {
        ActivitySetWin grid = Robolectric.buildActivity(ActivitySetWin.class).setup().get();
        if (model != null) {
            grid.writeInternalFile("model.txt", model);
            new ActivitySetWin$8(grid, "tongyong").run();
            idle();
        }
        return grid;
    }

    private static Intent tap(ActivitySetWin grid, int tile) throws InterruptedException {
        grid.gridView.performItemClick(null, tile, tile);
        return waitForStart(grid);
    }

    @Test
    public void gridFromTheSecondLauncherMakesItsFoldersConnectsTheDefaultPrinterAndOpensTheDataMenu() throws Exception {
        com.normefen.LeYinPrint.MainActivity launcher =
                Robolectric.buildActivity(com.normefen.LeYinPrint.MainActivity.class).setup().get();
        launcher.gridView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        ActivitySetWin grid = Robolectric.buildActivity(ActivitySetWin.class, opened).setup().get();
        String root = classpublic.getAppRootPath(app);
        assertTrue(new File(root, "fonts/simsun.ttf").isFile());
        assertTrue(new File(root, "cache/icons").isDirectory());
        grid.writeInternalFile("model.txt", "model_02");
        new ActivitySetWin$8(grid, "tongyong").run();

        assertEquals(ActivitySearchWin.class.getName(), tap(grid, 1).getComponent().getClassName());
        assertEquals(printer.getAddress(), ActivitySetWin.printerMac);
        assertTrue(ActivitySetWin.printHelper.connected);
        assertEquals(ActivityDataMan.class.getName(), tap(grid, 3).getComponent().getClassName());
    }

    @Test
    public void searchFiltersSortsAndPrintsTheTappedRow() throws Exception {
        Intent opened = tap(grid("model_02"), 1);
        ActivitySearchWin search = Robolectric.buildActivity(ActivitySearchWin.class, opened).setup().get();
        String[] filters = {"6900000000035", "yangpinxizhi", "YPYYH", "细支"};
        String[] found = {"样品烟二号(软)", "样品细支", "样品烟一号(硬)", "样品细支"};
        for (int i = 0; i < filters.length; i++) {
            search.searchEdit.setText(filters[i]);
            assertEquals(1, search.ma.getCount());
            assertEquals(found[i], ((SmokeInfo) search.ma.getItem(0)).getName());
        }
        search.handle_clear_edittext(null);
        search.odf1(null);
        assertEquals("8.50", ((SmokeInfo) search.ma.getItem(0)).getPrice());
        search.odf4(null);
        assertEquals("6900000000059", ((SmokeInfo) search.ma.getItem(0)).getCode());
        search.odf2(null);
        assertEquals("样品细支", ((SmokeInfo) search.ma.getItem(0)).getName());
        search.odf3(null);
        assertEquals("97mm", ((SmokeInfo) search.ma.getItem(0)).getSpecification());

        ByteArrayOutputStream out = printed();
        search.listView.performItemClick(search.ma.getView(2, null, search.listView), 2, 2);
        // the price can be changed before printing
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<int[]> labels = labels(out);
        assertEquals(1, labels.size());
        assertEquals(26 * 8, labels.get(0)[1]);
        assertTrue(labels.get(0)[2] > 100);
    }

    /** Prints the ticked rows that many times, as the strip (neutral) or box (positive) tag, and waits. */
    private static void bulkPrint(ActivitybulkPrint bulk, String copies, int tag) throws InterruptedException {
        bulk.countInput.setText(copies);
        bulk.printButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(tag).performClick();
        for (int i = 0; i < 140 && classGlobal.isConnected; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    @Test
    public void bulkPrintPrintsEachTickedRowAsManyTimesAsAskedAsBoxOrStripTag() throws Exception {
        Intent opened = tap(grid("model_02"), 2);
        ActivitybulkPrint bulk = Robolectric.buildActivity(ActivitybulkPrint.class, opened).setup().get();
        ((CheckBox) bulk.findViewById(R.id.yijianduoxuan)).setChecked(true);
        for (int row : new int[]{0, 2}) {
            ((CheckBox) bulk.adapter.getView(row, null, new FrameLayout(app)).findViewById(R.id.dx_checkbox)).performClick();
        }
        ByteArrayOutputStream out = printed();

        bulkPrint(bulk, "2", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, labels(out).size());
        assertEquals(2, Data.smokeData.get(1).getPrinterTotal());
        bulkPrint(bulk, "1", DialogInterface.BUTTON_POSITIVE);
        List<int[]> all = labels(out);
        assertEquals(3, all.size());
        // the box tag carries the box price, the strip tag the strip price
        assertTrue(all.get(2)[2] != all.get(0)[2]);
    }

    @Test
    public void templatePickerHasFourCategoriesOf33AndItsChoiceIsWhatPrintingUses() throws Exception {
        // printing with no template chosen offers the picker
        ActivitySetWin grid = grid(null);
        grid.gridView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityModel picker = Robolectric.buildActivity(ActivityModel.class, waitForStart(grid)).setup().get();
        int templates = 0;
        for (int i = 0; i < 4; i++) {
            picker.titleClickListener.onItemClick(picker.titleList, null, i, i);
            templates += picker.modelAdapter.getCount();
        }
        assertEquals(33, templates);
        assertEquals(4, picker.titleList.getAdapter().getCount());

        picker.titleClickListener.onItemClick(picker.titleList, null, 1, 1);
        picker.modelList.performItemClick(null, 2, 2);
        assertEquals("model_03", classGlobal.deviceName);
        assertEquals("model_03", read(app, "model.txt"));
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        picker.modelAdapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(TemplateEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("model_01", edit.getStringExtra("TEMPLATE_CODE"));
    }

    @Test
    public void cityIsDetectedThenChoosesTheTemplateAndDownloadsItsData() throws Exception {
        System.setProperty("location.city", "济南市");
        ActivitySetWin grid = grid(null);
        grid.gridView.performItemClick(null, 1, 1);
        idle();
        assertEquals("jinan", app.getSharedPreferences("myPreferences", 0).getString("city", ""));

        // no template chosen: the city's
        grid.gridView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("model_04", read(app, "model.txt"));
        // no data: the city's
        grid.gridView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && (Data.smokeData == null || Data.smokeData.isEmpty()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, SaveToSdcard.read_from_database(grid).size());
        assertEquals("泉城样品(硬)", Data.smokeData.get(0).getName());

        // a city of the user's choice
        grid.handle_about(null);
        ActivitySelectCity select = Robolectric.buildActivity(ActivitySelectCity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        select.customerInput.setText("qingdao");
        ShadowToast.reset();
        select.searchButton.performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("获取数据成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("海滨样品", Data.smokeData.get(Data.smokeData.size() - 1).getName());
    }

    @Test
    public void printCountIsUploadedWithCityAndCustomerThenReset() throws Exception {
        ActivitySetWin grid = grid(null);
        app.getSharedPreferences("myPreferences", 0).edit().putString("city", "jinan").commit();
        grid.writeInternalFile("kehu.txt", "幸福超市");
        grid.writeInternalFile("count.txt", "5");
        grid.gridView.performItemClick(null, 5, 5);
        for (int i = 0; i < 200 && service.count("jinan", "幸福超市") == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(5, service.count("jinan", "幸福超市"));
        assertEquals("0", read(app, "count.txt"));
    }

    @Test
    public void scannedCodeIsPrintedAndTheScannerOpensAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivitySetWin grid = grid("model_02");
        Intent scan = tap(grid, 0);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        ByteArrayOutputStream out = printed();
        shadowOf(grid).receiveResult(scan, 500, new Intent().putExtra("str_value", "6900000000028"));
        // the scanned strip code finds its record; the print is confirmed
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, labels(out).size());
        assertEquals(CaptureActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elementTypeDemoAddsTheChosenElement() {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.hint_send).performClick();
        idle();
        RecyclerView types = demo.findViewById(R.id.recyclerViewElementTypes);
        types.getChildAt(1).performClick();
        idle();
        assertEquals(1, demo.template.getElements().size());
        assertEquals("已添加条码元素", ShadowToast.getTextOfLatestToast());
    }
}
