/*
 * Tests ProductLibraryActivity over three seeded products, with a bonded printer and a bound
 * connection service made for each test and classGlobal.isConnected cleared. The screen is opened
 * through open(), which runs setup and drains the main queue. Its list is read through the
 * adapter, so counts follow the current search. One test enters from TemplateEditorActivity and
 * hands the library's result back to it. The batch print test launches each TemplateEditorActivity
 * by hand so that the batch can move on. The last test starts a SOAP service and accepts the
 * download offered for an empty library.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static com.example.Tobaccoprinter.TestUi.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.normefen.LeYinPrint.PrinterSocket;
import com.normefen.LeYinPrint.classGlobal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SoapWebService;

/** The product library, opened from the editor: list, search, return a product, print one or a batch, download. */
@RunWith(RobolectricTestRunner.class)
public class ProductLibraryActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BluetoothDevice printer;
    private BluetoothConnectionService service;
    private Activity host;

    @Before
    public void setUp() {
        printer = PrinterSocket.bondedPrinter();
        service = BluetoothConnectionServiceTest.bound();
        Data.smokeData = new ArrayList<SmokeInfo>();
        // A flag left set by an earlier test could change the print paths taken, so it is reset
        // before each test.
        classGlobal.isConnected = false;
        host = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** 红山 (HS), 白云 (BY), 红云 (HY) in guahao.db. */
    private void seed() {
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        // 红山 and 红云 share 红, so searching it finds two; only 6900000000042 contains "0042".
        String[][] rows = { { "6900000000011", "红山", "HS" }, { "6900000000035", "白云", "BY" }, { "6900000000042", "红云", "HY" } };
        for (String[] row : rows) {
            SmokeInfo info = ProductDataTest.smoke(row[0], row[1]);
            info.setSpell(row[2]);
            list.add(info);
        }
        Data.smokeData = SaveToSdcard.write_to_database(host, list);
    }

    private static ActivityController<ProductLibraryActivity> open(Intent intent) {
        // A null intent is allowed and starts the screen with no extras, as the tests that open it
        // directly do.
        ActivityController<ProductLibraryActivity> controller = Robolectric.buildActivity(ProductLibraryActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static int shown(ProductLibraryActivity library) {
        // The adapter's count is the filtered count, so it follows the search text.
        return library.listView.getAdapter().getCount();
    }

    private static String shownName(ProductLibraryActivity library, int position) {
        return ((SmokeInfo) library.listView.getAdapter().getItem(position)).getName();
    }

    @Test
    public void openedFromTheEditorItListsAndReturnsTheTappedProduct() {
        seed();
        TemplateEditorActivity editor = TemplateEditorActivityTest.openNew();
        // The editor's 商品库 button is expected to open the library for a result with request code
        // 1007.
        withText(editor.findViewById(R.id.editor_actions), "商品库").performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1007, request.requestCode);

        ProductLibraryActivity library = open(request.intent).get();
        assertEquals(3, shown(library));
        shadowOf(library.listView).populateItems();
        // Position 1 is 白云; the return button then finishes the library with that product in its
        // result.
        shadowOf(library.listView).performItemClick(1);
        library.findViewById(R.id.id_iv_return).performClick();
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

        // The library's own result intent is passed to the editor, which must put the product on
        // the application and use its bar code for the current product.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        assertEquals("白云", ((TobaccoPrinterApplication) editor.getApplication()).smokeInfo.getName());
        assertEquals("6900000000035", editor.currentProduct.getBarcode());
    }

    @Test
    public void aSearchMatchesCodeNameOrSpellAndSurvivesARefresh() {
        seed();
        ActivityController<ProductLibraryActivity> controller = open(null);
        ProductLibraryActivity library = controller.get();
        library.searchInput.setText("红");
        assertEquals(2, shown(library));
        library.searchInput.setText("0042");
        assertEquals(1, shown(library));
        library.searchInput.setText("BY");
        assertEquals(1, shown(library));

        // coming back to the screen reloads the data; the list still shows what the search finds
        controller.pause().resume();
        assertEquals(1, shown(library));
        assertEquals("白云", shownName(library, 0));
    }

    @Test
    public void aTappedProductIsEditedSavedWithItsCartonPriceAndTheDialogCloses() {
        seed();
        ProductLibraryActivity library = open(null).get();
        shadowOf(library.listView).populateItems();
        shadowOf(library.listView).performItemClick(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) edit.findViewById(R.id.id_et_price)).setText("23.5");
        // Saving the price "23.5" is expected to store the carton price "235", and to close the
        // dialog.
        edit.findViewById(R.id.id_btn_save_edit).performClick();

        assertFalse(edit.isShowing());
        SmokeInfo saved = SaveToSdcard.read_from_database(host).get(1);
        assertEquals("白云", saved.getName());
        assertEquals("23.5", saved.getPrice());
        assertEquals("235", saved.gettiaoprice());
    }

    @Test
    public void printFromTheEditDialogWhileThePrinterIsOffWaitsForTheReconnectOffTheScreen() throws Exception {
        seed();
        // Connecting and then stopping leaves a printer that the service has used before, so the
        // print path has one to reconnect to.
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        service.stopConnection();
        ProductLibraryActivity library = open(null).get();
        shadowOf(library.listView).populateItems();
        shadowOf(library.listView).performItemClick(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The click is timed: it must return within 1.5 seconds, so the reconnect cannot block the
        // main thread.
        long start = System.currentTimeMillis();
        edit.findViewById(R.id.id_btn_print_edit).performClick();

        assertTrue(System.currentTimeMillis() - start < 1500);
        // the reconnect gets two seconds, then the screen offers the printer list
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != edit);
        assertTrue(edit.isShowing());
    }

    @Test
    public void batchPrintSendsEachTickedProductTheGivenNumberOfTimes() throws Exception {
        seed();
        // The printer's bytes are captured, but this test checks the started label intents and the
        // stored record count instead.
        PrinterSocket.printed(printer);
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        ProductLibraryActivity library = open(null).get();
        shadowOf(library.listView).populateItems();
        // Rows 0 and 2 are 红山 and 红云; the "2" typed into the filter field is the number of copies,
        // so four labels are expected.
        library.listView.getChildAt(0).findViewById(R.id.dx_checkbox).performClick();
        library.listView.getChildAt(2).findViewById(R.id.dx_checkbox).performClick();
        library.filterInput.setText("2");
        library.confirmButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_print).performClick();

        List<String> printed = new ArrayList<>();
        // One pass per label: each started intent must be consumed and its editor run before the
        // next one starts, so the loop count has to match the expected total.
        for (int i = 0; i < 4; i++) {
            Intent label = TestUi.started(library);
            assertTrue(label.getBooleanExtra("ACTION_BATCH_PRINT", false));
            printed.add(label.getStringExtra("product_name"));
            // the editor prints the label and answers PRINT_COMPLETE, which lets the next one start
            Robolectric.buildActivity(TemplateEditorActivity.class, label).setup();
            idle();
        }
        assertEquals(List.of("红山", "红山", "红云", "红云"), printed);
        until(() -> "批量打印完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Each of the four labels is expected to leave one print record.
        assertEquals(4, new PrintRecordManager(app).dao.countAll());
    }

    @Test
    public void withoutProductsItOffersTheCommonDataAndDownloadsIt() throws Exception {
        // The server is stopped in finally, so it does not outlive a failed assertion.
        SoapWebService soap = SoapWebService.start();
        try {
            ProductLibraryActivity library = open(null).get();
            assertEquals(0, shown(library));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download finishes asynchronously; the test polls until any toast appears, then
            // expects three rows both on screen and in the database.
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("成功下载 3 条数据", ShadowToast.getTextOfLatestToast());
            assertEquals(3, shown(library));
            assertEquals(3, SaveToSdcard.read_from_database(host).size());
        } finally {
            soap.stop();
        }
    }
}
