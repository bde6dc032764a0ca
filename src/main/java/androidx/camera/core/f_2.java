package androidx.camera.core;

import android.app.AlertDialog;
import android.util.Log;

import com.example.Tobaccoprinter.TemplateEditorActivity;
import com.example.Tobaccoprinter.model.ProductInfo;

/**
 * The project's own UI-thread callback for the second barcode lookup (ProductQueryRunnable type
 * 1), kept under the short name its caller uses; it is no CameraX class. A product found is
 * applied to the label and shown; none found offers manual entry.
 */
public final class f_2 implements Runnable {
    public final TemplateEditorActivity activity;
    public final long startTime;
    public final AlertDialog dialog;
    public final ProductInfo product;
    public final String barcode;

    public f_2(TemplateEditorActivity activity, long startTime, AlertDialog dialog, ProductInfo product, String barcode) {
        this.activity = activity;
        this.startTime = startTime;
        this.dialog = dialog;
        this.product = product;
        this.barcode = barcode;
    }

    @Override
    public void run() {
        dialog.dismiss();
        Log.d("TemplateEditorActivity", "服务端2查询总耗时: " + (System.currentTimeMillis() - startTime) + "ms");
        if (product != null) {
            activity.applyProductInfo(product);
            activity.showProductInfo(product);
        } else {
            activity.onBarcodeQueryFailed(barcode);
        }
    }
}
