package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The row rules the bulk and search print screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PriceTagListAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<SmokeInfo> items(String... names) {
        ArrayList<SmokeInfo> list = new ArrayList<>();
        for (String name : names) {
            SmokeInfo info = new SmokeInfo();
            info.setName(name);
            info.setCode("69" + list.size());
            list.add(info);
        }
        return list;
    }

    @Test
    public void bulkSelectionTicksAllAndTogglesOneRow() {
        Duoxuan adapter = new Duoxuan(context, items("甲", "乙", "丙"));
        assertFalse(Duoxuan.checkedStates.get(1));
        adapter.selectAll(true);
        View row = adapter.getView(1, null, new FrameLayout(context));
        CheckBox box = row.findViewById(R.id.dx_checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(Boolean.FALSE, Duoxuan.checkedStates.get(1));
        assertEquals(Boolean.TRUE, Duoxuan.checkedStates.get(2));
        adapter.selectAll(false);
        assertEquals(Boolean.FALSE, Duoxuan.checkedStates.get(0));
    }

    @Test
    public void searchRowCarriesItsPositionAndName() {
        SearchAdapter adapter = new SearchAdapter(context, items("甲", "乙"));
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals(1, row.getTag());
        assertEquals("乙", ((TextView) row.findViewById(R.id.smokename)).getText().toString());
        assertEquals("条形码：691", ((TextView) row.findViewById(R.id.textcode)).getText().toString());
    }
}
