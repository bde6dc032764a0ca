/*
 * Looks up product data for one barcode and hands every outcome back to the UI thread through
 * runOnUiThread, with type choosing the source: 0 asks the app's server, and any other value calls
 * the Aliyun API and parses its response. Both paths pass the dialog and barcode along, so the
 * UI-thread task can act on them. Success and failure go to different tasks or task types. The
 * Aliyun path also logs how long the call and the parsing took.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.util.Log;

import com.example.Tobaccoprinter.model.ProductInfo;

/**
 * TemplateEditorActivity内部Runnable类
 * 服务端和阿里云API查询商品功能
 */
public final class ProductQueryRunnable implements Runnable {
    public final int action;
    public final TemplateEditorActivity activity;
    // 条码
    public final String barcode;
    public final AlertDialog dialog;

    public ProductQueryRunnable(TemplateEditorActivity activity, String barcode, AlertDialog dialog, int type) {
        this.action = type;
        this.activity = activity;
        this.barcode = barcode;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: // 服务端查询
                try {
                    // 在后台线程中查询服务器
                    ProductInfo product = activity.queryProductFromServer(barcode);

                    // 回到主线程处理结果
                    activity.runOnUiThread(new BarcodeQueryTask(activity, dialog, product, barcode, 0));

                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "服务端查询失败: " + e.getMessage(), e);
                    activity.runOnUiThread(new IndustryNotifyTask(activity, dialog, 8));
                }
                break;
            default: // 阿里云API查询
                // Taken before the try so the catch can still report how long a failed attempt
                // ran.
                long startTime = System.currentTimeMillis();
                try {
                    Log.d("TemplateEditorActivity", "开始阿里云API查询，条码: " + barcode + ", 时间: " + startTime);

                    // 在后台线程中调用阿里云API
                    String responseBody = activity.queryAliyunApi(barcode);

                    long currentTime = System.currentTimeMillis();
                    Log.d("TemplateEditorActivity", "阿里云API调用完成，耗时: " + (currentTime - startTime) + "ms");

                    ProductInfo product = activity.parseApiResponse(responseBody, barcode);

                    // Parsing time is measured from currentTime, not startTime: if startTime is
                    // 1000 and the call ends at 1800, the earlier line logs 800 ms, and parsing
                    // that ends at 1850 logs 50 ms here.
                    Log.d("TemplateEditorActivity", "API响应解析完成，解析耗时: " + (System.currentTimeMillis() - currentTime) + "ms");

                    // 回到主线程处理结果
                    activity.runOnUiThread(new androidx.camera.core.f_2(activity, startTime, dialog, product, barcode));

                } catch (Exception e) {
                    long currentTime = System.currentTimeMillis();
                    long duration = currentTime - startTime;
                    Log.e("TemplateEditorActivity", "=== 阿里云API查询失败 ===");
                    Log.e("TemplateEditorActivity", "条码: " + barcode);
                    Log.e("TemplateEditorActivity", "错误类型: " + e.getClass().getSimpleName());
                    Log.e("TemplateEditorActivity", "错误信息: " + e.getMessage());
                    Log.e("TemplateEditorActivity", "失败耗时: " + duration + "ms");
                    Log.e("TemplateEditorActivity", "========================");
                    Log.e("TemplateEditorActivity", "详细堆栈信息:", e);

                    // BarcodeQueryTask is built here with the exception and type 1, while the
                    // server path builds it with a product and type 0.
                    activity.runOnUiThread(new BarcodeQueryTask(activity, dialog, e, barcode, 1));
                }
                break;
        }
    }

}
