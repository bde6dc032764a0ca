package com.baidu.location.scan;

import com.baidu.location.scan.collector.WifiCollector;

/**
 * Stand-in for the location SDK's task that ScanCollector posts when a Wi-Fi scan reports: fresh
 * results become the collector's latest.
 */
public class WifiScanResultTask implements Runnable {
    private final boolean success;

    public WifiScanResultTask(ScanCollector.WifiStateReceiver receiver, boolean success) {
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            WifiCollector.getInstance().takeResults();
        }
    }
}
