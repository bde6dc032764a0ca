package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK's client, with the short member names the app calls
 * (ActivitySetWin.startLocationUpdate). The location service behind the SDK can't be had here:
 * h() reports one fix whose city is the one the system property "location.city" names, or a fix
 * with no city when it is unset. The fix reaches the listener on the main thread.
 */
public class LocationClient {
    /** Set by the app before a client is made; kept, nothing reads it. */
    public static boolean F;

    public BDAbstractLocationListener listener;

    public LocationClient(Context context) {
    }

    /** Registers the listener. */
    public void f(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    /** Sets the request options; the one fix doesn't depend on them. */
    public void g(LocationClientOption option) {
    }

    /** Starts the request: one fix goes to the listener. */
    public void h() {
        final BDAbstractLocationListener target = listener;
        if (target == null) {
            return;
        }
        final BDLocation location = new BDLocation();
        location.D0.d = System.getProperty("location.city");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.a(location);
            }
        });
    }
}
