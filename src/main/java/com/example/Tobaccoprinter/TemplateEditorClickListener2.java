/*
 * Click handler for template editor buttons that step or reset properties of one TextElement,
 * chosen by mode. Modes 0 to 7 nudge letter spacing, line spacing multiplier, X or Y by a fixed
 * step, store the result in the element, mirror it into the activity's seek bar or text field when
 * that view exists, then invalidate the canvas. Mode 8 opens a dialog of date/time patterns whose
 * selection is handled by DialogChoiceListener, and any other mode resets the element's serial
 * counter to its start value. The activity's widgets are null-checked, but canvasView is not.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.TextElement;

public final class TemplateEditorClickListener2 implements View.OnClickListener {
    public final int mode;  // 0: 字间距递减, 1: 字间距递增 2: 行距递减 3: 行距递增 4: X坐标递减 5: X坐标递增 6: Y坐标递减 7: Y坐标递增 8: 时间格式选择 其他: 序列号重置
    public final TemplateEditorActivity activity;
    public final TextElement element;

    public TemplateEditorClickListener2(TemplateEditorActivity activity, TextElement element, int mode) {
      this.activity = activity;
      this.element = element;
      this.mode = mode;
    }

    @Override
    public void onClick(View v) {
      switch (mode) {
        case 0: // 字间距递减
          // Letter spacing steps by 0.1 within [0, 1]: 0.05 becomes max(0, -0.05) = 0, so repeated
          // presses stop at zero.
          float spacing = Math.max(0.0f, element.getLetterSpacing() - 0.1f);
          element.setLetterSpacing(spacing);
          if (activity.letterSpacingSeekBar != null) {
            // The seek bar uses 100 steps per unit, so spacing 0.5 gives progress 50; the int cast
            // truncates toward zero.
            activity.letterSpacingSeekBar.setProgress((int) (spacing * 100));
          }
          if (activity.letterSpacingValue != null) {
            // String.format without a locale uses the default one, so the decimal separator
            // follows the device setting.
            activity.letterSpacingValue.setText(String.format("%.1f", spacing));
          }
          activity.canvasView.invalidate();
          break;
        case 1: // 字间距递增
          // Upper clamp is 1.0: 0.95 becomes min(1.0, 1.05) = 1.0, shown as progress 100.
          spacing = Math.min(1.0f, element.getLetterSpacing() + 0.1f);
          element.setLetterSpacing(spacing);
          if (activity.letterSpacingSeekBar != null) {
            activity.letterSpacingSeekBar.setProgress((int) (spacing * 100));
          }
          if (activity.letterSpacingValue != null) {
            activity.letterSpacingValue.setText(String.format("%.1f", spacing));
          }
          activity.canvasView.invalidate();
          break;
        case 2: // 行距递减
          // The multiplier stays within [1, 3] and maps to progress (m - 1) * 10, so 1.5 gives 5
          // and 3.0 gives 20.
          float multiplier = Math.max(1.0f, element.getLineSpacingMultiplier() - 0.1f);
          element.setLineSpacingMultiplier(multiplier);
          if (activity.lineSpacingSeekBar != null) {
            activity.lineSpacingSeekBar.setProgress((int) ((multiplier - 1.0f) * 10));
          }
          if (activity.lineSpacingValue != null) {
            activity.lineSpacingValue.setText(String.format("%.1f", multiplier));
          }
          activity.canvasView.invalidate();
          break;
        case 3: // 行距递增
          multiplier = Math.min(3.0f, element.getLineSpacingMultiplier() + 0.1f);
          element.setLineSpacingMultiplier(multiplier);
          if (activity.lineSpacingSeekBar != null) {
            activity.lineSpacingSeekBar.setProgress((int) ((multiplier - 1.0f) * 10));
          }
          if (activity.lineSpacingValue != null) {
            activity.lineSpacingValue.setText(String.format("%.1f", multiplier));
          }
          activity.canvasView.invalidate();
          break;
        case 4: // X坐标递减
          float currentX = element.getX();
          // X moves by one unit with no bounds check, so it can go negative; the field shows the
          // rounded value, e.g. 10.6 becomes 9.6 and shows "10".
          float newX = currentX - 1.0f;
          element.setX(newX);
          if (activity.xField != null) {
            activity.xField.setText(String.valueOf(Math.round(newX)));
          }
          activity.canvasView.invalidate();
          break;
        case 5: // X坐标递增
          currentX = element.getX();
          newX = currentX + 1.0f;
          element.setX(newX);
          if (activity.xField != null) {
            activity.xField.setText(String.valueOf(Math.round(newX)));
          }
          activity.canvasView.invalidate();
          break;
        case 6: // Y坐标递减
          float currentY = element.getY();
          // Y follows the same one-unit, unbounded step as X, with the field showing Math.round of
          // the new value.
          float newY = currentY - 1.0f;
          element.setY(newY);
          if (activity.yField != null) {
            activity.yField.setText(String.valueOf(Math.round(newY)));
          }
          activity.canvasView.invalidate();
          break;
        case 7: // Y坐标递增
          currentY = element.getY();
          newY = currentY + 1.0f;
          element.setY(newY);
          if (activity.yField != null) {
            activity.yField.setText(String.valueOf(Math.round(newY)));
          }
          activity.canvasView.invalidate();
          break;
        case 8: // 时间格式选择
          // timeFormats and formatDisplay are parallel arrays of 11 entries each: the dialog lists
          // formatDisplay while DialogChoiceListener receives timeFormats, so row i selects
          // pattern i and both arrays must keep the same order and length.
          final String[] timeFormats = {
              "yyyy-MM-dd HH:mm:ss",   // 年-月-日 时:分:秒 (24小时制)
              "yyyy-MM-dd hh:mm:ss a", // 年-月-日 时:分:秒 AM/PM (12小时制)
              "yyyy/MM/dd HH:mm",      // 年/月/日 时:分
              "MM/dd/yyyy HH:mm:ss",   // 月/日/年 时:分:秒
              "dd-MM-yyyy HH:mm",      // 日-月-年 时:分
              "yyyy-MM-dd",            // 仅日期
              "MM/dd/yy",              // 月/日/年 (短格式)
              "HH:mm:ss",              // 仅时间 (24小时制)
              "HH:mm",                 // 仅时间 时:分 (24小时制)
              "hh:mm:ss a",            // 仅时间 时:分:秒 AM/PM (12小时制)
              "hh:mm a"                // 仅时间 时:分 AM/PM (12小时制)
          };

          // 创建时间格式预览显示
          final String[] formatDisplay = {
              "2023-10-27 14:30:45",
              "2023-10-27 02:30:45 PM",
              "2023/10/27 14:30",
              "10/27/2023 14:30:45",
              "27-10-2023 14:30",
              "2023-10-27",
              "10/27/23",
              "14:30:45 (24小时制)",
              "14:30 (24小时制)",
              "02:30:45 PM (12小时制)",
              "02:30 PM (12小时制)"
          };

          AlertDialog.Builder timeFormatBuilder = new AlertDialog.Builder(activity);
          timeFormatBuilder.setTitle("选择日期/时间格式");
          // setItems reports the tapped row index to the listener, which is why the displayed
          // labels and the patterns must line up.
          timeFormatBuilder.setItems(formatDisplay, new DialogChoiceListener(activity, timeFormats, element, 1));
          // A null click listener on the negative button still dismisses the dialog, as
          // AlertDialog does by default.
          timeFormatBuilder.setNegativeButton("取消", null);
          // The dialog is stored in activity.currentDialog before show(), replacing any earlier reference
          // there.
          activity.currentDialog = timeFormatBuilder.create();
          activity.currentDialog.show();
          break;
        default: // 序列号重置
          // serialCounters is keyed by element id; put overwrites any current count, so a counter
          // at 137 with start value 100 goes back to 100.
          String elementId = element.getId();
          int startValue = element.getSerialStart();

          // 更新计数器
          activity.serialCounters.put(elementId, startValue);

          // 更新显示
          activity.updateSerialDisplay(elementId, startValue);

          // 刷新视图
          activity.canvasView.invalidate();

          // 显示重置成功提示
          Toast.makeText(activity, "序列号已重置为起始值: " + startValue, Toast.LENGTH_SHORT).show();
          Log.d("TemplateEditorActivity", "序列号已重置 - 元素ID: " + elementId + ", 重置为起始值: " + startValue);
          break;
      }
    }

  }
