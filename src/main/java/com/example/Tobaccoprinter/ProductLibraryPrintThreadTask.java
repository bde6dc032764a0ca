/*
 * Runnable whose finally block resets classGlobal.isConnected, the busy flag the batch-print
 * button checks, whatever happens in the try block.
 */
package com.example.Tobaccoprinter;

import com.normefen.LeYinPrint.classGlobal;

class ProductLibraryPrintThreadTask implements Runnable {
    public void run() {
        try {
            throw new NullPointerException();
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new NullPointerException();
        } finally {
            classGlobal.isConnected = false;
        }
    }
}
