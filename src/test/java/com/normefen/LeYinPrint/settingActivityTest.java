/*
 * Robolectric tests of the settings screen and the help menu, each reached by clicking an entry of
 * the grid's GridView. The helpers click a row or a dialog item, idle the looper, and return the
 * started intent or the row's shown value. The tests check which screen each row or button starts,
 * and how choices in list and offset dialogs are stored in the preferences and shown back in the
 * rows.
 */
package com.normefen.LeYinPrint;

import static com.example.Tobaccoprinter.TestUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings and the help menu, reached from the grid's last two entries. */
@RunWith(RobolectricTestRunner.class)
public class settingActivityTest {

    /**
     * Clicks the grid entry, checks that it started the expected class, and builds that screen
     * from the same intent.
     */
    private static <T extends Activity> T fromGrid(int entry, Class<T> screen) {
        MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((GridView) grid.findViewById(R.id.gridView)).performItemClick(entry);
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Returns the next started intent, which is null for rows that open a dialog instead of a
     * screen.
     */
    private static Intent row(settingActivity settings, int position) {
        shadowOf(settings.listView).performItemClick(position);
        idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Reads the row's "valueItem" entry, which is what the row shows as its current value.
     */
    private static String value(settingActivity settings, int position) {
        return (String) settings.items.get(position).get("valueItem");
    }

    /**
     * Clicks the given item of the latest AlertDialog's list, then idles so that the choice is
     * applied.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        idle();
    }

    @Test
    public void rowsSetThePrinterAndThePreferencesTheyShow() {
        settingActivity settings = fromGrid(4, settingActivity.class);
        assertEquals(12, settings.listView.getAdapter().getCount());
        assertEquals(printerbrowse.class.getName(), row(settings, 1).getComponent().getClassName());

        row(settings, 3);
        // Item 5 of the density list is stored as 5 and shown as "浓度5".
        choose(5);
        assertEquals(5, classpublic.getIntPref(settings, "setPrintDesity"));
        assertEquals("浓度5", value(settings, 3));

        row(settings, 6);
        // Item 2 of the focus list is stored as 2 in "focus_mode".
        choose(2);
        assertEquals(2, classpublic.getIntPref(settings, "focus_mode"));
        assertEquals("持续对焦", value(settings, 6));

        row(settings, 5);
        AlertDialog offsets = (AlertDialog) ShadowDialog.getLatestDialog();
        offsets.findViewById(R.id.btn_vert_up).performClick();
        // Two clicks up give a vertical value of 2, and one click right stores a horizontal offset
        // of -1. Both are saved only by the positive button.
        offsets.findViewById(R.id.btn_vert_up).performClick();
        offsets.findViewById(R.id.btn_hori_right).performClick();
        assertEquals("2", ((TextView) offsets.findViewById(R.id.tv_vertical_val)).getText().toString());
        offsets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, classpublic.getIntPref(settings, "print_vertical_offset"));
        assertEquals(-1, classpublic.getIntPref(settings, "print_horizontal_offset"));

        // Rows 9 and 10 open the same web view screen and differ only by their "title" extra.
        assertEquals(TemplateEmpty.class.getName(), row(settings, 8).getComponent().getClassName());
        Intent agreement = row(settings, 9);
        assertEquals(webviewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("隐私政策", row(settings, 10).getStringExtra("title"));
        // The left button of the title bar closes the settings screen.
        settings.findViewById(R.id.leftbtn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpMenuOpensSettingsFeedbackAndManual() {
        More more = fromGrid(5, More.class);
        int[] buttons = {R.id.menu_more_setting, R.id.menu_more_help, R.id.menu_more_about};
        Class<?>[] screens = {settingActivity.class, questionActivity.class, HelpActivity.class};
        // The three buttons and screens are matched by index.
        for (int i = 0; i < buttons.length; i++) {
            more.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
        // The support button shows a dialog instead of starting a screen.
        more.findViewById(R.id.menu_more_support).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        more.findViewById(R.id.menu_more_back).performClick();
        assertTrue(more.isFinishing());
    }
}
