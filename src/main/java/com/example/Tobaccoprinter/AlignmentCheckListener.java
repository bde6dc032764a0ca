/*
 * Handles a checked-state change on one of three alignment toggles in the template editor, where
 * mode picks left (0), center (1) or right (any other value). When the toggle becomes checked and
 * the canvas's selected element is a TextElement, it writes alignment code 0, 1 or 2 into that
 * element, unchecks the other two toggles held by the activity, and invalidates the canvas so it
 * redraws. Unchecking changes nothing but the log, so an element keeps its last alignment when its
 * toggle is cleared. The activity's canvasView is used without a null check and must be set before
 * any toggle fires, while each alignment button is null-checked.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.CompoundButton;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.TextElement;

public final class AlignmentCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;  // 0: 左对齐, 1: 居中对齐, 其他: 右对齐
    public final TemplateEditorActivity activity;

    public AlignmentCheckListener(TemplateEditorActivity activity, int mode) {
      this.activity = activity;
      this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      switch (mode) {
        case 0: // 左对齐
          Log.e("TemplateEditorActivity", "==== 左对齐按钮变更 ==== 状态: " + (isChecked ? "选中" : "未选中"));
          // The selection may be null; the instanceof test below is false for null, so an empty
          // selection only reaches the log in the else branch.
          LabelElement leftSelected = activity.canvasView.getSelectedElement();
          Log.e("TemplateEditorActivity", "选中元素: " + (leftSelected == null ? "不存在" : "存在"));
          if (isChecked) {
            if (leftSelected instanceof TextElement) {
              TextElement textElement1 = (TextElement) leftSelected;
              Log.e("TemplateEditorActivity", "左对齐 - 原对齐值: " + textElement1.getTextAlignment() + ", 新对齐值: 0");
              // Codes written are 0 left, 1 center and 2 right; note that the default branch
              // writes 2 for every mode other than 0 and 1, so mode 5 also means right.
              textElement1.setTextAlignment(0);
              // 确保其他对齐按钮取消选中
              if (activity.centerAlignButton != null && activity.centerAlignButton.isChecked()) {
                // setChecked(false) runs only when the toggle is currently checked, and it fires
                // that toggle's own change listener with isChecked false; if that listener is this
                // class, it only logs and does not alter the element.
                activity.centerAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了居中对齐按钮的选中状态");
              }
              if (activity.rightAlignButton != null && activity.rightAlignButton.isChecked()) {
                activity.rightAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了右对齐按钮的选中状态");
              }
              // invalidate only schedules a redraw; without it the canvas keeps showing the old
              // alignment until something else triggers drawing.
              activity.canvasView.invalidate();
              Log.e("TemplateEditorActivity", "画布已刷新");
            } else {
              // A selection of another element type is left unchanged and the other toggles keep
              // their state, so this toggle can stay checked with no alignment applied.
              Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " + (leftSelected != null ? leftSelected.getType() : "null"));
            }
          }
          Log.e("TemplateEditorActivity", "==== 左对齐按钮变更处理结束 ====");
          break;
        case 1: // 居中对齐
          Log.e("TemplateEditorActivity", "==== 居中对齐按钮变更 ==== 状态: " + (isChecked ? "选中" : "未选中"));
          LabelElement centerSelected = activity.canvasView.getSelectedElement();
          Log.e("TemplateEditorActivity", "选中元素: " + (centerSelected == null ? "不存在" : "存在"));
          if (isChecked) {
            if (centerSelected instanceof TextElement) {
              TextElement textElement = (TextElement) centerSelected;
              Log.e("TemplateEditorActivity", "居中对齐 - 原对齐值: " + textElement.getTextAlignment() + ", 新对齐值: 1");
              // Same steps as the left branch with code 1; here the left and right toggles are the
              // ones cleared.
              textElement.setTextAlignment(1);
              // 确保其他对齐按钮取消选中
              if (activity.leftAlignButton != null && activity.leftAlignButton.isChecked()) {
                activity.leftAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了左对齐按钮的选中状态");
              }
              if (activity.rightAlignButton != null && activity.rightAlignButton.isChecked()) {
                activity.rightAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了右对齐按钮的选中状态");
              }
              activity.canvasView.invalidate();
              Log.e("TemplateEditorActivity", "画布已刷新");
            } else {
              Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " + (centerSelected != null ? centerSelected.getType() : "null"));
            }
          }
          Log.e("TemplateEditorActivity", "==== 居中对齐按钮变更处理结束 ====");
          break;
        default: // 右对齐
          Log.e("TemplateEditorActivity", "==== 右对齐按钮变更 ==== 状态: " + (isChecked ? "选中" : "未选中"));
          LabelElement rightSelected = activity.canvasView.getSelectedElement();
          Log.e("TemplateEditorActivity", "选中元素: " + (rightSelected == null ? "不存在" : "存在"));
          if (isChecked) {
            if (rightSelected instanceof TextElement) {
              TextElement textElement = (TextElement) rightSelected;
              Log.e("TemplateEditorActivity", "右对齐 - 原对齐值: " + textElement.getTextAlignment() + ", 新对齐值: 2");
              // Code 2 is written here regardless of whether mode was 2 or any other non-0, non-1
              // value.
              textElement.setTextAlignment(2);
              // 确保其他对齐按钮取消选中
              if (activity.leftAlignButton != null && activity.leftAlignButton.isChecked()) {
                activity.leftAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了左对齐按钮的选中状态");
              }
              if (activity.centerAlignButton != null && activity.centerAlignButton.isChecked()) {
                activity.centerAlignButton.setChecked(false);
                Log.e("TemplateEditorActivity", "取消了居中对齐按钮的选中状态");
              }
              activity.canvasView.invalidate();
              Log.e("TemplateEditorActivity", "画布已刷新");
            } else {
              Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " + (rightSelected != null ? rightSelected.getType() : "null"));
            }
          }
          Log.e("TemplateEditorActivity", "==== 右对齐按钮变更处理结束 ====");
          break;
      }
    }

  }
