/*
 * Seeds print records through PrintRecordManager and drives the two history views: the home
 * screen's tab (PrintRecordFragment) and PrintRecordActivity, opened from the home menu. setUp
 * gives each test a bonded printer and a bound BluetoothConnectionService. Helpers read the tab's
 * rows through their template_name views, find a row by name, and pick from its operation menu.
 * Every read of the rows first waits for the tab's background load to end. The tests cover paging,
 * pinning, deleting, reprinting, clearing, and returning to the screen after records were deleted
 * elsewhere.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.normefen.LeYinPrint.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Print history: the home screen's tab and the screen the home menu opens. */
@RunWith(RobolectricTestRunner.class)
public class PrintRecordActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BluetoothDevice printer;
    private BluetoothConnectionService service;

    @Before
    public void setUp() {
        printer = PrinterSocket.bondedPrinter();
        service = BluetoothConnectionServiceTest.bound();
    }

    /** Records r1 .. rN, r1 the oldest, each with its own print bytes. */
    private void seed(int count) {
        for (int i = 1; i <= count; i++) {
            PrintRecord record = new PrintRecord();
            record.templateName = "r" + i;
            // Times 1000, 2000, and so on make r1 the oldest. The third byte, i, tells each
            // record's bytes apart for the reprint check.
            record.printTime = i * 1000L;
            record.printData = new byte[]{0x1B, 0x40, (byte) i, 0x0C};
            PrintRecordManager.save(app, record);
        }
    }

    /**
     * On a device the window manager reports the activity's window as shown; Robolectric's does not, so
     * every view's window visibility stays GONE, which the home tab checks before it loads.
     */
    private static void showWindow(Activity activity) {
        Object attachInfo = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mWindowVisibility", View.VISIBLE);
    }

    /** The names on the home tab's rows, once its background load is done. */
    private static List<String> rows(PrintRecordFragment tab) {
        // Waits until isLoading is false so the rows read are those of the finished load.
        until(() -> !tab.isLoading);
        List<String> names = new ArrayList<>();
        ViewGroup container = container(tab);
        for (int j = 0; j < container.getChildCount(); j++) {
            // Children without a template_name view are not record rows and are skipped.
            TextView name = container.getChildAt(j).findViewById(R.id.template_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static ViewGroup container(PrintRecordFragment tab) {
        return tab.getView().findViewById(R.id.container_print_records);
    }

    private static View row(PrintRecordFragment tab, String name) {
        ViewGroup container = container(tab);
        for (int j = 0; j < container.getChildCount(); j++) {
            TextView text = container.getChildAt(j).findViewById(R.id.template_name);
            if (text != null && name.contentEquals(text.getText())) {
                return container.getChildAt(j);
            }
        }
        // A missing row fails the test with the name it looked for.
        throw new AssertionError(name);
    }

    /** Chooses an entry of the record's operation menu (重新打印, 置顶, 删除记录). */
    private static void operate(PrintRecordFragment tab, String name, int item) {
        row(tab, name).findViewById(R.id.record_operation_btn).performClick();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Menu indices follow the order above: 0 reprints, 1 pins, 2 deletes.
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    @Test
    public void homeTabPagesThroughTheRecordsAndPinsDeletesAndReprintsThem() throws Exception {
        seed(20);
        app.getSharedPreferences("NB_FIRST_START", 0).edit().putBoolean("FIRST_START", false).commit();
        // Taken before connect, so it holds every byte sent to the printer, which by the end is
        // only the reprint.
        ByteArrayOutputStream printed = PrinterSocket.printed(printer);
        service.connect(printer);
        // Waits for the service to report state 3 before the home screen is built.
        BluetoothConnectionServiceTest.awaitState(service, 3);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        showWindow(controller.get());
        // the tab loads when it is resumed in a window that shows
        controller.pause().resume();
        HomeActivity home = controller.get();
        PrintRecordFragment tab = (PrintRecordFragment) home.getSupportFragmentManager().findFragmentByTag("f0");
        List<String> first = rows(tab);
        // The first page holds 15 records, newest first: r20 down to r6.
        assertEquals(15, first.size());
        assertEquals("r20", first.get(0));
        assertEquals("r6", first.get(14));

        // scrolling near the end loads the next page, which follows on without repeats
        tab.loadMoreRecords();
        // The next page adds the remaining five, r5 to r1, after the first fifteen.
        List<String> all = rows(tab);
        assertEquals(20, all.size());
        assertEquals("r5", all.get(15));
        assertEquals("r1", all.get(19));

        // pinning reloads the first page, the pinned record on top
        operate(tab, "r1", 1);
        // Item 1 pins r1, the oldest record, which then comes first and shows the pin icon.
        assertEquals("r1", rows(tab).get(0));
        assertEquals(View.VISIBLE, row(tab, "r1").findViewById(R.id.pin_icon).getVisibility());

        // Item 2 asks for confirmation; the positive button removes r7 from the tab and from the
        // database, leaving 19.
        operate(tab, "r7", 2);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rows(tab).contains("r7"));
        assertEquals(19, new PrintRecordManager(app).dao.countAll());

        // The reprint sends r20's stored bytes unchanged: 1B 40, then 20 from seed, then 0C.
        row(tab, "r20").findViewById(R.id.reprint_btn).performClick();
        until(() -> "重新打印完成".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[]{0x1B, 0x40, 20, 0x0C}, printed.toByteArray());
    }

    @Test
    public void theHomeMenuOpensTheWholeHistoryWithDetailsPinDeleteAndClear() {
        seed(3);
        // seed(3) gives r1 to r3, and the history list shows them newest first, so row 0 is r3.
        HomeActivity home = HomeActivityTest.start(true);
        shadowOf(home).clickMenuItem(R.id.action_print_records);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PrintRecordActivity.class.getName(), intent.getComponent().getClassName());
        PrintRecordActivity screen = Robolectric.buildActivity(PrintRecordActivity.class, intent).setup().get();
        ListView list = screen.listView;
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        // Tapping a row shows its details, starting with the template name.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("模板名称: r3"));

        // a long press offers 重新打印 / 置顶 / 删除记录
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("r1", screen.records.get(0).templateName);
        // The order is now r1, r3, r2, so position 1 is r3, which item 2 deletes after the
        // positive confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, new PrintRecordManager(app).dao.countAll());

        // Clearing, once confirmed, empties the database and shows the empty view.
        shadowOf(screen).clickMenuItem(R.id.action_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("已清空所有记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new PrintRecordManager(app).dao.countAll());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void recordsDeletedElsewhereLeaveTheScreenEmptyOnReturn() {
        seed(2);
        ActivityController<PrintRecordActivity> controller = Robolectric.buildActivity(PrintRecordActivity.class).setup();
        PrintRecordActivity screen = controller.get();
        assertEquals(2, screen.listView.getCount());

        // the records go while the screen is in the background, e.g. from the home tab
        controller.pause();
        // The deletes go through PrintRecordManager while the screen is paused, so only its resume
        // can notice them.
        for (PrintRecord record : new PrintRecordManager(app).dao.getAllRecords()) {
            PrintRecordManager.delete(app, record.id);
        }
        // Resuming must reload from storage: the adapter is then absent or empty and the empty
        // view is shown.
        controller.resume();
        // no stale rows are left to tap
        assertTrue(screen.listView.getAdapter() == null || screen.listView.getAdapter().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
    }
}
