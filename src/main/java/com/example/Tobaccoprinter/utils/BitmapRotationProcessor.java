/*
 * Static helpers for rotating bitmaps. An LRU cache holds rotation matrices keyed by angle in
 * degrees. Other helpers check free heap before an allocation, measure a bitmap's size and accept
 * only right-angle rotations. recordRotation keeps running totals in static fields and mirrors
 * them into a concurrent map.
 */
package com.example.Tobaccoprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmap 旋转处理器
 *
 */
public class BitmapRotationProcessor {
    // Matrix 缓存，避免重复创建
    public static final LruCache<Integer, Matrix> matrixCache = new LruCache<Integer, Matrix>(10) {
        // LruCache calls create on a cache miss in get(), then caches the result; the cache keeps
        // at most ten angles and evicts the least recently used one.
        @Override
        protected Matrix create(Integer key) {
            Matrix matrix = new Matrix();
            matrix.postRotate(key);
            Log.d("BitmapRotationProcessor", "创建新的旋转矩阵: " + key + "度");
            return matrix;
        }
    };
    
    // 内存管理统计信息
    public static final ConcurrentHashMap<String, Long> rotationStats = new ConcurrentHashMap<>();
    public static long totalRotations = 0;
    public static long totalMemoryUsed = 0;

    /**
     * 检查是否有足够内存进行旋转操作
     * 
     * @param requiredMemory 需要的内存大小（字节）
     * @return true 如果有足够内存
     */
    public static boolean hasEnoughMemory(long requiredMemory) {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = maxMemory - usedMemory;
        
        // Strictly greater: with a 512 MB maximum and 300 MB used, 212 MB is available, so a
        // request of 212 MB or more returns false.
        boolean hasEnough = availableMemory > requiredMemory;
        
        if (!hasEnough) {
            Log.w("BitmapRotationProcessor", "内存不足 - 需要: " + (requiredMemory / 1024 / 1024) + "MB, " +
                  "可用: " + (availableMemory / 1024 / 1024) + "MB, " +
                  "最大: " + (maxMemory / 1024 / 1024) + "MB");
        }
        
        return hasEnough;
    }
    
    /**
     * 获取位图的内存大小
     * 
     * @param bitmap 位图对象
     * @return 内存大小（字节），已回收的位图返回 0
     */
    public static long getBitmapMemorySize(Bitmap bitmap) {
        // A recycled bitmap reports 0 and getAllocationByteCount is not called on it.
        if (bitmap.isRecycled()) {
            return 0;
        }
        
        return bitmap.getAllocationByteCount();
    }
    
    /**
     * 验证旋转角度是否有效
     * 
     * @param angle 旋转角度
     * @return true 如果角度有效（0, 90, 180, 270）
     */
    public static boolean isValidRotation(int angle) {
        // Only these four exact values pass; -90, 360 and 45 all return false.
        return angle == 0 || angle == 90 || angle == 180 || angle == 270;
    }
    
    /**
     * 记录旋转操作统计信息
     * 
     * @param memoryUsed 本次旋转使用的内存大小
     * @param rotationTime 旋转耗时（毫秒）
     */
    public static void recordRotation(long memoryUsed, long rotationTime) {
        totalRotations++;
        totalMemoryUsed += memoryUsed;
        
        // 更新统计信息
        rotationStats.put("totalRotations", totalRotations);
        rotationStats.put("totalMemoryUsed", totalMemoryUsed);
        // Reads totalRotationTime before it is updated two lines below. First call at 40 ms: the
        // key is absent, so the average is 40 and the total becomes 40. Second call at 60 ms: (40
        // + 60) / 2 gives 50, and the total becomes 100.
        rotationStats.put("averageRotationTime", 
            rotationStats.containsKey("totalRotationTime") 
            ? (rotationStats.get("totalRotationTime") + rotationTime) / totalRotations 
            : rotationTime);
        rotationStats.put("totalRotationTime", 
            rotationStats.getOrDefault("totalRotationTime", 0L) + rotationTime);
    }
}
