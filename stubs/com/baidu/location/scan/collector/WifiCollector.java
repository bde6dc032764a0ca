package com.baidu.location.scan.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.location.scan.ScanResultSnapshot;
import com.baidu.location.scan.ScanState;

import java.util.ArrayList;

/**
 * Stand-in for the location SDK's Wi-Fi collector (no registry serves the SDK): hands the Wi-Fi
 * broadcasts to the scan callback, starts scans and keeps the latest results, and reads the
 * connected access point.
 */
public class WifiCollector {
    private static final WifiCollector INSTANCE = new WifiCollector();

    public int scanInterval;
    public boolean started;
    public Context context;
    public BroadcastReceiver receiver;
    public WifiManager wifiManager;
    /** When the latest results arrived, in ms since the epoch. */
    public long scanUpdateTime;
    public long maxScanAge;
    /** When the latest scan was started, in ms since the epoch. */
    public long lastScanTime;
    public ScanResultSnapshot latestResult;
    public final Object lock = new Object();

    public static WifiCollector getInstance() {
        return INSTANCE;
    }

    public void start(Context context, ArrayList<String> permissions) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (ScanState.callback != null) {
                    ScanState.callback.handleWifiIntent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        started = true;
    }

    public void startScan() {
        if (wifiManager != null && wifiManager.startScan()) {
            lastScanTime = System.currentTimeMillis();
        }
    }

    /** Takes the results the WifiManager holds as the latest. */
    public void takeResults() {
        if (wifiManager == null) {
            return;
        }
        synchronized (lock) {
            latestResult = new ScanResultSnapshot(wifiManager.getScanResults(), lastScanTime);
        }
        scanUpdateTime = System.currentTimeMillis();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The access point's BSSID, or {@code fallback} when there is none or it is hidden. */
    public String getBssid(WifiInfo info, String fallback) {
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null || "02:00:00:00:00:00".equals(bssid) ? fallback : bssid;
    }

    /** The gateway's IPv4 address in dotted form, or null when DHCP gave none. */
    public String getGatewayAddress() {
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        int g = dhcp.gateway;
        return (g & 255) + "." + (g >> 8 & 255) + "." + (g >> 16 & 255) + "." + (g >>> 24);
    }

    public boolean isEncrypted(String capabilities) {
        return capabilities != null && (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }

    /** The SSID without its quotes, with the separators of the query ('&', ';', '|') as '_'. */
    public String encodeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid.replace('&', '_').replace(';', '_').replace('|', '_');
    }

    /** The connected access point as "&wf_c=bssid;rssi;ssid", or null when there is none. */
    public String getWifiParam() {
        WifiInfo info = getConnectionInfo();
        String bssid = getBssid(info, null);
        if (bssid == null) {
            return null;
        }
        return "&wf_c=" + bssid.replace(":", "") + ";" + Math.abs(info.getRssi()) + ";" + encodeSsid(info.getSSID());
    }
}
