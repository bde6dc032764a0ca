/*
 * Reconnects the printer through the owner's owner, passing ActivitySetWin.printerMac and 2. Every
 * mode makes that same call, and printerMac is read when run executes, not when the task is built.
 */
package com.example.Tobaccoprinter;

public final class SetWinDelayTask implements Runnable {
    public final int mode;
    public final ActivitySetWinConnectWaitTask owner;

    public SetWinDelayTask(ActivitySetWinConnectWaitTask owner, int mode) {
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
