/*
 * Shows the user's saved templates from the MyTemplates folder in app storage as a grid, newest
 * first, and opens the template editor when a tile is tapped. onViewCreated binds the views,
 * attaches the adapter and listeners, then loads. onResume loads again, so edits made elsewhere
 * show up on return. loadRecentTemplates rebuilds the item list in place, picks a thumbnail for
 * each item through findLatestThumbnail, sorts the list, then refreshes the adapter and switches
 * between the grid and the empty-state panel. Clicks reach the static helpers through small
 * listener classes that receive this fragment.
 */
package com.example.Tobaccoprinter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class RecentTemplatesFragment extends Fragment {

    private static final String TAG = "RecentTemplatesFragment";

    private NestedScrollGridView gridRecentPrints;
    private LinearLayout emptyStateContainer;
    private Button btnManageRecentPrints;

    /**
     * The list is created once and handed to the adapter by reference. It must only be changed in
     * place, with clear and add, because assigning a new list would leave the adapter showing the
     * old one.
     */
    private List<MyTemplatesFragment.TemplateItem> recentTemplateItems;
    private TemplateAdapter recentTemplatesAdapter;

    private void initViews(View view) {
        gridRecentPrints = view.findViewById(R.id.grid_recent_prints);
        emptyStateContainer = view.findViewById(R.id.empty_state_container);
        btnManageRecentPrints = view.findViewById(R.id.btn_manage_recent_prints);

        // 初始化GridView和适配器
        setupRecentTemplatesGrid();
    }

    public static RecentTemplatesFragment newInstance() {
        return new RecentTemplatesFragment();
    }

    /**
     * Creating the list here means it exists before onViewCreated builds the adapter around it.
     */
    public RecentTemplatesFragment() {
        recentTemplateItems = new ArrayList<>();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupClickListeners();

        // On first display the folder is read twice, here and again in onResume. Each load starts
        // from a cleared list, so the double read causes no duplicate items.
        loadRecentTemplates();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_templates, container, false);
    }

    private void setupRecentTemplatesGrid() {
        // 复用 MyTemplatesFragment使用的 TemplateAdapter
        recentTemplatesAdapter = new TemplateAdapter(getContext(), recentTemplateItems, null);

        if (gridRecentPrints != null) {
            gridRecentPrints.setAdapter(recentTemplatesAdapter);
            gridRecentPrints.setOnItemClickListener(new ItemClickDispatcher(this, 3));
        }
    }

    static void onGridItemClick(RecentTemplatesFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        // 获取被点击的模板项
        String templatePath = fragment.recentTemplateItems.get(position).filePath;
        if (templatePath != null) {
            fragment.openTemplateEditor(templatePath);
        }
    }

    private void setupClickListeners() {
        if (btnManageRecentPrints != null) {
            btnManageRecentPrints.setOnClickListener(new ActivityClickListener(this, 5));
        }
    }

    static void onManageButtonClick(RecentTemplatesFragment fragment, View view) {
        // If the fragment is detached, getActivity returns null and the instanceof test fails, so
        // nothing happens.
        if (fragment.getActivity() instanceof HomeActivity) {
            ((HomeActivity) fragment.getActivity()).selectTab(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecentTemplates();
    }

    private void loadRecentTemplates() {
        // Clearing first means every early return below leaves an empty list, and the empty-state
        // panel is shown.
        recentTemplateItems.clear();

        // 检查 Fragment 是否已关联到 Activity，防止 getContext() 为 null
        if (getContext() == null) {
            Log.w(TAG, "loadRecentTemplates: Context is null");
            updateEmptyState();
            return;
        }

        File myTemplatesDir = new File(getContext().getFilesDir(), "MyTemplates");
        if (!myTemplatesDir.exists()) {
            Log.d(TAG, "MyTemplates directory does not exist.");
            // A null adapter is skipped, so a load before the grid is set up only resets the list.
            if (recentTemplatesAdapter != null) {
                recentTemplatesAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            return;
        }

        File thumbnailsDir = new File(myTemplatesDir, "Thumbnails");
        // listFiles returns null when the path is not a readable directory, and the next check
        // treats that the same as no files.
        File[] files = myTemplatesDir.listFiles(TemplateFileFilter.recentTemplatesFilter);

        if (files == null || files.length == 0) {
            Log.d(TAG, "No saved template files found in MyTemplates.");
            if (recentTemplatesAdapter != null) {
                recentTemplatesAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            return;
        }

        for (File templateFile : files) {
            // Each file is read and parsed on its own. A read or JSON error skips only that file,
            // and the rest still load.
            try {
                StringBuilder content = new StringBuilder();
                try (FileInputStream fis = new FileInputStream(templateFile);
                     InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
                    char[] buffer = new char[1024];
                    int read;
                    while ((read = isr.read(buffer)) != -1) {
                        content.append(buffer, 0, read);
                    }
                }
                JSONObject json = new JSONObject(content.toString());

                String templateName = json.optString("templateName", "未命名模板");
                // If templateCode is absent, the file name without ".json" is used, so "abc.json"
                // gives "abc". That code is then used to find the thumbnail.
                String templateCode = json.optString("templateCode", templateFile.getName().replace(".json", ""));
                // Missing sizes default to 0.
                float widthMm = (float) json.optDouble("widthMm", 0);
                float heightMm = (float) json.optDouble("heightMm", 0);
                // The file system's modification time, not a JSON field, is the sort key below.
                // For times 100 and 200, Long.compare(200, 100) is positive, so the item at 200
                // ends up first.
                long lastModified = templateFile.lastModified();

                MyTemplatesFragment.TemplateItem item = new MyTemplatesFragment.TemplateItem();
                item.templateName = templateName;
                item.filePath = templateFile.getAbsolutePath();
                item.widthMm = widthMm;
                item.heightMm = heightMm;
                item.lastModified = lastModified;

                // 1. 支持带时间戳的文件，以加载最新的预览图
                File thumbnail = findLatestThumbnail(thumbnailsDir, templateCode);
                // Items without an image keep a null thumbnailPath.
                item.thumbnailPath = (thumbnail != null && thumbnail.exists()) ? thumbnail.getAbsolutePath() : null;

                recentTemplateItems.add(item);

            } catch (Exception e) {
                Log.e(TAG, "Failed to parse template file: " + templateFile.getName(), e);
            }
        }

        // 2. 按修改时间降序排序
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // 使用 List.sort
            recentTemplateItems.sort((first, second) -> Long.compare(second.lastModified, first.lastModified));
        } else {
            // 兼容旧版本 Android
            Collections.sort(recentTemplateItems,
                    (first, second) -> Long.compare(second.lastModified, first.lastModified));
        }

        if (recentTemplatesAdapter != null) {
            recentTemplatesAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
        Log.d(TAG, "Loaded and sorted " + recentTemplateItems.size() + " recent templates.");
    }

    static boolean isJsonFile(File dir, String name) {
        // The match ignores case, so "A.JSON" passes. The (dir, name) parameters match the shape
        // of a FilenameFilter callback.
        return name.toLowerCase().endsWith(".json");
    }

    static boolean matchesThumbnailName(String templateCode, File dir, String name) {
        // The underscore after the code keeps codes that share a prefix apart: for code "ab",
        // "abc_1.png" fails because it does not start with "ab_".
        return name.startsWith(templateCode + "_") && name.endsWith(".png");
    }

    private File findLatestThumbnail(File thumbnailsDir, String templateCode) {
        // If there is no Thumbnails folder, the item simply has no preview.
        if (!thumbnailsDir.exists())
            return null;

        // 策略1：优先查找不带时间戳的文件（Legacy/默认）
        File defaultThumb = new File(thumbnailsDir, templateCode + ".png");
        // A file without a timestamp wins even when timestamped files for the same code exist.
        if (defaultThumb.exists()) {
            return defaultThumb;
        }

        // 策略2：查找带时间戳的文件，并返回最新的一个
        // 文件名格式: templateCode_timestamp.png
        // 使用 FilenameFilter 过滤出以 "templateCode_" 开头且以 ".png" 结尾的文件
        File[] candidates = thumbnailsDir.listFiles(new ThumbnailFileFilter(templateCode, 3));

        if (candidates == null || candidates.length == 0)
            return null;

        // latest starts at the first candidate and maxTimestamp at 0. If no name parses to a
        // positive number, that first entry is returned, and listFiles does not promise any order.
        File latest = candidates[0];
        long maxTimestamp = 0;

        for (File f : candidates) {
            try {
                // 提取时间戳部分
                String fileName = f.getName();
                // The code and underscore are cut from the front and ".png" from the back: for
                // code "abc" and "abc_1700.png", substring(4, 8) gives "1700".
                String tsStr = fileName.substring(templateCode.length() + 1, fileName.length() - 4);
                long ts = Long.parseLong(tsStr);
                if (ts > maxTimestamp) {
                    maxTimestamp = ts;
                    latest = f;
                }
            } catch (Exception ignored) {
                Log.w(TAG, "Failed to parse timestamp from thumbnail file: " + f.getName());
            }
        }
        return latest;
    }

    private void openTemplateEditor(String templatePath) {
        // This returns silently when the fragment is detached, since both the Toast and the Intent
        // need a context.
        if (getContext() == null || getActivity() == null)
            return;
        try {
            File templateFile = new File(templatePath);
            if (!templateFile.exists()) {
                Log.e(TAG, "Template file does not exist: " + templatePath);
                Toast.makeText(getContext(), "模板文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            // 从JSON中读取模板信息
            String templateCode = templateFile.getName().replace(".json", "");

            // 使用try-with-resources读取文件
            try (FileInputStream fis = new FileInputStream(templateFile);
                 InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
                StringBuilder content = new StringBuilder();
                char[] buffer = new char[1024];
                int read;
                while ((read = isr.read(buffer)) != -1) {
                    content.append(buffer, 0, read);
                }
                JSONObject json = new JSONObject(content.toString());
                templateCode = json.optString("templateCode", templateCode);
            } catch (Exception e) {
                Log.w(TAG, "Could not fully parse template " + templatePath + " to get precise code.");
            }

            Intent intent = new Intent(getActivity(), TemplateEditorActivity.class);
            intent.putExtra("TEMPLATE_CODE", templateCode);
            // The path is relative to the app files folder and names the same MyTemplates folder
            // that loadRecentTemplates scans.
            intent.putExtra("TEMPLATE_LOCAL_PATH", "MyTemplates/" + templateFile.getName());
            intent.putExtra("TEMPLATE_ORIGIN", "user_created");
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "Error opening template editor: " + e.getMessage());
            Toast.makeText(getContext(), "打开模板编辑器失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateEmptyState() {
        // The views are null until onViewCreated runs, so an earlier call changes no visibility.
        if (emptyStateContainer != null && gridRecentPrints != null) {
            if (recentTemplateItems.isEmpty()) {
                emptyStateContainer.setVisibility(View.VISIBLE);
                gridRecentPrints.setVisibility(View.GONE);
            } else {
                emptyStateContainer.setVisibility(View.GONE);
                gridRecentPrints.setVisibility(View.VISIBLE);
            }
        }
    }
}
