/*
 * Drives the price-tag grid (ActivitySetWin) and the screens its tiles open: scanning, search,
 * bulk print, data management, template picker, city data download and count upload. The printer
 * is a bonded shadow printer whose output is collected in printed, and a web service is started
 * for each test. setUp resets the static state these screens share: the print helper, classGlobal
 * flags, Data.smokeData and the city property. It also names the default printer, and tearDown
 * stops the service and closes any connection a test opened. Helpers build the grid with an
 * optional template and data, tap its tiles, and wait until the printed bytes hold a given number
 * of raster labels.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.normefen.LeYinPrint.CaptureActivity;
import com.normefen.LeYinPrint.PrinterSocket;
import com.normefen.LeYinPrint.classGlobal;
import com.normefen.LeYinPrint.classpublic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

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
    /**
     * Every byte written to the bonded printer during a test; labels() parses it into raster
     * images.
     */
    private ByteArrayOutputStream printed;

    @Before
    public void setUp() throws Exception {
        service = SoapWebService.start();
        printed = PrinterSocket.printed(PrinterSocket.bondedPrinter());
        BluetoothConnectionServiceTest.bound();
        // These static fields outlive a single activity, so each is reset here so that one test's
        // connection, device name or product list cannot reach the next.
        ActivitySetWin.printHelper = null;
        classGlobal.deviceName = "";
        classGlobal.isConnected = false;
        classGlobal.fontMode = 0;
        Data.smokeData = null;
        System.clearProperty("location.city");
        // Registers the bonded printer under this name as the default; a later test expects
        // ActivitySetWin.printerMac to equal this MAC after connecting.
        PrinterSocket.listDefault("LeYin2-01", PrinterSocket.MAC);
    }

    @After
    public void tearDown() {
        service.stop();
        // printHelper stays null in tests that never make the grid connect, hence the check.
        if (ActivitySetWin.printHelper != null) {
            ActivitySetWin.printHelper.closeConnection2();
        }
    }

    private static String read(Context context, String name) {
        // A missing or unreadable file fails the test through the AssertionError below instead of
        // yielding a value.
        try (FileInputStream in = context.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The labels printed once count have come, each as its raster image {offset, width, height, black bytes}. */
    private List<int[]> labels(int count) {
        // Polls until at least count labels have arrived; the equality check below then also fails
        // if more came than expected.
        until(() -> PrinterSocket.rasterImages(printed.toByteArray()).size() >= count);
        List<int[]> labels = PrinterSocket.rasterImages(printed.toByteArray());
        assertEquals(count, labels.size());
        return labels;
    }

    /** The grid with a template chosen and the common data downloaded. */
    private ActivitySetWin grid(String model) throws Exception {
        // setup() takes the grid through create, start and resume, so its own folders and state
        // exist before model.txt is written.
        ActivitySetWin grid = Robolectric.buildActivity(ActivitySetWin.class).setup().get();
        if (model != null) {
            grid.writeInternalFile("model.txt", model);
            // run() is called directly on the test thread, and idle() then drains the main looper
            // so the grid sees the downloaded data before any tile is tapped.
            new ActivitySetWinDataDownloadTask(grid, "tongyong").run();
            idle();
        }
        return grid;
    }

    private static Intent tap(ActivitySetWin grid, int tile) throws InterruptedException {
        // A null view is passed and the tile index doubles as position and id.
        grid.gridView.performItemClick(null, tile, tile);
        // Returns the activity intent that TestUi.started reports for the grid after the tap.
        return TestUi.started(grid);
    }

    @Test
    public void gridFromTheSecondLauncherMakesItsFoldersConnectsTheDefaultPrinterAndOpensTheDataMenu() throws Exception {
        // Tile 1 of the second launcher yields the intent that is then used to build the grid, as
        // the app would open it.
        com.normefen.LeYinPrint.MainActivity launcher =
                Robolectric.buildActivity(com.normefen.LeYinPrint.MainActivity.class).setup().get();
        launcher.gridView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // the launcher makes the same folders: gone, so that the grid's own are seen
        String root = classpublic.getAppRootPath(app);
        // Files.walk lists each directory before its contents; sorting in reverse puts children
        // first, so each directory is already empty when delete() reaches it.
        try (Stream<Path> made = Files.walk(Paths.get(root))) {
            made.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // The default printer is named again after the wipe, before the grid is created.
        PrinterSocket.listDefault("LeYin2-01", PrinterSocket.MAC);
        ActivitySetWin grid = Robolectric.buildActivity(ActivitySetWin.class, opened).setup().get();
        // Checked right after the grid's setup(), before any tile is tapped.
        assertTrue(new File(root, "fonts/simsun.ttf").isFile());
        assertTrue(new File(root, "cache/icons").isDirectory());
        grid.writeInternalFile("model.txt", "model_02");
        new ActivitySetWinDataDownloadTask(grid, "tongyong").run();

        // Tile 1 opens the search screen and connects the default printer, so printerMac and the
        // helper's connected flag are checked right after.
        assertEquals(ActivitySearchWin.class.getName(), tap(grid, 1).getComponent().getClassName());
        assertEquals(PrinterSocket.MAC, ActivitySetWin.printerMac);
        assertTrue(ActivitySetWin.printHelper.connected);
        // Tile 3 opens the data management screen.
        assertEquals(ActivityDataMan.class.getName(), tap(grid, 3).getComponent().getClassName());
    }

    @Test
    public void gridConnectsTheDefaultPrinterOnceItIsPairedAndNoOtherDevice() throws Exception {
        // With no bonded devices the tile-1 tap cannot connect. bondAnotherDeviceThenThePrinter
        // bonds a different device first and the printer second, and the wait ends only when the
        // helper is connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        ActivitySetWin grid = grid("model_02");
        grid.gridView.performItemClick(null, 1, 1);
        idle();
        PrinterSocket.bondAnotherDeviceThenThePrinter(grid, () -> ActivitySetWin.printHelper);
        until(() -> ActivitySetWin.printHelper.connected);
    }

    @Test
    public void searchFiltersSortsAndPrintsTheTappedRow() throws Exception {
        Intent opened = tap(grid("model_02"), 1);
        ActivitySearchWin search = Robolectric.buildActivity(ActivitySearchWin.class, opened).setup().get();
        // Each filter must narrow the adapter to exactly one row, whose name is the entry at the
        // same index of found.
        String[] filters = {"6900000000035", "yangpinxizhi", "YPYYH", "细支"};
        String[] found = {"样品烟二号(软)", "样品细支", "样品烟一号(硬)", "样品细支"};
        for (int i = 0; i < filters.length; i++) {
            search.searchEdit.setText(filters[i]);
            assertEquals(1, search.ma.getCount());
            assertEquals(found[i], ((SmokeInfo) search.ma.getItem(0)).getName());
        }
        // Clearing the box restores the full list. Each odf call then reorders it, and the first
        // row is checked on a different field each time: price, code, name, specification.
        search.handle_clear_edittext(null);
        search.odf1(null);
        assertEquals("8.50", ((SmokeInfo) search.ma.getItem(0)).getPrice());
        search.odf4(null);
        assertEquals("6900000000059", ((SmokeInfo) search.ma.getItem(0)).getCode());
        search.odf2(null);
        assertEquals("样品细支", ((SmokeInfo) search.ma.getItem(0)).getName());
        search.odf3(null);
        assertEquals("97mm", ((SmokeInfo) search.ma.getItem(0)).getSpecification());

        // Row 2 of the last order is tapped, with getView supplying a row view for the click.
        search.listView.performItemClick(search.ma.getView(2, null, search.listView), 2, 2);
        // the price can be changed before printing
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the print, after which exactly one label must arrive.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<int[]> labels = labels(1);
        // Index 2 is the image height: 26 * 8 = 208 rows. More than 100 black bytes shows the
        // label is not blank.
        assertEquals(26 * 8, labels.get(0)[2]);
        assertTrue(labels.get(0)[3] > 100);
    }

    @Test
    public void nonNumericPricesSortAfterNumericOnes() {
        // Three rows with codes 6900000000010 to 6900000000012 are put straight into
        // Data.smokeData, so no download is needed.
        Data.smokeData = new ArrayList<SmokeInfo>();
        String[] prices = {"8.50", "15.00", "面议"};
        for (int i = 0; i < prices.length; i++) {
            SmokeInfo row = ProductDataTest.smoke("690000000001" + i, "样品" + i);
            row.setPrice(prices[i]);
            Data.smokeData.add(row);
        }
        ActivitySearchWin search = Robolectric.buildActivity(ActivitySearchWin.class).setup().get();
        // Tapping the 价格 header sorts by price, and the expected order is the insertion order.
        // 8.50 comes before 15.00 as numbers, although as text 15.00 would sort first, and 面议,
        // which is not a number, goes last.
        TestUi.withText(search.getWindow().getDecorView(), "价格").performClick();
        for (int i = 0; i < prices.length; i++) {
            assertEquals(prices[i], ((SmokeInfo) search.ma.getItem(i)).getPrice());
        }
    }

    /** Prints the ticked rows that many times, as the strip (neutral) or box (positive) tag, and waits. */
    private static void bulkPrint(ActivitybulkPrint bulk, String copies, int tag) {
        bulk.countInput.setText(copies);
        bulk.printButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(tag).performClick();
        // the screen is busy until its print thread is done
        until(() -> !classGlobal.isConnected);
    }

    @Test
    public void bulkPrintPrintsEachTickedRowAsManyTimesAsAskedAsBoxOrStripTag() throws Exception {
        Intent opened = tap(grid("model_02"), 2);
        ActivitybulkPrint bulk = Robolectric.buildActivity(ActivitybulkPrint.class, opened).setup().get();
        ((CheckBox) bulk.findViewById(R.id.yijianduoxuan)).setChecked(true);
        // By the counts expected below, only row 1 remains ticked after the select-all box and the
        // clicks on rows 0 and 2: two copies give exactly two labels, and row 1's print total
        // becomes 2.
        for (int row : new int[]{0, 2}) {
            ((CheckBox) bulk.adapter.getView(row, null, new FrameLayout(app)).findViewById(R.id.dx_checkbox)).performClick();
        }

        bulkPrint(bulk, "2", DialogInterface.BUTTON_NEUTRAL);
        labels(2);
        assertEquals(2, Data.smokeData.get(1).getPrinterTotal());
        bulkPrint(bulk, "1", DialogInterface.BUTTON_POSITIVE);
        // The box-tag run adds one label, so three in all: indices 0 and 1 come from the strip-tag
        // run and 2 from this one.
        List<int[]> all = labels(3);
        // the box tag carries the box price, the strip tag the strip price
        assertTrue(all.get(2)[3] != all.get(0)[3]);
    }

    @Test
    public void aSearchAfterTickingStartsAFreshSelection() throws Exception {
        Intent opened = tap(grid("model_02"), 2);
        ActivitybulkPrint bulk = Robolectric.buildActivity(ActivitybulkPrint.class, opened).setup().get();
        ((CheckBox) bulk.findViewById(R.id.yijianduoxuan)).setChecked(true);
        // After filtering by row 1's code, position 0 of the adapter is that record, and it is the
        // row ticked next.
        bulk.searchInput.setText(Data.smokeData.get(1).getCode());
        ((CheckBox) bulk.adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.dx_checkbox)).performClick();

        bulkPrint(bulk, "1", DialogInterface.BUTTON_NEUTRAL);
        labels(1);
        // Row 0 was covered by select-all before the search, yet its total stays 0, so only the
        // row ticked after the search is printed.
        assertEquals(1, Data.smokeData.get(1).getPrinterTotal());
        assertEquals(0, Data.smokeData.get(0).getPrinterTotal());
    }

    @Test
    public void bulkPrintRefusesAnEmptyCountAndCancellingTheChoiceFreesThePrinter() throws Exception {
        Intent opened = tap(grid("model_02"), 2);
        ActivitybulkPrint bulk = Robolectric.buildActivity(ActivitybulkPrint.class, opened).setup().get();
        bulk.countInput.setText("");
        // An empty count is rejected with a toast before any connection is made, hence isConnected
        // is still false.
        bulk.printButton.performClick();
        assertEquals("请输入正确的打印数量！", ShadowToast.getTextOfLatestToast());
        assertFalse(classGlobal.isConnected);

        // the choice dialog dismissed with Back
        bulk.countInput.setText("1");
        bulk.printButton.performClick();
        // cancel() closes the choice without either tag button; idle() lets the dismissal handling
        // run before the check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(classGlobal.isConnected);
    }

    @Test
    public void printWithNothingBondedStartsPairingTheDefaultPrinter() throws Exception {
        ActivitySetWin grid = grid("model_02");
        // Bonds are cleared only after the grid is built, so the grid starts normally and only the
        // tap finds no printer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        grid.gridView.performItemClick(null, 1, 1);
        assertEquals("正在准备配对打印机...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templatePickerHasFourCategoriesOf33AndItsChoiceIsWhatPrintingUses() throws Exception {
        // printing with no template chosen offers the picker
        ActivitySetWin grid = grid(null);
        // With no template file, tile 1 shows a dialog whose negative button opens the picker.
        grid.gridView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityModel picker = Robolectric.buildActivity(ActivityModel.class, TestUi.started(grid)).setup().get();
        int templates = 0;
        // Each of the four category rows is clicked in turn and its template count added; the
        // counts must sum to 33.
        for (int i = 0; i < 4; i++) {
            picker.titleClickListener.onItemClick(picker.titleList, null, i, i);
            templates += picker.modelAdapter.getCount();
        }
        assertEquals(33, templates);
        assertEquals(4, picker.titleList.getAdapter().getCount());

        // Category 1, template 2 is model_03, and the choice is kept both in
        // classGlobal.deviceName and in model.txt.
        picker.titleClickListener.onItemClick(picker.titleList, null, 1, 1);
        picker.modelList.performItemClick(null, 2, 2);
        assertEquals("model_03", classGlobal.deviceName);
        assertEquals("model_03", read(app, "model.txt"));
        // This MainActivity is the one in this package, not the launcher imported by full name
        // above.
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityIsDetectedThenChoosesTheTemplateAndDownloadsItsData() throws Exception {
        // The city comes from this system property, which setUp clears. The first tap stores its
        // key, jinan, in myPreferences.
        System.setProperty("location.city", "济南市");
        ActivitySetWin grid = grid(null);
        grid.gridView.performItemClick(null, 1, 1);
        idle();
        assertEquals("jinan", app.getSharedPreferences("myPreferences", 0).getString("city", ""));

        // no template chosen: the city's
        grid.gridView.performItemClick(null, 1, 1);
        // Positive accepts the city's template, model_04.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("model_04", read(app, "model.txt"));
        // no data: the city's
        grid.gridView.performItemClick(null, 1, 1);
        // Positive downloads the city's data. The wait ends once the list is filled, and the local
        // database then holds two rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> Data.smokeData != null && !Data.smokeData.isEmpty());
        assertEquals(2, SaveToSdcard.read_from_database(grid).size());
        assertEquals("泉城样品(硬)", Data.smokeData.get(0).getName());
    }

    @Test
    public void printCountIsUploadedWithCityAndCustomerThenReset() throws Exception {
        ActivitySetWin grid = grid(null);
        // City and customer are set beforehand so the upload has both.
        app.getSharedPreferences("myPreferences", 0).edit().putString("city", "jinan").commit();
        grid.writeInternalFile("kehu.txt", "幸福超市");
        grid.writeInternalFile("count.txt", "5");
        // Tile 5 uploads the count from count.txt, 5 here. The file reading 0 marks the reset, and
        // the service must then have recorded 5 under this city and customer.
        grid.gridView.performItemClick(null, 5, 5);
        until(() -> "0".equals(read(app, "count.txt")));
        assertEquals(5, service.count("jinan", "幸福超市"));
    }

    @Test
    public void scannedCodeIsPrintedAndTheScannerOpensAgain() throws Exception {
        // With the camera permission granted, tile 0 opens CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivitySetWin grid = grid("model_02");
        Intent scan = tap(grid, 0);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner's result carries the code under str_value, with result code 500.
        shadowOf(grid).receiveResult(scan, 500, new Intent().putExtra("str_value", "6900000000028"));
        // the scanned strip code finds its record; the print is confirmed
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        labels(1);
        // After the label is printed, the grid starts the scanner again for the next code.
        assertEquals(CaptureActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elementTypeDemoAddsTheChosenElement() {
        // This MainActivity is the element-type demo of this package.
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.hint_send).performClick();
        idle();
        RecyclerView types = demo.findViewById(R.id.recyclerViewElementTypes);
        // Child 1 of the types list adds one barcode element to the template, as the toast
        // confirms.
        types.getChildAt(1).performClick();
        idle();
        assertEquals(1, demo.template.getElements().size());
        assertEquals("已添加条码元素", ShadowToast.getTextOfLatestToast());
    }
}
