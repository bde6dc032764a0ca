/*
 * Checks the photo-crop screen on its pick path. Started with action 1, CameraCapture asks for a
 * picture through ACTION_PICK, receives a file URI and shows a crop box. On confirm it writes the
 * box to Leprint/capturetemp.jpg and finishes with RESULT_OK. Native graphics mode gives real
 * bitmap pixels, so the size and colour of the crop can be measured.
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
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCaptureTest {

    @Test
    public void pickedPhotoIsCroppedToTheBoxForTheEditors() throws Exception {
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        new File(ext, "Leprint").mkdirs(); // MainActivity makes it at start
        File photo = new File(ext, "photo.jpg");
        // A plain blue 200 x 160 photo makes any crop inside it blue, which the centre-pixel check
        // relies on.
        Bitmap picture = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        CameraCapture capture = Robolectric.buildActivity(CameraCapture.class, new Intent().putExtra("action", 1)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The shadow delivers the pick result as if the gallery had returned the photo's file URI.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idling the main looper runs whatever the result posted to the main thread before the box
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the box starts as a centred square half the view wide, inside the 200 x 160 photo
        int side = capture.viewWidth / 2;
        // clipWidth must equal half of viewWidth, as the comment above says; the test reads both
        // from the activity.
        assertEquals(side, capture.clipWidth);

        capture.findViewById(R.id.button_confirm).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The crop is read back from its fixed temp path under the app folder and must be side x
        // side.
        Bitmap cropped = BitmapFactory.decodeFile(new File(ext, "Leprint/capturetemp.jpg").getPath());
        assertEquals(side, cropped.getWidth());
        assertEquals(side, cropped.getHeight());
        int centre = cropped.getPixel(side / 2, side / 2);
        // JPEG is lossy, so the centre is checked against ranges rather than against exact blue.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
    }
}
