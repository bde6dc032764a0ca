package com.example.Tobaccoprinter;

/**
 * Runs 500 ms after a reconnect-then-print: an editor opened only to print a product
 * (PRINT_AND_RETURN) closes and returns to the product library.
 */
public final class TemplateEditorActivity$39$2 implements Runnable {
    public final TemplateEditorActivity$39 owner;

    public TemplateEditorActivity$39$2(TemplateEditorActivity$39 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TemplateEditorActivity activity = owner.this$0;
        if (activity.getIntent().getBooleanExtra("PRINT_AND_RETURN", false) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
