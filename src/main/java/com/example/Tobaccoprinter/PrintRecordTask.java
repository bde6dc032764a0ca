/*
 * Runs one PrintRecordFragment action picked by index: 0 starts the first record load, 1 loads
 * more records, and any other index only clears the fragment's isLoading flag.
 */
package com.example.Tobaccoprinter;

public final class PrintRecordTask implements Runnable {
    public final int caseIndex;
    public final PrintRecordFragment fragment;

    public PrintRecordTask(PrintRecordFragment printRecordFragment, int i) {
        this.caseIndex = i;
        this.fragment = printRecordFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                this.fragment.loadPrintRecords();
                break;
            case 1:
                this.fragment.loadMoreRecords();
                break;
            case 2:
                // Case 2 and the default branch do the same thing, so every index of 2 or more
                // just resets isLoading.
                this.fragment.isLoading = false;
                break;
            default:
                this.fragment.isLoading = false;
                break;
        }
    }
}
