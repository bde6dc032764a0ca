/*
 * Static memory helpers. getMemoryStatus reads heap figures from Runtime and grades usage against
 * two fixed thresholds; when a Context is given it also adds the system low-memory flag from
 * ActivityManager. recordBitmapAllocation adds to a shared running total and raises a peak value
 * with a compare-and-set loop.
 */
package com.example.Tobaccoprinter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 内存监控工具类
 * 
 * 提供内存状态查询和位图分配统计功能
 */
public class MemoryMonitor {
    /**
     * Running total of bytes passed to recordBitmapAllocation.
     */
    public static final AtomicLong allocatedBytes = new AtomicLong(0);
    /**
     * Highest value the total has reached; it never goes down.
     */
    public static final AtomicLong peakAllocatedBytes = new AtomicLong(0);
    public static volatile long lastUsedBytes = 0;
    public static volatile int sampleCount = 0;
    
    // 内存使用阈值（相对于最大堆内存的百分比）
    public static final float WARNING_THRESHOLD = 0.75f;  // 75% 预警
    /**
     * Both thresholds are compared with >=, so a ratio of exactly 0.90 counts as CRITICAL.
     */
    public static final float CRITICAL_THRESHOLD = 0.90f; // 90% 严重
    
    /**
     * 内存使用状态枚举
     */
    public enum MemoryLevel {
        NORMAL("正常"),
        WARNING("警告"),
        CRITICAL("严重");
        
        public final String label;
        
        MemoryLevel(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
    }
    
    /**
     * 内存状态信息
     */
    public static class MemoryStatus {
        public long maxBytes;
        public long usedBytes;
        public float usageRatio;
        public MemoryLevel level;
        public boolean lowMemory;
        
        @Override
        public String toString() {
            // The MB figures are truncated by integer division; a ratio of 0.781 prints as 78.1%.
            return String.format("Memory[%.1f%%, %dMB/%dMB, %s]",
                usageRatio * 100,
                usedBytes / 1024 / 1024,
                maxBytes / 1024 / 1024,
                level);
        }
    }
    
    /**
     * 获取当前内存状态
     * 
     * @param context 应用上下文（可选，用于获取系统低内存信息）
     * @return 内存状态信息
     */
    public static MemoryStatus getMemoryStatus(Context context) {
        Runtime runtime = Runtime.getRuntime();
        
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // Used memory is measured against the maximum heap, not the currently allocated heap: 200
        // MB used of 256 MB gives about 0.78, which is WARNING.
        float usageRatio = (float) usedMemory / maxMemory;
        
        MemoryStatus status = new MemoryStatus();
        status.maxBytes = maxMemory;
        status.usedBytes = usedMemory;
        status.usageRatio = usageRatio;
        
        // 确定内存级别
        if (usageRatio >= CRITICAL_THRESHOLD) {
            status.level = MemoryLevel.CRITICAL;
        } else if (usageRatio >= WARNING_THRESHOLD) {
            status.level = MemoryLevel.WARNING;
        } else {
            status.level = MemoryLevel.NORMAL;
        }
        
        // 检查系统低内存状态（如果提供了 context）
        if (context != null) {
            ActivityManager am = (ActivityManager) 
                context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                status.lowMemory = memInfo.lowMemory;
            }
        }
        
        return status;
    }
    
    /**
     * 记录内存分配（用于统计）
     * 
     * @param bytes 分配的字节数
     */
    public static void recordBitmapAllocation(long bytes) {
        // A negative byte count lowers the total, but the peak stays where it was.
        long total = allocatedBytes.addAndGet(bytes);
        
        // 更新峰值
        long currentPeak;
        // Retries until the peak is at least this total. If another thread changes the peak
        // between get and compareAndSet, the loop reads it again; it stops as soon as the stored
        // peak is not below the total.
        do {
            currentPeak = peakAllocatedBytes.get();
            if (total > currentPeak) {
                if (peakAllocatedBytes.compareAndSet(currentPeak, total)) {
                    break;
                }
            } else {
                break;
            }
        } while (true);
        
        Log.d("MemoryMonitor", "位图内存分配: +" + (bytes / 1024) + "KB, " +
              "总计: " + (total / 1024 / 1024) + "MB");
    }
}
