/*
 * Hosts the camera preview screen, sharing the process-wide CameraManager and building a
 * CaptureActivityHandler only once the camera driver has opened. The camera opens on one of two
 * paths. onResume opens it directly when the preview surface already exists. Otherwise it
 * registers this activity as the surface callback, and surfaceCreated opens it. onPause stops the
 * handler and closes the driver, so each resume starts from a closed camera. A short beep player
 * is prepared on resume when the ringer is normal. onDestroy stops the inactivity timer and
 * releases that player.
 */
package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.normefen.LeYinPrint.camera.CameraManager;
import com.normefen.LeYinPrint.decoding.CaptureActivityHandler;
import com.normefen.LeYinPrint.decoding.InactivityTimer;
import com.normefen.LeYinPrint.view.ViewfinderView;

import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    public boolean surfaceReady;
    /**
     * Recomputed on every resume from the ringer mode; initBeepSound builds a player only while
     * this is true.
     */
    public boolean playBeep;
    /**
     * Non-null only after openDriver succeeded; it is nulled in onPause so the next successful
     * open creates a fresh handler.
     */
    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    /**
     * Built lazily by initBeepSound, left null when preparing fails, and released and nulled in
     * onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public InactivityTimer inactivityTimer;


    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding keeps the prepared player at the start, so the next playback begins from
            // the first sample without preparing again.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);

        // Initialize the CameraManager
        final Application application = getApplication();
        // The manager is a static singleton, so later instances of this activity reuse the one
        // built here.
        if (CameraManager.cameraManager == null) {
            CameraManager.cameraManager = new CameraManager(application);
        }

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        TextView txtResult = (TextView) findViewById(R.id.txtResult);


        // The preview surface cannot exist yet, so the first resume always goes through the
        // callback path.
        surfaceReady = false;

        inactivityTimer = new InactivityTimer(this);
    }


    @Override
    public void onDestroy() {
        // Stop the inactivity timer
        ScheduledFuture future = inactivityTimer.future;
        // Cancelling with interruption stops a pending timer task before the executor is shut
        // down, and clearing the field stops it from being cancelled twice.
        if (future != null) {
            future.cancel(true);
            inactivityTimer.future = null;
        }
        inactivityTimer.executor.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is stopped before the driver is closed, and dropping it lets
            // surfaceCreated or onResume build a new one against the reopened camera.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.cameraManager.closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Set up the camera preview surface.
            SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
            SurfaceHolder surfaceHolder = surfaceView.getHolder();

            if (surfaceReady) {
                // The surface still exists, so surfaceCreated() won't be called;
                // init the camera here.
                boolean driverOpened = true;
                // Either failure leaves driverOpened false, so no handler is created without an
                // open camera.
                try {
                    CameraManager.cameraManager.openDriver(surfaceHolder);
                } catch (IOException e) {
                    driverOpened = false;
                } catch (RuntimeException e) {
                    driverOpened = false;
                }
                if (driverOpened && handler == null) {
                    handler = new CaptureActivityHandler(this, null, null);
                }
            } else {
                // Install the callback and wait for surfaceCreated() to init the camera.
                surfaceHolder.addCallback(this);
                // Camera previews on older Android releases need push buffers; later releases set
                // this type automatically.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            }
            playBeep = true;
            final AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Silent and vibrate modes both turn the beep off for this resume.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
        } catch (Exception e) {
            // Any failure during resume is logged and swallowed, so the activity stays open even
            // when the preview could not be set up.
            Log.e("CaptureActivity", classpublic.describeException(e));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaceReady) {
            // The flag is set before opening, so after a failed open it stays true and the next
            // onResume retries openDriver directly.
            surfaceReady = true;
            try {
                CameraManager.cameraManager.openDriver(holder);
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return;
            }
            if (handler == null) {
                handler = new CaptureActivityHandler(this, null, null);
            }
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume sees false and registers the callback again instead of opening the
        // camera.
        surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    public final void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // While this activity is in front, the volume keys adjust the music stream that the
            // beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // Plays the beep at one tenth of full volume on both the left and right channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the field is left null, so the next resume tries to build the player
                // again.
                mediaPlayer = null;
            }
        }
    }

}
