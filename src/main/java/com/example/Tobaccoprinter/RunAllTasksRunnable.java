/*
 * A Runnable whose run method always throws a NullPointerException, because it executes throw
 * null.
 */
package com.example.Tobaccoprinter;

class RunAllTasksRunnable implements Runnable {
    @Override
    public void run() {
        throw null;
    }
}
