/*
 * Works out which template file to open. It tries four sources in order: a path held on the
 * application object, a path saved in SharedPreferences, the first matching JSON file in the
 * external templates folder, and finally default_template.json in that folder.
 * getTemplateDirectory supplies and creates that folder, and isValidTemplatePath filters the saved
 * preference.
 */
package com.example.Tobaccoprinter.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.b.a.l;
import com.example.Tobaccoprinter.TemplateFileFilter;

public class FileUtil {
    private static final String TAG = "FileUtil";
    
    /**
     * 获取当前模板路径
     * 依次尝试 Application 中保存的路径、SharedPreferences 中保存的路径、
     * 模板目录中的第一个文件，最后返回模板目录下的默认模板路径
     * 
     * @param context 应用上下文
     * @return 模板的绝对路径（带文件名），出错时返回null
     */
    public static String getCurrentTemplatePath(Context context) {
        // Any exception that escapes the steps below reaches the outer catch, which returns null.
        try {
            Log.d(TAG, "=== getCurrentTemplatePath 开始调试 ===");
            
            // 首先尝试从Application中获取保存的模板路径
            if (context.getApplicationContext() instanceof com.example.Tobaccoprinter.TobaccoPrinterApplication) {
                com.example.Tobaccoprinter.TobaccoPrinterApplication app = 
                    (com.example.Tobaccoprinter.TobaccoPrinterApplication) context.getApplicationContext();
                
                // The application's pendingSearchQuery field is used as the stored template path.
                String pendingSearchQuery = app.pendingSearchQuery;
                Log.d(TAG, "Application中保存的模板路径: " + pendingSearchQuery);
                
                if (pendingSearchQuery != null && !pendingSearchQuery.isEmpty()) {
                    Log.d(TAG, "从Application获取模板路径: " + pendingSearchQuery);
                    
                    // 如果路径不是以/开头，处理相对路径
                    if (!pendingSearchQuery.startsWith("/")) {
                        Log.d(TAG, "检测到相对路径，开始转换...");
                        
                        // 尝试多个可能的目录
                        java.io.File templatesDir = context.getFilesDir();
                        java.io.File subDir1 = new java.io.File(templatesDir, "");
                        java.io.File subDir2 = null;
                        
                        try {
                            // 尝试获取外部存储中的应用目录
                            java.io.File externalDir = android.os.Environment.getExternalStorageDirectory();
                            // Creates the external app-data folder if needed; if this throws, the
                            // catch falls back to the external storage root.
                            java.io.File appDataDir = new java.io.File(externalDir, "烟草打印机");
                            if (!appDataDir.exists()) {
                                appDataDir.mkdirs();
                            }
                            subDir2 = appDataDir;
                        } catch (Exception e) {
                            Log.e(TAG, "获取应用数据目录失败", e);
                            subDir2 = new java.io.File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                        
                        // 尝试不同的目录组合
                        java.io.File[] dirsToTry = {templatesDir, subDir1, subDir2};
                        // Returns the first candidate that exists. For "a.json", the app files
                        // directory is checked before the external app folder.
                        for (int i = 0; i < dirsToTry.length; i++) {
                            java.io.File dir = dirsToTry[i];
                            java.io.File targetPath = new java.io.File(dir, pendingSearchQuery);
                            Log.d(TAG, "尝试路径[" + i + "]: " + dir.getAbsolutePath() + " + " + pendingSearchQuery + " = " + targetPath.getAbsolutePath());
                            Log.d(TAG, "文件是否存在[" + i + "]: " + targetPath.exists());
                            
                            if (targetPath.exists()) {
                                Log.d(TAG, "在目录中找到模板文件: " + dir.getAbsolutePath() + " -> " + targetPath.getAbsolutePath());
                                return targetPath.getAbsolutePath();
                            }
                        }
                        
                        // 如果都找不到，给出警告并返回第一个路径
                        java.io.File defaultTargetPath = new java.io.File(templatesDir, pendingSearchQuery);
                        Log.w(TAG, "模板文件不存在，但返回预期路径: " + defaultTargetPath.getAbsolutePath());
                        return defaultTargetPath.getAbsolutePath();
                    } else {
                        // 如果已经是绝对路径，检查文件是否存在
                        java.io.File templateFile = new java.io.File(pendingSearchQuery);
                        if (templateFile.exists()) {
                            Log.d(TAG, "使用绝对路径模板: " + pendingSearchQuery);
                            return pendingSearchQuery;
                        } else {
                            // A missing absolute file does not return here; the search continues
                            // with SharedPreferences.
                            Log.w(TAG, "绝对路径模板文件不存在: " + pendingSearchQuery);
                        }
                    }
                }
            } else {
                Log.w(TAG, "无法获取Application实例或Application类型不匹配");
            }
            
            // 如果Application中没有保存路径，尝试从SharedPreferences获取
            String savedPath = null;
            // A failure reading preferences is logged and leaves savedPath null, so the search
            // moves on to the template folder.
            try {
                android.content.SharedPreferences prefs = context.getSharedPreferences("template_settings", android.content.Context.MODE_PRIVATE);
                savedPath = prefs.getString("current_template_path", null);
            } catch (Exception e) {
                Log.e(TAG, "获取保存的模板路径失败", e);
            }
            
            // The null check must come first because isValidTemplatePath calls isEmpty on its
            // argument.
            if (savedPath != null && isValidTemplatePath(savedPath)) {
                Log.d(TAG, "从SharedPreferences获取模板路径: " + savedPath);
                return savedPath;
            }
            
            // 如果都没有，使用默认模板路径
            String template = getTemplateDirectory();
            java.io.File templateDir = new java.io.File(template);
            
            if (templateDir.exists() && templateDir.isDirectory()) {
                // File.listFiles gives no guaranteed order, so which file counts as first depends
                // on the file system.
                java.io.File[] files = templateDir.listFiles(TemplateFileFilter.defaultJsonFilter);
                if (files != null && files.length > 0) {
                    Log.d(TAG, "使用默认模板路径: " + files[0].getAbsolutePath());
                    return files[0].getAbsolutePath();
                }
            }
            
            // 如果都没有，返回默认模板路径
            String defaultPath = new java.io.File(template, "default_template.json").getAbsolutePath();
            Log.d(TAG, "使用默认模板路径: " + defaultPath);
            return defaultPath;
            
        } catch (Exception e) {
            Log.e(TAG, "获取当前模板路径失败", e);
            return null;
        }
    }
    
    /**
     * 检查模板路径是否有效
     */
    public static boolean isValidTemplatePath(String path) {
        // An empty path is rejected before any further check.
        if (path.isEmpty()) {
            return false;
        }
        
        return l.r(path);
    }
    
    /**
     * 获取模板文件存储目录（外部存储下的 烟草打印机/Templates），不存在时创建
     * 
     * @return 模板目录的绝对路径
     */
    public static String getTemplateDirectory() {
        // The path is external storage / 烟草打印机 / Templates. The result of mkdirs is not checked,
        // so the path is returned even if the folder could not be created.
        try {
            java.io.File baseDir = new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), 
                "烟草打印机"
            );
            java.io.File templateDir = new java.io.File(baseDir, "Templates");
            
            // 确保目录存在
            if (!templateDir.exists()) {
                templateDir.mkdirs();
            }
            
            return templateDir.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "获取模板目录失败", e);
            // 降级使用默认路径
            return new java.io.File(
                android.os.Environment.getExternalStorageDirectory(), 
                "烟草打印机/Templates"
            ).getAbsolutePath();
        }
    }
}
