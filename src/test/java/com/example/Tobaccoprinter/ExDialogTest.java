/*
 * Runs the ExDialog file picker on a small folder tree under the app cache. The test opens the
 * root folder, clicks into the folder "excel/", then clicks the file inside it. The picker must
 * return RESULT_OK with a file-scheme URI to that exact path, and show the title passed in the
 * explorer_title extra.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExDialogTest {

    @Test
    public void walksIntoAFolderAndReturnsTheChosenFileAsFileUri() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd");
        File file = new File(root, "excel/goods.xlsx");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The intent data is the folder the picker opens first. The title comes from the
        // explorer_title extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExDialog.class)
                .putExtra("explorer_title", "选择Excel文件")
                .setDataAndType(Uri.fromFile(root), "*/*");
        ExDialog activity = Robolectric.buildActivity(ExDialog.class, intent).setup().get();
        assertEquals("选择Excel文件", activity.getTitle().toString());

        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Folders are listed with a trailing slash, and the folder is expected at position 1 of
        // the adapter.
        assertEquals("excel/", list.getAdapter().getItem(1));
        // The ListView shadow must populate its child views before performItemClick can click a
        // position. The list is repopulated after the folder changes.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertEquals("goods.xlsx", list.getAdapter().getItem(1));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Comparing through File normalises both paths, so only the location has to match.
        assertEquals(file.getPath(), new File(shadow.getResultIntent().getData().getPath()).getPath());
        assertEquals("file", shadow.getResultIntent().getData().getScheme());
    }
}
