/*
 * Checks the home screen's template lists through HomeActivityTest's set-up and start helpers. It
 * covers the saved-templates grid, reached from the manage button on the home tab, and the
 * industry templates tab with its category tree, search box and scan button. Saved templates are
 * written as raw JSON files under MyTemplates, and the industry list comes from the application's
 * manifest manager, to which one test adds an entry. Opening a template is checked through the
 * extras of the next intent the application started.
 */
package com.example.Tobaccoprinter;

import static com.example.Tobaccoprinter.HomeActivityTest.shown;
import static com.example.Tobaccoprinter.HomeActivityTest.start;
import static com.example.Tobaccoprinter.TestUi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Tobaccoprinter.adapter.HierarchicalCategoryAdapter;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The templates tab: my saved templates and the industry templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {

    /**
     * Used only for its setUp, which each test calls before starting the activity.
     */
    private final HomeActivityTest home = new HomeActivityTest();

    private static Fragment tab(HomeActivity activity) {
        // The tab is a child fragment placed in the fragment container of the fragment the home
        // activity shows.
        return shown(activity).getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent nextStarted() {
        // Takes the next started intent from the application, so each call returns a newer one, or
        // null if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A template the editor saved: MyTemplates/t1.json, code C1, 50 x 30 mm. */
    static File saveTemplate() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyTemplates");
        // Thumbnails is created alongside so that thumbnail files can be placed there; the JSON
        // carries only the code, name and size.
        new File(dir, "Thumbnails").mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "t1.json"))) {
            writer.write("{\"templateCode\":\"C1\",\"templateName\":\"我的价签\",\"widthMm\":50,\"heightMm\":30}");
        }
        return dir;
    }

    @Test
    public void manageOpensMyTemplatesWhichOpensAndDeletesTheSavedOnes() throws Exception {
        home.setUp();
        File dir = saveTemplate();
        // Two thumbnails for C1, differing only in the number after the code; only C1_12 is
        // expected to go with the template.
        File older = new File(dir, "Thumbnails/C1_5.png");
        File newer = new File(dir, "Thumbnails/C1_12.png");
        older.createNewFile();
        newer.createNewFile();

        HomeActivity activity = start(true);
        // The home tab's saved templates page has a manage button that opens my templates.
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        activity.findViewById(R.id.btn_manage_recent_prints).performClick();
        idle();
        MyTemplatesFragment mine = (MyTemplatesFragment) tab(activity);
        GridView grid = mine.getView().findViewById(R.id.gridViewTemplates);
        shadowOf(grid).populateItems();
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        // The size reads width*height in mm, taken from widthMm and heightMm.
        assertEquals("50*30mm", ((TextView) row.findViewById(R.id.templateSize)).getText().toString());
        shadowOf(grid).performItemClick(0);
        // Opening passes the path relative to filesDir, together with the code from the JSON.
        Intent editor = nextStarted();
        assertEquals("MyTemplates/t1.json", editor.getStringExtra("TEMPLATE_LOCAL_PATH"));
        assertEquals("C1", editor.getStringExtra("TEMPLATE_CODE"));

        // Delete asks for confirmation first, and only the positive button removes anything.
        row.findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The template goes with the newest of its thumbnails, the one the list showed.
        assertFalse(new File(dir, "t1.json").exists());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // The grid drops the deleted template without being rebuilt.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void industryTemplatesShowTheCategoryTreeAndSearchByNameCodeOrSize() {
        home.setUp();
        // A path three levels deep whose parents no other template names.
        TobaccoPrinterApplication.manifestManager.addOrUpdateEntry(new TemplateManifestEntry("F001", "吐司签",
                "CloudTemplates/Preset/F001.json", "cloud_downloaded", "食品标签/烘焙/面包", null, "downloaded", null, 30f, 20f));
        HomeActivity activity = start(true);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_recent);
        idle();
        IndustryTemplatesFragment industry = (IndustryTemplatesFragment) tab(activity);
        RecyclerView categories = industry.getView().findViewById(R.id.rv_categories);
        RecyclerView cards = industry.getView().findViewById(R.id.rv_templates);
        HierarchicalCategoryAdapter tree = (HierarchicalCategoryAdapter) categories.getAdapter();
        // Top-level categories with their subcategories under them, from the templates' paths;
        // a deeper path brings its parents.
        assertEquals(7, tree.getItemCount());
        // Items are flattened with each node followed by its children; depth counts levels from 0,
        // and fullPath joins the names with /.
        assertEquals("物流标签", tree.items.get(0).node.name);
        assertEquals("快递", tree.items.get(1).node.name);
        assertEquals(1, tree.items.get(1).depth);
        assertEquals("价格标签/超市", tree.items.get(3).node.fullPath);
        assertEquals("食品标签", tree.items.get(4).node.fullPath);
        assertEquals("食品标签/烘焙/面包", tree.items.get(6).node.fullPath);
        assertEquals(2, tree.items.get(6).depth);
        // The first category is selected and shows the templates of its subcategories.
        assertEquals(1, cards.getAdapter().getItemCount());

        // Measured and laid out so the list binds view holders; without this,
        // findViewHolderForAdapterPosition has none to return.
        categories.measure(0, 0);
        categories.layout(0, 0, 200, 800);
        // Position 4 is 食品标签, whose one template, F001, sits two levels down; position 2 lists two
        // templates.
        categories.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(1, cards.getAdapter().getItemCount());
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, cards.getAdapter().getItemCount());

        EditText search = industry.getView().findViewById(R.id.et_search);
        // A name fragment, a code fragment and a size fragment each narrow the cards.
        search.setText("面单");
        assertEquals(1, cards.getAdapter().getItemCount());
        search.setText("p00");
        assertEquals(3, cards.getAdapter().getItemCount());
        search.setText("60x4");
        assertEquals(1, cards.getAdapter().getItemCount());
        search.setText("无此模板");
        assertEquals(0, cards.getAdapter().getItemCount());
        // The no-match toast is read only after idle has run the posted work.
        idle();
        assertEquals("未找到匹配的模板", ShadowToast.getTextOfLatestToast());
        // An empty search shows the selected category again.
        search.setText("");
        // Clearing the search brings back the category at position 2, still selected, with its 2
        // templates.
        assertEquals(2, cards.getAdapter().getItemCount());

        search.setText("60x40");
        cards.measure(0, 0);
        cards.layout(0, 0, 400, 800);
        // The single match for 60x40 is P001, which opens in the editor with origin cloud_preset.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = nextStarted();
        assertEquals(TemplateEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("P001", editor.getStringExtra("TEMPLATE_CODE"));
        assertEquals("cloud_preset", editor.getStringExtra("TEMPLATE_ORIGIN"));
    }

    private static Intent scan(HomeActivity activity, IndustryTemplatesFragment industry, String content) {
        // Returns whatever the scan leads the activity to start, or null when it starts nothing.
        industry.getView().findViewById(R.id.btn_scan_qr).performClick();
        return HomeActivityTest.answerScan(activity, content);
    }

    @Test
    public void theIndustryTabsScanOpensANameMatchOrSearchesForTheText() {
        home.setUp();
        HomeActivity activity = start(true);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_recent);
        idle();
        IndustryTemplatesFragment industry = (IndustryTemplatesFragment) tab(activity);
        // A scanned text matching a template name opens that template directly, with its code
        // under templateCode.
        assertEquals("P002", scan(activity, industry, "小号").getStringExtra("templateCode"));

        // With no name match nothing is started, and the text goes into the search box, which
        // narrows the cards to 1.
        assertNull(scan(activity, industry, "40x"));
        assertEquals("40x", ((EditText) industry.getView().findViewById(R.id.et_search)).getText().toString());
        assertEquals(1, ((RecyclerView) industry.getView().findViewById(R.id.rv_templates)).getAdapter().getItemCount());
    }
}
