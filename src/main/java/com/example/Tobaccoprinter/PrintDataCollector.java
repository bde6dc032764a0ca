/*
 * Builds a PrintRecord for a finished print job from a LabelTemplate, the raw print bytes and
 * optional SmokeInfo, then passes it to PrintRecordManager.save. collectPrintRecord is the entry
 * point and fills the record by calling the other static helpers. Those helpers resolve the
 * template's local path, derive a display name and a paper-size string, read fields off the
 * TobaccoPrinterApplication instance, and find a thumbnail image on disk. Thumbnail lookup
 * branches by the shape of the path into preset, cloud and user-template searches, and the user
 * search ends in findLatestThumbnail. The class keeps no state, and most helpers log failures and
 * return null or a fallback instead of throwing.
 */
package com.example.Tobaccoprinter;

import android.content.Context;
import android.util.Log;

import com.example.Tobaccoprinter.model.LabelTemplate;

import java.io.File;

/**
 * 打印数据收集器
 * 从模板和Application中收集TemplateEditor打印记录所需的数据
 */
public class PrintDataCollector {
    
    private static final String TAG = "PrintDataCollector";
    
    /**
     * 收集并保存打印记录（TemplateEditor专用版本）
     * @param context 上下文
     * @param template 标签模板
     * @param printData 打印数据
     * @param smokeInfo 烟草信息（可为null）
     * @param printCount 打印份数
     * @param smokeName 打印机名称
     */
    public static void collectPrintRecord(Context context, LabelTemplate template, 
                                        byte[] printData, SmokeInfo smokeInfo, 
                                        int printCount, String smokeName) {
        // Any Exception from the helpers or from PrintRecordManager is caught and logged at the
        // end, so this method returns normally instead of throwing to the caller's print flow.
        try {
            // A null template or empty data returns without saving anything; this runs first
            // because every helper below dereferences template.
            if (template == null || printData == null || printData.length == 0) {
                Log.w(TAG, "模板或打印数据为空，跳过记录收集");
                return;
            }
            
            PrintRecord record = new PrintRecord();
            
            // 基本信息
            record.templateName = getTemplateName(template);
            // A relative user path is saved in absolute form while CloudTemplates/ paths stay
            // relative; the value is null when the template has no local path.
            record.templatePath = resolveTemplatePath(context, template); // 转换为绝对路径
            record.thumbnailPath = getThumbnailPath(context, template);
            // Overwrites the time the PrintRecord constructor already set with the moment of
            // collection.
            record.printTime = System.currentTimeMillis();
            
            // 打印数据
            record.printData = printData;
            // printCount is stored as given, with no check that it is positive.
            record.copies = printCount;
            record.printerName = smokeName; // 这里存储的是从打印逻辑传入的打印机名称
            
            // 烟草信息
            if (smokeInfo != null) {
                // 将整个SmokeInfo对象转换为JSON存储
                record.smokeInfo = PrintRecordManager.toJson(smokeInfo);
            }
            
            // 纸张信息
            record.paperSize = getPaperSize(template);
            
            // 打印设置摘要（从Application中获取部分设置）
            record.printSettings = getPrintSettingsSummary(context);
            
            // 保存记录
            PrintRecordManager.save(context, record);
            
            Log.d(TAG, "成功收集TemplateEditor打印记录: " + record.templateName);
            
        } catch (Exception e) {
            Log.e(TAG, "收集TemplateEditor打印记录失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 解析模板路径为绝对路径（使用上下文）
     * @param context 上下文
     * @param template 模板对象
     * @return 绝对路径
     */
    public static String resolveTemplatePath(Context context, LabelTemplate template) {
        String localPath = template.getLocalPath();
        if (localPath == null) {
            return null;
        }
        
        // 处理不同路径格式
        Log.d(TAG, "处理模板路径: " + localPath);
        if (localPath.startsWith("/")) {
            // 已经是绝对路径
            Log.d(TAG, "使用绝对路径: " + localPath);
            return localPath;
        } else if (localPath.startsWith("CloudTemplates/")) {
            // 预设模板或下载的模板，保持相对路径
            Log.d(TAG, "使用预设模板路径: " + localPath);
            return localPath;
        } else {
            // 其他情况，转换为绝对路径
            String absolutePath = new java.io.File(context.getFilesDir(), localPath).getAbsolutePath();
            Log.d(TAG, "转换为绝对路径: " + absolutePath);
            return absolutePath;
        }
    }

    /**
     * 获取打印设置摘要
     * @param context 上下文
     * @return 打印设置摘要字符串
     */
    public static String getPrintSettingsSummary(Context context) {
        // Returns null when the application object is not a TobaccoPrinterApplication or reading
        // it throws, but an empty string when it is one and none of the four fields is set.
        try {
            // 尝试从TobaccoPrinterApplication获取设置
            if (context.getApplicationContext() instanceof com.example.Tobaccoprinter.TobaccoPrinterApplication) {
                com.example.Tobaccoprinter.TobaccoPrinterApplication app = (com.example.Tobaccoprinter.TobaccoPrinterApplication) context.getApplicationContext();
                
                // The ", " separator is written only when the builder already holds text, so the
                // summary never starts with a comma; e.g. paperSize "3", empty paperSource, copies
                // 90 and null labelType give "浓度:3, 方向:90°".
                StringBuilder settings = new StringBuilder();
                
                // 添加浓度设置
                if (app.paperSize != null && !app.paperSize.isEmpty()) {
                    settings.append("浓度:").append(app.paperSize);
                }
                
                // 添加速度设置
                if (app.paperSource != null && !app.paperSource.isEmpty()) {
                    if (settings.length() > 0) settings.append(", ");
                    settings.append("速度:").append(app.paperSource);
                }
                
                // 添加方向设置
                if (app.copies != 0) {
                    if (settings.length() > 0) settings.append(", ");
                    settings.append("方向:").append(app.copies).append("°");
                }
                
                // 添加纸张设置
                if (app.labelType != null && !app.labelType.isEmpty()) {
                    if (settings.length() > 0) settings.append(", ");
                    settings.append("纸张:").append(app.labelType);
                }
                
                return settings.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "获取打印设置失败: " + e.getMessage());
        }
        
        return null;
    }
    
    
    /**
     * 获取模板名称
     * @param template 模板对象
     * @return 模板名称
     */
    public static String getTemplateName(LabelTemplate template) {
        // 优先使用模板自身的名称
        if (template.getTemplateName() != null && !template.getTemplateName().isEmpty()) {
            // A non-empty template name wins even when a local path is also present.
            return template.getTemplateName();
        }
        
        // 尝试从文件路径解析
        String localPath = template.getLocalPath();
        if (localPath != null && !localPath.isEmpty()) {
            try {
                java.io.File file = new java.io.File(localPath);
                String fileName = file.getName();
                // Only the last dot counts, and a dot at index 0 is not treated as an extension:
                // "/a/My.Label.json" gives "My.Label", while ".hidden" stays ".hidden".
                int dotIndex = fileName.lastIndexOf('.');
                if (dotIndex > 0) {
                    return fileName.substring(0, dotIndex);
                }
                return fileName;
            } catch (Exception e) {
                Log.e(TAG, "从路径提取模板名称失败: " + e.getMessage());
            }
        }
        
        // 默认返回
        return "未知模板";
    }
    
    /**
     * 获取纸张信息字符串
     * @param template 模板对象
     * @return 纸张信息字符串
     */
    public static String getPaperSize(LabelTemplate template) {
        try {
            // 直接从LabelTemplate获取纸张尺寸信息
            float width = template.getWidthMm();
            float height = template.getHeightMm();
            
            // Each side is rounded to the nearest millimetre, e.g. 49.6 by 30.2 gives "50×30mm"; a
            // zero or negative side falls through to null.
            if (width > 0 && height > 0) {
                return Math.round(width) + "×" + Math.round(height) + "mm";
            }
        } catch (Exception e) {
            Log.e(TAG, "获取纸张尺寸失败: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * 获取缩略图路径信息
     * @param context 上下文
     * @param template 模板对象
     * @return 缩略图路径
     */
    public static String getThumbnailPath(Context context, LabelTemplate template) {
        // The name computed here only feeds the log.
        Log.d(TAG, "获取缩略图路径 - 模板名称: " + getTemplateName(template));
        String localPath = template.getLocalPath();
        Log.d(TAG, "模板路径: " + localPath);
        
        // 根据模板路径构建缩略图路径
        String thumbnailPath = null;
        if (localPath != null) {
            try {
                // Preset is tested first; a relative "CloudTemplates/Preset/..." path also starts
                // with "CloudTemplates/", and the /Preset/ exclusion in the next test keeps it out
                // of the cloud branch.
                Log.d(TAG, "处理模板路径: " + localPath);
                
                // 检查是否是预设模板路径
                if (localPath.contains("CloudTemplates/Preset/")) {
                    // 预设模板的缩略图路径
                    // 示例：CloudTemplates/Preset/1001.json -> CloudTemplates/Preset/1001.png
                    String templateId = localPath.substring(localPath.lastIndexOf("/") + 1);
                    // replace removes every ".json" occurrence, and a name without ".json" keeps
                    // its own extension, so "CloudTemplates/Preset/1001.xml" becomes
                    // "1001.xml.png". Because the test uses contains, an absolute path holding
                    // this segment also gets this relative result.
                    templateId = templateId.replace(".json", "");
                    thumbnailPath = "CloudTemplates/Preset/" + templateId + ".png";
                    Log.d(TAG, "预设模板缩略图路径: " + thumbnailPath);
                }
                // 检查是否是下载的云模板
                else if (localPath.contains("CloudTemplates/Downloaded/") || 
                         (localPath.startsWith("CloudTemplates/") && !localPath.contains("/Preset/"))) {
                    // 获取缩略图的绝对路径
                    thumbnailPath = getCloudThumbnailPath(context, localPath);
                }
                // 检查是否是用户自己的模板
                else {
                    // Paths matching neither cloud test, including absolute paths and MyTemplates/
                    // paths, take the user-template search.
                    thumbnailPath = findUserTemplateThumbnail(context, localPath);
                }
            } catch (Exception e) {
                Log.e(TAG, "生成缩略图路径失败: " + e.getMessage());
            }
        } else {
            Log.w(TAG, "模板路径为空，无法生成缩略图路径");
            return null;
        }
        
        // Stays null when a branch threw or found nothing.
        Log.d(TAG, "生成的缩略图路径: " + thumbnailPath);
        return thumbnailPath;
    }
    
    /**
     * 获取云模板缩略图的绝对路径
     * @param context 上下文
     * @param localPath 云模板的本地路径
     * @return 缩略图的绝对路径，如果不存在或无法确定则返回null
     */
    public static String getCloudThumbnailPath(Context context, String localPath) {
        // 提取模板ID用于匹配（用于查找下载的PNG文件）
        String templateId;
        try {
            // With no slash, lastIndexOf gives -1 and the whole string is kept; dotIndex > 0 then
            // strips only the last extension, e.g. "CloudTemplates/Downloaded/2002.json" gives
            // "2002".
            templateId = localPath.substring(localPath.lastIndexOf("/") + 1);
            int dotIndex = templateId.lastIndexOf('.');
            if (dotIndex > 0) {
                templateId = templateId.substring(0, dotIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "提取模板ID失败: " + e.getMessage());
            templateId = null;
        }
        
        try {
            if (templateId != null) {
                // The search always looks in filesDir/CloudTemplates/Previews, whatever directory
                // localPath names, so only the ID links a template to its preview image.
                Log.d(TAG, "下载的云模板ID: " + templateId);
                
                // 下载的缩略图保存在Previews目录
                java.io.File previewsDir = new java.io.File(context.getFilesDir(), "CloudTemplates/Previews");
                Log.d(TAG, "缩略图预览目录: " + previewsDir.getAbsolutePath());
                
                if (previewsDir.exists()) {
                    // 尝试多种图片格式
                    String[] extensions = {".png", ".jpg", ".jpeg"};
                    // Extensions are tried in this order and the first existing file wins, so
                    // 2002.png beats 2002.jpg when both exist.
                    for (String extension : extensions) {
                        java.io.File thumbnailFile = new java.io.File(previewsDir, templateId + extension);
                        Log.d(TAG, "检查云模板缩略图文件: " + thumbnailFile.getAbsolutePath());
                        
                        if (thumbnailFile.exists()) {
                            String thumbnailPath = thumbnailFile.getAbsolutePath();
                            Log.d(TAG, "找到云模板缩略图: " + thumbnailPath);
                            return thumbnailPath;
                        }
                    }
                    // The listing below is written to the log only; the method still returns null.
                    Log.w(TAG, "未找到云模板缩略图文件: " + templateId);
                    
                    // 列出Previews目录中的所有文件，帮助调试
                    java.io.File[] files = previewsDir.listFiles();
                    if (files != null && files.length > 0) {
                        Log.d(TAG, "Previews目录中的文件:");
                        for (java.io.File file : files) {
                            Log.d(TAG, "  - " + file.getName());
                        }
                    } else {
                        Log.d(TAG, "Previews目录为空");
                    }
                } else {
                    Log.w(TAG, "Previews目录不存在: " + previewsDir.getAbsolutePath());
                }
            } else {
                Log.w(TAG, "无法从路径提取模板ID: " + localPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取云模板缩略图失败: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * 查找用户模板的最新缩略图文件
     * @param context 上下文
     * @param templatePath 模板路径
     * @return 缩略图文件路径，如果不存在则返回null
     */
    public static String findUserTemplateThumbnail(Context context, String templatePath) {
        try {
            // 提取模板代码
            String templateFileName = templatePath.substring(templatePath.lastIndexOf("/") + 1);
            String templateCode;
            // templateCode is the file name without its last extension, e.g.
            // "MyTemplates/Label1.json" gives "Label1", and findLatestThumbnail matches thumbnail
            // names against it.
            int dotIndex = templateFileName.lastIndexOf('.');
            if (dotIndex > 0) {
                templateCode = templateFileName.substring(0, dotIndex);
            } else {
                // 如果没有扩展名，直接使用文件名
                templateCode = templateFileName;
            }
            
            Log.d(TAG, "用户模板代码: " + templateCode);
            Log.d(TAG, "模板路径: " + templatePath);
            
            // 构造Thumbnails目录路径
            java.io.File templateDir;
            // Three directory choices: an absolute path uses a Thumbnails folder beside the
            // template file; any MyTemplates/ path, even in a subfolder, uses the single
            // filesDir/MyTemplates/Thumbnails; other relative paths use a Thumbnails folder beside
            // the template, e.g. "Shared/a.json" gives filesDir/Shared/Thumbnails. A relative path
            // with no slash makes substring(0, -1) throw, and the outer catch turns that into
            // null.
            if (templatePath.startsWith("/")) {
                // 绝对路径
                java.io.File templateFile = new java.io.File(templatePath);
                java.io.File parentDir = templateFile.getParentFile();
                if (parentDir != null) {
                    // Thumbnails是模板文件的同级目录
                    templateDir = new java.io.File(parentDir, "Thumbnails");
                } else {
                    Log.w(TAG, "无法获取模板父目录");
                    return null;
                }
            } else {
                // 相对路径
                // 需要正确处理相对路径，确保支持 "MyTemplates/TemplateName.json" 格式
                if (templatePath.startsWith("MyTemplates/")) {
                    // 直接使用 MyTemplates/Thumbnails 目录，不添加额外的标签子目录
                    templateDir = new java.io.File(context.getFilesDir(), "MyTemplates/Thumbnails");
                } else {
                    // 其他相对路径，使用模板所在目录下的Thumbnails
                    String parentDir = templatePath.substring(0, templatePath.lastIndexOf("/"));
                    templateDir = new java.io.File(context.getFilesDir(), parentDir + "/Thumbnails");
                }
            }
            
            Log.d(TAG, "缩略图目录: " + templateDir.getAbsolutePath());
            Log.d(TAG, "缩略图目录是否存在: " + templateDir.exists());
            
            // A missing directory ends the search with null; the parent listing is for the log
            // only.
            if (!templateDir.exists()) {
                Log.w(TAG, "缩略图目录不存在: " + templateDir.getAbsolutePath());
                // 尝试查找父目录
                java.io.File parentDir = templateDir.getParentFile();
                if (parentDir != null && parentDir.exists()) {
                    Log.d(TAG, "父目录存在: " + parentDir.getAbsolutePath());
                    // 尝试查找父目录下的所有子目录
                    java.io.File[] subDirs = parentDir.listFiles();
                    if (subDirs != null) {
                        Log.d(TAG, "父目录内容:");
                        for (java.io.File subDir : subDirs) {
                            Log.d(TAG, "  - " + subDir.getName() + " (目录: " + subDir.isDirectory() + ")");
                        }
                    }
                }
                return null;
            }
            
            // 查找最新的缩略图文件
            java.io.File latestThumbnail = findLatestThumbnail(templateDir, templateCode);
            if (latestThumbnail != null && latestThumbnail.exists()) {
                Log.d(TAG, "找到缩略图文件: " + latestThumbnail.getAbsolutePath());
                return latestThumbnail.getAbsolutePath();
            }
            Log.w(TAG, "未找到缩略图文件: " + templateCode);
        } catch (Exception e) {
            Log.e(TAG, "获取用户模板缩略图失败: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * 查找最新的缩略图文件（支持时间戳命名）
     * @param thumbnailDir 缩略图目录
     * @param templateCode 模板代码
     * @return 最新的缩略图文件，如果不存在则返回null
     */
    public static java.io.File findLatestThumbnail(java.io.File thumbnailDir, String templateCode) {
        // thumbnailDir must be non-null; a directory that does not exist returns null.
        if (!thumbnailDir.exists()) {
            Log.w(TAG, "缩略图目录不存在: " + thumbnailDir.getAbsolutePath());
            return null;
        }
        
        Log.d(TAG, "查找缩略图文件 - 模板代码: " + templateCode + ", 目录: " + thumbnailDir.getAbsolutePath());
        
        // 首先检查是否存在标准命名的缩略图
        java.io.File standardThumbnail = new java.io.File(thumbnailDir, templateCode + ".png");
        Log.d(TAG, "检查标准文件: " + standardThumbnail.getAbsolutePath() + ", 存在: " + standardThumbnail.exists());
        // An exact templateCode.png takes priority over any timestamped variant.
        if (standardThumbnail.exists()) {
            return standardThumbnail;
        }
        
        // 查找所有时间戳格式的缩略图文件
        java.io.File[] thumbnailFiles = thumbnailDir.listFiles(new ThumbnailFileFilter(templateCode, 2));
        
        // listFiles returns null when the directory cannot be read, which is handled the same as
        // no matches.
        if (thumbnailFiles == null || thumbnailFiles.length == 0) {
            Log.w(TAG, "未找到时间戳格式的缩略图文件: " + templateCode);
            
            // 列出目录中的所有文件，帮助调试
            java.io.File[] files = thumbnailDir.listFiles();
            if (files != null && files.length > 0) {
                Log.d(TAG, "缩略图目录中的文件:");
                for (java.io.File file : files) {
                    Log.d(TAG, "  - " + file.getName());
                }
            } else {
                Log.d(TAG, "缩略图目录为空");
            }
            
            return null;
        }
        
        Log.d(TAG, "找到 " + thumbnailFiles.length + " 个时间戳格式的缩略图文件");
        
        // 查找时间戳最新的文件
        java.io.File latestFile = thumbnailFiles[0];
        // latestFile starts as the first match, so it is returned even if no name parses;
        // latestTimestamp starts at 0, so only positive timestamps replace it, and on a tie the
        // earlier-listed file stays.
        long latestTimestamp = 0;
        
        for (java.io.File file : thumbnailFiles) {
            // 从文件名中提取时间戳
            // 文件名格式为：templateCode_timestamp.png
            try {
                String fileName = file.getName();
                // Takes the text between the character after templateCode and the last four
                // characters, assuming a four-character extension such as ".png": for code "abc"
                // and "abc_12345.png", substring(4, 9) gives "12345". A name that does not fit
                // throws and the catch skips that file.
                String timestampStr = fileName.substring(templateCode.length() + 1, fileName.length() - 4); // 移除扩展名
                long timestamp = Long.parseLong(timestampStr);
                
                Log.d(TAG, "文件 " + fileName + " 时间戳: " + timestamp);
                
                if (timestamp > latestTimestamp) {
                    latestTimestamp = timestamp;
                    latestFile = file;
                }
            } catch (Exception e) {
                // 如果无法解析时间戳，记录错误并跳过
                Log.w(TAG, "Failed to parse timestamp from thumbnail file: " + file.getName());
            }
        }
        
        Log.d(TAG, "选择最新缩略图文件: " + latestFile.getName());
        return latestFile;
    }
}
