/*
 * One carousel slide: an image resource ID paired with the link to open when it is tapped. Both
 * values are set in the constructor, have no setters, and are only read back through getters or
 * printed by toString.
 */
package com.example.Tobaccoprinter.model;

/**
 * 轮播图数据模型
 */
public class BannerItem {
    private int imageResId;     // 图片资源 ID
    private String targetUrl;   // 点击跳转的目标链接

    public BannerItem(int imageResId, String targetUrl) {
        this.imageResId = imageResId;
        this.targetUrl = targetUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "imageResId=" + imageResId +
                ", targetUrl='" + targetUrl + '\'' +
                '}';
    }
}
