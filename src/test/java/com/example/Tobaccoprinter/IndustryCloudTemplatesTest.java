/*
 * Checks the industry templates tab's cloud sync, its pull to refresh, and each card's long-press
 * actions, using the server from the CloudReplies.Server rule. Tests change that server's template
 * files or make it fail, then wait with until for the dialogs, toasts and logs that come from
 * background work. openIndustryTab reaches the tab through HomeActivityTest.start and the bottom
 * navigation. cards and categories read the visible cards and the category tree's full paths. pull
 * fires the refresh listener directly, because setting the spinner by code does not call it.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.HomeActivityTest.shown;
import static com.example.Tobaccoprinter.HomeActivityTest.start;
import static com.example.Tobaccoprinter.TestUi.idle;
import static com.example.Tobaccoprinter.TestUi.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.Tobaccoprinter.adapter.HierarchicalCategoryAdapter;
import com.example.Tobaccoprinter.adapter.TemplateCardAdapter;
import com.example.Tobaccoprinter.cloudtemplate.CloudReplies;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The industry templates tab's cloud jobs, against the stand-in template server. */
@RunWith(RobolectricTestRunner.class)
public class IndustryCloudTemplatesTest {
    /**
     * The rule provides the server's base URL, its template folder and a switch that makes it
     * fail.
     */
    @Rule public final CloudReplies.Server cloud = new CloudReplies.Server();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BluetoothConnectionServiceTest.bound();
    }

    /**
     * Selecting nav_recent puts TemplatesFragment in the home container. The industry list is that
     * fragment's child in its own fragment_container.
     */
    private static IndustryTemplatesFragment openIndustryTab() {
        HomeActivity activity = start(true);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_recent);
        idle();
        return (IndustryTemplatesFragment) shown(activity).getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static TemplateCardAdapter cards(IndustryTemplatesFragment industry) {
        return (TemplateCardAdapter) ((RecyclerView) industry.getView().findViewById(R.id.rv_templates)).getAdapter();
    }

    /**
     * Maps each row of the category tree to its node's full path, such as a parent and child
     * joined by a slash.
     */
    private static List<String> categories(IndustryTemplatesFragment industry) {
        RecyclerView tree = industry.getView().findViewById(R.id.rv_categories);
        return ((HierarchicalCategoryAdapter) tree.getAdapter()).items.stream().map(item -> item.node.fullPath)
                .collect(Collectors.toList());
    }

    @Test
    public void openingTheTabSyncsNewTemplatesAndPullToRefreshFetchesChangesOrShowsTheError() throws Exception {
        // Sets the last sync 25 hours back, which is 90,000,000 ms. Opening the tab is expected to
        // sync and report the two new server templates in a dialog.
        app.getSharedPreferences("cloud_template_prefs", 0).edit()
                .putLong("last_sync_time", System.currentTimeMillis() - 25 * 3600_000L).commit();
        IndustryTemplatesFragment industry = openIndustryTab();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("云模板已更新：\n新增 2 个模板", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The list is reloaded: the new templates' categories are in the tree, their previews are local.
        assertTrue(categories(industry).contains("价格标签/烟草"));
        ((EditText) industry.getView().findViewById(R.id.et_search)).setText("PT00");
        assertEquals(2, cards(industry).getItemCount());
        TemplateManifestEntry pt001 = cards(industry).entries.get(0);
        assertEquals("卷烟价签", pt001.getName());
        assertTrue(new File(app.getFilesDir(), pt001.getPreviewImageUrl()).isFile());

        // A changed version and a new template on the server: a pull fetches both.
        File file = new File(cloud.templates, "PT001.json");
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), json.replace("\"1.0\"", "\"2.0\"").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(cloud.templates, "PT003.json").toPath(),
                json.replace("PT001", "PT003").replace("价格标签/烟草", "促销标签").getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout refresh = industry.getView().findViewById(R.id.swipe_refresh_layout);
        pull(refresh);
        until(() -> !refresh.isRefreshing());
        assertEquals("同步完成：新增 1 个模板，更新 1 个模板", ShadowToast.getTextOfLatestToast());
        assertTrue(categories(industry).contains("促销标签"));

        // The server fails: the spinner stops and the error shows; with debug logging on, the
        // network diagnostics run and log what they found.
        cloud.fail();
        // Debug logging for the tab's tag turns on the network diagnostics. Their result then
        // appears in the log after the failure toast.
        ShadowLog.setLoggable("IndustryTemplatesFrag", Log.DEBUG);
        pull(refresh);
        until(() -> !refresh.isRefreshing());
        // The toast carries the sync prefix around an error message that already begins with the
        // same prefix, followed by the server hint.
        assertEquals("同步失败：同步失败：服务器内部错误，请稍后重试\n服务器暂时不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        until(() -> ShadowLog.getLogsForTag("IndustryTemplatesFrag").stream().anyMatch(log -> log.msg.equals(
                "Network diagnostics result: 网络可用: true\n失败: 服务器内部错误，请稍后重试\n")));
    }

    @Test
    public void aFailedAutoSyncStaysQuietAndAPullWithoutNetworkSaysSo() throws Exception {
        // The first automatic sync fails. It must log the failure, show no dialog or toast, and
        // leave last_sync_time unset, so it still reads 0.
        cloud.fail();
        IndustryTemplatesFragment industry = openIndustryTab();
        until(() -> ShadowLog.getLogsForTag("IndustryTemplatesFrag").stream().anyMatch(log -> log.msg.startsWith("Auto sync failed")));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, app.getSharedPreferences("cloud_template_prefs", 0).getLong("last_sync_time", 0));

        // With no active network the pull stops before any request. The spinner is already off
        // right after the call, and the no-network toast shows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwipeRefreshLayout refresh = industry.getView().findViewById(R.id.swipe_refresh_layout);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("网络连接不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the listed card and picks one of its cloud actions. */
    private static void cardAction(IndustryTemplatesFragment industry, String search, int action) {
        ((EditText) industry.getView().findViewById(R.id.et_search)).setText(search);
        RecyclerView list = industry.getView().findViewById(R.id.rv_templates);
        // A measure with zero specs, meaning unspecified, followed by a layout makes the
        // RecyclerView bind its holder for position 0, so the long press has a view to act on.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        // The menu order is expected to be download at 0, share at 1 and update at 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void aCardDownloadsSharesAndUpdatesItsTemplate() throws Exception {
        IndustryTemplatesFragment industry = openIndustryTab();
        // The first sync's notice: the server's templates are listed.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first sync saved PT002 under Downloaded. Deleting it means only the download action
        // can bring it back.
        File saved = new File(app.getFilesDir(), "CloudTemplates/Downloaded/PT002.json");
        assertTrue(saved.delete());

        cardAction(industry, "PT002", 0);
        until(() -> "模板下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.isFile());

        cardAction(industry, "PT002", 1);
        until(() -> "分享模板".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        String link = cloud.server.baseUrl() + "/TemplateCloud/Share/PT002";
        assertEquals("模板 \"商品标签\" 的分享链接已生成：\n\n" + link, shadowOf(share).getMessage().toString());
        // The positive button copies the share link to the clipboard. The negative button opens a
        // chooser whose text names the template and carries the same link.
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("推荐一个模板：商品标签\n" + link,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        cardAction(industry, "PT002", 2);
        // Updating asks for confirmation before it contacts the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "模板更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // A bundled template the server does not hold: the error is shown.
        cardAction(industry, "P001", 1);
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("生成分享链接失败"));
        assertEquals("生成分享链接失败: 生成分享链接失败：服务器错误 404", ShadowToast.getTextOfLatestToast());
    }

    /** A pull far enough shows the spinner and, once it has settled, calls the layout's listener. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        // Reflection reads the layout's private listener field so the refresh callback can be
        // called the way a finished drag would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
