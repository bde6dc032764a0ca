/*
 * Runnable that calls stop on FscBeaconApiImp.bleCentralApi, so getInstance(Context) must have set
 * that field before run is called.
 */
package com.brinovia.controler;

class ShutdownTask implements Runnable{
    @Override
    public void run() {
        FscBeaconApiImp.bleCentralApi.stop();
    }
}
