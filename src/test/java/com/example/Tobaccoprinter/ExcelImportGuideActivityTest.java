/*
 * Pages the Excel import guide forward and back across its three steps. The step label and button
 * states are read from the activity's views. A Next click on the last step, whose button reads as
 * finish, closes the activity.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExcelImportGuideActivityTest {

    @Test
    public void pagesThroughThreeStepsAndFinishesOnLast() {
        ExcelImportGuideActivity activity = Robolectric.buildActivity(ExcelImportGuideActivity.class).setup().get();
        TextView step = activity.findViewById(R.id.step_text);
        Button prev = activity.findViewById(R.id.prev_button);
        Button next = activity.findViewById(R.id.next_button);
        assertEquals("第 1 步 / 共 3 步", step.getText().toString());

        next.performClick();
        next.performClick();
        assertEquals("第 3 步 / 共 3 步", step.getText().toString());
        assertEquals("完成", next.getText().toString());
        // The Previous button is visible from step 3 onward, so going back is possible.
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();
        assertEquals("第 2 步 / 共 3 步", step.getText().toString());
        // This returns to step 3. That step's Next button only closes the activity on the click
        // that follows.
        next.performClick();
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
        // Drains the main looper so the finish request and any posted work complete before the
        // test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
