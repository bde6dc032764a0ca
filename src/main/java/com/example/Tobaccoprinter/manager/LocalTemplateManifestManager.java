/*
 * Keeps a list of template manifest entries plus an index by template code, written as
 * pretty-printed JSON to templates_manifest.json in the app's files directory. scanPresetDirectory
 * walks an assets folder recursively, building a category path from the folder names, and hands
 * each JSON file to importPresetFile, which copies it under files/CloudTemplates/Preset, parses it
 * with LabelTemplate.fromJson and adds an entry unless that code is already known. Imports change
 * only memory, while addOrUpdateEntry rewrites the file on every call, so persisting imported
 * presets needs a separate saveManifest call.
 */
package com.example.Tobaccoprinter.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地模板清单管理器
 */
public class LocalTemplateManifestManager {
    private static final String TAG = "ManifestManager";
    /**
     * Resolved against getFilesDir; the same relative path is stored in each preset entry.
     */
    private static final String PRESET_BASE_PATH = "CloudTemplates/Preset";

    public Context context;
    public Gson gson;

    /**
     * entries and entriesByCode must hold the same objects; both methods that add entries update
     * them together.
     */
    public List<TemplateManifestEntry> entries;
    public Map<String, TemplateManifestEntry> entriesByCode;

    public LocalTemplateManifestManager(Context context) {
        // Holding the application context keeps the manager from retaining an activity.
        this.context = context.getApplicationContext();
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.entries = new ArrayList<>();
        this.entriesByCode = new HashMap<>();
    }

    public synchronized void addOrUpdateEntry(TemplateManifestEntry entry) {
        // The code is the index key, so an entry without one is dropped.
        if (entry.getTemplateCode() == null) {
            Log.w(TAG, "Attempted to add/update a null entry or entry with null code.");
            return;
        }
        TemplateManifestEntry existingEntry = entriesByCode.get(entry.getTemplateCode());
        if (existingEntry != null) {
            // Replacing in place keeps the entry's position in the list and in the saved file.
            int index = entries.indexOf(existingEntry);
            if (index != -1) {
                entries.set(index, entry);
            }
        } else {
            entries.add(entry);
        }
        entriesByCode.put(entry.getTemplateCode(), entry);
        // Every call rewrites the whole manifest file.
        saveManifest();
        Log.d(TAG, "Added/Updated entry: " + entry.getTemplateCode());
    }

    public List<TemplateManifestEntry> getEntries() {
        // Callers get a snapshot: later changes to the manager do not show up in it, and it cannot
        // be modified.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /**
     * 导入预置模板文件 - 支持从文件夹结构提取分类层级
     *
     * @param assetManager Android 资源管理器
     * @param assetPath    模板文件的相对路径（相对于 assets 目录）
     * @param categoryPath 分类路径
     */
    public final void importPresetFile(AssetManager assetManager, String assetPath, String categoryPath) {
        try {
            // 去掉资源根目录前缀（21 个字符）后拼接到本地预置目录
            String targetPath = PRESET_BASE_PATH + assetPath.substring(21);
            File targetFile = new File(context.getFilesDir(), targetPath);

            // 确保目标目录存在
            File targetDir = targetFile.getParentFile();
            if (targetDir != null && !targetDir.exists()) {
                // A directory that cannot be created skips only this file; the scan goes on.
                if (!targetDir.mkdirs()) {
                    Log.e(TAG, "Failed to create directory: " + targetDir.getAbsolutePath());
                    return;
                }
            }

            // 复制文件到本地存储
            try (InputStream is = assetManager.open(assetPath);
                 FileOutputStream os = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the copy.
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }
                Log.i(TAG, "Copied preset " + assetPath + " to " + targetFile.getAbsolutePath());
            }

            // 解析模板JSON数据以获取模板代码
            StringBuilder jsonBuilder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(targetFile), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, which the JSON parser does not need.
                    jsonBuilder.append(line);
                }
            }

            // Malformed JSON throws here and is handled by the outer catch.
            org.json.JSONObject templateJson = new org.json.JSONObject(jsonBuilder.toString());
            LabelTemplate template = LabelTemplate.fromJson(templateJson);

            // 验证模板是否有效
            if (template.getTemplateCode() != null) {
                // 优先使用JSON中的categoryPath，如果为空则使用文件夹结构
                String finalCategoryPath = categoryPath; // 默认使用文件夹结构
                String jsonCategoryPath = template.getCategoryPath();

                // The JSON category wins unless it is blank or "MyTemplates"; for example, an
                // empty JSON value with folder path "A/B" gives "A/B".
                if (jsonCategoryPath != null && !jsonCategoryPath.trim().isEmpty() &&
                        !jsonCategoryPath.equals("MyTemplates")) {
                    // 如果JSON中有有效的categoryPath，优先使用
                    finalCategoryPath = jsonCategoryPath;
                    Log.d(TAG, "Using categoryPath from JSON: '" + finalCategoryPath + "' for template: " + template.getTemplateName());
                } else {
                    Log.d(TAG, "Using folder structure category: '" + finalCategoryPath + "' for template: " + template.getTemplateName());
                }

                // 创建清单条目
                TemplateManifestEntry entry = new TemplateManifestEntry(
                        template.getTemplateCode(),
                        template.getTemplateName(),
                        targetPath,
                        "cloud_preset",
                        finalCategoryPath,  // 使用最终确定的分类路径
                        null,
                        "downloaded",
                        template.getPreviewImageUrl(),
                        template.getWidthMm(),
                        template.getHeightMm()
                );

                // 检查是否已存在，避免重复
                if (!entriesByCode.containsKey(entry.getTemplateCode())) {
                    // The first import of a code wins and later ones are skipped, unlike
                    // addOrUpdateEntry, which replaces.
                    entries.add(entry);
                    entriesByCode.put(entry.getTemplateCode(), entry);
                    Log.d(TAG, "Added preset to manifest: " + entry.getName() + " with categoryPath: '" + finalCategoryPath + "'");
                } else {
                    Log.d(TAG, "Template already exists in manifest: " + entry.getTemplateCode());
                }
            } else {
                Log.w(TAG, "Failed to parse template or get template code from: " + targetFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure, whether I/O, JSON or parsing, is logged and swallowed, so one bad file
            // does not stop the scan.
            Log.e(TAG, "Error processing preset file: " + assetPath, e);
        }
    }

    public final void saveManifest() {
        File manifestFile = new File(context.getFilesDir(), "templates_manifest.json");
        // The file is overwritten in full; a write error is only logged and the in-memory entries
        // are kept.
        try (FileWriter writer = new FileWriter(manifestFile)) {
            gson.toJson(entries, writer);
            Log.i(TAG, "Manifest saved successfully to " + manifestFile.getAbsolutePath() + " with " + entries.size() + " entries.");
        } catch (IOException e) {
            Log.e(TAG, "Error saving manifest to file", e);
        }
    }

    /**
     * 递归扫描预置模板目录
     *
     * @param assetManager Android 资源管理器
     * @param path         当前扫描的路径
     * @param categoryPath 当前的分类路径
     */
    public final void scanPresetDirectory(AssetManager assetManager, String path, String categoryPath) throws IOException {
        // Returns the names of the children only, so full paths are built below.
        String[] list = assetManager.list(path);
        if (list == null) return;

        for (String item : list) {
            String fullPath = path + "/" + item;
            boolean isDirectory = false;

            try {
                // A directory lists at least one child; a file or an empty directory lists none
                // and is treated as a file.
                isDirectory = assetManager.list(fullPath).length > 0;
            } catch (IOException e) {
                isDirectory = false;
            }

            // 如果没有扩展名，再次确认是否为目录
            if (!item.contains(".")) {
                // For names without a dot, an open that succeeds means a file and one that fails
                // means a directory.
                try {
                    assetManager.open(fullPath).close();
                    if (item.toLowerCase().endsWith(".json")) {
                        Log.d(TAG, "Processing preset file: " + fullPath + " in category: " + categoryPath);
                        importPresetFile(assetManager, fullPath, categoryPath);
                    }
                } catch (IOException e) {
                    isDirectory = true;
                }
            }

            if (isDirectory) {
                // Folder names are appended in turn: starting from "" and descending into "A" then
                // "B" gives "A/B".
                String currentPath = categoryPath.isEmpty() ? item : categoryPath + "/" + item;
                scanPresetDirectory(assetManager, fullPath, currentPath);
            } else if (item.toLowerCase().endsWith(".json")) {
                Log.d(TAG, "Processing preset file: " + fullPath + " in category: " + categoryPath);
                importPresetFile(assetManager, fullPath, categoryPath);
            }
        }
    }
}
