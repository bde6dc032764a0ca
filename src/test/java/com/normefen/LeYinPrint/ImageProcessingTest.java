package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The grey levels and the ordered dither that printRasterImage turns pictures into dots with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessingTest {

    @Test
    public void ditherMatrixHoldsEveryThresholdOnce() {
        boolean[] seen = new boolean[256];
        for (int[] column : ImageProcessing.ditherMatrix) {
            assertEquals(16, column.length);
            for (int value : column) {
                assertTrue(!seen[value]);
                seen[value] = true;
            }
        }
        // a mid grey of 128 is printed (grey <= threshold) in exactly half of each 16x16 tile
        int dots = 0;
        for (int[] column : ImageProcessing.ditherMatrix) {
            for (int value : column) {
                dots += 128 > value ? 0 : 1;
            }
        }
        assertEquals(128, dots);
    }

    @Test
    public void greyIsTheLuminanceAndAlphaStays() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.argb(0, 255, 255, 255));
        Bitmap grey = ImageProcessing.toGrayscale(bitmap);
        assertEquals(Color.rgb(76, 76, 76), grey.getPixel(0, 0));
        assertEquals(0, Color.alpha(grey.getPixel(1, 0)));
    }
}
