package com.normefen.LeYinPrint;

import android.graphics.Bitmap;

/**
 * Grey conversion, resizing and the 16x16 ordered-dither matrix that PrintHelper.printRasterImage
 * uses to turn a picture into printer dots.
 */
public class ImageProcessing {

    /**
     * Bayer matrix, values 0..254, indexed [x & 15][y & 15]; a grey level above its cell is no dot,
     * so white (255) prints nothing and black (0) prints every dot.
     */
    public static int[][] ditherMatrix = new int[16][16];

    static {
        // Built by doubling: M(2n) = [[4M, 4M+2], [4M+3, 4M+1]]; at 16x16 the values span 0..255.
        int[][] m = {{0}};
        for (int n = 1; n < 16; n *= 2) {
            int[][] next = new int[n * 2][n * 2];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    next[i][j] = 4 * m[i][j];
                    next[i + n][j] = 4 * m[i][j] + 2;
                    next[i][j + n] = 4 * m[i][j] + 3;
                    next[i + n][j + n] = 4 * m[i][j] + 1;
                }
            }
            m = next;
        }
        for (int[] column : m) {
            for (int j = 0; j < column.length; j++) {
                column[j] = column[j] * 255 / 256;
            }
        }
        ditherMatrix = m;
    }

    /** Same size, each pixel's red, green and blue set to its luminance; alpha is kept. */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
            pixels[i] = (p & 0xFF000000) | (grey << 16) | (grey << 8) | grey;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
