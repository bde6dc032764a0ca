/*
 * Shows the quick action grid from an anchor placed low in a laid-out activity, then checks where
 * the grid opens and how a click is delivered. The test hands the grid two actions and a listener
 * that records positions. It then asserts that the popup is showing above the anchor with its down
 * arrow visible, that the second row reads the cancel text, and that clicking that row reports
 * position 1 and dismisses the grid.
 */
package org.peldevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickActionGridTest {

    @Test
    public void showsActionsAboveALowAnchorAndDeliversTheClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 40);
        // The anchor spans y 400 to 440 in the 470 px root, leaving 400 px above it and 30 px
        // below.
        params.topMargin = 400;
        root.addView(anchor, params);
        activity.setContentView(root);
        // The tree is measured and laid out by hand at 320 by 470, so the anchor's bounds are
        // fixed before show is called.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);

        QuickActionGrid grid = new QuickActionGrid(activity);
        grid.e(Arrays.asList(
                new QuickAction(activity, android.R.drawable.ic_menu_add, android.R.string.ok),
                new QuickAction(activity, android.R.drawable.ic_menu_delete, android.R.string.cancel)));
        List<Integer> clicked = new ArrayList<>();
        grid.l = (source, pos) -> clicked.add(pos);
        grid.show(anchor);

        assertTrue(grid.isShowing());
        int menuHeight = grid.getContentView().getMeasuredHeight();
        assertTrue(menuHeight > 0 && menuHeight < grid.i);
        // More room above the anchor than below it: the popup sits above, arrow pointing down.
        assertTrue(grid.h);
        assertEquals(View.VISIBLE, grid.getContentView().findViewById(org.gartalor.R.id.gdi_arrow_down).getVisibility());

        TextView second = (TextView) grid.n.getAdapter().getView(1, null, grid.n);
        assertEquals(activity.getString(android.R.string.cancel), second.getText().toString());
        grid.n.performItemClick(second, 1, 1);
        assertEquals(Arrays.asList(1), clicked);
        assertFalse(grid.isShowing());
    }
}
