/*
 * Brings the local template manifest up to date with the cloud template list, working on one
 * background worker thread. A sync fetches the cloud list and keeps only the local entries of
 * cloud origin, keyed by template code. It downloads each cloud template that is missing, has a
 * different version or has lost its file, then rewrites its manifest entry. Callback-based
 * CloudTemplateManager calls are made blocking by polling completion flags every 100 ms. Because
 * performSync and updateTemplates share the single worker, their jobs run one after another. The
 * last sync time kept by CloudTemplateManager decides whether autoSync runs.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import android.content.Context;
import android.util.Log;

import com.example.Tobaccoprinter.manager.LocalTemplateManifestManager;
import com.example.Tobaccoprinter.model.TemplateManifestEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模板同步管理器
 * 负责从云端下载模板到本地、版本检查、自动更新等功能
 */
public class TemplateSyncManager {
    
    private static final String TAG = "TemplateSyncManager";
    
    // 同步间隔（毫秒）- 每天同步一次
    private static final long SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    
    private Context context;
    /**
     * Holds the last sync time and performs every network call here; all blocking waits in this
     * class wait on its callbacks.
     */
    private CloudTemplateManager cloudManager;
    private LocalTemplateManifestManager localManager;
    /**
     * Single worker thread, so sync and batch-update jobs run strictly in submission order, and a
     * job stuck in a polling loop delays every job queued behind it.
     */
    private ExecutorService executorService;
    
    /**
     * For one job, onSyncStarted comes first, then progress calls, then either onSyncCompleted or
     * onSyncError; performSync and updateTemplates call these on the worker thread.
     */
    public interface SyncCallback {
        void onSyncStarted();
        void onSyncProgress(int progress, String message);
        void onSyncCompleted(SyncResult result);
        void onSyncError(String error);
    }
    
    /**
     * Mutable tally filled by one worker job; totalProcessed is the input size, so up-to-date
     * skips show only as the gap, e.g. 5 processed with 1 new, 1 updated and 1 failed means 2 were
     * skipped.
     */
    public static class SyncResult {
        public int newTemplatesCount = 0;
        public int updatedTemplatesCount = 0;
        public int totalProcessed = 0;
        public List<String> failedDownloads = new ArrayList<>();
        public long syncDuration = 0;
        
        /**
         * Joins only the non-zero parts with a full-width comma, e.g. new=2, updated=0, failed=1
         * gives "新增 2 个模板，1 个下载失败"; an empty result, such as autoSync's skip result, gives the
         * up-to-date message.
         */
        public String getSummary() {
            if (!hasChanges() && failedDownloads.isEmpty()) {
                return "所有模板都是最新的";
            }
            
            StringBuilder summary = new StringBuilder();
            
            if (newTemplatesCount > 0) {
                summary.append("新增 ").append(newTemplatesCount).append(" 个模板");
            }
            
            if (updatedTemplatesCount > 0) {
                if (summary.length() > 0) summary.append("，");
                summary.append("更新 ").append(updatedTemplatesCount).append(" 个模板");
            }
            
            if (!failedDownloads.isEmpty()) {
                if (summary.length() > 0) summary.append("，");
                summary.append(failedDownloads.size()).append(" 个下载失败");
            }
            
            return summary.toString();
        }
        
        /**
         * Failed downloads do not count as changes.
         */
        public boolean hasChanges() {
            return newTemplatesCount > 0 || updatedTemplatesCount > 0;
        }
    }
    
    /**
     * 构造函数
     */
    public TemplateSyncManager(Context context, LocalTemplateManifestManager localManager) {
        // The application context is kept so this long-lived manager does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.localManager = localManager;
        this.cloudManager = new CloudTemplateManager(context);
        this.executorService = Executors.newSingleThreadExecutor();
    }
    
    /**
     * 检查是否需要同步
     */
    public boolean needsSync() {
        long lastSyncTime = cloudManager.getLastSyncTime();
        return System.currentTimeMillis() - lastSyncTime > SYNC_INTERVAL_MS;
    }
    
    /**
     * 手动触发同步
     */
    public void forceSync(SyncCallback callback) {
        // isForced only changes the log line; both paths run the same job and both store a new
        // last sync time.
        performSync(callback, true);
    }
    
    /**
     * 自动同步（根据时间间隔）
     */
    public void autoSync(SyncCallback callback) {
        // When not due, completes at once on the caller's thread with an empty SyncResult and
        // without calling onSyncStarted.
        if (needsSync()) {
            performSync(callback, false);
        } else {
            Log.d(TAG, "Sync not needed yet");
            if (callback != null) {
                callback.onSyncCompleted(new SyncResult());
            }
        }
    }
    
    /**
     * 执行同步操作
     */
    private void performSync(SyncCallback callback, boolean isForced) {
        // Queued on the worker; the method returns before any network work starts.
        executorService.execute(() -> {
            long startTime = System.currentTimeMillis();
            SyncResult result = new SyncResult();
            
            try {
                if (callback != null) {
                    callback.onSyncStarted();
                    callback.onSyncProgress(0, "获取云模板列表...");
                }
                
                Log.d(TAG, "Starting template sync (force: " + isForced + ")");
                
                // 1. 获取云模板列表
                List<CloudTemplateInfo> cloudTemplates = getCloudTemplateList();
                // An empty list is reported as an error and the job returns before the last sync
                // time is stored, so the next autoSync tries again.
                if (cloudTemplates == null || cloudTemplates.isEmpty()) {
                    Log.w(TAG, "No cloud templates available or failed to fetch list");
                    if (callback != null) {
                        callback.onSyncError("无法获取云模板列表或列表为空");
                    }
                    return;
                }
                
                Log.d(TAG, "Found " + cloudTemplates.size() + " cloud templates");
                
                // 2. 获取本地清单
                List<TemplateManifestEntry> localTemplates = getLocalCloudTemplates();
                Map<String, TemplateManifestEntry> localTemplateMap = createTemplateMap(localTemplates);
                
                Log.d(TAG, "Found " + localTemplates.size() + " local cloud templates");
                
                result.totalProcessed = cloudTemplates.size();
                
                // 3. 逐个处理云模板
                for (int i = 0; i < cloudTemplates.size(); i++) {
                    CloudTemplateInfo cloudTemplate = cloudTemplates.get(i);
                    
                    if (callback != null) {
                        // Progress is i*100/n before each item and never reaches 100, e.g. n=3
                        // reports 0, 33, 66.
                        int progress = (i * 100) / cloudTemplates.size();
                        callback.onSyncProgress(progress, "同步模板: " + cloudTemplate.name);
                    }
                    
                    try {
                        if (shouldDownloadTemplate(cloudTemplate, localTemplateMap)) {
                            Log.d(TAG, "Downloading template: " + cloudTemplate.templateId + " (" + cloudTemplate.name + ")");
                            
                            downloadAndSaveTemplate(cloudTemplate);
                            
                            // Uses the map built before the loop, so new versus updated is judged
                            // against the manifest as it was when the sync started.
                            if (localTemplateMap.containsKey(cloudTemplate.templateId)) {
                                result.updatedTemplatesCount++;
                                Log.d(TAG, "Updated template: " + cloudTemplate.templateId);
                            } else {
                                result.newTemplatesCount++;
                                Log.d(TAG, "Added new template: " + cloudTemplate.templateId);
                            }
                        } else {
                            Log.d(TAG, "Skipping template (up to date): " + cloudTemplate.templateId);
                        }
                        
                    } catch (Exception e) {
                        // A failed template is recorded by name, or by id if the name is null, and
                        // the loop goes on; the last sync time is still stored afterwards, so
                        // failures wait for the next due sync or a forced one.
                        Log.e(TAG, "Failed to sync template: " + cloudTemplate.templateId + " (" + cloudTemplate.name + ")", e);
                        result.failedDownloads.add(cloudTemplate.name != null ? cloudTemplate.name : cloudTemplate.templateId);
                    }
                }
                
                // 4. 更新最后同步时间
                cloudManager.setLastSyncTime(System.currentTimeMillis());
                
                result.syncDuration = System.currentTimeMillis() - startTime;
                
                Log.d(TAG, "Sync completed: " + result.getSummary() + " (duration: " + result.syncDuration + "ms)");
                
                if (callback != null) {
                    callback.onSyncCompleted(result);
                }
                
            } catch (Exception e) {
                // Also receives list-fetch errors and interruption from the blocking helpers, and
                // exceptions thrown by the callback itself.
                Log.e(TAG, "Sync failed with exception", e);
                if (callback != null) {
                    callback.onSyncError(e.getMessage() != null ? "同步失败：" + e.getMessage() : "同步失败");
                }
            }
        });
    }
    
    /**
     * 获取云模板列表（同步版本）
     */
    private List<CloudTemplateInfo> getCloudTemplateList() throws Exception {
        // Blocks the worker until onSuccess or onError has fired or the thread is interrupted,
        // checking every 100 ms.
        List<CloudTemplateInfo> result = new ArrayList<>();
        final Exception[] error = new Exception[1];
        // Callbacks may run on another thread; writing result or error before setting this flag,
        // and reading them only after seeing it set, makes those writes visible here.
        final AtomicBoolean completed = new AtomicBoolean(false);
        
        cloudManager.getCloudTemplateList(new CloudTemplateManager.CloudTemplateCallback<List<CloudTemplateInfo>>() {
            @Override
            public void onSuccess(List<CloudTemplateInfo> templateList) {
                result.addAll(templateList);
                completed.set(true);
            }
            
            @Override
            public void onError(String errorMsg) {
                error[0] = new Exception(errorMsg);
                completed.set(true);
            }
            
            @Override
            public void onProgress(int progress) {
                // 不需要进度回调
            }
        });
        
        // 等待完成
        while (!completed.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning it into a plain Exception, which
                // performSync reports as a sync failure.
                Thread.currentThread().interrupt();
                throw new Exception("操作被中断");
            }
        }
        
        if (error[0] != null) {
            throw error[0];
        }
        
        return result;
    }
    
    /**
     * 获取本地的云模板列表
     */
    private List<TemplateManifestEntry> getLocalCloudTemplates() {
        // Only entries whose origin is cloud_downloaded or cloud_preset are compared; a cloud
        // template whose id matches a local entry of any other origin is therefore downloaded and
        // counted as new.
        List<TemplateManifestEntry> allLocal = localManager.getEntries();
        List<TemplateManifestEntry> cloudLocal = new ArrayList<>();
        
        for (TemplateManifestEntry entry : allLocal) {
            if ("cloud_downloaded".equals(entry.getOrigin()) || "cloud_preset".equals(entry.getOrigin())) {
                cloudLocal.add(entry);
            }
        }
        
        return cloudLocal;
    }
    
    /**
     * 创建模板映射表
     */
    private Map<String, TemplateManifestEntry> createTemplateMap(List<TemplateManifestEntry> templates) {
        Map<String, TemplateManifestEntry> map = new HashMap<>();
        for (TemplateManifestEntry template : templates) {
            // The manifest's template code is matched against the cloud templateId; if two entries
            // share a code, the later one wins.
            map.put(template.getTemplateCode(), template);
        }
        return map;
    }
    
    /**
     * 判断是否应该下载模板
     */
    private boolean shouldDownloadTemplate(CloudTemplateInfo cloudTemplate, Map<String, TemplateManifestEntry> localTemplateMap) {
        // Downloads when the template has no local entry, when its serverVersion is null or
        // differs as a string from the cloud version (an older cloud version also triggers it), or
        // when its file is gone.
        TemplateManifestEntry localTemplate = localTemplateMap.get(cloudTemplate.templateId);
        
        if (localTemplate == null) {
            // 本地不存在，需要下载
            return true;
        }
        
        // 比较版本号
        if (localTemplate.getServerVersion() == null || 
            !localTemplate.getServerVersion().equals(cloudTemplate.version)) {
            return true;
        }
        
        // 检查本地文件是否存在
        File localFile = new File(context.getFilesDir(), localTemplate.getLocalPath());
        // The path is resolved under the app files directory; a missing file forces a re-download
        // even though the version matches.
        return !localFile.exists();
    }
    
    /**
     * 下载并保存模板
     */
    private void downloadAndSaveTemplate(CloudTemplateInfo cloudTemplate) throws Exception {
        // One-element arrays let the anonymous callbacks write results, since they can only
        // capture effectively final locals.
        final File[] downloadedFile = new File[1];
        final String[] localPreviewPath = new String[1];
        final Exception[] error = new Exception[1];
        final AtomicBoolean completed = new AtomicBoolean(false);
        // The wait below ends only when both the template flag and this preview flag are set.
        final AtomicBoolean previewCompleted = new AtomicBoolean(false);
        
        // 1. 下载模板文件
        cloudManager.downloadTemplate(cloudTemplate.templateId, new CloudTemplateManager.CloudTemplateCallback<File>() {
            @Override
            public void onSuccess(File file) {
                downloadedFile[0] = file;
                completed.set(true);
            }
            
            @Override
            public void onError(String errorMsg) {
                error[0] = new Exception(errorMsg);
                completed.set(true);
            }
            
            @Override
            public void onProgress(int progress) {
                // 模板文件下载进度不影响主进度
            }
        });
        
        // 2. 下载预览图（如果有的话）
        if (cloudTemplate.previewUrl != null && !cloudTemplate.previewUrl.isEmpty()) {
            // The preview request is issued without waiting for the template download to report
            // back.
            cloudManager.downloadPreviewImage(cloudTemplate.templateId, cloudTemplate.previewUrl, 
                new CloudTemplateManager.CloudTemplateCallback<String>() {
                @Override
                public void onSuccess(String previewPath) {
                    localPreviewPath[0] = previewPath;
                    previewCompleted.set(true);
                }
                
                @Override
                public void onError(String errorMsg) {
                    Log.w(TAG, "Preview download failed for " + cloudTemplate.templateId + ": " + errorMsg);
                    // 预览图下载失败不影响模板下载，使用原始URL
                    localPreviewPath[0] = cloudTemplate.previewUrl;
                    previewCompleted.set(true);
                }
                
                @Override
                public void onProgress(int progress) {
                    // 预览图下载进度不需要特殊处理
                }
            });
        } else {
            // Without a preview URL this flag is set immediately, so the wait depends only on the
            // template file.
            previewCompleted.set(true);
        }
        
        // 等待所有下载完成
        while (!completed.get() || !previewCompleted.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new Exception("下载被中断");
            }
        }
        
        // A template download error is thrown only after both waits are done, so no manifest
        // update is made for that template.
        if (error[0] != null) {
            throw error[0];
        }
        
        // 更新云模板信息中的本地预览图路径
        if (localPreviewPath[0] != null) {
            // Mutates the caller's CloudTemplateInfo; updateLocalManifest reads localPreviewPath
            // from it next.
            cloudTemplate.localPreviewPath = localPreviewPath[0];
        }
        
        // 3. 更新本地清单
        updateLocalManifest(cloudTemplate, downloadedFile[0]);
    }
    
    /**
     * 下载模板文件
     */
    private void downloadTemplate(String templateId) throws Exception {
        // Same polling wait as getCloudTemplateList, but the downloaded File is discarded; only
        // success or failure matters to updateTemplates.
        final AtomicBoolean completed = new AtomicBoolean(false);
        final Exception[] error = new Exception[1];
        
        cloudManager.downloadTemplate(templateId, new CloudTemplateManager.CloudTemplateCallback<File>() {
            @Override
            public void onSuccess(File file) {
                completed.set(true);
            }
            
            @Override
            public void onError(String errorMsg) {
                error[0] = new Exception(errorMsg);
                completed.set(true);
            }
            
            @Override
            public void onProgress(int progress) {
                // 不需要进度回调
            }
        });
        
        // 等待完成
        while (!completed.get()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new Exception("下载被中断");
            }
        }
        
        if (error[0] != null) {
            throw error[0];
        }
    }
    
    /**
     * 更新本地清单
     */
    private void updateLocalManifest(CloudTemplateInfo cloudTemplate, File downloadedFile) {
        // The local path is built from the id alone, e.g. id A1 gives
        // CloudTemplates/Downloaded/A1.json, and shouldDownloadTemplate later checks that path for
        // existence. The origin is always cloud_downloaded.
        try {
            // 构建本地路径
            String localPath = "CloudTemplates/Downloaded/" + cloudTemplate.templateId + ".json";
            
            // 使用本地预览图路径（如果下载成功）或原始URL
            String previewImagePath = (cloudTemplate.localPreviewPath != null && !cloudTemplate.localPreviewPath.isEmpty()) 
                ? cloudTemplate.localPreviewPath : cloudTemplate.previewUrl;
            
            // 创建清单条目
            TemplateManifestEntry entry = new TemplateManifestEntry(
                cloudTemplate.templateId,
                cloudTemplate.name,
                localPath,
                "cloud_downloaded",
                cloudTemplate.category,
                cloudTemplate.version,
                "downloaded",
                previewImagePath, // 使用本地预览图路径
                cloudTemplate.widthMm,
                cloudTemplate.heightMm
            );
            
            // 添加到本地清单
            localManager.addOrUpdateEntry(entry);
            
            Log.d(TAG, "Template saved to local manifest: " + cloudTemplate.templateId + 
                  " with origin: cloud_downloaded, preview: " + previewImagePath);
            
        } catch (Exception e) {
            // Errors are only logged, so performSync still counts the template as new or updated.
            Log.e(TAG, "Failed to update local manifest for template: " + cloudTemplate.templateId, e);
        }
    }
    
    /**
     * 检查模板更新
     */
    public void checkUpdates(CloudTemplateManager.CloudTemplateCallback<List<TemplateUpdateInfo>> callback) {
        // Passes straight through to CloudTemplateManager without using the worker; the callback
        // arrives wherever that manager calls it.
        cloudManager.checkTemplateUpdates(callback);
    }
    
    /**
     * 批量更新模板
     */
    public void updateTemplates(List<TemplateUpdateInfo> updates, SyncCallback callback) {
        // Queued on the same single worker as performSync. Each entry is downloaded with no
        // version check, a listed manifest entry takes the new version, every success counts as
        // updated, and the last sync time is left unchanged.
        executorService.execute(() -> {
            long startTime = System.currentTimeMillis();
            SyncResult result = new SyncResult();
            result.totalProcessed = updates.size();
            
            try {
                if (callback != null) {
                    callback.onSyncStarted();
                }
                
                for (int i = 0; i < updates.size(); i++) {
                    TemplateUpdateInfo update = updates.get(i);
                    
                    if (callback != null) {
                        int progress = (i * 100) / updates.size();
                        callback.onSyncProgress(progress, "更新模板: " + update.templateName);
                    }
                    
                    try {
                        downloadTemplate(update.templateId);
                        // Looks up by template code in the manifest's entriesByCode map; only an
                        // entry found there gets the new version written.
                        TemplateManifestEntry old = localManager.entriesByCode.get(update.templateId);
                        if (old != null) {
                            // Rebuilds the entry with every field copied except the server
                            // version, now latestVersion, and the status "downloaded".
                            localManager.addOrUpdateEntry(new TemplateManifestEntry(old.getTemplateCode(), old.getName(),
                                old.getLocalPath(), old.getOrigin(), old.getDisplayCategoryPath(), update.latestVersion,
                                "downloaded", old.getPreviewImageUrl(), old.getTemplateWidthMm(), old.getTemplateHeightMm()));
                        }
                        result.updatedTemplatesCount++;
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to update template: " + update.templateId, e);
                        // Failures are recorded by templateName alone, which may be null, unlike
                        // performSync's fallback to the id.
                        result.failedDownloads.add(update.templateName);
                    }
                }
                
                result.syncDuration = System.currentTimeMillis() - startTime;
                
                if (callback != null) {
                    callback.onSyncCompleted(result);
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Batch update failed", e);
                if (callback != null) {
                    // Passes the raw exception message, which may be null.
                    callback.onSyncError(e.getMessage());
                }
            }
        });
    }
    
    /**
     * 关闭资源
     */
    public void shutdown() {
        // Queued jobs still run to completion; execute calls made after this throw
        // RejectedExecutionException.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
