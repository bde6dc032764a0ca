package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickReprintServiceTest {
    private BluetoothDevice printer;
    private BluetoothConnectionService service;
    private Activity activity;
    private final PrintRecord record = new PrintRecord();

    @Before
    public void setUp() {
        printer = BluetoothConnectionServiceTest.bondedPrinter();
        Context app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        record.templateName = "价签";
        record.printData = new byte[]{0x1B, 0x40, 'P', 'R', 'I', 'C', 'E', 0x0C};
    }

    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reprintResendsTheStoredBytes() throws Exception {
        service.connect(printer);
        BluetoothConnectionServiceTest.awaitState(service, 3);

        QuickReprintService.startReprint(activity, record);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(record.printData, BluetoothConnectionServiceTest.received(printer, record.printData.length));
        awaitToast("重新打印完成");
    }

    @Test
    public void reprintReconnectsToTheLastPrinterFirst() throws Exception {
        // An earlier session connected the printer; this service starts unconnected.
        BluetoothConnectionService earlier = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        earlier.connect(printer);
        BluetoothConnectionServiceTest.awaitState(earlier, 3);

        QuickReprintService.startReprint(activity, record);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothConnectionServiceTest.awaitState(service, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertArrayEquals(record.printData, BluetoothConnectionServiceTest.received(printer, record.printData.length));
        awaitToast("重新打印完成");
    }

    @Test
    public void reprintWithoutAKnownPrinterReportsAndSendsNothing() throws Exception {
        QuickReprintService.startReprint(activity, record);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("无法自动重连，请先在打印机管理中连接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.getState());
        assertEquals(0, BluetoothConnectionServiceTest.received(printer, 0).length);
    }
}
