/*
 * Applies a colour picked in the editor to a shape element: kind 0 sets the fill and any other
 * kind sets the stroke. In both cases it then invalidates the editor's canvas so the shape is
 * redrawn in the new colour.
 */
package com.example.Tobaccoprinter;

import com.example.Tobaccoprinter.model.ShapeElement;

public final class ColorChangeListener implements TemplateEditorActivity.ColorSelectedListener {
    public final int kind;
    public final TemplateEditorActivity activity;
    public final ShapeElement element;

    public ColorChangeListener(TemplateEditorActivity activity, ShapeElement element, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.element = element;
    }

    @Override
    public final void onColorSelected(int color) {
        switch (kind) {
            case 0:
                element.setFillColor(color);
                activity.canvasView.invalidate();
                break;
            default:
                element.setStrokeColor(color);
                activity.canvasView.invalidate();
                break;
        }
    }
}
