/*
 * Handles the outcome of a barcode lookup, choosing behaviour by mode. Mode 0 treats result as a
 * ProductInfo: a non-null product is applied and shown, while null leads to a check of the barcode
 * and, if it passes, a second lookup on a new thread with its own progress dialog. Any other mode
 * treats result as an Exception and reports it. Both branches dismiss the progress dialog passed
 * in before doing anything else.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.widget.Toast;

import com.example.Tobaccoprinter.model.ProductInfo;

// 在主线程上处理服务端条码查询的结果

public final class BarcodeQueryTask implements Runnable {
    /**
     * 0 means result is a ProductInfo or null, and any other value means result is an Exception; a
     * result of the wrong type throws ClassCastException in run.
     */
    public final int mode;
    public final TemplateEditorActivity activity;
    public final AlertDialog progressDialog;
    public final Object result;
    public final String barcode;

    public BarcodeQueryTask(TemplateEditorActivity activity, AlertDialog progressDialog, Object result, String barcode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.result = result;
        this.barcode = barcode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {

                // Dismissed first so the dialog closes whether or not the product was found.
                progressDialog.dismiss();
                
                ProductInfo productInfo = (ProductInfo) result;
                if (productInfo != null) {
                    // 服务端查询成功，显示商品信息
                    android.util.Log.d("TemplateEditorActivity", "服务端查询成功: " + productInfo.getProductName());
                    activity.applyProductInfo(productInfo);
                    activity.showProductInfo(productInfo);
                } else {
                    // 服务端未找到商品，从阿里云API查询商品信息
                    android.util.Log.d("TemplateEditorActivity", "服务端未找到商品，开始阿里云API查询: " + barcode);
                    
                    // 验证条码格式
                    boolean isValidBarcode = false;
                    // A valid barcode, once trimmed, is 8 to 18 characters long and digits only.
                    // For example, " 6901234567890 " trims to 13 digits and passes, "12345" fails
                    // on length, and "6901234ABC" fails on digits.
                    if (barcode != null && !barcode.trim().isEmpty()) {
                        String cleanBarcode = barcode.trim();
                        // 条码长度应该在8-18位之间
                        if (cleanBarcode.length() >= 8 && cleanBarcode.length() <= 18) {
                            // 检查是否全部为数字
                            if (cleanBarcode.matches("\\d+")) {
                                isValidBarcode = true;
                                android.util.Log.d("TemplateEditorActivity", "条码格式验证通过: " + cleanBarcode);
                            } else {
                                android.util.Log.w("TemplateEditorActivity", "条码包含非数字字符: " + cleanBarcode);
                            }
                        } else {
                            android.util.Log.w("TemplateEditorActivity", "条码长度无效: " + cleanBarcode.length() + " (应为8-18位)");
                        }
                    } else {
                        android.util.Log.w("TemplateEditorActivity", "条码为空或null");
                    }
                    
                    if (!isValidBarcode) {
                        android.util.Log.w("TemplateEditorActivity", "无效的条码格式: " + barcode);
                        Toast.makeText(activity, "无效的条码格式", Toast.LENGTH_SHORT).show();
                    } else {
                    // 显示查询进度对话框
                    AlertDialog apiProgressDialog = new AlertDialog.Builder(activity)
                        .setTitle("正在查询")
                        .setMessage("正在从服务端2查询商品信息，请稍候...")
                        .setCancelable(false)
                        .create();
                    // The dialog is not cancelable and is shown before the thread starts; it is
                    // handed to ProductQueryRunnable in mode 1 together with the barcode.
                    apiProgressDialog.show();
                    
                    // 在后台线程中继续查询
                    new Thread(new ProductQueryRunnable(activity, barcode, apiProgressDialog, 1)).start();
                    }
                }
                break;
            }
            default: {

                progressDialog.dismiss();
                // Reports the exception text, then tells the activity which barcode failed.
                activity.showErrorMessage(0, ((Exception) result).getMessage());
                activity.onBarcodeQueryFailed(barcode);
                break;
            }
        }
    }
}
