/*
 * Carries one cloud template's published metadata together with this device's download state in
 * public mutable fields, and derives display labels and download or update decisions from them.
 * Labels are recomputed on every call from the current field values, so changing a field changes
 * the next description.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import java.util.List;

/**
 * 云端模板信息数据类
 * 表示从云端获取的模板元数据信息
 */
public class CloudTemplateInfo {
    
    // 基本信息
    public String templateId;           // 模板唯一ID
    public String name;                 // 模板名称
    public String description;          // 模板描述
    public String category;             // 模板分类
    public String version;              // 模板版本
    public String authorName;           // 作者名称
    public List<String> tags;           // 标签列表
    
    // 尺寸信息
    public float widthMm;               // 宽度 (mm)
    public float heightMm;              // 高度 (mm)
    public String backgroundColor = "#FFFFFF";  // 背景色
    public int dpi = 200;               // 分辨率
    public int density = 1;             // 打印浓度
    public String backgroundImagePath = ""; // 底板图片路径
    public String background = "";      // 背景图片URL或路径
    
    // 预览信息
    public String previewUrl;           // 预览图URL
    public String localPreviewPath = ""; // 本地预览图路径
    
    // 下载信息
    public String downloadUrl;          // 下载URL
    public int downloadCount = 0;       // 下载次数
    public double rating = 0.0;         // 评分
    
    // 时间信息
    public long createdAt;              // 创建时间
    public long updatedAt;              // 更新时间
    
    // 状态信息
    public String status = "approved";  // 状态: pending_review, approved, rejected
    
    // 本地状态信息
    public boolean isDownloaded = false; // 是否已下载
    public long localDownloadTime;      // 本地下载时间
    public String localVersion;         // 本地版本
    public boolean hasUpdate = false;   // 是否有更新
    
    public CloudTemplateInfo() {
    }
    
    /**
     * 获取模板尺寸描述
     */
    public String getSizeDescription() {
        // Both sides must be positive; a template with either dimension zero or negative,
        // including the unset default of 0, gets the unknown-size label.
        if (widthMm > 0 && heightMm > 0) {
            // %.0f rounds to whole millimetres, so a width of 50.4 and a height of 30.6 yield
            // 50×31mm.
            return String.format("%.0f×%.0fmm", widthMm, heightMm);
        }
        return "尺寸未知";
    }
    
    /**
     * 获取状态描述
     */
    public String getStatusDescription() {
        // status must not be null, because a switch on a null string throws NullPointerException;
        // it starts as approved, and any value other than the three listed maps to the unknown
        // label.
        switch (status) {
            case "pending_review":
                return "审核中";
            case "approved":
                return "已审核";
            case "rejected":
                return "已拒绝";
            default:
                return "未知状态";
        }
    }
    
    /**
     * 检查是否需要下载
     */
    public boolean needsDownload() {
        return !isDownloaded;
    }
    
    /**
     * 检查是否需要更新
     */
    public boolean needsUpdate() {
        // hasUpdate only counts once the template is downloaded, so a template not yet downloaded
        // reports needsDownload true and needsUpdate false whatever hasUpdate holds.
        return isDownloaded && hasUpdate;
    }
    
    @Override
    public String toString() {
        return "CloudTemplateInfo{" +
                "templateId='" + templateId + '\'' +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", version='" + version + '\'' +
                ", status='" + status + '\'' +
                ", isDownloaded=" + isDownloaded +
                ", hasUpdate=" + hasUpdate +
                '}';
    }
}
