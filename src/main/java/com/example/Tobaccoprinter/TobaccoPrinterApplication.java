/*
 * Builds the shared template manifest once at process start, and holds print settings, the chosen
 * template, product info and a pending search string as public fields for other code to read.
 * onCreate stores a new LocalTemplateManifestManager in a static field. It fills the manager's
 * entries from templates_manifest.json in the files directory when that file exists and the stored
 * PresetVersion is at least 9. Otherwise it scans the preset assets, saves the manifest and
 * records version 9.
 */
package com.example.Tobaccoprinter;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.example.Tobaccoprinter.manager.LocalTemplateManifestManager;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

// 应用程序类: 用于在各活动之间共享数据
public class TobaccoPrinterApplication extends MultiDexApplication {
    // 全局模板清单管理器
    public static LocalTemplateManifestManager manifestManager;
    
    // 标签机打印设置
    public int printMode = 1;
    public String paperSize = "自动";
    public String paperSource = "自动";
    public int copies = 0;
    public String labelType = "不干胶";
    public float labelWidth = 3.0f; // 默认宽度
    public float marginLeft = 0.0f;   // 默认左边界
    public float marginTop = 0.0f;    // 默认上边界
    public String printerProtocol = "ESC/POS"; // ESC/POS协议
    
    // 商品信息
    public SmokeInfo smokeInfo = null;
    
    // 当前模板
    public LabelTemplate selectedTemplate = null;
    
    // 待处理的搜索关键词
    public String pendingSearchQuery = null;
    
    @Override
    public void onCreate() {
        super.onCreate(); // 保证MultiDex正常工作

        // --- 在这里初始化 ManifestManager ---
        LocalTemplateManifestManager manager = new LocalTemplateManifestManager(getApplicationContext());
        // The manager is assigned before loading, so the static field is set even if loading or
        // scanning later fails.
        manifestManager = manager;
        Log.d("ManifestManager", "Initializing manifest...");

        // 已有清单文件且预置版本已处理到 9 时从文件加载，否则从 assets 重新扫描预置模板
        SharedPreferences prefs = manager.context.getSharedPreferences("TemplatePrefs", 0);
        // Example: a fresh install reads 0, so the asset branch runs and writes 9. On the next
        // start the file exists and 9 >= 9, so the file is read instead. Deleting the file alone
        // also forces a rescan.
        int lastVersion = prefs.getInt("PresetVersion", 0);
        if (new File(manager.context.getFilesDir(), "templates_manifest.json").exists() && lastVersion >= 9) {
            Log.i("ManifestManager", "Loading existing manifest file.");
            File file = new File(manager.context.getFilesDir(), "templates_manifest.json");
            if (!file.exists()) {
                Log.w("ManifestManager", "Manifest file does not exist, cannot load.");
                manager.entries = new ArrayList<>();
                manager.entriesByCode = new HashMap<>();
            } else {
                try (FileReader reader = new FileReader(file)) {
                    Type type = TypeToken.getParameterized(ArrayList.class, TemplateManifestEntry.class).getType();
                    // Gson yields null for an empty file, and that is replaced by an empty list so
                    // later code can iterate it.
                    manager.entries = manager.gson.fromJson(reader, type);
                    if (manager.entries == null) {
                        manager.entries = new ArrayList<>();
                    }
                    // Entries are keyed by code; with duplicate codes the map keeps the later one
                    // while the list keeps both.
                    manager.entriesByCode.clear();
                    for (TemplateManifestEntry entry : manager.entries) {
                        manager.entriesByCode.put(entry.getTemplateCode(), entry);
                    }
                    Log.i("ManifestManager", "Manifest loaded successfully. Entries: " + manager.entries.size());
                } catch (IOException | JsonParseException e) {
                    // A read or parse failure leaves the manager empty rather than stopping
                    // start-up. The asset scan is not tried in its place.
                    Log.e("ManifestManager", "Error loading manifest from file", e);
                    manager.entries = new ArrayList<>();
                    manager.entriesByCode = new HashMap<>();
                }
            }
        } else {
            Log.i("ManifestManager",
                    "Initializing/Updating manifest from assets. Current version: 9, Last processed: " + lastVersion);
            // Existing entries are cleared so the manifest is built from the preset assets alone.
            manager.entries.clear();
            manager.entriesByCode.clear();
            AssetManager assets = manager.context.getAssets();
            try {
                manager.scanPresetDirectory(assets, "CloudTemplates/Preset", "");
            } catch (IOException e) {
                Log.e("ManifestManager", "Error scanning assets for presets", e);
            }
            manager.saveManifest();
            // The version is written even when the scan threw part way. The next start then loads
            // whatever was saved rather than scanning again, as long as the file exists.
            prefs.edit().putInt("PresetVersion", 9).apply();
        }
    }
    
    // 应用设置
    public void applyPrintSettings(int mode, String size, String source, int copies, 
            String type, float width, float marginLeft, 
            float marginTop, String protocol) {
        // Overwrites all nine print settings in one call. Nothing is checked or saved to storage
        // here, so the values last only while the process lives.
        this.printMode = mode;
        this.paperSize = size;
        this.paperSource = source;
        this.copies = copies;
        this.labelType = type;
        this.labelWidth = width;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.printerProtocol = protocol;
    }

}
