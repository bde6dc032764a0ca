/*
 * Commits a typed code value when the keyboard's Done action fires. Kind 0 treats the element as a
 * QR code and any other kind as a barcode. The text is copied into the element's content and the
 * editor canvas is redrawn.
 */
package com.example.Tobaccoprinter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.QRCodeElement;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final TemplateEditorActivity activity;
    /**
     * Stored as Object although the constructor takes a LabelElement, so the cast in
     * onEditorAction must match kind.
     */
    public final Object element;

    public EditorActionListener(TemplateEditorActivity activity, LabelElement element, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.element = element;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                // 二维码内容输入完成
                QRCodeElement qrCodeElement = (QRCodeElement) element;
                // Only IME_ACTION_DONE commits; returning false for other actions leaves them to
                // the default TextView handling, while true marks Done as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    qrCodeElement.setContent(textView.getText().toString());
                    activity.canvasView.invalidate();
                    return true;
                }
                return false;
            }
            default: {
                // 条形码内容输入完成
                BarcodeElement barcodeElement = (BarcodeElement) element;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    barcodeElement.setContent(textView.getText().toString());
                    activity.canvasView.invalidate();
                    return true;
                }
                return false;
            }
        }
    }
}
