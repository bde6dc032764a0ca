package com.baidu.location.scan;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Stand-in for the location SDK's Wi-Fi result set (no registry serves the SDK): the results, when
 * their scan started and when they were taken, and what ScanCollector learns of the connected
 * access point.
 */
public class ScanResultSnapshot {
    public final List<ScanResult> scanResults;
    public final long startTime;
    public long endTime = System.currentTimeMillis();
    public boolean connectedEncrypted;
    public boolean containsConnected;

    public ScanResultSnapshot(List<ScanResult> scanResults, long startTime) {
        this.scanResults = scanResults;
        this.startTime = startTime;
    }

    public int size() {
        return scanResults == null ? 0 : scanResults.size();
    }

    public boolean isValid() {
        return size() > 0;
    }
}
