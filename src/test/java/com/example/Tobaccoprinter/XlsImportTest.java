/*
 * Drives the XlsImport activity end to end under Robolectric. A workbook is written with Apache
 * POI into the cache directory, and the activity is opened with a map extra holding the file name,
 * sheet names, header rows and path. Each product field row is then mapped to a header column
 * through the list's dialog, and importData is called. The result toast arrives asynchronously, so
 * the tests wait for it with TestUi.until before reading what SaveToSdcard stored or what
 * Data.smokeData holds. Both .xlsx (XSSF) and .xls (HSSF) files are covered.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Excel import: a workbook made here, its columns mapped on the XlsImport screen, rows stored. */
@RunWith(RobolectricTestRunner.class)
public class XlsImportTest {
    /**
     * Header texts in column order; the header index passed to map() counts into this array, so
     * index 2 is the price column.
     */
    private static final String[] HEADERS = { "商品条码", "商品名称", "零售价" };

    @Before
    public void setUp() {
        // Data.smokeData is static and shared between tests; a fresh list keeps one test's
        // imported rows out of the next.
        Data.smokeData = new ArrayList<SmokeInfo>();
    }

    /** Writes a sheet "商品" with the header row and the rows given (a null row is left blank). */
    private static File workbook(Workbook book, String name, Object[][] rows) throws Exception {
        // Row 0 holds the headers and data starts at row 1, so rows[r] lands on sheet row r + 1.
        Sheet sheet = book.createSheet("商品");
        Row header = sheet.createRow(0);
        for (int i = 0; i < HEADERS.length; i++) {
            header.createCell(i).setCellValue(HEADERS[i]);
        }
        for (int r = 0; r < rows.length; r++) {
            // A null entry never calls createRow, which leaves the row absent rather than filled
            // with empty cells; the import has to read past it.
            if (rows[r] != null) {
                Row row = sheet.createRow(r + 1);
                // Barcodes are written as numeric cells, so the import must turn a value such as
                // 6900000000035.0 into the text "6900000000035".
                row.createCell(0).setCellValue((Double) rows[r][0]);
                row.createCell(1).setCellValue((String) rows[r][1]);
                row.createCell(2).setCellValue((Double) rows[r][2]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        // The file on disk, not this workbook object, is what the activity reads.
        book.close();
        return file;
    }

    /** The screen as ActivityDataMan opens it: file name, sheet names, header rows and path. */
    private static XlsImport open(File file) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("filename", file.getName());
        map.put("sheets", new String[] { "商品" });
        map.put("headers", new String[][] { HEADERS });
        // uri carries a plain file path here.
        map.put("uri", file.getPath());
        SerializableHashMap extra = new SerializableHashMap();
        extra.setMap(map);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XlsImport.class).putExtra("map", extra);
        // setup runs the lifecycle through resume, so the list view exists before map() touches
        // it.
        return Robolectric.buildActivity(XlsImport.class, intent).setup().get();
    }

    /** Taps field row `field` and chooses header `header` in the dialog. */
    private static void map(XlsImport activity, int field, int header) {
        android.widget.ListView list = activity.findViewById(R.id.list1);
        // populateItems lays out the ListView's rows so that performItemClick can reach position
        // field.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(field);
        // The click opens an AlertDialog listing the header names; the latest dialog is the one
        // just shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(header);
    }

    @Test
    public void importsMappedColumnsOfXlsxIncludingRowsAfterABlankRow() throws Exception {
        File file = workbook(new XSSFWorkbook(), "goods.xlsx", new Object[][] {
                { 6900000000011d, "样品一号", 15d }, null, { 6900000000035d, "样品二号", 8.5d } });
        XlsImport activity = open(file);
        // Field rows 0, 1 and 6 take headers 0, 1 and 2 (barcode, name and price); every other
        // field row stays unmapped.
        map(activity, 0, 0);
        map(activity, 1, 1);
        map(activity, 6, 2);
        // column[1][1] is the header name now recorded for field row 1, which shows the dialog
        // choice reached the activity.
        assertEquals("商品名称", activity.column[1][1]);

        // The View argument is null because the method is called directly rather than from a
        // click.
        activity.importData(null);
        TestUi.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("数据导入成功，共导入 2 条记录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Two records come back: the first data row and the one after the blank row, in sheet
        // order.
        ArrayList<SmokeInfo> stored = SaveToSdcard.read_from_database(activity);
        assertEquals(2, stored.size());
        assertEquals("6900000000035", stored.get(1).getCode());
        assertEquals("样品二号", stored.get(1).getName());
        // The 8.5 price cell is stored as the text "8.5".
        assertEquals("8.5", stored.get(1).getPrice());
        // Pinyin was never mapped, and the unmapped field is stored as "0".
        assertEquals("0", stored.get(1).getPinyin());
    }

    @Test
    public void importsXlsAndRefusesWithoutName() throws Exception {
        File file = workbook(new HSSFWorkbook(), "goods.xls", new Object[][] { { 6900000000011d, "样品一号", 15d } });
        XlsImport activity = open(file);
        map(activity, 0, 0);
        activity.importData(null);
        // With only the barcode mapped, the refusal toast is already shown when importData
        // returns, so no wait is needed.
        assertEquals("品名未设置", ShadowToast.getTextOfLatestToast());
        // read_from_database returns null, not an empty list, because this refused import stored
        // nothing.
        assertNull(SaveToSdcard.read_from_database(activity));

        map(activity, 1, 1);
        // Clearing the earlier toast makes until wait for the new one instead of returning on the
        // old text.
        ShadowToast.reset();
        activity.importData(null);
        TestUi.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("数据导入成功，共导入 1 条记录", ShadowToast.getTextOfLatestToast());
        // Besides the database, the import fills Data.smokeData, which setUp emptied.
        assertEquals("6900000000011", Data.smokeData.get(0).getCode());
    }
}
