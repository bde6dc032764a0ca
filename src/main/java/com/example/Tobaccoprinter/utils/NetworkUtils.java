/*
 * Reports whether the device has a connected active network. It returns false for a null context,
 * a missing ConnectivityManager, no active network or any exception.
 */
package com.example.Tobaccoprinter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 * 用于检测网络连接状态
 */
public class NetworkUtils {
    
    /**
     * 检查网络是否可用
     * @param context 上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            
            // getActiveNetworkInfo returns null when no network is active, and that case is
            // treated as unavailable.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            android.util.Log.e("NetworkUtils", "Error checking network availability", e);
            return false;
        }
    }
}
