/*
 * Passes results from template, product and search operations to the UI, with mode deciding how
 * target and argument are cast and used. Modes 0 to 2 toast download, update or share-link
 * failures. Modes 3 and 4 end a pull-to-refresh sync with an error or a summary, and mode 5 shows
 * an auto-sync notification. Mode 6 sets a bitmap, mode 7 saves a product to the server, mode 8
 * closes a dialog with a not-found toast, and any other mode forwards a search query. A target or
 * argument of the wrong type throws ClassCastException.
 */
package com.example.Tobaccoprinter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.Tobaccoprinter.cloudtemplate.TemplateSyncManager;
import com.example.Tobaccoprinter.model.ProductInfo;

// 在主线程上处理模板同步、下载等回调结果

public final class IndustryNotifyTask implements Runnable {
    /**
     * Selects both the branch and the types that target and argument must have.
     */
    public final int mode;
    public final Object target;
    public final Object argument;

    public IndustryNotifyTask(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                IndustryDownloadCallback cb = (IndustryDownloadCallback) target;
                String error = (String) argument;
                Toast.makeText(cb.owner.getContext(), "下载失败: " + error, Toast.LENGTH_LONG).show();
                break;
            }
            case 1: {
                IndustryUpdateCallback cb = (IndustryUpdateCallback) target;
                String error = (String) argument;
                Toast.makeText(cb.owner.getContext(), "更新失败: " + error, Toast.LENGTH_LONG).show();
                break;
            }
            case 2: {
                IndustryShareLinkCallback cb = (IndustryShareLinkCallback) target;
                String error = (String) argument;
                Toast.makeText(cb.owner.getContext(), "生成分享链接失败: " + error, Toast.LENGTH_LONG).show();
                break;
            }
            case 3: {
                IndustryRefreshSyncCallback cb = (IndustryRefreshSyncCallback) target;
                String error = (String) argument;
                // The refresh layout is checked for null before its spinner is stopped, so a
                // fragment without one still shows the toast.
                if (IndustryTemplatesFragment.getSwipeRefreshLayout(cb.owner) != null) {
                    IndustryTemplatesFragment.getSwipeRefreshLayout(cb.owner).setRefreshing(false);
                }
                String errorMessage = "同步失败：" + error;
                // Only the first matching keyword adds a hint. For example, "连接超时" contains "连接",
                // so it gets the network hint and not the timeout one.
                if (error.contains("网络") || error.contains("连接")) {
                    errorMessage += "\n请检查网络连接后重试";
                } else if (error.contains("服务器")) {
                    errorMessage += "\n服务器暂时不可用，请稍后重试";
                } else if (error.contains("超时")) {
                    errorMessage += "\n网络超时，请检查网络速度";
                }
                Toast.makeText(cb.owner.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                break;
            }
            case 4: {
                IndustryRefreshSyncCallback cb = (IndustryRefreshSyncCallback) target;
                TemplateSyncManager.SyncResult result = (TemplateSyncManager.SyncResult) argument;
                if (IndustryTemplatesFragment.getSwipeRefreshLayout(cb.owner) != null) {
                    IndustryTemplatesFragment.getSwipeRefreshLayout(cb.owner).setRefreshing(false);
                }
                String message = "同步完成：" + result.getSummary();
                // Failed template names are added only when the list is non-empty, joined by ", ",
                // so ["a", "b"] gives "a, b".
                if (!result.failedDownloads.isEmpty()) {
                    message += "\n失败的模板：" + String.join(", ", result.failedDownloads);
                }
                Toast.makeText(cb.owner.getContext(), message, Toast.LENGTH_LONG).show();
                // Modes 4 and 5 both reload the fragment's data after reporting the sync result.
                IndustryTemplatesFragment.reloadData(cb.owner);
                break;
            }
            case 5: {
                IndustryAutoSyncCallback cb = (IndustryAutoSyncCallback) target;
                TemplateSyncManager.SyncResult result = (TemplateSyncManager.SyncResult) argument;
                IndustryTemplatesFragment.showUpdateNotificationFor(cb.owner, result);
                IndustryTemplatesFragment.reloadData(cb.owner);
                break;
            }
            case 6: {
                ImageView imageView = (ImageView) target;
                Bitmap bitmap = (Bitmap) argument;
                // Mode 6 sets the bitmap on the view exactly as given.
                imageView.setImageBitmap(bitmap);
                break;
            }
            case 7: {
                TemplateEditorActivity activity = (TemplateEditorActivity) target;
                ProductInfo product = (ProductInfo) argument;
                // Each null product field becomes an empty string before the call. Any exception
                // from the save is caught and logged, so a failed save never escapes run.
                try {
                    Log.d("TemplateEditorActivity", "API商品保存到服务器结果: " + activity.saveProductToServer(
                            product.getBarcode() != null ? product.getBarcode() : "",
                            product.getProductName() != null ? product.getProductName() : "",
                            product.getOrigin() != null ? product.getOrigin() : "",
                            product.getSpecification() != null ? product.getSpecification() : "",
                            product.getPrice() != null ? product.getPrice() : "",
                            product.getUnit() != null ? product.getUnit() : ""
                    ));
                } catch (Exception e) {
                    Log.e("TemplateEditorActivity", "保存API商品到服务器失败: " + e.getMessage(), e);
                }
                break;
            }
            case 8: {
                TemplateEditorActivity activity = (TemplateEditorActivity) target;
                AlertDialog progressDialog = (AlertDialog) argument;
                // Dismisses the progress dialog passed as the argument before telling the user
                // that no product was found.
                progressDialog.dismiss();
                Toast.makeText(activity, "未查询到该商品信息1", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                TemplatesFragment tf = (TemplatesFragment) target;
                String query = (String) argument;
                // In the default mode, target must be a TemplatesFragment and argument must be the
                // query string.
                TemplatesFragment.onSearchQueryReceived(tf, query);
                break;
            }
        }
    }
}
