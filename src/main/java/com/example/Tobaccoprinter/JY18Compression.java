/*
 * Builds a zlib stream whose window is 4 KB. A static initializer tries to load a native library
 * and records success in `loaded`. `compress` then either hands the input to the native method, or
 * builds the stream in Java from a two-byte header, raw deflate data fed in 4096-byte slices, a
 * final block and an Adler-32 trailer.
 */
package com.example.Tobaccoprinter;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

/**
 * JY18打印机专用12位窗口Zlib压缩接口
 * 通过JNI调用Native层的真正12位窗口压缩实现
 */
public class JY18Compression {
    private static final String TAG = "JY18Compression";

    /**
     * Public and non-final; it becomes true only after loadLibrary returns. The empty catch keeps
     * it false, so `compress` falls back to the Java path.
     */
    public static boolean loaded = false;

    static {
        try {
            System.loadLibrary("jy18_compression");
            loaded = true;
            Log.i(TAG, "JY18压缩库加载成功");
        } catch (UnsatisfiedLinkError e) {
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
            // zlib流：头部0x48为12位（4KB）窗口；每次最多送入4096字节并完全刷新，匹配不会越过窗口
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            result.write(0x48);
            // The check byte makes the 16-bit header a multiple of 31, e.g. 0x4800 = 18432, 18432
            // % 31 = 18, 31 - 18 = 13, giving 0x48 0x0D = 18445 = 31 × 595.
            result.write(31 - (0x48 << 8) % 31);
            // nowrap = true yields raw deflate with no header or trailer, since both are written
            // by hand here.
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            byte[] buffer = new byte[8192];
            int count;
            for (int offset = 0; offset < input.length; offset += 4096) {
                deflater.setInput(input, offset, Math.min(4096, input.length - offset));
                do {
                    count = deflater.deflate(buffer, 0, buffer.length, Deflater.FULL_FLUSH);
                    result.write(buffer, 0, count);
                } while (count == buffer.length);
            }
            // For empty input the slice loop never runs, so the output is the header, an empty
            // final block and the trailer 00 00 00 01.
            deflater.finish();
            while (!deflater.finished()) {
                count = deflater.deflate(buffer);
                result.write(buffer, 0, count);
            }
            // Frees the deflater's native memory, which garbage collection alone does not release
            // promptly.
            deflater.end();
            // 尾部为原数据的Adler-32校验值（大端）
            Adler32 adler = new Adler32();
            adler.update(input);
            long check = adler.getValue();
            for (int shift = 24; shift >= 0; shift -= 8) {
                // Writes the high byte first; write(int) keeps only the low 8 bits of each shifted
                // value.
                result.write((int) (check >> shift));
            }
            return result.toByteArray();
        }
    }
}
