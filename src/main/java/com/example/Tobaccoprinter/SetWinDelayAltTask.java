package com.example.Tobaccoprinter;

/**
 * This is a delayed reconnect for ActivitySetWin$5. Every mode calls smartReconnect on printerMac
 * with argument 2, so mode changes nothing.
 */
public final class SetWinDelayAltTask implements Runnable {

    public final int mode;
    public final ActivitySetWin$5 owner;

    public SetWinDelayAltTask(ActivitySetWin$5 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {

                owner.this$0.smartReconnect(ActivitySetWin.printerMac, 2);
                break;
            }

            default: {

                owner.this$0.smartReconnect(ActivitySetWin.printerMac, 2);
                break;
            }
        }
    }
}
