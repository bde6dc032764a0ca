package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.Tobaccoprinter.ActivitySetWin;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The second launcher: its grid's six entries, and the file the local archive returns. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachGridEntryOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        Class<?>[] screens = {TemplateEmpty.class, ActivitySetWin.class, FileOpenBrowser.class, PlayBarcode.class,
                settingActivity.class, More.class};
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Intent open(MainActivity activity, Intent browser, File file, String type) {
        shadowOf(activity).receiveResult(browser, Activity.RESULT_OK,
                new Intent().putExtra("filepath", file.getPath()).putExtra("filetype", type));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void thePickedFileOpensTheEditorItsTemplateNumberNames() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(2);
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();

        File bpl = new File(activity.getFilesDir(), "价签.bpl");
        try (FileWriter writer = new FileWriter(bpl)) {
            writer.write("<label><fileversion>1.0</fileversion><template>3</template></label>");
        }
        Intent editor = open(activity, browser, bpl, "bpl");
        assertEquals(TemplateLabelSimple.class.getName(), editor.getComponent().getClassName());
        assertEquals(bpl.getPath(), editor.getStringExtra("filepath"));

        File txt = new File(activity.getFilesDir(), "notes.txt");
        txt.createNewFile();
        assertEquals(Template2.class.getName(), open(activity, browser, txt, "txt").getComponent().getClassName());

        File gone = new File(activity.getFilesDir(), "gone.bpl");
        assertEquals(null, open(activity, browser, gone, "bpl"));
        assertEquals("文件不存在！\n" + gone.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
