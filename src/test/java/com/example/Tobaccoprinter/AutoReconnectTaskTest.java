package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor's "printer not connected" dialog: reconnect to the last printer, then print. */
@RunWith(RobolectricTestRunner.class)
public class AutoReconnectTaskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BluetoothDevice printer;
    private BluetoothConnectionService service;
    private final List<Intent> printed = new ArrayList<>();

    @Before
    public void setUp() {
        printer = BluetoothConnectionServiceTest.bondedPrinter();
        service = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothConnectionService.class), service.onBind(null));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                printed.add(intent);
            }
        }, new IntentFilter(TemplateEditorActivity.ACTION_PRINT_COMPLETE));
    }

    /** A new 40 x 30 label with the connection dialog open; returns its reconnect button. */
    private Button openConnectionDialog(TemplateEditorActivity editor) {
        editor.showConnectionDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
        return (Button) box.getChildAt(1);
    }

    private TemplateEditorActivity editor() {
        Intent intent = new Intent(app, TemplateEditorActivity.class)
                .putExtra("LABEL_WIDTH", 40f).putExtra("LABEL_HEIGHT", 30f).putExtra("LABEL_NAME", "价签");
        TemplateEditorActivity editor = Robolectric.buildActivity(TemplateEditorActivity.class, intent).setup().get();
        HomeActivityTest.idle();
        return editor;
    }

    @Test
    public void reconnectToTheLastPrinterThenPrints() throws Exception {
        // An earlier session connected the printer; this service starts unconnected.
        BluetoothConnectionService earlier = Robolectric.buildService(BluetoothConnectionService.class).create().get();
        earlier.connect(printer);
        BluetoothConnectionServiceTest.awaitState(earlier, 3);

        TemplateEditorActivity editor = editor();
        Button reconnect = openConnectionDialog(editor);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        reconnect.performClick();
        assertEquals("正在连接: JY-58...", ShadowToast.getTextOfLatestToast());
        BluetoothConnectionServiceTest.awaitState(service, 3);
        assertTrue(printed.isEmpty());
        ByteArrayOutputStream label = BluetoothConnectionServiceTest.drain(printer);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("打印完成：价签", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(1, printed.size());
        for (int i = 0; i < 500 && label.size() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(label.size() > 0);
    }

    @Test
    public void withoutALastPrinterTheReconnectOpensThePrinterManager() {
        TemplateEditorActivity editor = editor();
        openConnectionDialog(editor).performClick();

        assertEquals(PrinterManagerActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, service.getState());
        assertTrue(printed.isEmpty());
    }
}
