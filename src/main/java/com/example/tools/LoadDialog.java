package com.example.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The modal "loading" spinner that the screens show while they download or import; one at a time.
 * The two name sets (showLoadingDialog / dismissLoadingDialog, showLoading / hideLoading / dismiss)
 * do the same.
 */
public class LoadDialog {
    private static ProgressDialog dialog;

    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在加载，请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static void showLoading(Activity activity) {
        showLoadingDialog(activity);
    }

    public static void hideLoading() {
        dismissLoadingDialog();
    }

    public static void dismiss() {
        dismissLoadingDialog();
    }
}
