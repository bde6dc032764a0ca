/*
 * Follows a scan from the barcode menu through the capture screen and back. PlayBarcode's first
 * list entry starts CaptureActivity with request code 200. The test opens that screen and runs its
 * surface callback so the scan handler exists. It then hands the handler a QR code bitmap instead
 * of a camera frame. The screen must finish with code 500, the format and the text, and feeding
 * that result back to PlayBarcode must show the text in a dialog.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.RGBLuminanceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /** A QR code drawn by the app's zxing writer, handed to the decode path, reaches PlayBarcode as the scan result. */
    @Test
    public void decodedCodeReturnsToTheCaller() {
        // the host's media player needs to be told how long the beep lasts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The provider set above gives every media source a 100 ms length and no preparation
        // delay.
        PlayBarcode menu = Robolectric.buildActivity(PlayBarcode.class).setup().get();
        ListView list = menu.findViewById(R.id.barcode_list);
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(200, scan.requestCode);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceView surface = capture.findViewById(R.id.preview_view);
        // The test calls the holder callback itself to open the camera and start the scan.
        capture.surfaceCreated(surface.getHolder());
        assertNotNull("the camera driver opens and the scan starts", capture.handler);

        // A 300 x 300 QR code of mixed Chinese and Latin text, made by the app's own writer, so
        // the round trip also covers that encoder.
        Bitmap code = BarcodeCreater.createQrBitmap("标签 label 42", 300, 300);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // RGBLuminanceSource wants packed ARGB ints row by row, which getPixels gives with a
        // stride equal to the width.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        capture.handler.decode(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels));
        // Idling the main looper lets the activity handle the decode result, set its result and
        // finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(capture.isFinishing());
        ShadowActivity result = shadowOf(capture);
        // 500 is the result code the scan screen returns on a successful decode, and the menu
        // accepts it below.
        assertEquals(500, result.getResultCode());
        assertEquals("QR_CODE", result.getResultIntent().getStringExtra("str_format"));
        assertEquals("标签 label 42", result.getResultIntent().getStringExtra("str_value"));

        // The same request intent and result go back to the menu, as its onActivityResult would
        // get them.
        shadowOf(menu).receiveResult(scan.intent, 500, result.getResultIntent());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标签 label 42", shadowOf(shown).getMessage().toString());
    }
}
