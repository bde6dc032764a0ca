/*
 * Drives HomeActivity under Robolectric, starting it with or without the stored agreement flag and
 * checking what it starts through the application's shadow. Helpers are shared with other tests.
 * start and shown are static because IndustryCloudTemplatesTest imports them, and answerScan
 * returns the screen's reply to a scan result. Dialogs are found through ShadowAlertDialog, and
 * started intents are popped one at a time, so each check must read them in the order the screen
 * fires them. Timed behaviour, the banner's auto-scroll and the delayed template search, is moved
 * forward with idleFor on the main looper.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.TestUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.example.Tobaccoprinter.view.BannerCarouselView;
import com.normefen.LeYinPrint.webviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The first launcher's home tab: agreement, banner, new label, scan to template, its two tabs, its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The application context, used to read the first-start preference and to reach the package
     * manager, the connectivity service and the cache and files folders.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BluetoothConnectionServiceTest.bound();
        // No network: the industry tab's cloud sync stays off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * If agreed is true, FIRST_START is written as false before the activity is built, so setup
     * skips the agreement dialog. commit writes the value at once, so it is stored before onCreate
     * reads it.
     */
    static HomeActivity start(boolean agreed) {
        if (agreed) {
            RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", 0).edit()
                    .putBoolean("FIRST_START", false).commit();
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Returns whatever fragment currently sits in R.id.fragment_container of the activity.
     */
    static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Pops the oldest intent the app started that has not been read yet. Robolectric returns null
     * when the queue is empty, which lets checks like assertNull prove nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void agreementShowsOnFirstStartOnlyAndItsLinksOpenThePages() {
        start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) shadowOf(dialog).getView();
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second clickable span in the agreement text is expected to open the privacy policy
        // page, in webviewActivity with that title.
        links[1].onClick(message);
        Intent page = nextStarted();
        assertEquals(webviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app.getSharedPreferences("NB_FIRST_START", 0).getBoolean("FIRST_START", true));
        // Clearing the shadow's record makes getLatestAlertDialog return null unless the second
        // start shows a new dialog.
        ShadowAlertDialog.reset();
        start(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        HomeActivity activity = start(false);
        // The negative button is the decline choice, and it must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerScrollsByItselfAndATapOpensItsLink() {
        HomeActivity activity = start(true);
        assertTrue(shown(activity) instanceof HomeFragment);
        BannerCarouselView banner = activity.findViewById(R.id.bannerCarousel);
        assertEquals(0, banner.viewPager.getCurrentItem());
        // Moving the clock 3.1 seconds forward must move the banner from page 0 to page 1 by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner.viewPager.getCurrentItem());

        // No shop app is installed: the link opens in the browser.
        banner.viewPager.findViewById(R.id.banner_image).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://item.taobao.com/item.htm"));

        // With the shop app there, the item opens in it.
        ComponentName shop = new ComponentName("com.taobao.taobao", "com.taobao.taobao.Item");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("taobao");
        // A registered activity plus a filter for the app's URL scheme lets the package manager
        // resolve the view intent. The banner then builds the in-app link instead of the web one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, filter);
        banner.viewPager.findViewById(R.id.banner_image).performClick();
        // The pattern accepts either of two item ids, so the check holds whichever banner page is
        // under the click.
        assertTrue(nextStarted().getDataString().matches("taobao://item\\.taobao\\.com/item\\.htm\\?id=10000000000[12]"));
    }

    @Test
    public void newLabelRefusesAnEmptyOrZeroSizeAndGoesWithoutAPictureUnlessOneIsPicked() {
        HomeActivity activity = start(true);
        activity.findViewById(R.id.btnNewLabel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etLabelWidth)).setText("40");
        // Only the width is filled in, so the first confirm is refused as a missing size. A height
        // of 0 is refused next with its own message, and neither attempt starts the editor.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入标签尺寸", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etLabelHeight)).setText("0");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("标签尺寸必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((EditText) dialog.findViewById(R.id.etLabelHeight)).setText("30.5");
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent editor = nextStarted();
        assertEquals(30.5f, editor.getFloatExtra("LABEL_HEIGHT", 0), 0f);
        // The background switch was never turned on, so no picture path is sent and the dialog
        // closes.
        assertFalse(editor.hasExtra("BACKGROUND_IMAGE_PATH"));
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newLabelCarriesItsChoicesAndAPictureTurnedToItsColourMode() throws Exception {
        HomeActivity activity = start(true);
        activity.findViewById(R.id.btnNewLabel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etLabelName)).setText("价签");
        ((EditText) dialog.findViewById(R.id.etLabelWidth)).setText("40");
        ((EditText) dialog.findViewById(R.id.etLabelHeight)).setText("30");
        dialog.findViewById(R.id.btnDirection90).performClick();
        dialog.findViewById(R.id.btnCardPaper).performClick();
        dialog.findViewById(R.id.btnGrayMode).performClick();
        dialog.findViewById(R.id.switchBackgroundImage).performClick();
        // With the background switch on, tapping the upload area starts an ACTION_PICK intent. The
        // test answers it with a 4 by 4 solid red PNG written to the cache.
        dialog.findViewById(R.id.imageUploadLayout).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File red = new File(app.getCacheDir(), "red.png");
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's URI as the result of the pick intent, as the gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        dialog.findViewById(R.id.btnConfirm).performClick();

        Intent editor = nextStarted();
        assertEquals("价签", editor.getStringExtra("LABEL_NAME"));
        assertEquals(90, editor.getIntExtra("PRINT_DIRECTION", 0));
        assertEquals("卡纸", editor.getStringExtra("PAPER_TYPE"));
        assertEquals("灰色", editor.getStringExtra("COLOR_MODE"));
        // The picture is saved under Backgrounds in grey.
        String path = editor.getStringExtra("BACKGROUND_IMAGE_PATH");
        assertEquals(new File(app.getFilesDir(), "Backgrounds"), new File(path).getParentFile());
        // Pure red has a red channel of 255 and green and blue of 0. After grey mode it must come
        // back with all three channels equal and above zero, so it is neither red nor black.
        int pixel = BitmapFactory.decodeFile(path).getPixel(1, 1);
        int grey = Color.red(pixel);
        assertTrue(grey > 0 && pixel == Color.rgb(grey, grey, grey));
    }

    @Test
    public void homesSecondPageListsTheSavedTemplatesAndOpensOne() throws Exception {
        // The saved template is expected to be named 我的价签 and stored at MyTemplates/t1.json.
        TemplatesFragmentTest.saveTemplate();
        HomeActivity activity = start(true);
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        GridView saved = activity.findViewById(R.id.grid_recent_prints);
        // The GridView has no child views until the shadow populates it, and the name lookup below
        // needs them.
        shadowOf(saved).populateItems();
        assertEquals("我的价签", ((TextView) saved.getChildAt(0).findViewById(R.id.templateName)).getText().toString());
        shadowOf(saved).performItemClick(0);
        Intent editor = nextStarted();
        assertEquals(TemplateEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("MyTemplates/t1.json", editor.getStringExtra("TEMPLATE_LOCAL_PATH"));
        assertEquals("user_created", editor.getStringExtra("TEMPLATE_ORIGIN"));
    }

    /**
     * Taps scan modelling, accepts the dialog that follows with its positive button, then answers
     * the scanner with the content.
     */
    private static Intent scan(HomeActivity activity, String content) {
        activity.findViewById(R.id.btnScanModeling).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return answerScan(activity, content);
    }

    /** The scanner the screen started answers content, as CaptureActivity does; what the screen starts next. */
    static Intent answerScan(HomeActivity activity, String content) {
        Intent scanner = nextStarted();
        assertEquals(com.normefen.LeYinPrint.CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The screen treats result code 500 with the str_value extra as a scan result. A different
        // code would not be read as one.
        shadowOf(activity).receiveResult(scanner, 500, new Intent().putExtra("str_value", content));
        idle();
        // Returns null when the scanned text leads to no new activity, as in the size search
        // below.
        return nextStarted();
    }

    @Test
    public void aScannedCodeOpensItsTemplateAndOtherTextSearchesTheTemplatesTab() {
        HomeActivity activity = start(true);
        // A bare code that matches a template opens the editor on that template's bundled preset
        // path.
        Intent editor = scan(activity, "P002");
        assertEquals(TemplateEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("CloudTemplates/Preset/PriceTags/Supermarket/P002.json", editor.getStringExtra("TEMPLATE_LOCAL_PATH"));
        // A link is matched by its last path segment.
        assertEquals("P003", scan(activity, "https://labels.example/t/P003").getStringExtra("templateCode"));

        // No template has this code or name: the industry tab opens and searches for it (a size).
        assertNull(scan(activity, "40x30"));
        // The search reaches the industry tab only after a delay, so the clock is moved 400 ms
        // forward first. Once applied, the query is in the search box and pendingSearchQuery is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TemplatesFragment templates = (TemplatesFragment) shown(activity);
        IndustryTemplatesFragment industry = (IndustryTemplatesFragment) templates.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertEquals("40x30", ((EditText) industry.getView().findViewById(R.id.et_search)).getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) industry.getView().findViewById(R.id.rv_templates))
                .getAdapter().getItemCount());
        assertNull(activity.pendingSearchQuery);
    }

    @Test
    public void thePriceTagTabAndTheCloudTemplatesButtonLeadToTheirScreens() {
        HomeActivity activity = start(true);
        com.google.android.material.bottomnavigation.BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // The price tag tab starts ActivitySetWin instead of swapping fragments. The cloud
        // templates button opens the templates tab with the industry list as its child.
        nav.setSelectedItemId(R.id.nav_price_tag);
        assertEquals(ActivitySetWin.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.btnCloudTemplates).performClick();
        idle();
        TemplatesFragment templates = (TemplatesFragment) shown(activity);
        assertTrue(templates.getChildFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof IndustryTemplatesFragment);
    }
}
