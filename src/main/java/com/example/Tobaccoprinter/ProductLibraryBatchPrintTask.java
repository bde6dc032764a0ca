/*
 * Runnable that prints a list of products one after another, posting toasts to the UI thread at
 * the start, at the end and on failure. Each product goes through
 * ProductLibraryActivity.printBatch with the same copy count. The busy flag
 * classGlobal.isConnected is reset when the run ends, whether it finishes or throws.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.Toast;

import util.LogHelper;

import com.normefen.LeYinPrint.classGlobal;

import java.util.List;

class ProductLibraryBatchPrintTask implements Runnable {
    public final ProductLibraryActivity activity;
    /**
     * Elements are cast to SmokeInfo in run. Any other element type throws ClassCastException and
     * ends the whole batch through the catch block.
     */
    public final List validSmokes;
    public final int validUserPrintCount;

    public ProductLibraryBatchPrintTask(ProductLibraryActivity activity, List validSmokes, int validUserPrintCount) {
        this.activity = activity;
        this.validSmokes = validSmokes;
        this.validUserPrintCount = validUserPrintCount;
    }

    public void run() {
        try {
            final int totalCount = this.validSmokes.size();
            // Toasts are posted through runOnUiThread so they show on the UI thread whichever
            // thread runs this task. A duration of 1 is Toast.LENGTH_LONG.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ProductLibraryBatchPrintTask.this.activity,
                            String.format("\u5f00\u59cb\u6279\u91cf\u6253\u5370\uff1a%d\u4e2a\u5546\u54c1\uff0c\u6bcf\u4e2a%d\u5f20\uff0c\u5171%d\u5f20", totalCount,
                                    Integer.valueOf(ProductLibraryBatchPrintTask.this.validUserPrintCount),
                                    Integer.valueOf(totalCount * ProductLibraryBatchPrintTask.this.validUserPrintCount)),
                            1).show();
                }
            });
            int currentIndex = 0;
            for (Object item : this.validSmokes) {
                SmokeInfo smoke = (SmokeInfo) item;
                currentIndex++;
                Log.d("ProductLibraryActivity", String.format("\u6b63\u5728\u6253\u5370\u7b2c%d/%d\u4e2a\u5546\u54c1\uff1a%s", Integer.valueOf(currentIndex),
                        Integer.valueOf(totalCount), smoke.getName()));
                // A false return only logs a warning, and the loop moves on to the next product.
                if (!ProductLibraryActivity.printBatch(ProductLibraryBatchPrintTask.this.activity, smoke, this.validUserPrintCount)) {
                    Log.w("ProductLibraryActivity", "\u5546\u54c1 " + smoke.getName()
                            + " \u6253\u5370\u5931\u8d25\uff0c\u7ee7\u7eed\u4e0b\u4e00\u4e2a\u5546\u54c1");
                }
                // Pauses between products but not after the last one, for labelGap * 200 ms, so a
                // gap of 2.5 waits 500 ms.
                if (currentIndex < totalCount) {
                    Thread.sleep((long) (ProductLibraryBatchPrintTask.this.activity.labelGap * 200.0f));
                }
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ProductLibraryBatchPrintTask.this.activity, "\u6279\u91cf\u6253\u5370\u5b8c\u6210\uff01", 1).show();
                }
            });
        } catch (Exception e) {
            // Any exception, including an interrupt during the sleep, skips the remaining products
            // and reports its message.
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ProductLibraryBatchPrintTask.this.activity,
                            LogHelper.newBuilder("\u6279\u91cf\u6253\u5370\u5931\u8d25\uff1a").append(e.getMessage()).toString(), 1).show();
                }
            });
        } finally {
            // Runs on both paths, so a later batch-print tap is not refused as busy.
            classGlobal.isConnected = false;
        }
    }
}
