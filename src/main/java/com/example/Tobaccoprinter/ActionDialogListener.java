/*
 * One dialog click handler shared by several screens. The constructor fixes a target, a payload
 * and an action code. onClick switches on the code, casts target and payload to the types that
 * branch expects, and then acts. It can pick a colour, apply a smart-copy result to the editor
 * canvas, return a typed barcode, forward to fragment or activity handlers, start a background
 * image analysis, or open product input.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.TemplateManifestEntry;

/**
 * 多个页面共用的对话框点击回调，按 action 分支处理目标对象与附加参数。
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {

    /**
     * Dispatch code read by onClick. 0 to 7 have their own branches, and any other value takes the
     * default product-input branch.
     */
    public final int action;
    /**
     * Screen or callback the branch acts on. It must match the type that action casts to, or the
     * click throws ClassCastException.
     */
    public final Object target;
    /**
     * Branch-specific argument: a colour array, a result, an EditText, a name, a manifest entry, a
     * record, a Bitmap or a barcode string.
     */
    public final Object payload;

    /**
     * @param target 对话框确认后要操作的目标对象
     * @param payload 附加参数（EditText / Bitmap / 回调 / 记录等）
     * @param action 分发码
     */
    public ActionDialogListener(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // 颜色选择对话框
            case 0: {
                TemplateEditorActivity.ColorSelectedListener listener =
                        (TemplateEditorActivity.ColorSelectedListener) target;
                // which is the tapped list position, so the colour array must be in the same order
                // as the list items, e.g. which 2 picks colors[2].
                int[] colors = (int[]) payload;
                if (listener != null) {
                    listener.onColorSelected(colors[which]);
                }
                break;
            }

            // 应用照猫画虎结果
            case 1: {
                TemplateEditorActivity ctx = (TemplateEditorActivity) target;
                TemplateEditorActivity.SmartCopyResult result = (TemplateEditorActivity.SmartCopyResult) payload;
                try {
                    Log.d("TemplateEditorActivity", "开始应用照猫画虎结果，共 " + result.elements.size() + " 个元素");
                    String jsonContent = ctx.buildSmartCopyJson(result);
                    Log.d("TemplateEditorActivity", "【照猫画虎】生成的JSON内容: " + jsonContent);
                    // A null from writeJsonFile stops here, before anything touches the canvas.
                    // The import that follows reads the in-memory JSON string, not the written
                    // file.
                    if (ctx.writeJsonFile(jsonContent) == null) {
                        Toast.makeText(ctx, "生成JSON文件失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean success = ctx.importElementsFromJson(jsonContent);
                    if (success) {
                        // Only a successful import redraws the canvas and marks the template
                        // modified. The count shown is the number of result elements, not what the
                        // import reports.
                        if (ctx.canvasView != null) ctx.canvasView.invalidate();
                        ctx.contentModified = true;
                        int objectCount = result.elements.size();
                        Toast.makeText(ctx, "照猫画虎完成！成功添加 " + objectCount + " 个元素", Toast.LENGTH_LONG).show();
                        Log.d("TemplateEditorActivity", "照猫画虎应用完成，成功添加 " + objectCount + " 个元素");
                    } else {
                        Toast.makeText(ctx, "导入元素到画布失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "应用照猫画虎结果失败", e);
                    Toast.makeText(ctx, "应用结果失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // 手动输入条码对话框
            case 2: {
                BarcodeScanActivity ctx = (BarcodeScanActivity) target;
                EditText input = (EditText) payload;
                // Input is trimmed, so only spaces count as empty and the screen stays open with a
                // prompt.
                String manualBarcode = input.getText().toString().trim();
                if (!manualBarcode.isEmpty()) {
                    Log.d("BarcodeScanActivity", "手动输入条码: " + manualBarcode);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("SCAN_RESULT", manualBarcode);
                    // The caller receives the trimmed text under SCAN_RESULT and -1 under
                    // SCAN_FORMAT, with RESULT_OK, once finish returns control.
                    resultIntent.putExtra("SCAN_FORMAT", -1);
                    ctx.setResult(Activity.RESULT_OK, resultIntent);
                    Toast.makeText(ctx, "手动输入: " + manualBarcode, Toast.LENGTH_SHORT).show();
                    ctx.finish();
                } else {
                    Toast.makeText(ctx, "请输入有效的条码内容", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 3: {
                IndustryTemplatesFragment ctx = (IndustryTemplatesFragment) target;
                // The dialog and the pressed index are passed through unchanged, so the static
                // handler decides what each button means.
                IndustryTemplatesFragment.onNameDialogClick(ctx, (String) payload, dialog, which);
                break;
            }

            case 4: {
                IndustryTemplatesFragment ctx = (IndustryTemplatesFragment) target;
                IndustryTemplatesFragment.onTemplateEntryDialogClick(ctx, (TemplateManifestEntry) payload, dialog, which);
                break;
            }

            case 5: {
                MyTemplatesFragment ctx = (MyTemplatesFragment) target;
                MyTemplatesFragment.onTemplateItemDialogClick(ctx, (MyTemplatesFragment.TemplateItem) payload, dialog, which);
                break;
            }

            // 重新打印记录
            case 6: {
                PrintRecordActivity ctx = (PrintRecordActivity) target;
                ctx.reprint((PrintRecord) payload);
                break;
            }

            // 在后台线程中分析图像
            case 7: {
                TemplateEditorActivity ctx = (TemplateEditorActivity) target;
                Bitmap bitmap = (Bitmap) payload;
                Log.d("TemplateEditorActivity", "开始分析图像: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                try {
                    // The non-cancelable progress dialog is shown on the UI thread before the
                    // worker starts. It is handed to the runnable together with the bitmap.
                    ProgressDialog progressDialog = new ProgressDialog(ctx);
                    progressDialog.setTitle("智能分析中");
                    progressDialog.setMessage("正在分析图片内容，请稍候...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Thread(new UiActionRunnable(ctx, bitmap, progressDialog, 4)).start();
                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "启动图像分析失败", e);
                    Toast.makeText(ctx, "启动分析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // 打开商品信息手动输入页面
            default: {
                TemplateEditorActivity ctx = (TemplateEditorActivity) target;
                String barcode = (String) payload;
                Log.d("TemplateEditorActivity", "用户选择了: 手动输入");
                Intent inputIntent = new Intent(ctx, ProductInputActivity.class);
                inputIntent.putExtra("barcode", barcode);
                // The result comes back to the editor's onActivityResult under request code 1008,
                // with the barcode sent as the "barcode" extra.
                ctx.startActivityForResult(inputIntent, 1008);
                break;
            }
        }
    }
}
