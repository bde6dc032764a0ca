/*
 * A Robolectric test of the sync query string: by default it asks for full records sorted newest
 * first, and a newerThan date adds the time in seconds with two decimals.
 */
package org.norrevia.android.weave.client;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryParamsTest {

    @Test
    public void asksForNewestFullRecordsSinceAServerTime() {
        QueryParams params = new QueryParams();
        assertEquals("?full=1&sort=newest", params.buildQuery());
        params.newerThan = new Date(1234500L);
        // 1234500 milliseconds is 1234.5 seconds, written as "1234.50".
        assertEquals("?full=1&sort=newest&newer=1234.50", params.buildQuery());
    }
}
