package com.example.Tobaccoprinter;

/**
 * Runs 500 ms after a reconnect-then-print: an editor opened only to print a product
 * (PRINT_AND_RETURN) closes and returns to the product library.
 */
public final class TemplateEditorPrintReturnTask implements Runnable {
    public final TemplateEditorReconnectClickListener owner;

    public TemplateEditorPrintReturnTask(TemplateEditorReconnectClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TemplateEditorActivity activity = owner.owner;
        if (activity.getIntent().getBooleanExtra("PRINT_AND_RETURN", false) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
