/*
 * Checks QuickReprintService.startReprint with a PrintRecord holding a fixed byte payload, sent to
 * a bonded printer whose received bytes are captured. When
 * BluetoothConnectionServiceTest.connectedEarlier has marked the printer as used before, the
 * service is expected to reconnect, reach state 3 and send the payload unchanged. Without that
 * mark it reports by toast and leaves the service at state 0 with nothing sent.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.normefen.LeYinPrint.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A print record sent again (the home tab's reprint, PrintRecordActivityTest) when no printer is connected. */
@RunWith(RobolectricTestRunner.class)
public class QuickReprintServiceTest {
    private BluetoothDevice printer;
    private ByteArrayOutputStream printed;
    private BluetoothConnectionService service;
    private Activity activity;
    private final PrintRecord record = new PrintRecord();

    @Before
    public void setUp() throws Exception {
        printer = PrinterSocket.bondedPrinter();
        printed = PrinterSocket.printed(printer);
        service = BluetoothConnectionServiceTest.bound();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        record.templateName = "价签";
        // The payload is compared whole against the bytes the printer received, so any change to
        // the bytes on reprint would fail the first test.
        record.printData = new byte[]{0x1B, 0x40, 'P', 'R', 'I', 'C', 'E', 0x0C};
    }

    @Test
    public void reprintReconnectsToTheLastPrinterFirst() throws Exception {
        BluetoothConnectionServiceTest.connectedEarlier(printer);

        QuickReprintService.startReprint(activity, record);
        idle();
        BluetoothConnectionServiceTest.awaitState(service, 3);
        // Moves the main looper's clock on by three seconds, so delayed work after the connect
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TestUi.until(() -> "重新打印完成".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(record.printData, printed.toByteArray());
    }

    @Test
    public void reprintWithoutAKnownPrinterReportsAndSendsNothing() {
        QuickReprintService.startReprint(activity, record);
        idle();

        assertEquals("无法自动重连，请先在打印机管理中连接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.getState());
        assertEquals(0, printed.size());
    }
}
