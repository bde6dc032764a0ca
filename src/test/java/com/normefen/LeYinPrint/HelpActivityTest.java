/*
 * Checks that the help screen loads the bundled help.html asset into its WebView and that the
 * close button finishes the activity.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsBundledManualAndClosesOnButton() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        WebView webView = activity.findViewById(R.id.webView_help_main);
        // The shadow records the URL handed to the WebView, since no page is really rendered in
        // the test.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        try (InputStream page = activity.getAssets().open("help.html")) {
            // read returns -1 at the end of a stream, so a positive first byte shows the asset
            // exists and is not empty.
            assertTrue(page.read() > 0);
        }

        Button close = activity.findViewById(R.id.button_title_close);
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
