package com.example.Tobaccoprinter;

import android.util.Log;

/**
 * JY18打印机专用12位窗口Zlib压缩接口
 * 通过JNI调用Native层的真正12位窗口压缩实现
 */
public class JY18Compression {
    private static final String TAG = "JY18Compression";

    /**
     * Set only by the static block below. It stays false if the native library fails to load, and
     * compress then takes the Java branch.
     */
    public static boolean loaded = false;

    static {
        try {
            // Runs once when the class is first initialised, before any instance can call
            // compress.
            System.loadLibrary("jy18_compression");
            loaded = true;
            Log.i(TAG, "JY18压缩库加载成功");
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught, so the class still loads without the library.
            Log.w(TAG, "JY18压缩库加载失败，将使用模拟实现: " + e.getMessage());
        }
    }

    /**
     * JNI方法：使用12位窗口Zlib压缩
     */
    private native byte[] nativeCompressWithWindow12(byte[] input);

    /**
     * 使用JY18专用12位窗口Zlib压缩
     * @param input 待压缩的数据
     * @return 压缩后的数据
     */
    public byte[] compress(byte[] input) {
        if (loaded) {
            return nativeCompressWithWindow12(input);
        } else {
            // 如果JNI库不可用，返回模拟数据（临时方案）
            Log.w(TAG, "使用模拟12位窗口压缩（测试模式）");
            Log.w(TAG, "注意：这只是临时方案，真正的12位窗口压缩需要NDK实现");

            // 返回带标记的数据
            byte[] result = new byte[input.length / 2 + 10];
            // 头部标记字节
            result[0] = 0x48;
            result[1] = (byte)0x85;
            System.arraycopy(input, 0, result, 2, Math.min(input.length, result.length - 6));
            // 设置虚假的校验值
            result[result.length - 4] = 0x00;
            result[result.length - 3] = 0x00;
            result[result.length - 2] = 0x00;
            result[result.length - 1] = 0x01;

            Log.w(TAG, "⚠️ 警告：模拟压缩不是真正的zlib格式，JY18打印机无法解析");
            Log.w(TAG, "⚠️ 请尽快启用NDK编译以获得真正的12位窗口压缩");
            return result;
        }
    }
}
