/*
 * Plain data holder for one pending template update, with helpers that turn its size, version
 * change and required flag into Chinese display labels.
 */
package com.example.Tobaccoprinter.cloudtemplate;

/**
 * 模板更新信息模型类
 */
public class TemplateUpdateInfo {
    public String templateId;           // 模板ID
    public String templateName;         // 模板名称
    public String currentVersion;       // 当前版本
    public String latestVersion;        // 最新版本
    public String updateDescription;    // 更新描述
    public boolean isRequired;          // 是否强制更新
    public long fileSize;              // 新版本文件大小（字节）
    public String downloadUrl;         // 下载链接
    public long updateTime;            // 更新时间
    
    /**
     * Defaults to an optional update stamped with the creation time.
     */
    public TemplateUpdateInfo() {
        this.isRequired = false;
        this.updateTime = System.currentTimeMillis();
    }
    
    /**
     * 是否有新版本
     */
    public boolean hasNewVersion() {
        // False if either version is null; the comparison is exact string equality, so "1.0"
        // versus "1.00" counts as a new version.
        return currentVersion != null && latestVersion != null && 
               !currentVersion.equals(latestVersion);
    }
    
    /**
     * 获取格式化的文件大小
     */
    public String getFileSizeDescription() {
        // Uses 1024-based units with one decimal, e.g. 1536 gives "1.5KB" and 1048576 gives
        // "1.0MB"; zero or negative gives the unknown-size label. The decimal separator follows
        // the default locale.
        if (fileSize <= 0) {
            return "大小未知";
        }
        
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            return String.format("%.1fKB", fileSize / 1024.0);
        } else {
            return String.format("%.1fMB", fileSize / (1024.0 * 1024));
        }
    }
    
    /**
     * 获取版本比较描述
     */
    public String getVersionCompareDescription() {
        // Only a null current version is treated as new; a null latestVersion is printed as
        // "vnull".
        if (currentVersion == null) {
            return "新模板";
        }
        
        return String.format("从 v%s 更新到 v%s", currentVersion, latestVersion);
    }
    
    /**
     * 获取更新类型描述
     */
    public String getUpdateTypeDescription() {
        return isRequired ? "重要更新" : "可选更新";
    }
    
    @Override
    public String toString() {
        // Size, URL, description and update time are left out.
        return "TemplateUpdateInfo{" +
                "templateId='" + templateId + '\'' +
                ", templateName='" + templateName + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", isRequired=" + isRequired +
                '}';
    }
}
