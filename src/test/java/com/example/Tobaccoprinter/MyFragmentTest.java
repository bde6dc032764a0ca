/*
 * Starts the home screen through HomeActivityTest's set-up and start helper and switches the
 * bottom navigation to the My tab. It then checks the version text. Clicking each menu row must
 * either start the web page activity with its url and title or show the service phone as a toast.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.HomeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.normefen.LeYinPrint.webviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The My page: version, user agreement, privacy policy and the service phone. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void myPageShowsTheVersionAndOpensTheAgreementPagesAndThePhone() {
        // HomeActivityTest's own set-up runs first, so the home screen starts from the same state
        // its tests use.
        new HomeActivityTest().setUp();
        HomeActivity activity = start(true);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_my);
        idle();
        assertEquals("版本 1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.menu_setting).performClick();
        // getNextStartedActivity takes the oldest started intent not yet read, so each click's
        // page is read right after that click.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(webviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.labelprint.example/UserAgreement.html", page.getStringExtra("url"));
        activity.findViewById(R.id.menu_agreement).performClick();
        assertEquals("隐私政策", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("title"));
        activity.findViewById(R.id.menu_feedback).performClick();
        assertEquals("客服电话：100-0000-0000", ShadowToast.getTextOfLatestToast());
    }
}
