/*
 * Checks the QR result screen by decoding its images back to text with ZXing. The payload arrives
 * in the "value" extra and the shown bitmap must decode to it. The save button writes one PNG into
 * DCIM/Camera under the app's external files directory. A logo picked through the activity the
 * preview button starts is laid over the code, and the code must still decode. Native graphics
 * mode gives the bitmaps real pixels for the decoder.
 */
package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBarcodeResultTest {

    /**
     * Copies the pixels row by row into ARGB ints, with the stride equal to the width, then
     * binarises them and returns the QR text. ZXing throws NotFoundException when it finds no
     * code, and that fails the test.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showsPayloadAsQrCodeSavesItAndKeepsItReadableWithALogo() throws Exception {
        String wifi = "WIFI:S:home-network;T:WPA;P:secret-password;";
        Intent intent = new Intent().putExtra("command", "wifi").putExtra("value", wifi);
        PlayBarcodeResult screen = Robolectric.buildActivity(PlayBarcodeResult.class, intent).setup().get();
        ImageView shown = screen.findViewById(R.id.imview);
        assertEquals(wifi, decode(((BitmapDrawable) shown.getDrawable()).getBitmap()));

        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        camera.mkdirs(); // MainActivity makes it at start
        screen.findViewById(R.id.save_btn).performClick();
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        // The only file must be named bpimg_, then exactly 14 digits, then .png, and it must
        // decode to the same payload.
        assertTrue(saved[0].getName().matches("bpimg_\\d{14}\\.png"));
        assertEquals(wifi, decode(BitmapFactory.decodeFile(saved[0].getPath())));

        // A solid black 200 x 200 PNG in the cache directory is the file returned as the picked
        // logo.
        Bitmap logo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        File logoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logoFile)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.preview_btn).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(logoFile)));
        // The reference inequality shows the logo produced a new bitmap rather than being drawn
        // onto the original.
        assertTrue(screen.barcodeBitmap != screen.originalBitmap);
        assertEquals(wifi, decode(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }
}
