/*
 * Drives the label editor end to end under Robolectric, with a bonded shadow Bluetooth device
 * acting as the printer. The bytes written to that device's socket collect in a buffer that tests
 * wait on and compare with the expected raster. setUp bonds the printer, binds the connection
 * service and records each print-complete broadcast, so each test must connect, or mark an earlier
 * connection, before it prints. Helpers save a template as JSON under MyTemplates, open the editor
 * on it by relative path, and check one printed label byte for byte; the scan tests reuse the
 * saving and opening helpers. Other tests call the raster routine and buildPrintData directly to
 * pin the bit packing, rotation and offsets, and check the settings and print records the editor
 * leaves behind.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.example.Tobaccoprinter.TemplateEditorActivityTest.open;
import static com.example.Tobaccoprinter.TestUi.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.Tobaccoprinter.model.DataBinding;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.ShapeElement;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.utils.TemplateDataBindingUtil;
import com.normefen.LeYinPrint.ImageHelper;
import com.normefen.LeYinPrint.PrintHelper;
import com.normefen.LeYinPrint.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Printing from the label editor, with Robolectric's Bluetooth shadows as the printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorPrintTest {
    /**
     * The application context, used for the local broadcast manager and for reading the print
     * records.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Actions of the print-complete broadcasts received since setUp, in arrival order; tests
     * compare the whole list, so a second or missing completion fails.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private BluetoothDevice printer;
    /**
     * What the printer has received so far; sent() waits on its size.
     */
    private ByteArrayOutputStream printed;
    /**
     * The bound connection service; tests either connect it themselves or leave the editor to
     * reconnect it.
     */
    private BluetoothConnectionService service;

    @Before
    public void setUp() throws Exception {
        // A bonded printer, and the stream that captures what is written to it.
        printer = PrinterSocket.bondedPrinter();
        printed = PrinterSocket.printed(printer);
        service = BluetoothConnectionServiceTest.bound();
        // Only ACTION_PRINT_COMPLETE is registered for, so broadcasts holds nothing else.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(TemplateEditorActivity.ACTION_PRINT_COMPLETE));
    }

    /** A saved 25.4 x 12.7 mm label (200 x 100 dots) whose top 48 rows are a black bar. */
    static String savedLabel() throws Exception {
        // At 8 dots per mm, 25.4 x 12.7 mm is 200 x 100 dots, which gives 25 bytes a row; the 100
        // rows become 104 in the raster, as assertBarLabel expects.
        LabelTemplate template = new LabelTemplate(25.4f, 12.7f);
        template.setTemplateName("黑条");
        // Filled with no stroke, so exactly rows 0 to 47 are black across the full 200 dots, and
        // no outline darkens row 48 or the edges.
        ShapeElement bar = new ShapeElement(0, 0, 200, 48);
        bar.setFillColor(Color.BLACK);
        bar.setStrokeWidth(0);
        template.addElement(bar);
        return save(template);
    }

    /** The template in MyTemplates, as the editor saves it; its path relative to filesDir. */
    static String save(LabelTemplate template) throws Exception {
        // The file is named by the template's code, and its parent directory is created before
        // saveToJsonFile writes to it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "MyTemplates/" + template.getTemplateCode() + ".json");
        file.getParentFile().mkdirs();
        template.saveToJsonFile(file);
        // Returned relative to filesDir, the form the editor's TEMPLATE_LOCAL_PATH extra takes.
        return "MyTemplates/" + file.getName();
    }

    /** The editor opened on a saved template, by its path relative to filesDir. */
    static TemplateEditorActivity openSaved(String path) {
        return open(new Intent(RuntimeEnvironment.getApplication(), TemplateEditorActivity.class)
                .putExtra("TEMPLATE_LOCAL_PATH", path));
    }

    /** One label as the printer gets it: GS v 0, 25 bytes a row, 104 rows, the bar's rows black. */
    static void assertBarLabel(byte[] bytes, int offset) {
        // 0x1D 0x76 0x30 is GS v 0 and the next 0 is its mode byte; width (25 bytes) and height
        // (104 rows) follow, each as a low byte then a high byte.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 25, 0, 104, 0},
                Arrays.copyOfRange(bytes, offset, offset + 8));
        for (int row = 0; row < 104; row++) {
            // One bit per dot, so a black row is 0xFF in every byte; rows 48 to 103, including the
            // 4 padding rows, must be all zero.
            byte expected = row < 48 ? (byte) 0xFF : 0;
            for (int col = 0; col < 25; col++) {
                assertEquals("row " + row + " byte " + col, expected, bytes[offset + 8 + row * 25 + col]);
            }
        }
    }

    /** What reached the printer, once count bytes have. */
    private byte[] sent(int count) {
        // Blocks until the capture holds at least count bytes, then requires exactly count, so an
        // extra byte or a repeated job fails here.
        byte[] bytes = PrinterSocket.await(printed, () -> printed.size() >= count);
        assertEquals(count, bytes.length);
        return bytes;
    }

    @Test
    public void printSendsTheLabelRowsForEachCopyAndKeepsARecord() throws Exception {
        // Connected before the editor opens, so printing needs no reconnect; the test waits until
        // the service reports state 3.
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        TemplateEditorActivity editor = openSaved(savedLabel());

        // One label is (25 + 8) x 104 = 3432 bytes, the buffer size the raster routine gives for
        // 25-byte rows and 104 rows (compare the 16 x 8 case below); the second copy starts at
        // this offset.
        int one = (25 + 8) * 104;
        editor.findViewById(R.id.editor_print).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // '+' raises the copies from 1 to 2, as the print record below confirms.
        withText(settings.getWindow().getDecorView(), "+").performClick();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before waiting on the output.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] sent = sent(2 * one);
        assertBarLabel(sent, 0);
        assertBarLabel(sent, one);
        assertEquals(List.of(TemplateEditorActivity.ACTION_PRINT_COMPLETE), broadcasts);
        // The record's printData holds the bytes of both copies, all 6864 of them, not just one
        // label.
        List<PrintRecord> records = new PrintRecordManager(app).dao.getAllRecords();
        assertEquals(1, records.size());
        assertEquals("黑条", records.get(0).templateName);
        assertEquals(2, records.get(0).copies);
        assertEquals("JY-58", records.get(0).printerName);
        assertArrayEquals(sent, records.get(0).printData);
    }

    /** The print settings dialog's 打印 button. */
    static void printWithSettings(TemplateEditorActivity editor) {
        // Opens the settings dialog and confirms it with its defaults, which is one copy.
        editor.findViewById(R.id.editor_print).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLastPrinterIsReconnectedByItselfBeforePrinting() throws Exception {
        // Marks the printer as the last one connected without connecting it now, so the print
        // press itself must bring the connection up.
        BluetoothConnectionServiceTest.connectedEarlier(printer);
        TemplateEditorActivity editor = openSaved(savedLabel());

        printWithSettings(editor);
        // Wait for the reconnect, then let the main-thread work scheduled up to 3 seconds ahead
        // run; one label of 3432 bytes should then have arrived.
        BluetoothConnectionServiceTest.awaitState(service, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertBarLabel(sent((25 + 8) * 104), 0);
        assertEquals(List.of(TemplateEditorActivity.ACTION_PRINT_COMPLETE), broadcasts);
    }

    @Test
    public void withNoPrinterTheConnectDialogReconnectsToTheLastPrinterThenPrints() throws Exception {
        BluetoothConnectionServiceTest.connectedEarlier(printer);
        // Bluetooth is off now.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter disabled, the connect dialog's reconnect button sends the user to the
        // printer manager instead.
        shadowOf(adapter).setEnabled(false);
        TemplateEditorActivity editor = openSaved(savedLabel());

        // No reconnect possible: the dialog's reconnect button leads to the printer manager.
        printWithSettings(editor);
        AlertDialog connect = (AlertDialog) ShadowDialog.getLatestDialog();
        withText(connect.getWindow().getDecorView(), "重新连接上次的打印机").performClick();
        assertFalse(connect.isShowing());
        assertEquals(PrinterManagerActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Bluetooth back on: the reconnect button connects to the last printer, and the label prints.
        printWithSettings(editor);
        connect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(connect.isShowing());
        shadowOf(adapter).setEnabled(true);
        withText(connect.getWindow().getDecorView(), "重新连接上次的打印机").performClick();
        // The toast names the last printer as the one being connected.
        assertEquals("正在连接: JY-58...", ShadowToast.getTextOfLatestToast());
        BluetoothConnectionServiceTest.awaitState(service, 3);
        // No completion yet: nothing has printed until idleFor runs the queued main-thread work.
        assertTrue(broadcasts.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertBarLabel(sent((25 + 8) * 104), 0);
        // After printing, a toast names the template and the connect dialog has been dismissed.
        assertEquals("打印完成：黑条", ShadowToast.getTextOfLatestToast());
        assertFalse(connect.isShowing());
        assertEquals(List.of(TemplateEditorActivity.ACTION_PRINT_COMPLETE), broadcasts);
    }

    @Test
    public void aProductPrintedFromTheLibraryIsBoundIntoTheLabelPrintedAndTheEditorReturns() throws Exception {
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        LabelTemplate template = new LabelTemplate(25.4f, 12.7f);
        TextElement name = template.createTextElement(0, 0, "品名");
        // The placeholder 品名 stays in the saved JSON; only binding to the product's name column
        // changes what is drawn, and the comparison below depends on that.
        name.setDataBinding(new DataBinding(true, DataBinding.SourceType.DATABASE, "name", ""));
        template.addElement(name);
        String path = save(template);
        TemplateEditorActivity editor = openSaved(path);
        SmokeInfo product = new SmokeInfo();
        product.setCode("6901028075022");
        product.setName("红山");
        product.setPrice("12.00");
        // The product is written to the database, and the result is kept in Data.smokeData before
        // the library opens.
        Data.smokeData = SaveToSdcard.write_to_database(editor, new ArrayList<>(List.of(product)));

        // The label's 商品库 button opens the library; a product's print button there starts the editor.
        withText(editor.findViewById(R.id.editor_actions), "商品库").performClick();
        // Built by hand from the intent the editor started for a result.
        ProductLibraryActivity library = Robolectric.buildActivity(ProductLibraryActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // populateItems creates the list rows so that the first one, the only product, can be
        // clicked; the click shows the product dialog.
        shadowOf(library.listView).populateItems();
        shadowOf(library.listView).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id_btn_print_edit).performClick();
        // TestUi.started gives the intent the library started from the dialog's print button.
        Intent print = TestUi.started(library);
        assertTrue(print.getBooleanExtra("PRINT_AND_RETURN", false));

        // The editor opened on that intent prints by itself: no button is pressed before the test
        // waits for one label.
        TemplateEditorActivity printing = open(print);
        byte[] sent = sent((25 + 8) * 104);

        assertEquals("红山", ((TextElement) printing.labelTemplate.getElements().get(0)).getText());
        // What went out is the saved label with the product's name in it, drawn afresh.
        File saved = new File(app.getFilesDir(), path);
        // Drawing the saved JSON with the product bound must give the same bytes, while the saved
        // JSON alone, which still reads 品名, must not, so the binding was applied before drawing.
        assertArrayEquals(printing.buildPrintData(TemplateDataBindingUtil.createPreviewTemplate(
                LabelTemplate.loadFromJsonFile(saved), product)), sent);
        assertFalse(Arrays.equals(printing.buildPrintData(LabelTemplate.loadFromJsonFile(saved)), sent));
        assertEquals(List.of(TemplateEditorActivity.ACTION_PRINT_COMPLETE), broadcasts);
        // After a print-and-return job the editor finishes, and its print record keeps the
        // product, with the name inside smokeInfo.
        assertTrue(printing.isFinishing());
        assertTrue(new PrintRecordManager(app).dao.getAllRecords().get(0).smokeInfo.contains("红山"));
    }

    @Test
    public void printSettingsMeetInTheApplicationUnderItsSwappedNames() {
        // The product library stores them as applyPrintSettings(copies, density, speed, direction, paper, gap, h, v, command).
        TobaccoPrinterApplication application = (TobaccoPrinterApplication) app;
        // Every value differs from the others, so any pair crossed on the way into the editor
        // would show in the list compared below.
        application.applyPrintSettings(3, "深", "慢", 90, "卡纸", 2.5f, 1.5f, -0.5f, "TSPL");
        TemplateEditorActivity editor = open(new Intent(app, TemplateEditorActivity.class)
                .putExtra("ACTION_PRINT_PRODUCT", true).putExtra("product_name", "红山"));
        assertEquals(List.of(3, "深", "慢", 90, "卡纸", 2.5f, 1.5f, -0.5f, "TSPL"), List.of(editor.copies,
                editor.density, editor.printSpeed, editor.rotation, editor.paperType, editor.labelGap,
                editor.horizontalOffset, editor.verticalOffset, editor.printerProtocol));

        // Changed in the editor's print dialog, they go back the same way and the print record reads them so.
        editor.findViewById(R.id.editor_print).performClick();
        // Picking 180° changes only the direction; startPrinting is then called directly, with no
        // printer connected.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "180°").performClick();
        editor.startPrinting();
        // In the application the fields are crossed: copies now holds the direction (180) and
        // printMode holds the copy count (3).
        assertEquals(180, application.copies);
        assertEquals(3, application.printMode);
        PrintRecord record = new PrintRecordManager(app).dao.getAllRecords().get(0);
        // The record spells out density, speed, the direction with a degree sign, and the paper
        // from the editor's values, and keeps 3 copies.
        assertEquals("浓度:深, 速度:慢, 方向:180°, 纸张:卡纸", record.printSettings);
        assertEquals(3, record.copies);
    }

    @Test
    public void theRasterRoutinePacksDarkPixelsMostSignificantBitFirst() {
        // 16 x 8 pixels give 2 bytes a row, so the raster is (2 + 8) x 8 = 80 bytes; only the
        // header and rows 0 and 1 are non-zero.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            // Dark grey at even x counts as black and light grey as white, so row 1 packs to
            // 10101010, which is 0xAA, with x = 0 in the top bit.
            bitmap.setPixel(x, 1, x % 2 == 0 ? Color.DKGRAY : Color.LTGRAY);
            // Transparent pixels on the right half of row 2 must print as white, which leaves that
            // row all zero.
            bitmap.setPixel(x + 8, 2, Color.TRANSPARENT);
        }
        byte[] raster = PrintHelper.buildRasterBitmap(ImageHelper.toBinaryBytes(bitmap), 16, 0);
        byte[] expected = new byte[(2 + 8) * 8];
        // Header bytes give width 2 and height 8; row 0 is FF 00 (its left half black) and row 1
        // is AA 00, and every byte from index 12 on stays 0.
        System.arraycopy(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 8, 0, (byte) 0xFF, 0, (byte) 0xAA, 0}, 0, expected, 0, 12);
        assertArrayEquals(expected, raster);
    }

    @Test
    public void theLabelIsTurnedByTheDirectionThenMovedByTheOffsets() throws Exception {
        TemplateEditorActivity editor = openSaved(savedLabel());
        // 1.27 mm at 8 dots per mm is 10.16, which is taken as 10 dots.
        editor.rotation = 90;
        editor.horizontalOffset = 1.27f;
        byte[] data = editor.buildPrintData(editor.labelTemplate);

        // 100 x 200 dots, padded to 104 wide: the bar's 48 rows are now the right-hand columns
        // 52..99, moved 10 dots right and cut at the edge (62..103).
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 13, 0, (byte) 200, 0}, Arrays.copyOf(data, 8));
        // Columns 62 to 103 are set: byte 7 holds dots 56 to 63, so only its two low bits (62 and
        // 63) are set, giving 0x03; bytes 8 to 12 hold dots 64 to 103 and are all 0xFF.
        byte[] row = {0, 0, 0, 0, 0, 0, 0, 0x03, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        for (int y = 0; y < 200; y++) {
            // All 200 rows are the same, because the turned bar runs the full height.
            assertArrayEquals("row " + y, row, Arrays.copyOfRange(data, 8 + y * 13, 8 + (y + 1) * 13));
        }
    }

    @Test
    public void copiesStayWithin1To99AndEachCopyTakesTheNextSerialNumber() throws Exception {
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);
        LabelTemplate template = new LabelTemplate(25.4f, 12.7f);
        // A serial text with empty content, so the copies differ only in the serial value each one
        // draws.
        TextElement serial = template.createTextElement(0, 0, "");
        serial.setDataType(TextElement.DATA_TYPE_SERIAL);
        template.addElement(serial);
        TemplateEditorActivity editor = openSaved(save(template));

        editor.findViewById(R.id.editor_print).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        View panel = settings.getWindow().getDecorView();
        View fewer = withText(panel, "-");
        View more = withText(panel, "+");
        // '-' at 1 leaves 1, and 100 presses of '+' stop at 99, so both bounds are tested with the
        // dialog's own buttons.
        fewer.performClick();
        assertEquals(1, editor.copies);
        for (int i = 0; i < 100; i++) {
            more.performClick();
        }
        assertEquals(99, editor.copies);
        // Stepping back down to 3 checks that '-' works from the top of the range.
        while (editor.copies > 3) {
            fewer.performClick();
        }
        int one = (25 + 8) * 104;
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        byte[] sent = sent(3 * one);

        // 001, 002, 003: three different labels, and the next print starts at 004.
        byte[][] labels = {Arrays.copyOfRange(sent, 0, one), Arrays.copyOfRange(sent, one, 2 * one),
                Arrays.copyOfRange(sent, 2 * one, 3 * one)};
        assertFalse(Arrays.equals(labels[0], labels[1]));
        assertFalse(Arrays.equals(labels[1], labels[2]));
        assertEquals(4, editor.getCurrentSerialValue(serial));
    }
}
