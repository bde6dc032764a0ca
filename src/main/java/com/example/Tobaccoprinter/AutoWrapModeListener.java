/*
 * Applies a text element's automatic line-wrap mode from a radio-group choice: each checked-button
 * change becomes a mode number that is stored on the element and logged, and then the editor
 * canvas is redrawn.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.RadioGroup;

import com.example.Tobaccoprinter.model.TextElement;

public final class AutoWrapModeListener implements RadioGroup.OnCheckedChangeListener {
    public final TemplateEditorActivity activity;
    public final TextElement textElement;

    public AutoWrapModeListener(TemplateEditorActivity templateEditorActivity, TextElement textElement) {
        this.activity = templateEditorActivity;
        this.textElement = textElement;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        TemplateEditorActivity templateEditorActivity = this.activity;
        TextElement textElement = this.textElement;
        
        // Any button id other than the three listed leaves mode 0, so an unknown id falls back to
        // no wrapping.
        int mode = 0; // 默认不换行
        if (i == R.id.wrapNoNewLine) mode = 0;
        else if (i == R.id.depWrapNewLine) mode = 1;
        else if (i == R.id.indepWrapNewLine) mode = 2;
        
        textElement.setAutoWrapMode(mode);
        Log.d("TemplateEditorActivity", "TextElement updated - AutoWrapMode: " + mode);
        templateEditorActivity.canvasView.invalidate();
    }
}
