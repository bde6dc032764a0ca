/*
 * Tests two steps of ImageProcessing: the ordered dither table and the grey conversion. The first
 * test walks every cell of ditherMatrix and counts how many would print a dot at white, black and
 * mid grey. The second converts a red pixel and a transparent one.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;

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
    public void ditherPrintsNoDotOnWhiteEveryDotOnBlackAndHalfOnMidGrey() {
        int white = 0, black = 0, grey = 0;
        for (int[] column : ImageProcessing.ditherMatrix) {
            // Sixteen cells per column; the black count of 256 below means there are 16 such
            // columns.
            assertEquals(16, column.length);
            for (int value : column) {
                // printRasterImage prints a dot where the grey level is not above the cell
                white += 255 > value ? 0 : 1;
                black += 0 > value ? 0 : 1;
                grey += 128 > value ? 0 : 1;
            }
        }
        // No cell is 255 or more, so white never prints. Every cell is at least 0, so black always
        // does. 127 of the 256 cells are 128 or more, so mid grey prints just under half its dots.
        assertEquals(0, white);
        assertEquals(256, black);
        assertEquals(127, grey);
    }

    @Test
    public void greyIsTheLuminanceAndAlphaStays() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.argb(0, 255, 255, 255));
        Bitmap grey = ImageProcessing.toGrayscale(bitmap);
        // 76 is 0.299 x 255 = 76.2 cut to an integer, red's share of luminance.
        assertEquals(Color.rgb(76, 76, 76), grey.getPixel(0, 0));
        // A fully transparent white pixel keeps alpha 0 after conversion.
        assertEquals(0, Color.alpha(grey.getPixel(1, 0)));
    }
}
