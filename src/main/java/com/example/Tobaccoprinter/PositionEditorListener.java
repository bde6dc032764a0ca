/*
 * Commits a typed coordinate for a text element when the user finishes editing an X or Y field.
 * The text is parsed as a float, written to the element, and the canvas is redrawn. Input that
 * cannot be parsed instead restores the field from the element's current value.
 */
package com.example.Tobaccoprinter;

import android.view.KeyEvent;
import android.widget.TextView;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.TextElement;

public final class PositionEditorListener implements TextView.OnEditorActionListener {
    // 0 edits the X coordinate, anything else the Y coordinate
    public final int axis;
    public final TemplateEditorActivity activity;
    public final TextElement element;

    public PositionEditorListener(TemplateEditorActivity templateEditorActivity, TextElement textElement, int i) {
        this.axis = i;
        this.activity = templateEditorActivity;
        this.element = textElement;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.axis) {
            case 0:
                TemplateEditorActivity templateEditorActivity = this.activity;
                // TextElement is assigned to LabelElement here, so the coordinate setters and
                // getters used are the ones LabelElement exposes.
                LabelElement labelElement = this.element;
                try {
                    labelElement.setX(Float.parseFloat(textView.getText().toString()));
                    templateEditorActivity.canvasView.invalidate();
                } catch (NumberFormatException unused) {
                    // The value is rounded to the nearest whole number, so a stored 12.6 reappears
                    // as 13; the element itself is left unchanged.
                    templateEditorActivity.xField.setText(String.valueOf(Math.round(labelElement.getX())));
                }
                // Returning true consumes the editor action whether parsing succeeded or failed.
                return true;
            default:
                TemplateEditorActivity templateEditorActivity2 = this.activity;
                LabelElement labelElement2 = this.element;
                try {
                    labelElement2.setY(Float.parseFloat(textView.getText().toString()));
                    templateEditorActivity2.canvasView.invalidate();
                } catch (NumberFormatException unused2) {
                    templateEditorActivity2.yField.setText(String.valueOf(Math.round(labelElement2.getY())));
                }
                return true;
        }
    }
}
