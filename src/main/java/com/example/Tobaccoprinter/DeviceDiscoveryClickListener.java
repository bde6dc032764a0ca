/*
 * Button click handler for the device discovery screen. Action 0 closes the screen, and every
 * other code refreshes: it re-enables autoRestart and then starts a new scan.
 */
package com.example.Tobaccoprinter;

import android.util.Log;
import android.view.View;

/**
 * 来自 DeviceDiscoveryActivity 的两个 OnClickListener 回调，按 action 分支。
 */
public final class DeviceDiscoveryClickListener implements View.OnClickListener {

    public final int action;
    public final DeviceDiscoveryActivity activity;

    public DeviceDiscoveryClickListener(DeviceDiscoveryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // 关闭页面
            case 0:
                activity.finish();
                break;

            // 刷新按钮
            default:
                // The flag is set before startScan, so the scan begins with auto-restart already
                // back on.
                activity.autoRestart = true;
                Log.d("DeviceDiscoveryActivity", "用户点击刷新，重新启用自动重启并开始搜索");
                activity.startScan();
                break;
        }
    }
}
