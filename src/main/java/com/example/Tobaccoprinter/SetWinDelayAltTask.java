package com.example.Tobaccoprinter;

/**
 * This is a delayed reconnect for ActivitySetWinNewHelperConnectWaitTask. Every mode calls smartReconnect on printerMac
 * with argument 2, so mode changes nothing.
 */
public final class SetWinDelayAltTask implements Runnable {

    public final int mode;
    public final ActivitySetWinNewHelperConnectWaitTask owner;

    public SetWinDelayAltTask(ActivitySetWinNewHelperConnectWaitTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {

                owner.owner.smartReconnect(ActivitySetWin.printerMac, 2);
                break;
            }

            default: {

                owner.owner.smartReconnect(ActivitySetWin.printerMac, 2);
                break;
            }
        }
    }
}
