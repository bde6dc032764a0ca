/*
 * Applies one checkbox toggle to a label element, where mode chooses print participation (0),
 * reverse print (1), real-time (2) or barcode text visibility (any other value), then invalidates
 * the canvas. The element is stored as Object and cast per mode, so modes 0 to 2 need a
 * TextElement and other modes a BarcodeElement, otherwise the first toggle throws
 * ClassCastException. Only the real-time case also calls the activity's refreshRealTime, before
 * the redraw.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.CompoundButton;

import com.example.Tobaccoprinter.model.BarcodeElement;
import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.TextElement;

public final class PrintOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;  // 0: 参与打印, 1: 反向打印, 2: 实时时间, 其他: 显示文本(条码)
    public final TemplateEditorActivity activity;
    public final Object element;

    public PrintOptionCheckListener(TemplateEditorActivity activity, LabelElement element, int mode) {
      this.activity = activity;
      this.mode = mode;
      this.element = element;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      switch (mode) {
        case 0: // 参与打印
          // The checkbox state is copied straight into the flag, so checking sets true and
          // unchecking sets false, with no other state involved.
          TextElement textElement1 = (TextElement) element;
          textElement1.setParticipateInPrint(isChecked);
          Log.d("TemplateEditorActivity", "TextElement updated - ParticipateInPrint: " + isChecked);
          activity.canvasView.invalidate();
          break;
        case 1: // 反向打印
          TextElement textElement2 = (TextElement) element;
          textElement2.setReversePrint(isChecked);
          Log.d("TemplateEditorActivity", "TextElement updated - ReversePrint: " + isChecked);
          activity.canvasView.invalidate();
          break;
        case 2: // 实时时间
          TextElement textElement3 = (TextElement) element;
          textElement3.setRealTime(isChecked);
          Log.d("TemplateEditorActivity", "时间元素实时更新设置: " + isChecked);
          activity.refreshRealTime();
          activity.canvasView.invalidate();
          break;
        default: // 显示文本(条码)
          BarcodeElement barcodeElement = (BarcodeElement) element;
          barcodeElement.setShowText(isChecked);
          activity.canvasView.invalidate();
          break;
      }
    }

  }
