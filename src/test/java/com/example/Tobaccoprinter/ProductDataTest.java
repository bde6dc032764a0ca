/*
 * Exercises the product data screens over the guahao.db store reached through SaveToSdcard. Each
 * test starts with a fresh host activity and an empty Data.smokeData. Screens are reached as a
 * user would: fromMenu builds ActivityDataMan, clicks the button with the given label, checks the
 * class of the screen it starts and builds that screen. Records are made by smoke() and written
 * with write_to_database, whose return value becomes the list the screens read. Every action is
 * checked by reading the database back. The delete and search tests show that the list screen's
 * filtered rows and the stored rows have to stay in step.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Data management: add, refuse, list, filter, modify, delete and empty the products of guahao.db. */
@RunWith(RobolectricTestRunner.class)
public class ProductDataTest {
    /**
     * A plain activity used only as the Context for SaveToSdcard reads and writes.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).create().get();
        // Data.smokeData is static, so it is replaced here; otherwise records from an earlier test
        // would change this test's counts.
        Data.smokeData = new ArrayList<SmokeInfo>();
    }

    /**
     * Builds a product whose fields are fixed apart from code and name; the carton fields are what
     * the modify test later expects an edit to keep.
     */
    static SmokeInfo smoke(String code, String name) {
        SmokeInfo info = new SmokeInfo();
        String[] values = { code, "12.00", name, "HS", "HONGSHAN", "山东", "84mm", "盒", "10mg", "烤烟型" };
        info.setCode(values[0]);
        info.setPrice(values[1]);
        info.setName(values[2]);
        info.setSpell(values[3]);
        info.setPinyin(values[4]);
        info.setMadeaddress(values[5]);
        info.setSpecification(values[6]);
        info.setUnit(values[7]);
        info.setjiaoyou(values[8]);
        info.settype(values[9]);
        // The carton code is the code with "9" appended, so 6900000000011 gives 69000000000119.
        info.settiaocode(code + "9");
        info.settiaoprice("120.00");
        info.settiaounit("条");
        return info;
    }

    /**
     * Fills the ten form fields in the order of values; the price "15.00" is what the add test
     * reads back from the database.
     */
    private static void fill(ActivityAddNewData activity, String code, String name) {
        EditText[] edits = { activity.code_edit, activity.price_edit, activity.name_edit, activity.spell_edit,
                activity.pinyin_edit, activity.madeaddress_edit, activity.specification_edit, activity.unit_edit,
                activity.jiaoyou_edit, activity.type_edit };
        String[] values = { code, "15.00", name, "YP", "YANGPIN", "云南", "84mm", "盒", "10mg", "烤烟型" };
        for (int i = 0; i < edits.length; i++) {
            edits[i].setText(values[i]);
        }
    }

    /** The screen that the data-management menu's button opens. */
    private static <T extends Activity> T fromMenu(String button, Class<T> screen) {
        // setup() lays the menu out, so TestUi.withText can find a button by its label in the
        // decor view.
        ActivityDataMan menu = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        TestUi.withText(menu.getWindow().getDecorView(), button).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built with the captured intent, so any extras the menu put on it reach it.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    @Test
    public void addStoresProductAndRefusesDuplicatesAndEmptyFields() {
        ActivityAddNewData activity = fromMenu("添加数据", ActivityAddNewData.class);
        fill(activity, "6900000000011", "样品一号");
        // The handler is called directly instead of through a click, with null in place of the
        // view argument.
        activity.handle_add_data(null);
        assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());

        // Three refusals are checked by their toasts: a reused code, then a new code with a reused
        // name, then a blank price. The single stored row read below shows that none of them was
        // written.
        fill(activity, "6900000000011", "样品二号");
        activity.handle_add_data(null);
        assertEquals("对不起,该条形码已存在!", ShadowToast.getTextOfLatestToast());
        fill(activity, "6900000000028", "样品一号");
        activity.handle_add_data(null);
        assertEquals("对不起,该品名已存在!", ShadowToast.getTextOfLatestToast());
        fill(activity, "6900000000028", "样品二号");
        activity.price_edit.setText("");
        activity.handle_add_data(null);
        assertEquals("数据填写不完整,请您检查!", ShadowToast.getTextOfLatestToast());

        ArrayList<SmokeInfo> stored = SaveToSdcard.read_from_database(activity);
        assertEquals(1, stored.size());
        assertEquals("样品一号", stored.get(0).getName());
        assertEquals("15.00", stored.get(0).getPrice());
    }

    @Test
    public void listFiltersAndDeletesByCode() {
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        list.add(smoke("6900000000011", "红山"));
        list.add(smoke("6900000000035", "白云"));
        // The list returned by the write becomes the screen's data, so the screen and the database
        // start with the same two rows.
        Data.smokeData = SaveToSdcard.write_to_database(host, list);

        ActivityModificationDataList activity = fromMenu("修改数据", ActivityModificationDataList.class);
        assertEquals(2, activity.listView.getAdapter().getCount());
        // Setting the text runs the filter at once; "白" matches only the second name.
        activity.searchInput.setText("白");
        assertEquals(1, activity.listView.getAdapter().getCount());

        // populateItems creates row views, so performItemClick has a child to click; the click
        // opens a popup whose delete button is then pressed.
        shadowOf(activity.listView).populateItems();
        shadowOf(activity.listView).performItemClick(0);
        activity.popupLayout.findViewById(R.id.dialog_amend_delete).performClick();

        ArrayList<SmokeInfo> stored = SaveToSdcard.read_from_database(host);
        assertEquals(1, stored.size());
        assertEquals("红山", stored.get(0).getName());
        // The count drops to 0, not 1, because the "白" filter is still applied after its only
        // match is deleted.
        assertEquals(0, activity.listView.getAdapter().getCount());

        // emptied from the data-management menu, once confirmed
        ActivityDataMan menu = Robolectric.buildActivity(ActivityDataMan.class).setup().get();
        // Clearing needs the positive button of the confirmation dialog and an idle before the
        // shared list and the stored rows are both empty.
        TestUi.withText(menu.getWindow().getDecorView(), "清空数据库").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUi.idle();
        assertEquals(0, Data.smokeData.size());
        assertEquals(0, SaveToSdcard.read_from_database(host).size());
    }

    @Test
    public void importKeepsAProductWhoseCodeDiffersOnlyInLetterCase() {
        ArrayList<SmokeInfo> first = new ArrayList<SmokeInfo>();
        first.add(smoke("AB12", "红山"));
        // Two separate writes whose codes differ only in letter case; both rows must survive, in
        // the order they were written.
        SaveToSdcard.write_to_database(host, first);
        ArrayList<SmokeInfo> second = new ArrayList<SmokeInfo>();
        second.add(smoke("ab12", "白云"));
        SaveToSdcard.write_to_database(host, second);

        ArrayList<SmokeInfo> stored = SaveToSdcard.read_from_database(host);
        assertEquals(2, stored.size());
        assertEquals("红山", stored.get(0).getName());
        assertEquals("白云", stored.get(1).getName());
    }

    @Test
    public void afterTheSearchIsClearedATapOpensTheRecordShownNotADeletedOne() {
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        list.add(smoke("6900000000011", "红山"));
        list.add(smoke("6900000000035", "白云"));
        Data.smokeData = SaveToSdcard.write_to_database(host, list);

        ActivityModificationDataList activity = fromMenu("修改数据", ActivityModificationDataList.class);
        // Typing and then clearing the search has to restore the full list, so position 0 is 红山
        // again and the first delete removes that row.
        activity.searchInput.setText("白");
        activity.searchInput.setText("");
        shadowOf(activity.listView).populateItems();
        shadowOf(activity.listView).performItemClick(0);
        activity.popupLayout.findViewById(R.id.dialog_amend_delete).performClick();

        // Rows are populated again after the delete, and position 0 must now open 白云, which shows
        // that list positions follow the rows on screen.
        shadowOf(activity.listView).populateItems();
        shadowOf(activity.listView).performItemClick(0);
        activity.popupLayout.findViewById(R.id.dialog_amend).performClick();
        SmokeInfo opened = (SmokeInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("DATA");
        assertEquals("白云", opened.getName());
    }

    @Test
    public void modifyUpdatesTheRowAndKeepsCodeAndCartonFields() {
        ArrayList<SmokeInfo> list = new ArrayList<SmokeInfo>();
        list.add(smoke("6900000000011", "红山"));
        Data.smokeData = SaveToSdcard.write_to_database(host, list);

        // Built directly rather than through the menu; the list reads the Data.smokeData set just
        // above.
        ActivityModificationDataList listScreen = Robolectric.buildActivity(ActivityModificationDataList.class).setup().get();
        shadowOf(listScreen.listView).populateItems();
        shadowOf(listScreen.listView).performItemClick(0);
        listScreen.popupLayout.findViewById(R.id.dialog_amend).performClick();
        Intent intent = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ActivityModifyData.class.getName(), intent.getComponent().getClassName());

        ActivityModifyData activity = Robolectric.buildActivity(ActivityModifyData.class, intent).setup().get();
        assertEquals("红山", activity.nameEdit.getText().toString());
        activity.priceEdit.setText("13.50");
        // Only the price is edited, so the assertions below check that the code and smoke()'s
        // carton code and price are kept as they were.
        activity.handle_modify_data(null);
        assertTrue(activity.isFinishing());

        SmokeInfo stored = SaveToSdcard.read_from_database(host).get(0);
        assertEquals("6900000000011", stored.getCode());
        assertEquals("13.50", stored.getPrice());
        assertEquals("69000000000119", stored.gettiaocode());
        assertEquals("120.00", stored.gettiaoprice());
    }
}
