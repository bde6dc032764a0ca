package com.example.Tobaccoprinter;

import java.util.Objects;

class ProductLibraryActivity$50$1 implements Runnable {
    public ProductLibraryActivity$50 this$1;

    /**
     * Each step checks that the outer task reference is set before using it.
     */
    public void run() {
        StringBuilder message = new StringBuilder().append("正在打印 ");
        ProductLibraryActivity$50 task = this.this$1;
        Objects.requireNonNull(task);
        task = this.this$1;
        Objects.requireNonNull(task);
        task = this.this$1;
        Objects.requireNonNull(task);
        throw new NullPointerException();
    }
}
