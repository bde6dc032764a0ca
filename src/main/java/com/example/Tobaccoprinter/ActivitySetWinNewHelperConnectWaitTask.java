package com.example.Tobaccoprinter;

/** connectPrinter's wait for the socket of a newly made PrintHelper; as ActivitySetWin$4. */
class ActivitySetWin$5 extends ActivitySetWin$4 {
    ActivitySetWin$5(ActivitySetWin activity) {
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
