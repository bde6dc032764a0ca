/*
 * Wraps a WifiManager to look up saved networks and to build WifiConfiguration objects for a
 * chosen cipher type. Both directions keep the SSID inside double quotes, so an SSID of Home is
 * matched and written as "Home" with the quotes included. The manager passed to the constructor is
 * the one every lookup uses.
 */
package com.normefen.LeYinPrint;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConnect {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    public WifiManager wifiManager;

    public WifiConnect(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public final WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, which is treated the same as finding no match.
        if (configs == null) return null;
        for (WifiConfiguration config : configs) {
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    // Returns null only for WIFICIPHER_INVALID
    public final WifiConfiguration createConfiguration(String SSID, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // The bitsets are emptied first, so that only the bits set by the matching branch below
        // remain.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
        }
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            // The password is quoted the same way as the SSID. Both the WEP branch and the
            // no-password branch fall through to the final return with the filled config.
            config.wepKeys[0] = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedGroupCiphers.set(2);
            config.allowedGroupCiphers.set(0);
            config.allowedGroupCiphers.set(1);
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
        }
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedProtocols.set(0);
            config.allowedGroupCiphers.set(3);
            config.allowedPairwiseCiphers.set(2);
            config.allowedProtocols.set(1);
            config.status = 2;
            // WPA returns here, so it never reaches the final type check.
            return config;
        }
        return type == WifiCipherType.WIFICIPHER_INVALID ? null : config;
    }


}
