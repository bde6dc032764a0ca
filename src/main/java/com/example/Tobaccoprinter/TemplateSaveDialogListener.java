/*
 * Save button handler for the template name dialogs. Each code trims the typed name and rejects an
 * empty one with a toast. Otherwise it writes the name into labelTemplate and saves. Codes 0 and 2
 * save a new template, and 1 and every other code overwrite the existing one. Codes 0 and 1 close
 * the editor on success, while 2 and the rest keep it open and refresh the title.
 */
package com.example.Tobaccoprinter;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 来自 TemplateEditorActivity 的模板保存对话框「保存」按钮回调
 * （多个调用点共用此类，根据构造参数区分上下文）。
 */
public final class TemplateSaveDialogListener implements DialogInterface.OnClickListener {

    public final TemplateEditorActivity activity;
    public final EditText input;
    public final int action;

    public TemplateSaveDialogListener(TemplateEditorActivity activity, EditText input, int action) {
        this.activity = activity;
        this.input = input;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // 另存为新模板后关闭编辑器
                String name = input.getText().toString().trim();
                // After trimming, input of only spaces becomes "" and is rejected. The return
                // leaves the template and contentModified unchanged.
                if (name.isEmpty()) {
                    Toast.makeText(activity, "模板名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name is set before saving so the stored template carries it. If the save
                // fails, the new name stays on labelTemplate while contentModified keeps its
                // value.
                activity.labelTemplate.setTemplateName(name);
                if (activity.saveAsNewTemplate(activity.labelTemplate)) {
                    Toast.makeText(activity, "新模板保存成功", Toast.LENGTH_SHORT).show();
                    // contentModified is cleared before finish, so closing the editor does not
                    // treat the template as having unsaved changes.
                    activity.contentModified = false;
                    activity.finish();
                } else {
                    Toast.makeText(activity, "模板保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 1: {
                // 覆盖现有模板后关闭编辑器
                String name = input.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(activity, "模板名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.labelTemplate.setTemplateName(name);
                // The template is overwritten with the new name, so renaming here changes the
                // existing template instead of adding a copy.
                if (activity.updateExistingTemplate(activity.labelTemplate)) {
                    Toast.makeText(activity, "模板更新成功", Toast.LENGTH_SHORT).show();
                    activity.contentModified = false;
                    activity.finish();
                } else {
                    Toast.makeText(activity, "模板保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 2: {
                // 同「另存为」逻辑，额外更新 UI 标题
                String name = input.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(activity, "模板名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.labelTemplate.setTemplateName(name);
                if (activity.saveAsNewTemplate(activity.labelTemplate)) {
                    Toast.makeText(activity, "新模板保存成功", Toast.LENGTH_SHORT).show();
                    TextView titleView = activity.templateNameView;
                    // The title shows the prefix plus the trimmed name, e.g. " Shelf A " is shown
                    // as "模板: Shelf A". A null title view is skipped.
                    if (titleView != null) titleView.setText("模板: " + name);
                    activity.contentModified = false;
                } else {
                    Toast.makeText(activity, "模板保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Code 3, from the overwrite dialog that keeps the editor open, and any other unknown
            // code take this branch.
            default: {
                // 同 case 1 覆盖保存逻辑，额外更新 UI 标题
                String name = input.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(activity, "模板名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.labelTemplate.setTemplateName(name);
                if (activity.updateExistingTemplate(activity.labelTemplate)) {
                    Toast.makeText(activity, "模板更新成功", Toast.LENGTH_SHORT).show();
                    TextView titleView = activity.templateNameView;
                    if (titleView != null) titleView.setText("模板: " + name);
                    // The editor stays open, so clearing the flag marks the current state as saved
                    // without leaving the screen.
                    activity.contentModified = false;
                } else {
                    Toast.makeText(activity, "模板保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
