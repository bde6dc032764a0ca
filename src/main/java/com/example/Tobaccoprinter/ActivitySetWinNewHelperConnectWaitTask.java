package com.example.Tobaccoprinter;

/** connectPrinter's wait for the socket of a newly made PrintHelper; as ActivitySetWinConnectWaitTask. */
class ActivitySetWinNewHelperConnectWaitTask extends ActivitySetWinConnectWaitTask {
    ActivitySetWinNewHelperConnectWaitTask(ActivitySetWin activity) {
        super(activity);
    }

    @Override
    String place() {
        return "第二处";
    }

    @Override
    Runnable delayedReconnect() {
        return new SetWinDelayAltTask(this, 0);
    }
}
