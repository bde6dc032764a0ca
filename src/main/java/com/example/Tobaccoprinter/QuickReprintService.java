/*
 * Reprints a saved PrintRecord over the Bluetooth service. startReprint creates an instance,
 * queues a task on a main-thread Handler and binds BluetoothConnectionService. The
 * ServiceConnection callback then either sends at once when the service reports state 3, or asks
 * it to auto-reconnect and queues a follow-up task three seconds later. printData checks the
 * record's bytes, posts a status message and runs the sending task on a new thread. All fields are
 * public and shared with the task classes, and release must come last because it clears the
 * context, record and service references.
 */
package com.example.Tobaccoprinter;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * 快速重新打印服务类
 * 负责处理蓝牙连接和打印数据发送
 */
public class QuickReprintService {
    private static final String TAG = "QuickReprintService";
    
    public Context context;
    public Handler handler;
    public BluetoothConnectionService bluetoothService;
    public boolean connected = false;
    public boolean bindRequested = false;
    public PrintRecord printRecord;
    public ProgressDialog progressDialog;
    
    // 蓝牙服务连接回调
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "蓝牙服务已连接");
            // The cast expects an in-process service that returns a LocalBinder; any other binder
            // type throws ClassCastException here.
            BluetoothConnectionService.LocalBinder binder = (BluetoothConnectionService.LocalBinder) service;
            bluetoothService = binder.getService();
            connected = true;
            
            // 检查蓝牙服务状态
            if (bluetoothService == null) {
                handler.post(new QuickReprintMessageTask(QuickReprintService.this, "蓝牙服务不可用", 0));
                return;
            }
            
            // 检查连接状态（3 表示已连接）
            boolean isConnected = bluetoothService.getState() == 3;
            if (isConnected) {
                // 已连接，开始打印
                Log.d(TAG, "蓝牙已连接，开始打印");
                printData();
            } else {
                // 未连接，尝试自动重连
                Log.d(TAG, "蓝牙未连接，尝试自动重连");
                // The name is read before autoReconnect so the status message can name the device
                // being retried; when it is null the generic message is kept.
                String lastDeviceName = bluetoothService.getLastDeviceName();
                boolean reconnecting = bluetoothService.autoReconnect();
                if (reconnecting) {
                    // 显示连接中消息
                    String message = "正在连接蓝牙设备...";
                    if (lastDeviceName != null) {
                        message = "正在连接: " + lastDeviceName + "...";
                    }
                    handler.post(new QuickReprintMessageTask(QuickReprintService.this, message, 1));
                    
                    // 3 秒后继续处理
                    handler.postDelayed(new QuickReprintTask(QuickReprintService.this, 0), 3000);
                } else {
                    // 无法自动重连
                    Log.d(TAG, "无法自动重连");
                    handler.post(new QuickReprintTask(QuickReprintService.this, 3));
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "蓝牙服务已断开");
            bluetoothService = null;
            connected = false;
        }
    };
    
    /**
     * 构造函数
     */
    public QuickReprintService(Context context) {
        this.context = context;
        // The handler is tied to the main looper, so every task posted through it runs on the UI
        // thread, even when posted from the background print thread.
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 开始重新打印过程
     */
    public static void startReprint(Context context, PrintRecord printRecord) {
        QuickReprintService service = new QuickReprintService(context);
        service.printRecord = printRecord;
        
        // printRecord must be non-null, because its templateName is read here before binding
        // starts.
        Log.d(TAG, "开始重新打印: " + printRecord.templateName);
        
        service.handler.post(new QuickReprintTask(service, 2));
        
        // 绑定蓝牙服务
        Intent serviceIntent = new Intent(context, BluetoothConnectionService.class);
        boolean bound = context.bindService(serviceIntent, service.serviceConnection, Context.BIND_AUTO_CREATE);
        // Stored so that release unbinds only when the bind request was accepted.
        service.bindRequested = bound;
        
        if (!bound) {
            Log.e(TAG, "绑定蓝牙服务失败");
            service.handler.post(new QuickReprintMessageTask(service, "无法连接蓝牙服务", 0));
        } else {
            Log.d(TAG, "正在绑定蓝牙服务...");
        }
    }
    
    /**
     * 发送打印数据
     */
    public final void printData() {
        // A null array and a zero-length array both count as nothing to print, so no thread is
        // started.
        if (printRecord.printData == null || printRecord.printData.length == 0) {
            handler.post(new QuickReprintMessageTask(this, "打印数据为空，无法重新打印", 0));
            return;
        }
        
        String message = "正在打印: " + printRecord.templateName;
        // This message is queued before the thread starts, so it sits on the main thread's queue
        // ahead of anything the background task posts.
        handler.post(new QuickReprintMessageTask(this, message, 1));
        
        // 在后台线程执行打印任务
        new Thread(new QuickReprintTask(this, 1)).start();
    }
    
    /**
     * 释放资源
     */
    public final void release() {
        try {
            // Unbind whenever a bind was requested, connected or not. An unbind without a binding
            // throws IllegalArgumentException, which the catch below logs.
            if (bindRequested && context != null) {
                context.unbindService(serviceConnection);
                bindRequested = false;
                connected = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "清理资源失败: " + e.getMessage(), e);
        }
        
        // These are cleared after the unbind attempt, so a later printData call fails on the null
        // record and the instance cannot be reused.
        bluetoothService = null;
        printRecord = null;
        context = null;
    }
    
    /**
     * 通知打印完成
     */
    public final void notifyPrintFinished() {
        // Posting instead of running directly lets the background print thread call this method
        // while the work still happens on the main thread.
        handler.post(new QuickReprintTask(this, 4));
    }
    
    /**
     * 显示消息
     */
    public final void showMessage(String message) {
        // Posted to the main-thread handler, so callers on any thread can use it.
        handler.post(new QuickReprintMessageTask(this, message, 0));
    }
    
}
