package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.normefen.LeYinPrint.classGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        printer = BluetoothConnectionServiceTest.bondedPrinter();
        service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));
        Data.smokeData = new ArrayList<SmokeInfo>();
        classGlobal.isConnected = false;
        host = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** 红山 (HS), 白云 (BY), 红云 (HY) in guahao.db. */
    private void seed() {
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        String[][] rows = { { "6900000000011", "红山", "HS" }, { "6900000000035", "白云", "BY" }, { "6900000000042", "红云", "HY" } };
        for (String[] row : rows) {
            SmokeInfo info = ProductDataTest.smoke(row[0], row[1]);
            info.setSpell(row[2]);
            list.add(info);
        }
        Data.smokeData = SaveToSdcard.write_to_database(host, list);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor with a new 50 x 30 mm label, as the home screen opens it. */
    static TemplateEditorActivity newLabel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditorActivity.class)
                .putExtra("LABEL_WIDTH", 50f).putExtra("LABEL_HEIGHT", 30f);
        TemplateEditorActivity editor = Robolectric.buildActivity(TemplateEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static ActivityController<ProductLibraryActivity> open(Intent intent) {
        ActivityController<ProductLibraryActivity> controller = Robolectric.buildActivity(ProductLibraryActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static int shown(ProductLibraryActivity library) {
        return library.listView.getAdapter().getCount();
    }

    private static String shownName(ProductLibraryActivity library, int position) {
        return ((SmokeInfo) library.listView.getAdapter().getItem(position)).getName();
    }

    /** Connects the printer and keeps reading what reaches it (its socket buffer is small), into the result. */
    private ByteArrayOutputStream connectPrinter() throws Exception {
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        return drain(printer);
    }

    static ByteArrayOutputStream drain(BluetoothDevice printer) throws Exception {
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothConnectionService.SPP_UUID))
                .getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the test is over
            }
        });
        reader.setDaemon(true);
        reader.start();
        return received;
    }

    static byte[] await(ByteArrayOutputStream received, int count) throws InterruptedException {
        for (int i = 0; i < 500 && received.size() < count; i++) {
            Thread.sleep(10);
        }
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The product tab of the editor prints the intent it is opened with, as the library's print starts it. */
    private static Intent awaitStart(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void openedFromTheEditorItListsSearchesAndReturnsTheTappedProduct() {
        seed();
        TemplateEditorActivity editor = newLabel();
        click(editor, "商品库");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1007, request.requestCode);

        ProductLibraryActivity library = open(request.intent).get();
        assertEquals(3, shown(library));
        library.searchInput.setText("白");
        assertEquals(1, shown(library));
        library.searchInput.setText("");
        assertEquals(3, shown(library));

        shadowOf(library.listView).populateItems();
        shadowOf(library.listView).performItemClick(1);
        library.findViewById(R.id.id_iv_return).performClick();
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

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
        edit.findViewById(R.id.id_btn_save_edit).performClick();

        assertFalse(edit.isShowing());
        SmokeInfo saved = SaveToSdcard.read_from_database(host).get(1);
        assertEquals("白云", saved.getName());
        assertEquals("23.5", saved.getPrice());
        assertEquals("235", saved.gettiaoprice());
    }

    @Test
    public void batchPrintSendsEachTickedProductTheGivenNumberOfTimes() throws Exception {
        seed();
        connectPrinter();
        ProductLibraryActivity library = open(null).get();
        shadowOf(library.listView).populateItems();
        library.listView.getChildAt(0).findViewById(R.id.dx_checkbox).performClick();
        library.listView.getChildAt(2).findViewById(R.id.dx_checkbox).performClick();
        library.filterInput.setText("2");
        library.confirmButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_print).performClick();

        List<String> printed = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Intent label = awaitStart(library);
            assertTrue(label.getBooleanExtra("ACTION_BATCH_PRINT", false));
            printed.add(label.getStringExtra("product_name"));
            // the editor prints the label and answers PRINT_COMPLETE, which lets the next one start
            Robolectric.buildActivity(TemplateEditorActivity.class, label).setup();
            idle();
        }
        assertEquals(List.of("红山", "红山", "红云", "红云"), printed);
        for (int i = 0; i < 200 && !"批量打印完成！".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("批量打印完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, new PrintRecordManager(app).dao.countAll());
    }

    @Test
    public void withoutProductsItOffersTheCommonDataAndDownloadsIt() throws Exception {
        SoapWebService soap = SoapWebService.start();
        try {
            ProductLibraryActivity library = open(null).get();
            assertEquals(0, shown(library));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("成功下载 3 条数据", ShadowToast.getTextOfLatestToast());
            assertEquals(3, shown(library));
            assertEquals(3, SaveToSdcard.read_from_database(host).size());
        } finally {
            soap.stop();
        }
    }
}
