/*
 * Handles dialog buttons and list items in the template editor, with one fixed code per instance.
 * It can open other screens, request the camera or gallery with their request codes, or ask for
 * camera permission. It can also build a nested overwrite dialog whose save button is a
 * TemplateSaveDialogListener, exit without saving, or by default open the Excel import guide.
 * Codes 0 and 1 also clear the activity's currentDialog.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

/**
 * TemplateEditorActivity 中多处对话框按钮/列表项的点击回调，按 action 分支。
 */
public final class TemplateEditorActionListener implements DialogInterface.OnClickListener {

    public final int action;
    public final TemplateEditorActivity activity;

    public TemplateEditorActionListener(TemplateEditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // 打开打印机管理页面
            case 0:
                activity.startActivity(new Intent(activity, PrinterManagerActivity.class));
                // currentDialog is cleared after the printer manager is launched, so the activity
                // stops holding a dialog that is going away.
                activity.currentDialog = null;
                break;

            // 关闭对话框
            case 1:
                dialog.dismiss();
                // The dialog is dismissed first and the activity's reference cleared after, so
                // later code does not find a stale dialog.
                activity.currentDialog = null;
                break;

            // 输入模板名称以覆盖现有模板
            case 2: {
                EditText input = new EditText(activity);
                // Prefills the current template name. labelTemplate must be non-null here or
                // this throws NullPointerException.
                input.setText(activity.labelTemplate.getTemplateName());
                input.setHint("请输入模板名称");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Save uses code 1, which overwrites the template and then closes the editor.
                // Cancel only closes the dialog.
                builder.setTitle("覆盖现有模板").setView(input)
                        .setPositiveButton("保存", new TemplateSaveDialogListener(activity, input, 1))
                        .setNegativeButton("取消", DialogClickListener.EDITOR_NOOP)
                        .show();
                break;
            }

            case 3:
                activity.startBarcodeScan();
                break;

            // 照猫画虎：拍照
            case 4: {
                Log.d("TemplateEditorActivity", "【照猫画虎】用户选择了拍照");
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app handles image capture. Starting the
                // Intent anyway would throw ActivityNotFoundException. The photo returns under
                // request code 1004.
                if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(cameraIntent, 1004);
                } else {
                    Toast.makeText(activity, "无法启动相机", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // 照猫画虎：从相册选择
            case 5: {
                Log.d("TemplateEditorActivity", "【照猫画虎】用户选择了从相册选择");
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                // No handler check is made here. The chosen image returns to onActivityResult
                // under request code 1005.
                activity.startActivityForResult(pickIntent, 1005);
                break;
            }

            // 请求相机权限
            case 6:
                // The user's answer arrives in the activity's onRequestPermissionsResult under
                // request code 1006.
                ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.CAMERA
                }, 1006);
                break;

            // 相机权限被拒绝
            case 7:
                Toast.makeText(activity, "无法使用扫码功能，权限被拒绝", Toast.LENGTH_SHORT).show();
                break;

            // 输入模板名称以覆盖现有模板（无取消回调）
            case 8: {
                // Unlike case 2, save uses code 3, which overwrites and updates the title but
                // keeps the editor open. A null cancel listener just lets the button dismiss the
                // dialog. labelTemplate must also be non-null here.
                EditText input = new EditText(activity);
                input.setText(activity.labelTemplate.getTemplateName());
                input.setHint("请输入模板名称");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("覆盖现有模板").setView(input)
                        .setPositiveButton("保存", new TemplateSaveDialogListener(activity, input, 3))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }

            case 9:
                // The activity decides what leaving without saving means, and this branch only
                // triggers it.
                activity.exitWithoutSaving();
                break;

            // 关闭列表弹窗并启动 ExcelImportGuideActivity
            default: {
                Log.d("TemplateEditorActivity", "用户选择了: 批量导入Excel");
                // The list dialog is closed before the guide starts. A failed start is logged and
                // shown as a toast, and the dialog stays closed.
                dialog.dismiss();
                Log.d("TemplateEditorActivity", "显示Excel导入操作指引");
                try {
                    Intent guideIntent = new Intent(activity, ExcelImportGuideActivity.class);
                    activity.startActivity(guideIntent);
                    Log.d("TemplateEditorActivity", "Excel导入操作指引Activity启动成功");
                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "启动Excel导入操作指引失败: " + e.getMessage(), e);
                    Toast.makeText(activity, "显示操作指引失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
