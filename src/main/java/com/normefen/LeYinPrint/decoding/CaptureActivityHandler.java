/*
 * The decode loop runs between two threads. The constructor starts the preview and asks
 * CameraManager for one frame, which goes to decodeHandler on the "decode" thread. decode posts
 * success or failure back to this handler on the main thread. A failure requests the next frame,
 * so there is always at most one frame in flight. Because CameraManager.cameraManager only starts
 * a preview or delivers frames once its camera is open, openDriver must have run before this
 * handler is built. quitSynchronously ends the loop.
 */
package com.normefen.LeYinPrint.decoding;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.normefen.LeYinPrint.CaptureActivity;
import com.normefen.LeYinPrint.camera.CameraManager;
import com.normefen.LeYinPrint.view.ViewfinderResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs a scan for CaptureActivity: starts the preview, decodes preview frames with ZXing on a
 * worker thread, and returns the first code found to the caller with result code 500 and the
 * extras "str_format" (the BarcodeFormat name, e.g. "QR_CODE" or "EAN_13") and "str_value".
 */
public final class CaptureActivityHandler extends Handler {

    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESULT_SCAN = 500;

    public final CaptureActivity activity;
    public final MultiFormatReader reader = new MultiFormatReader();
    public final HandlerThread decodeThread = new HandlerThread("decode");
    public final Handler decodeHandler;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        // Results are handled on the main looper, so handleDecode can call the activity's
        // setResult and finish directly.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (activity.viewfinderView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.viewfinderView));
        }
        reader.setHints(hints);
        // The thread must be started before getLooper is called, or the decode handler below would
        // have no looper.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    // A preview frame is NV21: its first width x height bytes are the luminance.
                    decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false));
                }
            }
        };
        // Only one frame is requested here; later frames come only through the DECODE_FAILED
        // branch of handleMessage.
        CameraManager.cameraManager.startPreview();
        CameraManager.cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    /** Decodes one image; the outcome comes back to this handler on the main thread. */
    public void decode(LuminanceSource source) {
        Result result = null;
        try {
            // decodeWithState reuses the hints set in the constructor instead of setting them
            // again for every frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Resetting in finally clears the reader's state after every frame, whether a code was
            // found or not.
            reader.reset();
        }
        // obtainMessage targets this handler, so the result crosses from the decode thread to the
        // main thread.
        obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODE_SUCCEEDED) {
            handleDecode((Result) msg.obj);
        } else if (msg.what == DECODE_FAILED) {
            // A frame with no code asks the camera for the next one; this repeats until a code is
            // found or the handler quits.
            CameraManager.cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void handleDecode(Result result) {
        // A successful scan restarts the five-minute idle countdown before the activity closes.
        activity.inactivityTimer.onActivity();
        if (activity.playBeep && activity.mediaPlayer != null) {
            activity.mediaPlayer.start();
        }
        Intent data = new Intent();
        data.putExtra("str_format", result.getBarcodeFormat().name());
        data.putExtra("str_value", result.getText());
        activity.setResult(RESULT_SCAN, data);
        activity.finish();
    }

    public void quitSynchronously() {
        CameraManager.cameraManager.stopPreview();
        // quit drops any DECODE message still queued on the decode thread.
        decodeThread.quit();
        try {
            // The wait is capped at 500 ms so the main thread is not held up by a decode that is
            // still running.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // leave the rest to the thread
        }
        // A decode that finished before the quit may already have posted a result; removing it
        // keeps handleDecode from running after shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
