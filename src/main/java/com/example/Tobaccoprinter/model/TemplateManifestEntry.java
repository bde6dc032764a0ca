/*
 * Plain holder for one template's metadata: code, name, local path, origin, category path, server
 * version, status, preview URL and physical size in millimetres. Equality and hash code depend
 * only on templateCode, so hash-based collections treat two entries with the same code as one
 * entry even when their other fields differ.
 */
package com.example.Tobaccoprinter.model;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * 模板清单条目，描述单个模板的元数据：编码、名称、本地路径、来源、分类路径、
 * 服务器版本、状态、预览图地址以及物理尺寸。
 * 两个条目是否相等仅由 templateCode 决定。
 */
public class TemplateManifestEntry {

    // 模板的唯一编码
    private String templateCode;
    // 模板的显示名称
    private String name;
    // 模板文件的本地存储路径
    private String localPath;
    // 模板来源
    private String origin;
    // 展示用的分类路径
    private String displayCategoryPath;
    
    // 服务器端版本号
    @Nullable
    private String serverVersion;
    // 模板状态
    @Nullable
    private String status;
    
    @Nullable // 预览图URL可能存在也可能不存在
    private String previewImageUrl;

    // 模板的实际物理宽度（毫米）
    private float templateWidthMm;
    // 模板的实际物理高度（毫米）
    private float templateHeightMm;

    /**
     * Leaves every string null and both sizes 0; two such entries compare equal because both codes
     * are null.
     */
    public TemplateManifestEntry() {
    }

    /**
     * Stores each argument as given, with no checks; the width and height are in millimetres.
     */
    public TemplateManifestEntry(String templateCode, String name, String localPath, String origin,
                                 String displayCategoryPath, @Nullable String serverVersion,
                                 @Nullable String status, @Nullable String previewImageUrl,
                                 float templateWidthMm, float templateHeightMm) {
        this.templateCode = templateCode;
        this.name = name;
        this.localPath = localPath;
        this.origin = origin;
        this.displayCategoryPath = displayCategoryPath;
        this.serverVersion = serverVersion;
        this.status = status;
        this.previewImageUrl = previewImageUrl;
        this.templateWidthMm = templateWidthMm;
        this.templateHeightMm = templateHeightMm;
    }

    // --- Getter 方法 ---
    public String getDisplayCategoryPath() {
        return displayCategoryPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public String getOrigin() {
        return origin;
    }

    @Nullable
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    @Nullable
    public String getServerVersion() {
        return serverVersion;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public float getTemplateHeightMm() {
        return templateHeightMm;
    }

    public float getTemplateWidthMm() {
        return templateWidthMm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison instead of instanceof, so an instance of a subclass is never
        // equal to a plain entry with the same code.
        if (o == null || getClass() != o.getClass()) return false;
        TemplateManifestEntry that = (TemplateManifestEntry) o;
        // Objects.equals makes two null codes equal and a null code unequal to any non-null code.
        return Objects.equals(templateCode, that.templateCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal entries always get the same
        // hash code.
        return Objects.hash(templateCode);
    }

    @Override
    public String toString() {
        // Leaves out serverVersion and status, so two entries that differ only in those fields
        // print the same.
        return "TemplateManifestEntry{" +
                "templateCode='" + templateCode + '\'' +
                ", name='" + name + '\'' +
                ", localPath='" + localPath + '\'' +
                ", origin='" + origin + '\'' +
                ", displayCategoryPath='" + displayCategoryPath + '\'' +
                ", previewImageUrl='" + previewImageUrl + '\'' +
                ", widthMm=" + templateWidthMm +
                ", heightMm=" + templateHeightMm +
                '}';
    }
}
