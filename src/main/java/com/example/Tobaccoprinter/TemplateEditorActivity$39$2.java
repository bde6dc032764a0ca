package com.example.Tobaccoprinter;

/**
 * Runs 500 ms after a reconnect-then-print: a print started from the product library returns
 * there, otherwise the label is redrawn.
 */
class TemplateEditorActivity$39$2 implements Runnable {
    public final TemplateEditorActivity$39 owner;

    public TemplateEditorActivity$39$2(TemplateEditorActivity$39 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TemplateEditorActivity activity = owner.this$0;
        if (activity.printAndReturn) {
            activity.finish();
        } else {
            activity.canvasView.invalidate();
        }
    }
}
