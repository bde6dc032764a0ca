/*
 * Keeps one shared FscBeaconApiImp in a static field and creates it on the first getInstance call.
 * The Context overload also stores an FscBleCentralApiImp in the static bleCentralApi field, which
 * ShutdownTask and StopTask read, so it must run before either task.
 */
package com.brinovia.controler;

import android.content.Context;

public class FscBeaconApiImp  implements FscBeaconApi  {

    public static FscBeaconApiImp instance;
    public static FscBleCentralApiImp bleCentralApi;

    public static   FscBeaconApiImp getInstance() {
        if (FscBeaconApiImp.instance == null) {
            FscBeaconApiImp.instance = new FscBeaconApiImp();
        }
        return FscBeaconApiImp.instance;
    }

 public static   FscBeaconApiImp  getInstance(Context context) {
        if (FscBeaconApiImp.instance == null) {
            FscBeaconApiImp.instance = new FscBeaconApiImp();
        }
        // Runs on every call to this overload, even when the instance already exists, so a later
        // Context replaces the stored central API.
        bleCentralApi = FscBleCentralApiImp.getInstance(context);
        return FscBeaconApiImp.instance;
    }
}
