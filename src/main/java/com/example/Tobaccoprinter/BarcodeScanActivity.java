/*
 * Shows a back-camera preview and runs each analysis frame through an ML Kit barcode scanner
 * limited to the formats of the selected mode. The first readable code of a matching format stops
 * scanning, and the result goes to the main thread. onCreate wires the views and builds the
 * scanner, then either binds the camera at once or asks for camera permission; the permission
 * callback does the binding when access is granted. The analyzer on the camera executor reads the
 * scanning flag, currentMode and barcodeScanner, which setScanMode and the success callback
 * change. Changing mode rebuilds the scanner and moves the highlight.
 */
package com.example.Tobaccoprinter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScanActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission dialog; onRequestPermissionsResult acts only when
     * this same value comes back.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Single background thread that runs the image analyzer. bindPreviewAndAnalysis passes it to
     * setAnalyzer, so it must exist before that method runs.
     */
    public ExecutorService cameraExecutor;

    public PreviewView previewView;
    /**
     * Replaced by configureBarcodeScanner on every mode change, so any code holding an older
     * reference may be using a closed client.
     */
    public BarcodeScanner barcodeScanner;
    /**
     * Cleared once a matching code is accepted. From then on, analyze closes each frame without
     * decoding it, and success callbacks already in flight ignore their results.
     */
    public boolean scanning = true; // 用于控制是否继续扫描

    public Button scanButton;
    public View productModeView;
    public View qrModeView;
    public View otherModeView;
    public View closeButton;

    /**
     * Kept as a field so the listener lambda can call get() on it once the provider is ready.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;// 相机提供者

    // 主线程Handler：扫码成功后延迟关闭界面
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 扫描模式枚举
    public enum ScanMode {
        PRODUCT_CODE, // 69码（EAN-13）
        QR_CODE,      // 二维码
        OTHER_CODE    // 其他条码
    }

    /**
     * Picks both the formats the scanner is built for and the formats accepted after detection;
     * the two switch statements must be kept in step.
     */
    public ScanMode currentMode = ScanMode.PRODUCT_CODE; // 默认为69码模式

    /**
     * Order matters here: the views must be found before updateModeHighlight touches their
     * backgrounds, and the scanner is built for the default PRODUCT_CODE mode before any camera
     * frame can arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcodescan);
        Log.d("BarcodeScanActivity", "条形码扫描Activity启动");

        // 初始化PreviewView
        previewView = findViewById(R.id.preview_view);
        
        // 初始化扫描按钮
        scanButton = findViewById(R.id.scan_button);
        
        // 初始化模式选择视图
        productModeView = findViewById(R.id.product_mode);
        qrModeView = findViewById(R.id.qr_mode);
        otherModeView = findViewById(R.id.other_mode);
        
        // 初始化关闭按钮
        closeButton = findViewById(R.id.close_button);
        
        // 扫描按钮打开手动输入，模式切换与关闭按钮
        scanButton.setOnClickListener(new BarcodeScanClickListener(this, 4));
        // The integer passed with the activity is an action code: 1, 2 and 3 go to the three mode
        // views, 0 to the close button and 4 to the scan button.
        productModeView.setOnClickListener(new BarcodeScanClickListener(this, 1));
        qrModeView.setOnClickListener(new BarcodeScanClickListener(this, 2));
        otherModeView.setOnClickListener(new BarcodeScanClickListener(this, 3));
        closeButton.setOnClickListener(new BarcodeScanClickListener(this, 0));
        
        // 更新模式高亮显示
        updateModeHighlight();

        // 配置BarcodeScanner
        configureBarcodeScanner();
        Log.d("BarcodeScanActivity", "条形码扫描器初始化完成");

        // 检查并请求相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // 已经有权限，直接初始化相机
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The provider future completes asynchronously. Its listener runs on the main thread
            // so that binding to the activity lifecycle and showing a Toast happen on the UI
            // thread.
            Executor mainExecutor = ContextCompat.getMainExecutor(this);
            cameraProviderFuture.addListener(() -> {
                try {
                    // get() does not block here because listeners run only after the future has
                    // completed. A failed future throws, which the catch turns into a short Toast.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreviewAndAnalysis(cameraProvider);
                } catch (Exception exception) {
                    Toast.makeText(this,
                            "相机初始化失败: " + exception.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }, mainExecutor);
        } else {
            // With no permission yet, the camera is not started here. Binding waits for
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);

        }

        // Created on both branches, so the executor exists whether the camera is bound from the
        // listener above or later from the permission callback.
        cameraExecutor  =  Executors.newSingleThreadExecutor();

    }

    // 处理权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The permission state is checked again instead of reading grantResults, so the
            // outcome matches what the system reports now.
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                // 权限授予，重新初始化相机
                cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                // Repeats the provider set-up from onCreate, because onCreate skipped it when
                // permission was missing.
                Executor mainExecutor = ContextCompat.getMainExecutor(this);
                cameraProviderFuture.addListener(() -> {
                    try {
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        bindPreviewAndAnalysis(cameraProvider);
                    } catch (Exception exception) {
                        Toast.makeText(this,
                                "相机初始化失败: " + exception.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }, mainExecutor);
            } else {
                // Without camera access the screen has nothing to do, so it shows a message and
                // closes.
                Toast.makeText(this, "需要摄像头权限才能扫描条形码", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    // 绑定CameraX的预览和分析用例
    @OptIn(markerClass = ExperimentalGetImage.class)
    public final void bindPreviewAndAnalysis(@NonNull ProcessCameraProvider cameraProvider) {
        // 创建预览用例
        Preview preview = new Preview.Builder().build();

        // 选择后置摄像头
        CameraSelector cameraSelector =  new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        // 连接预览到PreviewView的Surface
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 配置图像分析用例
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        // 设置分析器
        imageAnalysis.setAnalyzer(cameraExecutor, new BarcodeAnalyzer());

        // With STRATEGY_KEEP_ONLY_LATEST, frames that arrive while one is still being analyzed are
        // dropped, keeping only the newest. unbindAll first clears use cases from any earlier
        // bind. If the device has no back lens, or binding fails for another reason, the exception
        // is logged and shown as a Toast instead of crashing.
        try {
            // 解除之前所有的用例绑定
            cameraProvider.unbindAll();

            // 绑定用例到生命周期
            cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageAnalysis
            );
            Log.d("BarcodeScanActivity", "相机预览和图像分析绑定成功");
        } catch (Exception e) {
            Log.e("BarcodeScanActivity", "相机绑定失败", e);
            Toast.makeText(this, "相机绑定失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 配置Barcode Scanner
    public final void configureBarcodeScanner() {
        // Builds a new scanner limited to the formats of currentMode. For example, in QR_CODE mode
        // the client looks only for QR and Aztec codes, so an EAN-13 in view is never reported.
        BarcodeScannerOptions.Builder optionsBuilder = new BarcodeScannerOptions.Builder();
        
        // 根据当前模式设置条形码格式
        switch (currentMode) {
            case PRODUCT_CODE:
                // 69码/EAN-13 - 只扫描EAN-13
                optionsBuilder.setBarcodeFormats(Barcode.FORMAT_EAN_13);
                Log.d("BarcodeScanActivity", "设置扫描模式: 商品码(69码) - 仅EAN-13");
                break;
            case QR_CODE:
                // 二维码 - 扫描QR码和Aztec码
                optionsBuilder.setBarcodeFormats(
                    Barcode.FORMAT_QR_CODE,
                    Barcode.FORMAT_AZTEC
                );
                Log.d("BarcodeScanActivity", "设置扫描模式: 二维码");
                break;
            // Ten formats cover every format this class knows except EAN-13, QR and Aztec, so the
            // three modes never overlap.
            case OTHER_CODE:
                // 其他条码 - 扫描除EAN-13、QR码和Aztec码之外的常见格式
                optionsBuilder.setBarcodeFormats(
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_ITF,
                    Barcode.FORMAT_CODABAR,
                    Barcode.FORMAT_DATA_MATRIX,
                    Barcode.FORMAT_PDF417
                );
                Log.d("BarcodeScanActivity", "设置扫描模式: 其他条码");
                break;
        }
        
        // 如果之前已经创建了扫描器，先关闭它
        if (barcodeScanner != null) {
            // The old client is closed before the field is replaced, so the native resources
            // behind it are released.
            barcodeScanner.close();
        }
        
        barcodeScanner = BarcodeScanning.getClient(optionsBuilder.build());
    }
    
    // 在Activity销毁时关闭Barcode Scanner
    @Override
    public void onDestroy() {
        // shutdown lets a task already running finish but accepts no new analyzer work. The
        // scanner is closed after that.
        super.onDestroy();
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        Log.d("BarcodeScanActivity", "条形码扫描Activity销毁");
    }

    // 内部类：条形码分析器
    public class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

        /**
         * Returning null leaves the resolution to the ImageAnalysis builder, which asks for
         * 1280x720.
         */
        @Override
        public Size getDefaultTargetResolution() {
            return null;
        }

        @Override
        @OptIn(markerClass = ExperimentalGetImage.class)
        public void analyze(@NonNull ImageProxy imageProxy) {
            // Once a code has been accepted, frames are closed right away so the camera can keep
            // delivering without any decoding.
            if (!scanning) {
                imageProxy.close();
                return;
            }

            // getImage can return null. That frame is closed in the else branch so the pipeline is
            // not stalled.
            Image mediaImage = imageProxy.getImage();
            if (mediaImage != null) {
                // Passing the frame's rotation lets ML Kit read codes the right way up whatever
                // the device orientation.
                InputImage image =
                        InputImage.fromMediaImage(mediaImage,
                                imageProxy.getImageInfo().getRotationDegrees());

                // 使用Barcode Scanner客户端检测图像中的条形码
                barcodeScanner.process(image)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            // Listeners added without an executor run on the main thread, so
                            // scanning may already have been cleared by an earlier frame's result;
                            // the check below drops such late results.
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                // 处理检测到的条形码
                                if (scanning && !barcodes.isEmpty()) {
                                    for (Barcode barcode : barcodes) {
                                        String rawValue = barcode.getRawValue();
                                        // Codes with no raw value, or only whitespace, carry
                                        // nothing to return and are skipped. The loop then tries
                                        // the next detected code.
                                        if (rawValue == null || rawValue.trim().isEmpty()) {
                                            continue;
                                        }
                                        
                                        // 记录条形码信息
                                        String barcodeFormatName = "Unknown";
                                        // Used only for the log line. Any format not listed here
                                        // is logged as "Unknown".
                                        switch (barcode.getFormat()) {
                                            case Barcode.FORMAT_EAN_13:
                                                barcodeFormatName = "EAN-13";
                                                break;
                                            case Barcode.FORMAT_QR_CODE:
                                                barcodeFormatName = "QR Code";
                                                break;
                                            case Barcode.FORMAT_CODE_128:
                                                barcodeFormatName = "Code 128";
                                                break;
                                            case Barcode.FORMAT_CODE_39:
                                                barcodeFormatName = "Code 39";
                                                break;
                                            case Barcode.FORMAT_CODE_93:
                                                barcodeFormatName = "Code 93";
                                                break;
                                            case Barcode.FORMAT_UPC_A:
                                                barcodeFormatName = "UPC-A";
                                                break;
                                            case Barcode.FORMAT_UPC_E:
                                                barcodeFormatName = "UPC-E";
                                                break;
                                            case Barcode.FORMAT_EAN_8:
                                                barcodeFormatName = "EAN-8";
                                                break;
                                            case Barcode.FORMAT_ITF:
                                                barcodeFormatName = "ITF";
                                                break;
                                            case Barcode.FORMAT_CODABAR:
                                                barcodeFormatName = "Codabar";
                                                break;
                                            case Barcode.FORMAT_DATA_MATRIX:
                                                barcodeFormatName = "Data Matrix";
                                                break;
                                            case Barcode.FORMAT_PDF417:
                                                barcodeFormatName = "PDF417";
                                                break;
                                            case Barcode.FORMAT_AZTEC:
                                                barcodeFormatName = "Aztec";
                                                break;
                                        }
                                        Log.d("BarcodeScanActivity", "检测到条形码: " + rawValue + 
                                              ", 格式: " + barcodeFormatName);
                                        
                                        // 检查条码是否匹配当前扫描模式
                                        boolean isValidFormat = false;
                                        // Repeats the format filter of configureBarcodeScanner. A
                                        // frame already being decoded by the previous client when
                                        // the mode changes can still report that client's formats;
                                        // this check drops them. For example, an EAN-13 found just
                                        // after switching to QR_CODE is ignored.
                                        switch (currentMode) {
                                            case PRODUCT_CODE:
                                                isValidFormat = (barcode.getFormat() == Barcode.FORMAT_EAN_13);
                                                break;
                                            case QR_CODE:
                                                isValidFormat = (barcode.getFormat() == Barcode.FORMAT_QR_CODE || 
                                                               barcode.getFormat() == Barcode.FORMAT_AZTEC);
                                                break;
                                            case OTHER_CODE:
                                                // 其他条码与扫描器在该模式下配置的格式一致
                                                isValidFormat = (barcode.getFormat() == Barcode.FORMAT_EAN_8 ||
                                                               barcode.getFormat() == Barcode.FORMAT_UPC_A ||
                                                               barcode.getFormat() == Barcode.FORMAT_UPC_E ||
                                                               barcode.getFormat() == Barcode.FORMAT_CODE_39 ||
                                                               barcode.getFormat() == Barcode.FORMAT_CODE_93 ||
                                                               barcode.getFormat() == Barcode.FORMAT_CODE_128 ||
                                                               barcode.getFormat() == Barcode.FORMAT_ITF ||
                                                               barcode.getFormat() == Barcode.FORMAT_CODABAR ||
                                                               barcode.getFormat() == Barcode.FORMAT_DATA_MATRIX ||
                                                               barcode.getFormat() == Barcode.FORMAT_PDF417);
                                                break;
                                        }
                                        
                                        // Only the first matching code in a frame is used.
                                        // scanning is cleared before the result is handed to the
                                        // UI thread so later frames stop at once.
                                        if (isValidFormat) {
                                            // 找到了符合当前模式的条码，停止扫描
                                            scanning = false;
                                            
                                            // 切换到主线程：返回结果、提示并稍后关闭
                                            runOnUiThread(new UiActionRunnable(BarcodeScanActivity.this, barcode, rawValue, 2));
                                            
                                            // 找到有效条码后立即退出循环
                                            break;
                                        } else {
                                            // Mismatched codes are logged only; scanning stays on
                                            // and the next frame is tried.
                                            Log.d("BarcodeScanActivity", "条码格式不匹配当前扫描模式，忽略: " + rawValue);
                                        }
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Detection errors are only logged. The frame is still closed in
                                // onComplete, so scanning goes on with the next frame.
                                Log.e("BarcodeScanActivity", "条形码检测失败", e);
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                            // onComplete fires after either success or failure. Closing the proxy
                            // only here keeps it open while ML Kit reads the image and lets the
                            // analyzer receive its next frame.
                            @Override
                            public void onComplete(@NonNull Task<List<Barcode>> task) {
                                // 关闭ImageProxy，允许捕获新的帧
                                imageProxy.close();
                            }
                        });
            } else {
                // Even a frame with no image must be closed, or no further frames reach the
                // analyzer.
                imageProxy.close();
            }
        }
    }
    
    // 设置扫描模式
    public final void setScanMode(ScanMode mode) {
        // Selecting the current mode again does nothing, so the scanner is not rebuilt for
        // nothing. Otherwise the highlight is updated first and then a scanner with the new
        // formats replaces the old one.
        if (currentMode != mode) {
            currentMode = mode;
            updateModeHighlight();
            // 重新配置扫描器以支持新模式
            configureBarcodeScanner();
            Log.d("BarcodeScanActivity", "切换扫描模式: " + mode);
        }
    }
    
    // 更新模式高亮显示
    public final void updateModeHighlight() {
        // 重置所有模式背景
        productModeView.setBackgroundResource(R.drawable.mode_background_unselected);
        // All three views are reset before one is marked, so exactly one mode appears selected
        // after each call. The views must already be assigned, which onCreate does before its
        // first call.
        qrModeView.setBackgroundResource(R.drawable.mode_background_unselected);
        otherModeView.setBackgroundResource(R.drawable.mode_background_unselected);
        
        // 根据当前模式设置新选中项的背景
        switch (currentMode) {
            // Each enum value maps to one view. A new ScanMode needs its own case here, or no view
            // would be highlighted for it.
            case PRODUCT_CODE:
                productModeView.setBackgroundResource(R.drawable.mode_background);
                break;
            case QR_CODE:
                qrModeView.setBackgroundResource(R.drawable.mode_background);
                break;
            case OTHER_CODE:
                otherModeView.setBackgroundResource(R.drawable.mode_background);
                break;
        }
    }
    
}
