/*
 * Handles a choice made in a dialog list, chosen by kind. Kind 0 passes the fragment, two strings
 * and the choice on to IndustryTemplatesFragment.onShareMoreClicked. Any other kind treats options
 * as the list of date-time formats shown in the dialog: it stores the chosen format on a text
 * element and refreshes the editor's text field and canvas.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.example.Tobaccoprinter.model.TextElement;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Its type depends on kind: a String for kind 0, and the String array shown in the dialog
     * otherwise.
     */
    public final Object options;
    public final Object element;

    public DialogChoiceListener(final Object target, final Object options, final Object element, final int kind) {
        this.kind = kind;
        this.target = target;
        this.options = options;
        this.element = element;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (kind) {
            case 0:
                IndustryTemplatesFragment.onShareMoreClicked(
                        (IndustryTemplatesFragment) target,
                        (String) options,
                        (String) element,
                        dialogInterface,
                        which);
                break;

            default:
                final TemplateEditorActivity activity = (TemplateEditorActivity) target;
                final String[] options = (String[]) this.options;
                final TextElement textElement = (TextElement) element;
                // which is the tapped row index, so options must be the same array the dialog
                // lists, or the index may point at the wrong format or fall out of range.
                final String selectedFormat = options[which];

                // 更新格式
                textElement.setDateTimeFormat(selectedFormat);

                // 更新当前文本显示
                EditText editText = activity.editText;
                // The editor's text field and canvas may be null, so each one is refreshed only if
                // present; the element is already updated either way.
                if (editText != null) {
                    editText.setText(selectedFormat);
                }

                // 更新预览
                View canvasView = activity.canvasView;
                if (canvasView != null) {
                    canvasView.invalidate();
                }
                break;
        }
    }
}
