/*
 * Shows the user's saved print templates in a grid, built from the .json files in the app's
 * private MyTemplates directory, each paired with a thumbnail from its Thumbnails subdirectory.
 * loadSavedTemplates rebuilds templateItems in place, newest file first, and notifies the adapter.
 * It runs when the view is created and again on every resume, after Glide's caches are cleared so
 * changed thumbnails reload. A grid tap looks up the item at that position and starts
 * TemplateEditorActivity with the template's code and relative path. A delete request arrives
 * through onDeleteTemplateRequested, is confirmed in a dialog, and then removes the files and the
 * list entry.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MyTemplatesFragment extends Fragment implements OnTemplateDeleteListener {
    private static final String TAG = "MyTemplatesFragment";
    private GridView templatesGridView;
    /**
     * Filled and emptied in place rather than replaced, since the adapter is given this instance
     * in onCreateView and each change is followed by notifyDataSetChanged; an item's index here is
     * the grid position used on click.
     */
    private List<TemplateItem> templateItems = new ArrayList<>();
    /**
     * Null until onCreateView builds it and again after onDestroy, so every use checks for null.
     */
    private TemplateAdapter adapter;

    // Class to hold template data
    public static class TemplateItem {
        public String templateName; // User's custom name
        public String filePath;     // Path to the .json file
        public String thumbnailPath; // Path to the .png
        /**
         * Read from widthMm and heightMm in the JSON, 0 when the key is absent.
         */
        public float widthMm;
        public float heightMm;
        /**
         * Modification time of the .json file in milliseconds, the key for the newest-first sort.
         */
        public long lastModified;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returns null, meaning no view, when the fragment is detached or when any step throws; a
        // failure is logged and shown as a toast.
        try {
            Log.d(TAG, "onCreateView() called");
            
            // Make sure the fragment is added to its activity
            if (!isAdded() || getContext() == null) {
                Log.w(TAG, "Fragment not properly attached in onCreateView()");
                return null;
            }
            
            View view = inflater.inflate(R.layout.fragment_my_templates, container, false);

            templatesGridView = view.findViewById(R.id.gridViewTemplates);
            // Runs before the adapter exists, so the load skips its own notify, and the adapter
            // built next is constructed over the already-filled list.
            loadSavedTemplates(); // Load templates when view is created
            
            adapter = new TemplateAdapter(getContext(), templateItems, this);
            templatesGridView.setAdapter(adapter);

            templatesGridView.setOnItemClickListener(new ItemClickDispatcher(this, 2));

            return view;
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreateView(): " + e.getMessage(), e);
            if (getContext() != null) {
                Toast.makeText(getContext(), "加载模板页面失败", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }

    /**
     * Static bridge that forwards a grid click to the private instance handler; parent, view and
     * id are passed through but never read.
     */
    static void handleTemplateItemClick(MyTemplatesFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        fragment.handleTemplateItemClick(parent, view, position, id);
    }

    private void handleTemplateItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position is an index into templateItems; anything outside 0..size-1 is only
            // logged, and any failure while opening ends in a toast.
            if (position >= 0 && position < templateItems.size()) {
                TemplateItem selectedTemplate = templateItems.get(position);
                openTemplateEditor(selectedTemplate.filePath);
            } else {
                Log.w(TAG, "Invalid template position clicked: " + position);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error handling template click: " + e.getMessage(), e);
            if (getContext() != null) {
                Toast.makeText(getContext(), "打开模板失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears first so a reload never duplicates entries; a missing directory leaves the list
     * empty. Each file is parsed in its own try block, so one unreadable or malformed JSON is
     * logged and skipped while the rest still load.
     */
    private void loadSavedTemplates() {
        templateItems.clear(); // Clear old items before loading new ones
        
        if (getContext() == null) {
            return;
        }
        
        File templatesDir = new File(getContext().getFilesDir(), "MyTemplates");
        if (!templatesDir.exists()) {
            Log.d(TAG, "MyTemplates目录不存在，暂无保存的模板");
            return; // No templates directory means no saved templates
        }
        
        File thumbnailsDir = new File(templatesDir, "Thumbnails");
        
        // Filter for .json files
        File[] templateFiles = templatesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The extension match ignores case, so X.JSON is listed too.
                return name.toLowerCase().endsWith(".json");
            }
        });
        
        // File.listFiles returns null on an I/O error or when the path is not a directory, so both
        // null and empty mean nothing to show.
        if (templateFiles == null || templateFiles.length == 0) {
            Log.d(TAG, "没有找到保存的模板文件");
            // notify adapter of change (empty list)
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        
        for (File templateFile : templateFiles) {
            try {
                StringBuilder content = new StringBuilder();
                try (FileInputStream fis = new FileInputStream(templateFile);
                     InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
                    // Reads the whole file as UTF-8 in 1024-char chunks, since JSONObject needs
                    // the complete text before parsing.
                    char[] buffer = new char[1024];
                    int len;
                    while ((len = isr.read(buffer)) != -1) {
                        content.append(buffer, 0, len);
                    }
                }

                JSONObject jsonObject = new JSONObject(content.toString());
                
                String templateName = jsonObject.optString("templateName", "未命名模板");
                // Without a templateCode key the code becomes the file name with ".json" removed,
                // e.g. T1.json gives T1; this code, not the display name, is what the thumbnail
                // lookup matches.
                String templateCode = jsonObject.optString("templateCode", templateFile.getName().replace(".json", "")); // Fallback code
                float widthMm = (float) jsonObject.optDouble("widthMm", 0.0);
                float heightMm = (float) jsonObject.optDouble("heightMm", 0.0);
                String originalFilePath = templateFile.getAbsolutePath();
                
                // lastModified from the JSON file itself
                long lastModified = templateFile.lastModified();

                TemplateItem item = new TemplateItem();
                item.templateName = templateName;
                item.filePath = originalFilePath;
                item.widthMm = widthMm;
                item.heightMm = heightMm;
                item.lastModified = lastModified;
                
                // Find the correct thumbnail for this specific templateCode
                File foundThumbnail = findLatestThumbnail(thumbnailsDir, templateCode);
                if (foundThumbnail != null && foundThumbnail.exists()) {
                    item.thumbnailPath = foundThumbnail.getAbsolutePath();
                } else {
                    item.thumbnailPath = null; // No match found
                    Log.w(TAG, "Thumbnail not found for " + templateCode + " in " + thumbnailsDir.getAbsolutePath());
                }
                
                templateItems.add(item);
                Log.d(TAG, "已加载模板: " + templateName + ", Thumbnail: " + item.thumbnailPath);

            } catch (Exception e) {
                Log.e(TAG, "解析模板文件失败: " + templateFile.getName(), e);
            }
        }

        // Sort templates by last modified date (newest first)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Long.compare(o2, o1) reverses the natural order, so items with lastModified 200 and
            // 100 come out 200 first; List.sort needs API 24, hence the Collections.sort branch
            // with the same comparison.
            templateItems.sort(MyTemplatesFragment::compareByLastModifiedDesc);
        } else {
            // Comparator-based sort for older Android versions
            Collections.sort(templateItems, new Comparator<TemplateItem>() {
                @Override
                public int compare(TemplateItem o1, TemplateItem o2) {
                    return Long.compare(o2.lastModified, o1.lastModified);
                }
            });
        }
        
        // Covers the non-empty path; the empty-listing path notified before returning.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Method to find the latest thumbnail for a given template code
    private File findLatestThumbnail(File thumbnailsDir, String templateCode) {
        // Prefers Thumbnails/<code>.png; only when that is absent does it scan for the newest
        // <code>_<number>.png, and null means no thumbnail.
        if (!thumbnailsDir.exists()) return null;
        // Precise match: code.png
        File preciseThumbnail = new File(thumbnailsDir, templateCode + ".png");
        if (preciseThumbnail.exists()) {
            return preciseThumbnail;
        }
        // Otherwise pick the newest code_<timestamp>.png
        File[] files = thumbnailsDir.listFiles(new ThumbnailFileFilter(templateCode, 1));
        // A failed or empty listing means the item gets no thumbnail.
        if (files == null || files.length == 0) return null;
        // Starts from the first listed file with latestTime 0, so if no name yields a positive
        // timestamp the first file in listing order is returned.
        File latestFile = files[0];
        long latestTime = 0;
        for (File file : files) {
            try {
                String nameWithoutExt = file.getName();
                // Cuts the text between "<code>_" and the four-character extension: code T1 and
                // T1_42.png give substring(3, 5) = "42". A name too short for that, or a
                // non-numeric part, throws and is skipped by the catch.
                String timestampStr = nameWithoutExt.substring(templateCode.length() + 1, nameWithoutExt.length() - 4);
                long time = Long.parseLong(timestampStr);
                // Strictly greater, so among equal timestamps the one listed first wins.
                if (time > latestTime) {
                    latestTime = time;
                    latestFile = file;
                }
            } catch (Exception e) {
                // Skip files whose timestamp can't be parsed
            }
        }
        return latestFile;
    }

    /**
     * Re-reads the JSON rather than trusting the TemplateItem, so the code passed is whatever the
     * file holds now; a read or parse failure falls back to the file name without ".json" and the
     * editor still opens.
     */
    private void openTemplateEditor(String templateLocalPath) {
        if (getContext() == null) return;
        try {
            File templateFile = new File(templateLocalPath);
            if (!templateFile.exists()) {
                Log.e(TAG, "Template file does not exist: " + templateLocalPath);
                Toast.makeText(getContext(), "模板文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Relative to the app's files directory, matching the MyTemplates folder
            // loadSavedTemplates scans; only the file name is kept from the absolute path.
            String relativePathForEditor = "MyTemplates/" + templateFile.getName();
            String templateCodeForEditor = templateFile.getName().replace(".json", ""); // Default
            
            try (FileInputStream fis = new FileInputStream(templateFile);
                 InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
                StringBuilder content = new StringBuilder();
                char[] buffer = new char[1024];
                int len;
                while ((len = isr.read(buffer)) != -1) {
                    content.append(buffer, 0, len);
                }
                JSONObject jsonObject = new JSONObject(content.toString());
                templateCodeForEditor = jsonObject.optString("templateCode", templateCodeForEditor);

            } catch (Exception e) {
                Log.w(TAG, "Could not fully parse template " + templateLocalPath + " to get precise code, using filename. Error: " + e.getMessage());
            }

            Log.d(TAG, "Opening template: Code=" + templateCodeForEditor + ", RelativePath=" + relativePathForEditor + ", Origin=user_created");

            // The editor receives the code, the relative path and a fixed origin of user_created
            // under these extra keys.
            Intent intent = new Intent(getContext(), TemplateEditorActivity.class);
            intent.putExtra("TEMPLATE_CODE", templateCodeForEditor);
            intent.putExtra("TEMPLATE_LOCAL_PATH", relativePathForEditor); 
            intent.putExtra("TEMPLATE_ORIGIN", "user_created");
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "打开模板编辑器时出错: " + e.getMessage());
            Toast.makeText(getContext(), "打开模板编辑器失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onStart() {
        // Adds only logging around the framework callback; failures are caught and logged.
        try {
            super.onStart();
            Log.d(TAG, "onStart() called");
        } catch (Exception e) {
            Log.e(TAG, "Error in onStart(): " + e.getMessage(), e);
            try {
                super.onStart();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStart(): " + ex.getMessage(), ex);
            }
        }
    }
    
    @Override
    public void onResume() {
        // Each return to the foreground clears Glide caches and rescans the directory, so files
        // changed while the fragment was away show up with fresh thumbnails; on first display this
        // repeats the load done in onCreateView.
        try {
            super.onResume();
            Log.d(TAG, "onResume() called");
            
            // Make sure the fragment is added to its activity
            if (!isAdded() || getContext() == null) {
                Log.w(TAG, "Fragment not properly attached in onResume()");
                return;
            }
            
            // Clear image cache to ensure updated thumbnails are loaded
            clearGlideCache();
            
            // Reload templates when the fragment becomes visible
            loadSavedTemplates();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume(): " + e.getMessage(), e);
            try {
                super.onResume();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onResume(): " + ex.getMessage(), ex);
            }
        }
    }
    
    @Override
    public void onPause() {
        try {
            Log.d(TAG, "onPause() called");
            super.onPause();
        } catch (Exception e) {
            Log.e(TAG, "Error in onPause(): " + e.getMessage(), e);
            try {
                super.onPause();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onPause(): " + ex.getMessage(), ex);
            }
        }
    }
    
    @Override
    public void onStop() {
        try {
            Log.d(TAG, "onStop() called");
            super.onStop();
        } catch (Exception e) {
            Log.e(TAG, "Error in onStop(): " + e.getMessage(), e);
            try {
                super.onStop();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onStop(): " + ex.getMessage(), ex);
            }
        }
    }
    
    
    @Override
    public void onDestroy() {
        // Drops the adapter reference and empties the list before the framework teardown runs.
        try {
            Log.d(TAG, "onDestroy() called");
            
            // Clean up adapter
            if (adapter != null) {
                adapter = null;
            }
            
            // Clear the template list
            if (templateItems != null) {
                templateItems.clear();
            }
            
            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy(): " + e.getMessage(), e);
            // Ensure super.onDestroy() is called even if an error occurs
            try {
                super.onDestroy();
            } catch (Exception ex) {
                Log.e(TAG, "Error calling super.onDestroy(): " + ex.getMessage(), ex);
            }
        }
    }
    
    /**
     * Glide's clearMemory must be called on the main thread, which onResume provides, while
     * clearDiskCache must not be, so disk clearing cannot run inline here; any failure is only
     * logged.
     */
    private void clearGlideCache() {
        if (getContext() == null) return;
        
        try {
            // Clear Glide memory cache
            com.bumptech.glide.Glide.get(getContext()).clearMemory();
            
            // Clear Glide disk cache in background
            new Thread(new DeferredTaskRunnable(this, 4)).start();
            
            // Force clear specific thumbnail cache
            clearSpecificThumbnailCache();
            
            Log.d(TAG, "已清除Glide内存缓存");
        } catch (Exception e) {
            Log.w(TAG, "清除Glide缓存时出错: " + e.getMessage());
        }
    }
    
    /**
     * Lists the thumbnail directory only to report a count in the log; the clearing itself is
     * Glide's whole memory cache, not per-file entries.
     */
    private void clearSpecificThumbnailCache() {
        if (getContext() == null) return;
        
        try {
            File templatesDir = new File(getContext().getFilesDir(), "MyTemplates");
            File thumbnailsDir = new File(templatesDir, "Thumbnails");
            
            if (thumbnailsDir.exists()) {
                File[] thumbnailFiles = thumbnailsDir.listFiles(TemplateFileFilter.myTemplatesFilter);
                if (thumbnailFiles != null) {
                    // Clear Glide's memory cache
                    com.bumptech.glide.Glide.get(getContext()).clearMemory();

                    Log.d(TAG, "已强制清除 " + thumbnailFiles.length + " 个缩略图的缓存");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "清除特定缩略图缓存时出错: " + e.getMessage());
        }
    }

    /**
     * Calls Glide's clearDiskCache, which blocks on disk I/O and belongs off the main thread; any
     * exception is logged as a warning and swallowed.
     */
    static void clearGlideDiskCacheFromFragment(MyTemplatesFragment fragment) {
        try {
            com.bumptech.glide.Glide.get(fragment.getContext()).clearDiskCache();
            Log.d(TAG, "已清除Glide磁盘缓存");
        } catch (Exception e) {
            Log.w(TAG, "清除Glide磁盘缓存时出错: " + e.getMessage());
        }
    }
    
    /**
     * Same parameter shape as FilenameFilter.accept; dir is ignored and the extension check
     * ignores case.
     */
    static boolean isPngFile(File dir, String name) {
        return name.toLowerCase().endsWith(".png");
    }

    /**
     * The prefix includes the underscore, so code T1 matches T1_42.png but not T10_42.png.
     */
    static boolean isThumbnailFor(String code, File dir, String name) {
        // Case-sensitive, unlike isPngFile, so "<code>_5.PNG" is not matched.
        return name.startsWith(code + "_") && name.endsWith(".png");
    }

    /**
     * Method-reference form of the comparator used below API 24, newest first.
     */
    private static int compareByLastModifiedDesc(TemplateItem o1, TemplateItem o2) {
        return Long.compare(o2.lastModified, o1.lastModified);
    }

    /**
     * Rejects a missing context, item or file path before showing any confirmation; Cancel passes
     * a null listener, so that button just dismisses the dialog.
     */
    @Override
    public void onDeleteTemplateRequested(TemplateItem templateItem) {
        if (getContext() == null || templateItem == null || templateItem.filePath == null) {
            Log.e(TAG, "onDeleteTemplateRequested: Invalid context or item.");
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle("删除模板")
                .setMessage("您确定要删除模板 '" + templateItem.templateName + "' 吗？此操作无法撤销。")
                .setPositiveButton("删除", new ActionDialogListener(this, templateItem, 5))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Static bridge for the confirm button; dialog and which are ignored, so any call deletes.
     */
    static void onTemplateItemDialogClick(MyTemplatesFragment fragment, TemplateItem templateItem, DialogInterface dialog, int which) {
        fragment.deleteTemplateFilesAndRefresh(templateItem);
    }

    /**
     * Deletes the JSON, then only the one thumbnail resolved at load time; other
     * <code>_<number>.png files stay. The list entry goes only if the JSON delete returned true,
     * so a JSON that is already gone reports failure and stays in the grid until the next reload.
     */
    private void deleteTemplateFilesAndRefresh(TemplateItem templateItem) {
        if (templateItem == null || templateItem.filePath == null) return;

        File jsonFile = new File(templateItem.filePath);
        File thumbnailFile = (templateItem.thumbnailPath != null) ? new File(templateItem.thumbnailPath) : null;

        boolean deletedJson = false;
        if (jsonFile.exists()) {
            deletedJson = jsonFile.delete();
            Log.d(TAG, "模板文件删除 " + (deletedJson ? "成功: " : "失败: ") + jsonFile.getAbsolutePath());
        }

        if (thumbnailFile != null && thumbnailFile.exists()) {
            boolean deletedThumb = thumbnailFile.delete();
            Log.d(TAG, "缩略图文件删除 " + (deletedThumb ? "成功: " : "失败: ") + thumbnailFile.getAbsolutePath());
        }

        if (deletedJson) {
            // TemplateItem does not override equals, so remove matches by identity and needs the
            // very instance held in templateItems.
            templateItems.remove(templateItem);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(getContext(), "模板 '" + templateItem.templateName + "' 已删除", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "删除模板 '" + templateItem.templateName + "' 失败", Toast.LENGTH_SHORT).show();
        }
    }
}
