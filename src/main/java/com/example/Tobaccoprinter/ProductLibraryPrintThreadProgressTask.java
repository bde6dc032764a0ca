/*
 * Runnable that starts a progress text and requires its task field to be set.
 * Objects.requireNonNull throws NullPointerException when task is null.
 */
package com.example.Tobaccoprinter;

import java.util.Objects;

class ProductLibraryPrintThreadProgressTask implements Runnable {
    public ProductLibraryPrintThreadTask task;

    public void run() {
        StringBuilder message = new StringBuilder().append("正在打印 ");
        ProductLibraryPrintThreadTask task = this.task;
        Objects.requireNonNull(task);
        task = this.task;
        Objects.requireNonNull(task);
        task = this.task;
        Objects.requireNonNull(task);
        throw new NullPointerException();
    }
}
