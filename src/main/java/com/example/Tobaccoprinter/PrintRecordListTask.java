/*
 * Hands a record list back to a PrintRecordFragment, passing it to the first-load callback for
 * index 0 and to the load-more callback for any other index.
 */
package com.example.Tobaccoprinter;

import java.util.List;

public final class PrintRecordListTask implements Runnable {
    public final int caseIndex;
    public final PrintRecordFragment fragment;
    /**
     * Raw List held by reference and passed on as is to whichever callback runs.
     */
    public final List records;

    public PrintRecordListTask(PrintRecordFragment printRecordFragment, List list, int i) {
        this.caseIndex = i;
        this.fragment = printRecordFragment;
        this.records = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                this.fragment.onFirstLoadResult(this.records);
                break;
            default:
                this.fragment.onMoreRecordsResult(this.records);
                break;
        }
    }
}
