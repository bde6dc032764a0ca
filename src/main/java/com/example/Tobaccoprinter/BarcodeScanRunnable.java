/*
 * Performs one of two scan-screen steps, picked by type: type 0 binds the camera once its provider
 * future is ready, and any other type finishes the activity, which is how the delayed close after
 * a successful scan is carried out.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

/**
 * 扫码界面相关Runnable类
 */
public final class BarcodeScanRunnable implements Runnable {
    public final int action;
    public final BarcodeScanActivity activity;

    // 构造函数
    public BarcodeScanRunnable(BarcodeScanActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: // 相机初始化
                try {
                    // get() blocks until the provider future completes; a failed or interrupted
                    // wait is logged and shown in a toast, and the camera stays unbound.
                    activity.bindPreviewAndAnalysis(activity.cameraProviderFuture.get());
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("BarcodeScanActivity", "相机启动失败", e);
                    Toast.makeText(activity, "相机启动失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default: // 扫码成功关闭活动
                activity.finish();
                break;
        }
    }

}
