/*
 * onCreate builds a bare ListView in code and picks the start folder. show refills two parallel
 * lists, entries holding File objects and the adapter holding labels, so a tapped position indexes
 * both. Tapping a folder calls show again; tapping a file ends the activity with a result.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File chooser. It starts in the folder of the intent's data (a file:// Uri), shows its folders
 * and files with ".." for the parent, and returns RESULT_OK with the chosen file as a file:// Uri.
 * The title comes from the extra "explorer_title".
 */
public class ExDialog extends Activity {
    /**
     * Row i of the adapter is labelled for entries.get(i); the two lists must stay the same length
     * and order.
     */
    private final ArrayList<File> entries = new ArrayList<File>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("explorer_title");
        if (title != null) {
            setTitle(title);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                    finish();
                }
            }
        });
        setContentView(list);
        Uri start = getIntent().getData();
        File dir = start != null && start.getPath() != null ? new File(start.getPath()) : null;
        // Falls back to external storage when there is no data, the Uri has no path, or the path
        // is not a folder.
        show(dir != null && dir.isDirectory() ? dir : Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        // Both lists are cleared together to keep their indexes aligned.
        entries.clear();
        adapter.clear();
        // At the root there is no parent, so no ".." row appears.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for an unreadable folder, which leaves only "..".
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by pathname, so folders and files are mixed together in name order.
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
