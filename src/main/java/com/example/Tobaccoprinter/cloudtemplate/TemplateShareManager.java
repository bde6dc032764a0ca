/*
 * Uploads a local JSON template to the cloud or looks up an existing share link, reporting
 * progress and outcome through a ShareCallback. Both public operations queue work on one
 * single-threaded executor, so tasks run one at a time in submission order and callbacks arrive on
 * that worker thread. Inside each task the callback API of CloudTemplateManager is turned into a
 * blocking wait: its callback fills one-element arrays and counts down a latch that the task polls
 * before reporting. After shutdown the executor rejects new requests.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import android.content.Context;
import android.util.Log;

import com.example.Tobaccoprinter.MiscUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模板分享管理器
 * 支持获取已存在的分享链接
 */
public class TemplateShareManager {
    private static final String TAG = "TemplateShareManager";
    
    private Context context;
    private CloudTemplateManager cloudManager;
    private ExecutorService executorService;
    
    public TemplateShareManager(Context context) {
        // Only the application context is kept in this field, while the cloud manager receives the
        // context exactly as passed in.
        this.context = context.getApplicationContext();
        this.cloudManager = new CloudTemplateManager(context);
        // One worker thread serialises every share and lookup task, so a task still waiting on the
        // cloud delays all later ones.
        this.executorService = Executors.newSingleThreadExecutor();
    }
    
    /**
     * 分享回调接口
     */
    public interface ShareCallback {
        void onShareStarted();
        void onShareProgress(int progress, String message);
        void onShareCompleted(CloudTemplateShareResult result);
        void onShareError(String error);
    }
    
    /**
     * 上传模板并生成分享链接
     */
    public void shareTemplate(File templateFile, String customName, String description, ShareCallback callback) {
        // This check runs on the caller's thread, so a missing file is reported synchronously
        // before anything is queued, unlike later errors, which arrive on the worker thread.
        if (templateFile == null || !templateFile.exists()) {
            if (callback != null) {
                callback.onShareError("模板文件不存在");
            }
            return;
        }
        
        executorService.execute(() -> {
            try {
                if (callback != null) {
                    callback.onShareStarted();
                    callback.onShareProgress(10, "准备上传模板...");
                }
                
                // 验证模板文件
                if (!validateTemplateFile(templateFile)) {
                    throw new Exception("模板文件格式不正确");
                }
                
                if (callback != null) {
                    callback.onShareProgress(30, "上传模板到云端...");
                }
                
                // 使用同步方式处理异步调用
                CloudTemplateShareResult[] result = new CloudTemplateShareResult[1];
                Exception[] error = new Exception[1];
                CountDownLatch completed = new CountDownLatch(1);
                
                cloudManager.uploadTemplate(templateFile, customName, description, 
                    new CloudTemplateManager.CloudTemplateCallback<CloudTemplateShareResult>() {
                    @Override
                    public void onSuccess(CloudTemplateShareResult shareResult) {
                        result[0] = shareResult;
                        completed.countDown();
                    }
                    
                    @Override
                    public void onError(String errorMessage) {
                        error[0] = new Exception(errorMessage);
                        completed.countDown();
                    }
                    
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            // The upload's own percent goes through MiscUtils.scaleAndOffset with
                            // 60, 100 and 30 before being reported, while the message text keeps
                            // the raw percent.
                            int mappedProgress = MiscUtils.scaleAndOffset(progress, 60, 100, 30);
                            callback.onShareProgress(mappedProgress, "上传中... " + progress + "%");
                        }
                    }
                });
                
                // 等待异步操作完成
                while (completed.getCount() > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored before throwing, and the thrown exception
                        // reaches the caller through onShareError in the catch below.
                        Thread.currentThread().interrupt();
                        throw new Exception("操作被中断");
                    }
                }
                
                if (error[0] != null) {
                    throw error[0];
                }
                
                if (callback != null) {
                    callback.onShareProgress(100, "分享完成");
                    callback.onShareCompleted(result[0]);
                }
                
                Log.d(TAG, "Template shared successfully: " + result[0].templateId);
                
            } catch (Exception e) {
                // Every failure, whether validation, interruption or the cloud's error text,
                // reaches the caller only as e.getMessage(), without the exception object.
                Log.e(TAG, "Failed to share template", e);
                if (callback != null) {
                    callback.onShareError(e.getMessage());
                }
            }
        });
    }
    
    
    /**
     * 验证模板文件
     */
    private boolean validateTemplateFile(File templateFile) {
        try {
            // 检查文件扩展名
            String fileName = templateFile.getName().toLowerCase();
            if (!fileName.endsWith(".json")) {
                return false;
            }
            
            // 检查文件大小（按整MB计不超过10MB）
            long fileSizeMb = templateFile.length() / 1048576L;
            if (fileSizeMb > 10L) {
                Log.w(TAG, "Template file too large: " + fileSizeMb + "MB");
                return false;
            }
            
            return true;
            
        } catch (Exception e) {
            // Any exception while reading the name or length counts as an invalid file instead of
            // propagating.
            Log.e(TAG, "Error validating template file", e);
            return false;
        }
    }
    
    
    /**
     * 获取已存在的分享链接
     */
    public void getExistingShareLink(String templateId, ShareCallback callback) {
        executorService.execute(() -> {
            try {
                if (callback != null) {
                    callback.onShareStarted();
                    // The lookup has no intermediate steps, so reported progress goes from 50
                    // straight to 100.
                    callback.onShareProgress(50, "查询分享链接...");
                }
                
                // 使用同步方式处理异步调用
                String[] shareUrl = new String[1];
                Exception[] error = new Exception[1];
                CountDownLatch completed = new CountDownLatch(1);
                
                cloudManager.generateShareLink(templateId, new CloudTemplateManager.CloudTemplateCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        shareUrl[0] = url;
                        completed.countDown();
                    }
                    
                    @Override
                    public void onError(String errorMessage) {
                        error[0] = new Exception(errorMessage);
                        completed.countDown();
                    }
                    
                    @Override
                    public void onProgress(int progress) {
                        // 查询链接不需要进度回调
                    }
                });
                
                // 等待异步操作完成
                while (completed.getCount() > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new Exception("操作被中断");
                    }
                }
                
                if (error[0] != null) {
                    throw error[0];
                }
                
                // The result is built locally: the constructor's pending status is replaced,
                // uploadTime holds the lookup time, and qrCodeUrl and reviewMessage stay unset.
                CloudTemplateShareResult result = new CloudTemplateShareResult();
                result.templateId = templateId;
                result.shareUrl = shareUrl[0];
                result.status = "approved"; // 已存在的链接默认为已审核状态
                
                if (callback != null) {
                    callback.onShareProgress(100, "获取成功");
                    callback.onShareCompleted(result);
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Failed to get existing share link", e);
                if (callback != null) {
                    callback.onShareError(e.getMessage());
                }
            }
        });
    }
    
    /**
     * 获取建议的模板分类列表
     */
    public String[] getSuggestedCategories() {
        // A fresh array is built on each call, so callers may modify it; each sub-entry repeats
        // its parent category before the slash.
        return new String[]{
            "价格标签",
            "价格标签/烟草",
            "价格标签/食品",
            "价格标签/服装",
            "商品标签",
            "商品标签/电子产品",
            "商品标签/家居用品",
            "促销标签",
            "促销标签/打折",
            "促销标签/新品",
            "库存管理",
            "库存管理/入库",
            "库存管理/出库",
            "其他"
        };
    }
    
    /**
     * 检查模板是否已分享（始终返回false）
     */
    public boolean isTemplateShared(String templateId) {
        return false;
    }
    
    /**
     * 关闭资源
     */
    public void shutdown() {
        // The guard makes repeated calls harmless; shutdown lets tasks already queued finish but
        // accepts no new ones.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
