/*
 * Applies the stored scale to the editor activity when run. Mode 0 and every other mode call
 * applyScale with the same value, so mode has no effect on the outcome.
 */
package com.example.Tobaccoprinter;

public final class EditorScaleTask implements Runnable {

    public final int mode;
    public final TemplateEditorActivity activity;
    public final float scale;

    public EditorScaleTask(TemplateEditorActivity activity, float scale, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {

                activity.applyScale(scale);
                break;
            }
            default: {
                TemplateEditorActivity activity = this.activity;

                activity.applyScale(scale);
                break;
            }
        }
    }

}
