/*
 * Dispatches clicks from the template editor's buttons to editor actions, with one instance per
 * button and actionId picking the branch in onClick. Branches read or change state held on the
 * TemplateEditorActivity: its canvas view, label template, size label, view mode and
 * contentModified flag. Edits set contentModified to true, which the exit branch (id 4) checks
 * before prompting to save. Styling branches act on the canvas view's current selection and redraw
 * with invalidate. Other branches launch activities under request codes 1007 and 1001, or pass a
 * type string to addElementOfType.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.TextElement;
import com.example.Tobaccoprinter.view.EditorCanvasView;

public final class EditorButtonListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Ids 0 to 28 have their own cases, and any other value runs
     * the default, which adds a datetime element.
     */
    public final int actionId;
    /**
     * Shared editor whose public fields the branches read and mutate directly.
     */
    public final TemplateEditorActivity activity;

    public EditorButtonListener(TemplateEditorActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = this.actionId;
        // This local is effectively final, so the anonymous dialog listeners in case 4 capture it
        // directly.
        TemplateEditorActivity activity = this.activity;

        switch (id) {
            case 0: {
                // Records EDIT_MODE on the activity before asking it to switch, so the field
                // already holds the new mode during that call.
                activity.viewMode = TemplateEditorActivity.ViewMode.EDIT_MODE;
                activity.switchToEditMode();
                Log.d("TemplateEditorActivity", "切换到编辑模式");
                return;
            }

            case 1: {
                Intent intent = new Intent(activity, ProductLibraryActivity.class);
                // The picked product comes back to the activity under request code 1007, which
                // keeps it apart from the image picker's 1001 in case 16.
                activity.startActivityForResult(intent, 1007);
                return;
            }

            case 2: {
                // Without camera permission, an explanation dialog comes first; its buttons are
                // TemplateEditorActionListener instances with ids 6 and 7, which decide what
                // happens next. When permission is already granted, requestCameraPermission is
                // called at once.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("需要摄像头权限");
                    builder.setMessage("为了扫描商品条形码，需要使用摄像头权限。请允许应用访问摄像头以便进行条码扫描。");
                    builder.setPositiveButton("允许", new TemplateEditorActionListener(activity, 6));
                    builder.setNegativeButton("取消", new TemplateEditorActionListener(activity, 7));
                    builder.show();
                } else {
                    activity.requestCameraPermission();
                }
                return;
            }

            case 3: {
                activity.saveTemplate();
                return;
            }

            case 4: {
                // Prompts only when an edit has set contentModified; otherwise the editor closes
                // at once. The dialog offers save, close without saving, or dismiss to keep
                // editing.
                if (activity.contentModified) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("保存提示");
                    builder.setMessage("当前标签内容已更改，是否需要保存？");
                    builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This listener does not call finish after saving; whether the editor
                            // closes then is left to saveTemplate.
                            activity.saveTemplate();
                        }
                    });
                    builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
                    builder.setNeutralButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    activity.finish();
                }
                return;
            }

            case 5: {
                Log.e("TemplateEditorActivity", "==== 文本大小减小按钮被点击 ====");
                // The selection may be null when nothing is selected; the instanceof check below
                // covers that as well as non-text elements.
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                Log.e("TemplateEditorActivity", "选中元素: " +
                        (selectedElement != null ? "存在" : "不存在"));

                if (selectedElement instanceof TextElement) {
                    TextElement textElement = (TextElement) selectedElement;
                    float oldSize = textElement.getTextSize();
                    // Shrinks by 2 with a floor of 8: 12 becomes 10, 9 becomes 8, and 8 stays 8.
                    float newSize = Math.max(8.0f, oldSize - 2.0f);
                    Log.e("TemplateEditorActivity", "文本大小 - 原值: " + oldSize + ", 新值: " + newSize);

                    // 记录原始尺寸比率
                    float sizeRatio = newSize / oldSize;

                    textElement.setTextSize(newSize);

                    // 按比例调整元素尺寸以适应文本大小变化
                    float newWidth = selectedElement.getWidth() * sizeRatio;
                    float newHeight = selectedElement.getHeight() * sizeRatio;

                    // 确保不会变得太小
                    newWidth = Math.max(30, newWidth);
                    newHeight = Math.max(15, newHeight);

                    selectedElement.setWidth(newWidth);
                    selectedElement.setHeight(newHeight);

                    Log.e("TemplateEditorActivity", "元素尺寸调整: " +
                            selectedElement.getWidth() + " -> " + newWidth + ", " +
                            selectedElement.getHeight() + " -> " + newHeight);

                    // Redraws the canvas, marks the template modified for the exit prompt, and
                    // shows the rounded size in the size label when that label exists.
                    activity.canvasView.invalidate();
                    activity.contentModified = true;

                    if (activity.sizeLabel != null) {
                        activity.sizeLabel.setText(String.valueOf(Math.round(textElement.getTextSize())));
                    }

                    Log.e("TemplateEditorActivity", "画布已刷新，新文本大小: " + textElement.getTextSize());
                } else {
                    Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " +
                            (selectedElement != null ? selectedElement.getType() : "null"));
                }
                Log.e("TemplateEditorActivity", "==== 文本大小减小按钮点击处理结束 ====");
                return;
            }

            case 6: {
                Log.e("TemplateEditorActivity", "==== 文本大小增加按钮被点击 ====");
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                Log.e("TemplateEditorActivity", "选中元素: " +
                        (selectedElement != null ? "存在" : "不存在"));

                if (selectedElement instanceof TextElement) {
                    TextElement textElement = (TextElement) selectedElement;
                    float oldSize = textElement.getTextSize();
                    // Grows by 2 with a ceiling of 200: 20 becomes 22, a ratio of 1.1, so a 100 by
                    // 30 box becomes 110 by 33.
                    float newSize = Math.min(200.0f, oldSize + 2.0f);
                    Log.e("TemplateEditorActivity", "文本大小 - 原值: " + oldSize + ", 新值: " + newSize);

                    // 记录原始尺寸比率
                    float sizeRatio = newSize / oldSize;

                    textElement.setTextSize(newSize);

                    // 按比例调整元素尺寸以适应文本大小变化
                    float newWidth = selectedElement.getWidth() * sizeRatio;
                    float newHeight = selectedElement.getHeight() * sizeRatio;

                    // 限制最大尺寸
                    newWidth = Math.min(600, newWidth);
                    newHeight = Math.min(600, newHeight);

                    selectedElement.setWidth(newWidth);
                    selectedElement.setHeight(newHeight);

                    Log.e("TemplateEditorActivity", "元素尺寸调整: " +
                            selectedElement.getWidth() + " -> " + newWidth + ", " +
                            selectedElement.getHeight() + " -> " + newHeight);

                    activity.canvasView.invalidate();
                    activity.contentModified = true;

                    if (activity.sizeLabel != null) {
                        activity.sizeLabel.setText(String.valueOf(Math.round(textElement.getTextSize())));
                    }

                    Log.e("TemplateEditorActivity", "画布已刷新，新文本大小: " + textElement.getTextSize());
                } else {
                    Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " +
                            (selectedElement != null ? selectedElement.getType() : "null"));
                }
                Log.e("TemplateEditorActivity", "==== 文本大小增加按钮点击处理结束 ====");
                return;
            }
            // Ids 7 and 8 run the same selection refresh.
            case 7: {
                activity.refreshSelection();
                return;
            }
            case 8: {
                activity.refreshSelection();
                return;
            }
            // Id 9 saves exactly as id 3 does.
            case 9: {
                activity.saveTemplate();
                return;
            }
            case 10: {
                Log.d("TemplateEditorActivity", "【调试】编辑属性按钮点击");

                // Checks the template before reading its selection; without a template the user
                // gets an error toast and nothing else runs.
                if (activity.labelTemplate == null) {
                    Log.e("TemplateEditorActivity", "【调试】labelTemplate为空，无法获取选中元素");
                    Toast.makeText(activity, "错误：模板未初始化", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 从editorCanvasView获取选中的元素
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                Log.d("TemplateEditorActivity", "【调试】从editorCanvasView获取的selectedElement: " +
                        (selectedElement == null ? "null" : selectedElement.getType()));

                // 验证从labelTemplate获取的选中元素
                LabelElement templateSelectedElement = activity.labelTemplate.getSelectedElement();
                Log.d("TemplateEditorActivity", "【调试】从labelTemplate获取的selectedElement: " +
                        (templateSelectedElement == null ? "null" : templateSelectedElement.getType()));

                // 检查两个选中元素是否一致
                Log.d("TemplateEditorActivity", "【调试】两个选中元素是否相同: " +
                        (selectedElement == templateSelectedElement));

                // Opens the property editor for the selected element, or asks the user to select
                // one first.
                if (selectedElement != null) {
                    Log.d("TemplateEditorActivity", "【调试】selectedElement不为空，调用showElementProperties");
                    Log.d("TemplateEditorActivity", "【调试】selectedElement类型: " + selectedElement.getClass().getSimpleName());
                    Log.d("TemplateEditorActivity", "【调试】selectedElement位置: x=" + selectedElement.getX() + ", y=" + selectedElement.getY());
                    activity.showElementProperties(selectedElement);
                } else {
                    Log.e("TemplateEditorActivity", "【调试】selectedElement为空，显示提示信息");
                    Toast.makeText(activity, "请先选择一个元素", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 11: {
                // Deletion takes the selection from the template rather than the canvas, unlike
                // the styling branches.
                LabelElement selected = activity.labelTemplate.getSelectedElement();
                if (selected != null) {
                    EditorCanvasView canvasView = activity.canvasView;
                    // Clears the canvas selection before removal, so the canvas stops holding the
                    // element that is about to leave the template.
                    if (canvasView != null) {
                        canvasView.setSelectedElement(null);
                    }

                    activity.labelTemplate.removeElement(selected);
                    activity.canvasView.invalidate();
                    // After removal the canvas is redrawn and the edit panel refreshed, so the
                    // panel no longer shows the deleted element.
                    activity.updateEditPanel();
                    activity.contentModified = true;
                } else {
                    Toast.makeText(activity, "请先选择要删除的元素", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 12: {
                // A null result from duplicateSelectedElement is treated as nothing selected to
                // copy.
                boolean copied = activity.labelTemplate.duplicateSelectedElement() != null;
                if (copied) {
                    activity.canvasView.invalidate();
                    // Only a successful copy redraws and marks the template modified.
                    activity.contentModified = true;
                    Toast.makeText(activity, "已复制元素", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "请先选择要复制的元素", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 13: {
                Log.e("TemplateEditorActivity", "==== 粗体按钮被点击 ====");
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                Log.e("TemplateEditorActivity", "选中元素: " +
                        (selectedElement != null ? "存在 (ID: " + selectedElement.getId() + ")" : "不存在"));

                // Toggles bold on the selected text element; any other selection only gets a
                // toast.
                if (selectedElement instanceof TextElement) {
                    TextElement textElement = (TextElement) selectedElement;

                    boolean oldBold = textElement.isBold();
                    boolean newBold = !oldBold;
                    Log.e("TemplateEditorActivity", "粗体 - 原值: " + oldBold + ", 新值: " + newBold);

                    textElement.setBold(newBold);

                    // Marks the clicked button selected to match the element's new bold state, so
                    // the button shows the style just applied.
                    v.setSelected(newBold);
                    Log.e("TemplateEditorActivity", "按钮状态已更新: " + newBold);

                    activity.canvasView.invalidate();

                    activity.contentModified = true;
                    Log.e("TemplateEditorActivity", "画布已刷新，内容已标记为修改");
                } else {
                    Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " +
                            (selectedElement != null ? selectedElement.getType() : "null"));
                    Toast.makeText(activity, "请选中一个文本元素", Toast.LENGTH_SHORT).show();
                }
                Log.e("TemplateEditorActivity", "==== 粗体按钮点击处理结束 ====");
                return;
            }

            case 14: {
                Log.e("TemplateEditorActivity", "==== 斜体按钮被点击 ====");
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                // Italic follows the same toggle as bold, including syncing the button's selected
                // state.
                if (selectedElement instanceof TextElement) {
                    TextElement textElement = (TextElement) selectedElement;

                    boolean oldItalic = textElement.isItalic();
                    boolean newItalic = !oldItalic;
                    Log.e("TemplateEditorActivity", "斜体 - 原值: " + oldItalic + ", 新值: " + newItalic);

                    textElement.setItalic(newItalic);

                    v.setSelected(newItalic);

                    activity.canvasView.invalidate();

                    activity.contentModified = true;
                    Log.e("TemplateEditorActivity", "斜体状态改为: " + newItalic + ", 画布已刷新");
                } else {
                    Log.e("TemplateEditorActivity", "选中元素不是文本元素，无法设置斜体");
                    Toast.makeText(activity, "请选中一个文本元素", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 15: {
                Log.e("TemplateEditorActivity", "==== 下划线按钮被点击 ====");
                LabelElement selectedElement = activity.canvasView.getSelectedElement();
                Log.e("TemplateEditorActivity", "选中元素: " +
                        (selectedElement != null ? "存在 (ID: " + selectedElement.getId() + ")" : "不存在"));

                // Underline toggles the same way: it syncs the button, redraws, and marks the
                // template modified.
                if (selectedElement instanceof TextElement) {
                    TextElement textElement = (TextElement) selectedElement;

                    boolean oldUnderline = textElement.isUnderline();
                    boolean newUnderline = !oldUnderline;
                    Log.e("TemplateEditorActivity", "下划线 - 原值: " + oldUnderline + ", 新值: " + newUnderline);

                    textElement.setUnderline(newUnderline);

                    v.setSelected(newUnderline);

                    activity.canvasView.invalidate();

                    activity.contentModified = true;
                    Log.e("TemplateEditorActivity", "下划线状态改为: " + newUnderline + ", 画布已刷新");
                } else {
                    Log.e("TemplateEditorActivity", "选中元素不是文本元素，类型: " +
                            (selectedElement != null ? selectedElement.getType() : "null"));
                    Toast.makeText(activity, "请选中一个文本元素", Toast.LENGTH_SHORT).show();
                }
                Log.e("TemplateEditorActivity", "==== 下划线按钮点击处理结束 ====");
                return;
            }

            case 16: {
                // Opens the gallery picker for images; the chosen image returns to the activity
                // under request code 1001.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1001);
                return;
            }

            case 17: {
                // Cropping only shows a not-implemented toast and changes nothing.
                Toast.makeText(activity, "图片裁剪功能尚未实现", Toast.LENGTH_SHORT).show();
                return;
            }

            case 18: {
                // Ids 18 to 28 each add a new element by passing a type string to
                // addElementOfType.
                activity.addElementOfType("text");
                return;
            }

            case 19: {
                activity.addElementOfType("logo");
                return;
            }

            case 20: {
                activity.addElementOfType("smartcopy");
                return;
            }

            case 21: {
                activity.addElementOfType("barcode");
                return;
            }

            case 22: {
                activity.addElementOfType("qrcode");
                return;
            }

            case 23: {
                activity.addElementOfType("image");
                return;
            }

            case 24: {
                activity.addElementOfType("shape");
                return;
            }

            case 25: {
                activity.addElementOfType("line");
                return;
            }

            case 26: {
                activity.addElementOfType("table");
                return;
            }

            case 27: {
                activity.addElementOfType("excel");
                return;
            }

            case 28: {
                activity.addElementOfType("serial");
                return;
            }

            default: {
                // Any id not matched above, not just 29, adds a datetime element.
                activity.addElementOfType("datetime");
                return;
            }
        }
    }
}
