/*
 * Checks the SMS picker. It queries the sms authority, lists the messages in the order returned,
 * and on a pick finishes with that message's sender, text and time. SmsProvider plays the device
 * store: it records the sort order asked for and answers with the same two rows every time.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseSMSTest {

    /** The device's SMS provider, holding two messages, newest first as asked. */
    public static class SmsProvider extends ContactsTestProvider {
        /**
         * Static so the test can read the order the screen passed, since the activity, not the
         * test, makes the query.
         */
        public static String sortOrder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            sortOrder = order;
            // The cursor takes the columns the screen asked for. Each row gives six values by
            // position, so the projection must have six columns, or MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A date of 1700000100000 is later than 1700000000000, so this row comes first, as
            // date desc asks.
            cursor.addRow(new Object[]{2, "10086", null, "话费余额 12 元", "1700000100000", 1});
            cursor.addRow(new Object[]{1, "13800000000", null, "明天见", "1700000000000", 2});
            return cursor;
        }
    }

    @Test
    public void pickedMessageReturnsItsSenderTimeAndText() {
        // Registered under "sms" so the screen's query reaches this provider.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        BrowseSMS screen = Robolectric.buildActivity(BrowseSMS.class).setup().get();
        assertEquals("date desc", SmsProvider.sortOrder);
        ListView list = screen.findViewById(R.id.listViewSelectSMS);
        assertEquals(2, list.getAdapter().getCount());
        TextView firstBody = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewSMSContent);
        assertEquals("话费余额 12 元", firstBody.getText().toString());

        // Position 1 is the older message, from 13800000000.
        shadowOf(list).performItemClick(1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13800000000", shadowOf(screen).getResultIntent().getStringExtra("sms_name"));
        assertEquals("明天见", shadowOf(screen).getResultIntent().getStringExtra("sms_lastcontact"));
        // The expected time uses the same pattern and default time zone as the screen, so the
        // check holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)),
                shadowOf(screen).getResultIntent().getStringExtra("sms_lasttime"));
    }
}
