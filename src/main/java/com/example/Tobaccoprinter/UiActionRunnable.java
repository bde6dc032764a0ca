/*
 * One Runnable type for six jobs, chosen by type, with context, payload and extra holding
 * job-specific objects that each branch casts back to the types it expects. Objects passed in the
 * wrong slots end in a ClassCastException when the task runs. Type 4 runs an image analysis itself
 * and then schedules type 1 or the default branch through runOnUiThread, carrying the result or
 * the exception. The other branches update the UI directly: they apply a cloud template result,
 * show recognition results, return a scan result, load a thumbnail or report an analysis failure.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.TemplateManifestEntry;
import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * 通用Runnable类，用于在UI线程中执行各种任务
 */
public final class UiActionRunnable implements Runnable {
    // 任务类型标识
    public final int action;
    // 上下文对象
    public final Object context;
    // 数据载荷
    public final Object payload;
    // 额外数据
    public final Object extra;

    public UiActionRunnable(Object context, Object payload, Object extra, int type) {
        this.action = type;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
    }

    // 字符串参数作为额外数据，对象参数作为数据载荷
    public UiActionRunnable(Object fragmentInstance, String action, Object selectedFile, int type) {
        // The String argument lands in extra and the other object in payload, the same slots the
        // first constructor fills from its third and second arguments. This is why type 0 reads
        // its action string from extra, and types 2 and 3 read the raw value or the path from
        // extra.
        this.action = type;
        this.context = fragmentInstance;
        this.extra = action;
        this.payload = selectedFile;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: // 云模板回调结果处理
                // Only the callback's owner is passed on, together with the entry's name and the
                // action string.
                IndustryShareLinkCallback callback = (IndustryShareLinkCallback) context;
                TemplateManifestEntry entry = (TemplateManifestEntry) payload;
                String action = (String) extra;
                IndustryTemplatesFragment.handleCloudTemplateResult(callback.owner, entry.getName(), action);
                break;
            case 1: // 云识别结果展示
                TemplateEditorActivity activity = (TemplateEditorActivity) context;
                ProgressDialog progressDialog = (ProgressDialog) payload;
                TemplateEditorActivity.SmartCopyResult result = (TemplateEditorActivity.SmartCopyResult) extra;
                // The progress dialog is dismissed before the result is checked, so it closes
                // whether or not anything was recognised.
                progressDialog.dismiss();
                if (result != null && !result.elements.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("识别结果");
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(20, 20, 20, 20);
                    TextView summaryView = new TextView(activity);
                    summaryView.setText("共识别到 " + result.elements.size() + " 个元素:");
                    summaryView.setTextSize(16.0f);
                    summaryView.setTypeface(null, Typeface.BOLD);
                    layout.addView(summaryView);
                    for (int index = 0; index < result.elements.size(); index++) {
                        TemplateEditorActivity.SmartCopyElement element = result.elements.get(index);
                        TextView itemView = new TextView(activity);
                        // 将元素类型转换为显示名称
                        String typeName = element.type;
                        // element.type must not be null, since a string switch on null throws;
                        // types outside these four are shown under their own name.
                        switch (typeName) {
                            case "QRCODE":
                                typeName = "二维码";
                                break;
                            case "TEXT":
                                typeName = "文本";
                                break;
                            case "IMAGE":
                                typeName = "图片";
                                break;
                            case "BARCODE":
                                typeName = "条形码";
                                break;
                        }
                        // Numbering starts at 1: a first element of type TEXT with content abc
                        // reads 1. 文本: abc.
                        itemView.setText(String.format("%d. %s: %s", index + 1, typeName, element.content));
                        itemView.setTextSize(14.0f);
                        itemView.setPadding(20, 10, 0, 10);
                        layout.addView(itemView);
                    }
                    builder.setView(layout);
                    builder.setPositiveButton("应用到画布", new ActionDialogListener(activity, result, 1));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    Toast.makeText(activity, "未能识别到有效内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // 扫码成功处理
                BarcodeScanActivity scanActivity = (BarcodeScanActivity) context;
                String rawValue = (String) extra;
                Barcode barcode = (Barcode) payload;
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", rawValue);
                intent.putExtra("SCAN_FORMAT", barcode.getFormat());
                // The result is set before the delayed finish below, so the caller receives
                // SCAN_RESULT and SCAN_FORMAT when the activity closes about 500 ms later.
                scanActivity.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(scanActivity, "扫码成功: " + rawValue, Toast.LENGTH_SHORT).show();
                // BarcodeScanRunnable with type 1 falls into its finishing branch.
                scanActivity.handler.postDelayed(new BarcodeScanRunnable(scanActivity, 1), 500L);
                break;
            case 3: // 缩略图设置
                ((PrintRecordFragment) context).invokeThumbnailLoad((String) extra, (ImageView) payload);
                break;
            case 4: // 图像分析
                TemplateEditorActivity activity2 = (TemplateEditorActivity) context;
                ProgressDialog progressDialog2 = (ProgressDialog) extra;
                Bitmap bitmap = (Bitmap) payload;
                try {
                    // Whether analysis returns a result or throws, the outcome goes to a new
                    // UiActionRunnable through runOnUiThread. It is type 1 with the result as
                    // extra, or type 5, handled by the default branch, with the exception as
                    // extra.
                    TemplateEditorActivity.SmartCopyResult result2 = activity2.analyzeImage(bitmap);
                    activity2.runOnUiThread(new UiActionRunnable(activity2, progressDialog2, result2, 1));
                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "图像分析失败", e);
                    activity2.runOnUiThread(new UiActionRunnable(activity2, progressDialog2, e, 5));
                }
                break;
            default: // 图像分析失败
                TemplateEditorActivity activity3 = (TemplateEditorActivity) context;
                ProgressDialog progressDialog3 = (ProgressDialog) payload;
                Exception exception = (Exception) extra;
                // Dismissed before the toast so the progress dialog does not stay open after a
                // failure.
                progressDialog3.dismiss();
                Toast.makeText(activity3, "图像分析失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
