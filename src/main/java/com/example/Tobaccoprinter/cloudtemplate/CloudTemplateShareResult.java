/*
 * Holds the outcome of sharing a template to the cloud, meaning its id, links, review status and
 * upload time, with helpers that turn the status string into a Chinese label or boolean checks.
 */
package com.example.Tobaccoprinter.cloudtemplate;

/**
 * 云端模板共享结果数据类
 * 表示模板共享到云端后返回的结果信息
 */
public class CloudTemplateShareResult {
    
    public String templateId;           // 模板ID
    public String shareUrl;             // 分享链接
    public String qrCodeUrl;            // 二维码链接
    public String status;               // 模板状态: pending_review, approved, rejected
    public String reviewMessage;        // 审核消息
    public long uploadTime;             // 上传时间
    
    public CloudTemplateShareResult() {
        // A new result starts as pending review, stamped with the current epoch milliseconds;
        // callers overwrite fields afterwards.
        this.status = "pending_review";
        this.uploadTime = System.currentTimeMillis();
    }
    
    /**
     * 获取状态描述
     */
    public String getStatusDescription() {
        // A null status throws NullPointerException here, while any unrecognised value falls to
        // the default label.
        switch (status) {
            case "pending_review":
                return "等待审核中";
            case "approved":
                return "审核通过，已发布";
            case "rejected":
                return "审核未通过";
            default:
                return "未知状态";
        }
    }
    
    /**
     * 检查是否已通过审核
     */
    public boolean isApproved() {
        // Comparing with the literal first makes these checks tolerate null: a null status makes
        // all three return false.
        return "approved".equals(status);
    }
    
    /**
     * 检查是否正在审核中
     */
    public boolean isPendingReview() {
        return "pending_review".equals(status);
    }
    
    /**
     * 检查是否被拒绝
     */
    public boolean isRejected() {
        return "rejected".equals(status);
    }
    
    @Override
    public String toString() {
        return "CloudTemplateShareResult{" +
                "templateId='" + templateId + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", status='" + status + '\'' +
                ", uploadTime=" + uploadTime +
                '}';
    }
}
