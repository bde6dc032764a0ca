package com.baidu.location.config;

/**
 * Stand-in for the location SDK's server-pushed settings (no registry serves the SDK, and its
 * server is not reached): the settings ScanCollector reads, with fixed values.
 */
public class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public int cellCheckMode = 0;
    /** 0 turns the Wi-Fi list off. */
    public int wifiListSwitch = 1;
    public int maxWifiListCount = 10;
    public int maxSsidLength = 32;
    /** 1 uploads the cell list in full. */
    public int cellUploadMode = 0;

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }
}
