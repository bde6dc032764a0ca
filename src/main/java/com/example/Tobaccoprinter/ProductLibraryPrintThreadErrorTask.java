/*
 * Runnable that requires task to be non-null, then builds a short toast text from a fixed prefix
 * and e.getMessage().
 */
package com.example.Tobaccoprinter;

import android.widget.Toast;

import java.util.Objects;

class ProductLibraryPrintThreadErrorTask implements Runnable {
    public Exception e;
    public ProductLibraryPrintThreadTask task;

    public void run() {
        Objects.requireNonNull(task);
        Toast.makeText(null, "打印失败：" + e.getMessage(), 0).show();
    }
}
