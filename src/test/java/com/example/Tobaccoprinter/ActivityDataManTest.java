/*
 * Exercises the data-management screen under Robolectric through four paths: product downloads
 * from a local SOAP service started per test, the per-customer download through the selection
 * screen, and an Excel workbook either picked through the chooser or opened by a VIEW intent. Each
 * test starts from an empty Data.smokeData and a null classGlobal.imageUri, both statics.
 * Downloads finish asynchronously, so tests wait for a toast before asserting. They then check the
 * toast text, the kehu.txt file the activity writes, and the product rows SaveToSdcard reads back.
 * The workbook tests follow the hand-off to XlsImport and inspect the map it receives.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.normefen.LeYinPrint.classGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SoapWebService;

/**
 * The data-management menu: downloads over real HTTP from the SOAP web-service stand-in, and the
 * Excel file read from the chooser or from a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDataManTest {
    private SoapWebService service;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown.
        service = SoapWebService.start();
        Data.smokeData = new ArrayList<SmokeInfo>();
        classGlobal.imageUri = null;
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Waits until any toast has appeared. The toast is the only signal these tests use that a
     * download has ended.
     */
    private static void waitForToast() {
        TestUi.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Reads a file from the activity's private storage as UTF-8. Here that is kehu.txt, which
     * holds the customer name.
     */
    private static String read(Activity activity, String name) throws Exception {
        try (FileInputStream in = activity.openFileInput(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void downloadsCommonDataAndMapsEachField() throws Exception {
        ActivityDataMan activity = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        activity.handle_data_down_com(null);
        waitForToast();

        assertEquals("获取烟草数据成功！", ShadowToast.getTextOfLatestToast());
        // Common data is stored under the customer name tongyong. Its three records land both in
        // the database and in Data.smokeData.
        assertEquals("tongyong", read(activity, "kehu.txt"));
        ArrayList<SmokeInfo> stored = SaveToSdcard.read_from_database(activity);
        assertEquals(3, stored.size());
        assertEquals(3, Data.smokeData.size());
        // the first "tongyong" record of stubs/standin/soap-data.txt
        SmokeInfo first = stored.get(0);
        // Thirteen expected values, in the same order as the getters listed in actual below.
        String[] expected = { "6900000000011", "样品烟一号(硬)", "山东", "yangpinyanyihao", "ypyyh", "15.00", "84mm",
                "盒", "10mg", "条", "6900000000028", "150.00", "烤烟型" };
        String[] actual = { first.getCode(), first.getName(), first.getMadeaddress(), first.getPinyin(),
                first.getSpell(), first.getPrice(), first.getSpecification(), first.getUnit(), first.getjiaoyou(),
                first.gettiaounit(), first.gettiaocode(), first.gettiaoprice(), first.gettype() };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i]);
        }
    }

    @Test
    public void failedDownloadStoresNothing() throws Exception {
        // Points the SOAP transport at a local port where the test runs no service, so the
        // download fails.
        System.setProperty(HttpTransportSE.SERVER_PROPERTY, "http://127.0.0.1:1");
        ActivityDataMan activity = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        activity.handle_data_down_com(null);
        waitForToast();

        assertEquals("对不起，获取数据出错！请检查是否开启应用管理中的网络访问权限和文件读写权限！", ShadowToast.getTextOfLatestToast());
        // After a failure nothing is stored, and the database read returns null rather than an
        // empty list.
        assertNull(SaveToSdcard.read_from_database(activity));
    }

    @Test
    public void downloadsOneCustomersData() throws Exception {
        ActivityDataMan menu = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        // The per-customer button opens ActivitySelectCity. Its intent is replayed to build that
        // screen.
        menu.handle_data_down(null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivitySelectCity activity = Robolectric.buildActivity(ActivitySelectCity.class, intent).setup().get();
        activity.customerInput.setText(" ");
        activity.searchButton.performClick();
        waitForToast();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        // Clears the blank-name toast so the next waitForToast waits for the download's own toast.
        ShadowToast.reset();

        activity.customerInput.setText("幸福 超市");
        activity.searchButton.performClick();
        waitForToast();

        assertEquals("获取数据成功！", ShadowToast.getTextOfLatestToast());
        // The space inside the typed name is removed, so kehu.txt holds the name without it.
        assertEquals("幸福超市", read(activity, "kehu.txt"));
        assertEquals(2, SaveToSdcard.read_from_database(activity).size());
        assertEquals("超市样品一号", Data.smokeData.get(0).getName());
    }

    /**
     * Writes a one-sheet workbook whose header row skips column 1, so the import has to name that
     * gap itself. Row 1 holds only a product name, in column 2.
     */
    private static File workbook(Workbook book, String name) throws Exception {
        Row header = book.createSheet("商品").createRow(0);
        header.createCell(0).setCellValue("条码");
        header.createCell(2).setCellValue("品名");
        header.createCell(3).setCellValue("价格");
        book.getSheetAt(0).createRow(1).createCell(2).setCellValue("样品一号");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        book.close();
        return file;
    }

    @Test
    public void chosenExcelFileOpensTheMappingWithItsSheetsAndHeaders() throws Exception {
        File file = workbook(new XSSFWorkbook(), "goods.xlsx");
        ActivityDataMan activity = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        // from the menu: its Excel button, the how-to dialog's "start choosing", the file chooser
        // (the storage check reads the device's first shared-storage volume)
        ShadowEnvironment.addExternalDir("sdcard");
        TestUi.withText(activity.getWindow().getDecorView(), "Excel导入").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUi.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExDialog.class.getName(), chooser.intent.getComponent().getClassName());
        // Starting for a result also queues the chooser intent as an ordinary start. Popping it
        // here lets TestUi.started return what the result opens.
        shadowOf(activity).getNextStartedActivity();
        // Returns the workbook's file URI as the chooser's result.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = TestUi.started(activity);

        assertEquals(XlsImport.class.getName(), next.getComponent().getClassName());
        java.util.HashMap<String, Object> map = ((SerializableHashMap) next.getSerializableExtra("map")).getMap();
        assertEquals("goods.xlsx", map.get("filename"));
        assertEquals("商品", ((String[]) map.get("sheets"))[0]);
        String[] headers = ((String[][]) map.get("headers"))[0];
        assertEquals("条码", headers[0]);
        // The empty column 1 is named 列2, its one-based position. Index 4 lies past the last
        // header and is null.
        assertEquals("列2", headers[1]);
        assertEquals("品名", headers[2]);
        assertEquals("价格", headers[3]);
        assertNull(headers[4]);
        // uri holds the plain file path, not the URI string.
        assertEquals(file.getPath(), map.get("uri"));
    }

    @Test
    public void excelFileOpenedWithTheAppReachesTheMapping() throws Exception {
        File file = workbook(new HSSFWorkbook(), "goods.xls");
        // An .xls file typed with the legacy Excel MIME type and limited to this app's package.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest routes such an intent to ActivityDataMan before the test
        // launches it directly.
        assertEquals(ActivityDataMan.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        ActivityDataMan activity = Robolectric.buildActivity(ActivityDataMan.class, view).setup().get();
        // A launch with the VIEW intent reaches XlsImport without going through the chooser.
        Intent next = TestUi.started(activity);
        assertEquals(XlsImport.class.getName(), next.getComponent().getClassName());
        assertEquals("goods.xls", ((SerializableHashMap) next.getSerializableExtra("map")).getMap().get("filename"));
    }
}
