/*
 * Starts both page screens under Robolectric. The web page screen takes its address and title from
 * the "url" and "title" extras, loads that address into its WebView and shows the title. The help
 * screen is started with no extras. Each screen must finish when its close view is clicked.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void webPageLoadsTheGivenUrlUnderItsTitle() {
        Intent intent = new Intent().putExtra("url", "https://www.printcloud.example/PrivacyPolicy.html").putExtra("title", "隐私政策");
        webviewActivity page = Robolectric.buildActivity(webviewActivity.class, intent).setup().get();
        assertEquals("https://www.printcloud.example/PrivacyPolicy.html", shadowOf((WebView) page.findViewById(R.id.webviewPage)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.webviewTitle)).getText().toString());
        // Clicking close finishes the activity, which isFinishing reports straight away.
        page.findViewById(R.id.webviewClose).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpAndFeedbackPageOpens() {
        questionActivity page = Robolectric.buildActivity(questionActivity.class).setup().get();
        page.findViewById(R.id.questionClose).performClick();
        assertTrue(page.isFinishing());
    }
}
