/*
 * Gathers Wi-Fi scan results and cellular cell info from Android system services and turns them
 * into URL-style query fragments for a location request. One shared instance holds the telephony,
 * connectivity and Wi-Fi managers fetched in init, and hands scanning to the CellCollector and
 * WifiCollector singletons, whose fields it reads and clears directly. setupListener must run
 * before init, because init does nothing while state is null; stopCollecting and reset undo what
 * init started. Wi-Fi scans are throttled by the timestamps in lastRequestTime, lastWifiScanTime
 * and lastScanTime. Cell info is serialized into a Base64 protobuf list kept in cellData for
 * buildLocationParam, while the Wi-Fi builders emit BSSIDs without colons, positive signal levels
 * and per-entry ages.
 */
package com.baidu.location.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.location.config.RemoteConfig;
import com.baidu.location.dispatch.CellUpdateNotifier;
import com.baidu.location.pb.CellCommonValue;
import com.baidu.location.pb.CellValue;
import com.baidu.location.pb.CellValueList;
import com.baidu.location.pb.LteCellValue;
import com.baidu.location.pb.NrCellValue;
import com.baidu.location.scan.collector.CellCollector;
import com.baidu.location.scan.collector.WifiCollector;
import com.baidu.location.util.Utils;
import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that collects Wi-Fi and cell scan data and formats it into request parameters.
 */
public class ScanCollector {

    /**
     * Created by setupListener; nearly every public method returns null or false, or does nothing,
     * while it is null, so it gates the whole collector.
     */
    public ScanState state;
    /**
     * Set by init and cleared by reset; collectCellInfo reads all cell info through it, and the
     * LTE branch of buildCellParam uses it as a fallback source for RSSNR.
     */
    public TelephonyManager telephonyManager;
    /**
     * Used by getNetworkSubtype and isWifiConnected; reset leaves it in place, unlike the other
     * two managers.
     */
    public ConnectivityManager connectivityManager = null;
    /**
     * Only getWifiOnParam reads it here; scans and results go through WifiCollector's own Wi-Fi
     * manager instead.
     */
    public WifiManager wifiManager = null;

    /**
     * Created in init only when the calling thread has a Looper; without it, scan-result
     * broadcasts are only timestamped and no result task is posted.
     */
    public Handler handler = null;
    /**
     * Base64 cell list from the last successful collectCellInfo; written and read under this
     * instance's lock.
     */
    public String cellData = null;
    public boolean paused = false;
    /**
     * Wall-clock milliseconds of the last requestScan call that passed its 5-second gate.
     */
    public long lastRequestTime = 0;
    /**
     * Stored in seconds, not milliseconds, on each scan-results broadcast; canScan multiplies it
     * by 1000 before comparing.
     */
    public long lastWifiScanTime = 0;
    /**
     * Wall-clock milliseconds of the last canScanWithin call that got past its 2-second debounce.
     */
    public long lastScanTime = 0;


    /**
     * Orders ScanResult objects by descending level, so the strongest access point comes first;
     * the raw Comparator casts both arguments and throws ClassCastException for any other type.
     */
    public static class RssiComparator implements Comparator {
        /**
         * Compare RSSI of two ScanResult so that stronger signals come first.
         * @param o1 first ScanResult;
         * @param o2 second ScanResult;
         * @return difference between RSSI.
         */
        public int compare(Object o1, Object o2) {
            ScanResult scan1 = (ScanResult) o1;
            ScanResult scan2 = (ScanResult) o2;
            // Levels are negative dBm: comparing a -40 entry with a -70 entry gives -70 - (-40) =
            // -30, so the -40 entry sorts first; dBm values are small enough that the subtraction
            // cannot overflow.
            return scan2.level - scan1.level;
        }
    }

    /**
     * Orders CellInfoEntry objects by ascending signalStrength; LTE and NR entries store absolute
     * RSRP there, so a cell at -85 dBm (85) sorts before one at -110 dBm (110).
     */
    public static class SignalComparator implements Comparator {
        /**
         * Compare Signal Strength of two CellInfoEntry in ascending order.
         *
         * @param o1 first CellInfoEntry;
         * @param o2 second CellInfoEntry;
         * @return difference between Signal Strength.
         */
        public int compare(Object o1, Object o2) {
            CellInfoEntry cell1 = (CellInfoEntry)o1;
            CellInfoEntry cell2 = (CellInfoEntry)o2;
            // Plain subtraction of the two strengths; a negative result keeps cell1 first.
            return cell1.signalStrength - cell2.signalStrength;
        }
    }

    /**
     * Callback for Wi-Fi broadcasts and cell info changes.
     */
    public class WifiStateReceiver extends ScanCallback2 {
        /**
         * Wall-clock milliseconds of the last CONNECTED broadcast that passed the 5-second
         * debounce below.
         */
        public long lastConnectTime = 0L;
        /**
         * Lets the first accepted CONNECTED event after this receiver is created pass silently;
         * only later ones can return true.
         */
        public boolean firstConnectDone = false;

        /**
         * Returns true for scan-result broadcasts, for CONNECTED events that pass every filter,
         * and for any other action; returns false for non-connected states, debounced or first
         * connections, or a missing handler. Scan-result broadcasts record their time and post a
         * WifiScanResultTask to the handler.
         */
        @Override
        public boolean handleWifiIntent(Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The default of true means a broadcast without this extra is treated as a
                // successful, updated scan.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
                // Seconds since the epoch, shared with canScan's 5-second check on recent
                // broadcasts.
                lastWifiScanTime = System.currentTimeMillis() / 1000;
                if (handler == null) {
                    return true;
                }
                handler.post(new WifiScanResultTask(this, success));
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo wifiNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Connecting, disconnecting and other states are rejected before the debounce
                // timestamp is touched.
                if(!wifiNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return false;
                }
                // Two CONNECTED broadcasts within 5000 ms: the second returns false and does not
                // move lastConnectTime, so the window runs from the first one.
                if(System.currentTimeMillis() - lastConnectTime < 5000) {
                    return false;
                }
                lastConnectTime = System.currentTimeMillis();
                // The first accepted connection only flips the flag, so the receiver reports
                // connections from the second one on.
                if(!firstConnectDone) {
                    firstConnectDone = true;
                    return false;
                }
                // Connection events post no task even when a handler exists; they just return true
                // once the handler is present.
                if(handler == null) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Ignores the list it is given and only wakes CellUpdateNotifier with message 1 when that
         * notifier is enabled and has a handler; it always returns true.
         */
        @Override
        public boolean handleCellInfo(List<CellInfo> list) {
            CellUpdateNotifier dVar = CellUpdateNotifier.getInstance();
            if (dVar.enabled && dVar.handler != null) {
                dVar.handler.sendEmptyMessage(1);
            }
            return true;
        }
    }

    /**
     * Holder class for singleton.
     */
    public static class Holder {
        /**
         * Built on the first getInstance call; the JVM's class initialization makes creating it
         * thread-safe without extra locking.
         */
        public static final ScanCollector instance = new ScanCollector();
    }

    /**
     * Get the collector singleton.
     */
    public static ScanCollector getInstance() {
        return Holder.instance;
    }

    /**
     * Obtain the system services, configure the collectors and start the enabled ones.
     * @param context Application context.
     */
    public synchronized void init(Context context) {
        // Requires setupListener to have created the state first; otherwise it returns at once
        // without fetching any service.
        if (state == null) {
            return;
        }
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // new Handler() binds to the current thread's Looper and would throw on a thread
            // without one, so the handler is skipped there.
            if (Looper.myLooper() != null) {
                handler = new Handler();
            }

            // Collector settings are written before either collector starts so that start sees
            // them; displayCount ends up as 30.
            state.setMode(ScanState.Mode.GET_ALL_DATA);
            CellCollector.getInstance().cellMaxAgeTime = 100;
            WifiCollector.getInstance().scanInterval = 2000;
            CellCollector.getInstance().forceGetCellFirst = true;
            int max = Math.max(30, 29);
            CellCollector.getInstance().displayCount = max;
            CellCollector.getInstance().displayOption = false;
            // WifiCollector.start receives this list empty.
            ArrayList<String> permissions = new ArrayList<String>();
            ScanState currentState = state;
            if (currentState.cellEnabled) {
                CellCollector.getInstance().start(context);
            }
            if (currentState.wifiEnabled) {
                WifiCollector.getInstance().start(context, permissions);
            }
            // Reached only if nothing above threw; an exception is swallowed and leaves started
            // false, with the managers possibly already set.
            currentState.started = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns an ASCII string to be sent via Location API.
     * @return string representation of collection result.
     */
    public String buildLocationParam(CellRecord currentCell) {
        // Joins CellCollector's parameter for the given cell with "&cl_list=" and the cached cell
        // list; with no cached list, StringBuilder.append(null) writes the text "null". Returns
        // null when there is no scan state.
        if (state != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(CellCollector.getInstance().getCellParam(currentCell))
                    .append("&cl_list=");
            // Pairs with the synchronized write in collectCellInfo, so a half-updated cellData is
            // never read.
            synchronized (this) {
                // Default Base64 output wraps lines, so newlines are removed to keep the list
                // inside a single query parameter.
                builder.append((cellData == null || cellData.length() == 0) ? null : cellData.replace("\n", ""));
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Create the scan state if needed and register the Wi-Fi/cell callback.
     */
    public synchronized void setupListener() {
        // The state is created only once; a repeated call keeps it but installs a fresh receiver,
        // which resets that receiver's debounce fields.
        if (state == null) {
            state = new ScanState();
        }
        try {
            WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
            if (state != null) {
                // The callback is a static field of ScanState, so only the most recently created
                // receiver receives events.
                ScanState.callback = wifiStateReceiver;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turn off scan collection and remove all listeners.
     */
    public void stopCollecting() {
        // Not synchronized itself; reset calls it while holding the instance lock. Each collector
        // is torn down only if it is enabled in the state and marked started.
        if (state != null) {
            if (state.cellEnabled) {
                CellCollector cellCollector = CellCollector.getInstance();
                if (cellCollector.started) {
                    try {
                        CellCollector.CellStateListener listener = cellCollector.stateListener;
                        if (listener != null) {
                            TelephonyManager cellTelephonyManager = cellCollector.telephonyManager;
                            if (cellTelephonyManager != null) {
                                // Listening with 0 (no events) detaches the phone-state listener
                                // from the telephony service.
                                cellTelephonyManager.listen(listener, 0);
                            }
                        }
                        // If listen throws, the catch skips this clean-up, but started is still
                        // cleared below, so a later start works from whatever fields remain.
                        cellCollector.stateListener = null;
                        cellCollector.telephonyManager = null;
                        cellCollector.currentCell = null;
                        cellCollector.lastCell = null;
                        List<CellRecord> history = cellCollector.cellHistory;
                        if (history != null) {
                            history.clear();
                            cellCollector.cellHistory = null;
                        }
                        // init sets forceGetCellFirst to true, so the forced request is normally
                        // stopped here as well.
                        if (cellCollector.forceGetCellFirst) {
                            cellCollector.stopForcedRequest();
                        }
                    } catch (Exception ignored) {
                    }
                    cellCollector.started = false;
                }
            }
            if (state.wifiEnabled) {
                WifiCollector wifiCollector = WifiCollector.getInstance();
                if (wifiCollector.started) {
                    try {
                        // unregisterReceiver throws if the receiver was never registered; that is
                        // caught, which skips the scanUpdateTime reset while the fields below are
                        // still cleared.
                        wifiCollector.context.unregisterReceiver(wifiCollector.receiver);
                        wifiCollector.scanUpdateTime = 0L;
                    } catch (Exception ignored) {
                    }
                    wifiCollector.receiver = null;
                    wifiCollector.wifiManager = null;
                    wifiCollector.started = false;
                }
            }
            // The state object itself is kept, so init can start collection again without another
            // setupListener call.
            state.started = false;
        }
    }

    /**
     * Stop collecting and drop the telephony and Wi-Fi managers.
     */
    public synchronized void reset() {
        // Only the telephony and Wi-Fi managers are dropped; connectivityManager and handler
        // survive, and init reassigns everything it needs.
        stopCollecting();
        telephonyManager = null;
        wifiManager = null;
    }

    /**
     * Check whether the cell collector reports itself as available.
     * @return cell collector flag, false when there is no scan state.
     */
    public boolean isEnabled() {
        // Returns CellCollector's availability flag, or false when setupListener has not run.
        if (state != null) {
            return CellCollector.getInstance().available;
        }
        return false;
    }

    /**
     * Returns whether scan should be requested at this time.
     * @return true if too much time passed since last request.
     */
    public boolean requestScan() {
        // At most one real check per 5 seconds. Example: last request at 10000 ms and now 13000
        // gives a delay of 3000, so it returns false without moving the timestamp; at 16000 the
        // delay is 6000, so the time is recorded and canScan decides. A delay of zero or less, as
        // after the clock is set back, also passes.
        long now = System.currentTimeMillis();
        long delay = now - lastRequestTime;
        if (delay <= 0 || delay > 5000L) {
            lastRequestTime = now;
            return canScan();
        } else {
            return false;
        }
    }

    /**
     * Returns whether the Wi-Fi results are newer than the given time.
     * @param maxAge reference time of the previous results.
     * @return true if the last Wi-Fi result time is after maxAge.
     */
    public boolean canScanWithin(long maxAge) {
        // Debounces repeated calls within 2 seconds without updating lastScanTime. Otherwise it
        // records the time, refreshes cached results unless runMode is 4, and reports whether the
        // state's last scan time is later than maxAge.
        long delay = System.currentTimeMillis() - lastScanTime;
        if (delay >= 0 && delay <= 2000) {
            return false;
        } else {
            lastScanTime = System.currentTimeMillis();
            if (Utils.runMode != 4) {
                // Passing 0 makes getCachedScanResults start a scan whenever its stored maximum
                // age differs from 0 or any time has passed since the last scan.
                getCachedScanResults(0);
            }
            // Example: maxAge 40000 and a state scan time of 47000 gives 7000 > 0, so newer
            // results have arrived since the caller's reference.
            return (state != null && state.getLastScanTime() - maxAge > 0);
        }
    }

    /**
     * Returns whether a Wi-Fi scan may be started now, throttled by the time of the last results.
     *
     * @return true if too much time passed since last scan result update.
     */
    public boolean canScan() {
        // Every gate applies only when the last results lie in the past. Example on API 28 or
        // later: results 8000 ms old pass the 5000 ms gate, pass the broadcast gate if the last
        // broadcast is over 5 s old, then fail 8000 < 25000 and return false.
        long now = System.currentTimeMillis();
        long lastTime = state != null ? state.getLastScanTime() : 0L;
        long time = now - lastTime;
        if (time > 0) {
            if (time <= 5000L) {
                return false;
            }
            // lastWifiScanTime is in whole seconds, so the rebuilt milliseconds can be up to 999
            // ms earlier than the real broadcast.
            if (now - lastWifiScanTime * 1000 <= 5000L) {
                return false;
            }
            // On Android 9 and later, results must be at least 25 seconds old before another scan
            // is allowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && time < 25000L) {
                return false;
            }
            // With Wi-Fi connected, scans are held back until results are more than 10 seconds
            // old.
            if (isWifiConnected() && time <= 10000L) {
                return false;
            }
        }
        // When time is zero or negative, as with results stamped at or after the current clock,
        // all gates are skipped and only canScanWithin's debounce applies.
        return canScanWithin(lastTime);
    }

    /**
     * Fetch the last results reported by the Wi-Fi scan, starting a new scan when they are too old.
     * @return scan result.
     */
    public ScanResultSnapshot getCachedScanResults(int mMaxScanAge) {
        // Returns WifiCollector's latest snapshot, or null when the state is missing, not started
        // or has Wi-Fi disabled. A new scan starts first if the requested age differs from the
        // last one or the results are older than it, but the snapshot returned is the one held
        // before that scan finishes.
        ScanResultSnapshot snapshot = null;
        if (state != null && state.started && state.wifiEnabled) {
            WifiCollector wifiCollector = WifiCollector.getInstance();
            long maxAge = mMaxScanAge;
            // Integer.MAX_VALUE means never start a scan. Example: stored age 0 and a call with
            // 3000 differ, so a scan starts; a second call with 3000 only 1000 ms after the last
            // scan does not, because 1000 is not more than 3000.
            if (wifiCollector.wifiManager != null && maxAge < Integer.MAX_VALUE
                    && (maxAge != wifiCollector.maxScanAge
                    || System.currentTimeMillis() - wifiCollector.lastScanTime > maxAge)) {
                wifiCollector.startScan();
            }
            wifiCollector.maxScanAge = maxAge;
            snapshot = wifiCollector.latestResult;
        }
        return snapshot;
    }

    /**
     * Build the cell parameter from the current cell info and return the current cell.
     * @return current cell.
     */
    public synchronized CellRecord collectCellInfo() {
        // Synchronized so the cellData write is serialized with buildLocationParam's read.
        // getAllCellInfo can throw without location permission or return null; either failure is
        // caught, leaving the previous cellData in place.
        if (state != null) {
            if (telephonyManager != null) {
                try {
                    cellData = buildCellParam(telephonyManager.getAllCellInfo(), telephonyManager,
                            Utils.maxCellListSize, Utils.cellQualitySwitch,
                            Utils.cellAllOff, Utils.cellListLimit
                    );
                } catch (Throwable ignored) {}
            }
            // The returned cell comes from the scan state's own record, not from the cell list
            // just built.
            CellRecord cell = state.getCell(30000);
            int checkMode = RemoteConfig.getInstance().cellCheckMode;
            return cell;
        }
        return null;
    }

    /**
     * Returns internal network connection subtype id.
     * @return subtype of the active network, 0 if unknown.
     */
    public int getNetworkSubtype() {
        // Returns the active network's subtype, or 0 when there is no manager, no active network
        // or an exception.
        int n = 0;
        try {
            if (connectivityManager != null) {
                final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    n = info.getSubtype();
                }
            } else {
                n = 0;
            }
        } catch (Exception e) {
            n = 0;
        }
        return n;
    }

    /**
     * Fetch the last results reported by wifi scan.
     * @return results encapsulated in {@link ScanResultSnapshot}.
     */
    public ScanResultSnapshot getScanResults() {
        // In runMode 4 or without a state, returns an empty snapshot instead of null.
        if (state == null || Utils.runMode == 4) {
            return new ScanResultSnapshot(null, 0);
        }
        WifiCollector wifiCollector = WifiCollector.getInstance();
        ScanResultSnapshot snapshot;
        // Reads the collector's latest snapshot under its lock, so the list and start time come
        // from the same scan.
        synchronized (wifiCollector.lock) {
            ScanResultSnapshot latest = wifiCollector.latestResult;
            if (latest != null) {
                snapshot = new ScanResultSnapshot(latest.scanResults, latest.startTime);
            } else {
                snapshot = null;
            }
        }
        // Falls back to asking the Wi-Fi manager directly, stamped with the collector's
        // lastScanTime. If that throws, an invalid snapshot is returned as it is, or null when
        // there was none, so callers must check for null.
        if (snapshot == null || !snapshot.isValid()) {
            try {
                WifiManager collectorWifiManager = wifiCollector.wifiManager;
                if (collectorWifiManager != null) {
                    snapshot = new ScanResultSnapshot(collectorWifiManager.getScanResults(), wifiCollector.lastScanTime);
                } else {
                    snapshot = new ScanResultSnapshot(null, 0L);
                }
            } catch (Exception ignored) {}
        }
        return snapshot;
    }

    /**
     * Returns null when the remote switch is 0 or there are no results. Otherwise it keeps entries
     * with a non-zero level and a BSSID, sorts them strongest first and emits up to
     * maxWifiListCount "bssid,ssid;" pairs, such as "aabbccddeeff,home;".
     */
    public String buildWifiListString() {
        if (RemoteConfig.getInstance().wifiListSwitch == 0) {
            return null;
        }
        ScanResultSnapshot snapshot = getScanResults();
        if (snapshot == null || snapshot.size() < 1) {
            return null;
        }
        ArrayList<ScanResult> reply = new ArrayList<>();
        for (ScanResult scan : snapshot.scanResults) {
            if (scan != null && scan.level != 0 && scan.BSSID != null) {
                reply.add(scan);
            }
        }
        Collections.sort(reply, new RssiComparator());
        int numSats = reply.size();
        // A maxWifiListCount of 0 or less skips the loop and returns an empty string, not null.
        int N = Math.min(RemoteConfig.getInstance().maxWifiListCount, numSats);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < N; i++) {
            String bssid = reply.get(i).BSSID.replace(":", "");
            String ssid = reply.get(i).SSID;
            // Truncation comes before sanitising, so the length limit counts the original
            // characters.
            if (ssid != null && ssid.length() > RemoteConfig.getInstance().maxSsidLength) {
                ssid = ssid.substring(0, RemoteConfig.getInstance().maxSsidLength);
            }
            // ";" separates entries and "&" separates query parameters, so both become "_"; for
            // example "a&b;c" becomes "a_b_c".
            if (ssid != null && (ssid.contains("&") || ssid.contains(";"))) {
                ssid = ssid.replace("&", "_").replace(";", "_");
            }
            // A null SSID is written as the text "null" by string concatenation.
            sb.append(bssid + "," + ssid);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Builds "&wf=" entries of "bssid;level;" for at most maxWifiScans results, adding SSIDs for
     * the connected and a few random access points. An optional "&wf2=" supplement follows, then
     * the connected index, 802.11mc indices, connected RSSI, ages, snapshot times, update time,
     * encryption flag and gateway. Returns null on no state, no usable entry or any exception, and
     * sets the snapshot's connected flags.
     */
    public String buildWifiParams(int maxWifiScans, boolean needIso, ScanResultSnapshot snapshot, int needCompact) {
        if (state != null) {
            WifiCollector wifiCollector = WifiCollector.getInstance();
            // size() is called outside the try block, so snapshot must not be null here.
            if (snapshot.size() >= 1) {
                try {
                    Random random = new Random();
                    StringBuffer sb = new StringBuffer(512);
                    ArrayList<Long> agelist = new ArrayList<>();
                    WifiInfo connectionInfo = wifiCollector.getConnectionInfo();
                    String connectedBssid = wifiCollector.getBssid(connectionInfo, null);
                    String currentBssid;
                    int connectedRssi;
                    String gateway;
                    // The connected BSSID loses its colons to match scan entries, and its RSSI is
                    // made positive (-55 becomes 55); -1 means there is no connection, which
                    // suppresses "&wf_rs".
                    if (connectionInfo != null && connectedBssid != null) {
                        currentBssid = connectedBssid.replace(":", "");
                        connectedRssi = connectionInfo.getRssi();
                        gateway = WifiCollector.getInstance().getGatewayAddress();
                        if (connectedRssi < 0) {
                            connectedRssi = -connectedRssi;
                        }
                    } else {
                        currentBssid = null;
                        gateway = null;
                        connectedRssi = -1;
                    }
                    long now = 0;
                    try {
                        // Microseconds since boot, the same base as ScanResult.timestamp; the
                        // Error catch covers platforms without elapsedRealtimeNanos, leaving now
                        // at 0 and ages disabled.
                        now = SystemClock.elapsedRealtimeNanos() / 1000;
                    } catch (Error e) {
                    }
                    // Ages are collected only when the caller asks (needIso) and the boot clock is
                    // readable.
                    boolean ageEnabled = now > 0 && needIso;
                    int len = snapshot.scanResults.size();
                    boolean hasSupplement = false;
                    // The supplement list is used only when results were cut and maxWifiScans <
                    // needCompact. Example: 20 results, maxWifiScans 10 and needCompact 15 give
                    // len 10 plus a supplement; with needCompact 8 there is none.
                    if (len > maxWifiScans) {
                        len = maxWifiScans;
                        hasSupplement = maxWifiScans < needCompact;
                    }
                    long maxAge100Ms = 0;
                    int visited = 0;
                    int nWifis = 0;
                    int ssidCount = 0;
                    int currentIdx = 0;
                    StringBuffer mcList = null;
                    boolean isFirstWifi = true;
                    // visited counts every index, including null or zero-level entries that are
                    // skipped, and the supplement's stop test depends on that count.
                    for (int i = 0; i < len; i++) {
                        visited++;
                        ScanResult scan = snapshot.scanResults.get(i);
                        if (scan != null && scan.level != 0) {
                            if (ageEnabled) {
                                long age;
                                try {
                                    // Microseconds divided by 1,000,000 gives seconds. Example:
                                    // now 50,000,000 and a timestamp of 47,000,000 give an age of
                                    // 3.
                                    age = (now - scan.timestamp) / 1000000;
                                } catch (Exception e) {
                                    age = 0;
                                }
                                agelist.add(age);
                                if (age > maxAge100Ms) {
                                    maxAge100Ms = age;
                                }
                            }
                            // is80211mcResponder exists from API 23; the raw list index i is
                            // recorded, not the output position, so responders at indices 3 and 7
                            // give "3|7|".
                            if (Build.VERSION.SDK_INT >= 23) {
                                try {
                                    if (scan.is80211mcResponder()) {
                                        if (mcList == null) {
                                            mcList = new StringBuffer();
                                        }
                                        mcList.append(i);
                                        mcList.append("|");
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // The first emitted entry opens "&wf=" and later ones are preceded by
                            // "|"; an entry with a null BSSID still takes a separator but adds no
                            // text and is not counted in nWifis.
                            if (isFirstWifi) {
                                sb.append("&wf=");
                                isFirstWifi = false;
                            } else {
                                sb.append("|");
                            }
                            String rawBssid = scan.BSSID;
                            if (rawBssid != null) {
                                String bssid = rawBssid.replace(":", "");
                                sb.append(bssid);
                                int signal = scan.level;
                                if (signal < 0) {
                                    signal = -signal;
                                }
                                // Locale.CHINA fixes digit formatting; the trailing ";" leaves
                                // room for an optional encoded SSID, as in "aabbccddeeff;62;".
                                sb.append(String.format(Locale.CHINA, ";%d;", signal));
                                nWifis++;
                                // currentIdx is the 1-based position of the connected access point
                                // among counted entries; its SSID is always appended and its
                                // encryption is stored on the snapshot.
                                if (currentBssid != null && currentBssid.equals(bssid)) {
                                    snapshot.connectedEncrypted = wifiCollector.isEncrypted(scan.capabilities);
                                    currentIdx = nWifis;
                                    sb.append(wifiCollector.encodeSsid(scan.SSID));
                                    wifiCollector.encodeSsid(scan.SSID);
                                } else if (ssidCount == 0) {
                                    // Randomly attach the SSID of one or two other access points
                                    try {
                                        // While no random SSID has been added, each other access
                                        // point has a 1-in-10 chance of getting its SSID attached,
                                        // but only when the SSID is shorter than 30 characters.
                                        if (random.nextInt(10) == 2 && scan.SSID != null && scan.SSID.length() < 30) {
                                            sb.append(wifiCollector.encodeSsid(scan.SSID));
                                            wifiCollector.encodeSsid(scan.SSID);
                                            ssidCount = 1;
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        // After the first random SSID, each later access point has
                                        // a 1-in-20 chance, so at most two SSIDs are added besides
                                        // the connected one.
                                        if (ssidCount == 1 && random.nextInt(20) == 1 && scan.SSID != null
                                                && scan.SSID.length() < 30) {
                                            sb.append(wifiCollector.encodeSsid(scan.SSID));
                                            wifiCollector.encodeSsid(scan.SSID);
                                            ssidCount = 2;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                    // Continues from index len with BSSID and level only, no SSIDs. It stops once
                    // visited reaches needCompact: with len 10 and needCompact 15 it ends after
                    // index 14, if that entry is usable.
                    if (hasSupplement) {
                        boolean isFirstSupplement = true;
                        for (int i = len; i < snapshot.scanResults.size(); i++) {
                            visited++;
                            ScanResult scan = snapshot.scanResults.get(i);
                            if (scan != null && scan.level != 0) {
                                if (isFirstSupplement) {
                                    sb.append("&wf2=");
                                    isFirstSupplement = false;
                                } else {
                                    sb.append("|");
                                }
                                String rawBssid = scan.BSSID;
                                if (rawBssid != null) {
                                    sb.append(rawBssid.replace(":", ""));
                                    int signal = scan.level;
                                    if (signal < 0) {
                                        signal = -signal;
                                    }
                                    sb.append(String.format(Locale.CHINA, ";%d;", signal));
                                }
                                if (visited >= needCompact) {
                                    break;
                                }
                            }
                        }
                    }
                    // The trailing parameters exist only when at least one entry opened "&wf=";
                    // otherwise control falls through to return null.
                    if (!isFirstWifi) {
                        // A value of 0 means the connected access point was not among the counted
                        // entries.
                        sb.append("&wf_n=" + currentIdx);
                        if (mcList != null) {
                            sb.append("&wf_mc=");
                            sb.append(mcList.toString());
                        }
                        if (currentBssid != null && connectedRssi != -1) {
                            sb.append("&wf_rs=" + connectedRssi);
                        }
                        // Ages are sent only when the oldest is over 10 seconds and the first is
                        // positive. The first value is absolute and the rest are differences from
                        // it, left blank when equal: ages [12, 12, 15] give "&wf_ut=12||3|".
                        if (maxAge100Ms > 10 && agelist.size() > 0 && agelist.get(0) > 0) {
                            StringBuffer sb_1 = new StringBuffer(128);
                            sb_1.append("&wf_ut=");
                            Long firstAge = agelist.get(0);
                            Iterator<Long> localIterator = agelist.iterator();
                            boolean isFirst = true;
                            while (localIterator.hasNext()) {
                                Long localAge = localIterator.next();
                                if (isFirst) {
                                    sb_1.append(localAge.longValue());
                                    isFirst = false;
                                } else {
                                    long usAge = localAge - firstAge;
                                    if (usAge != 0) {
                                        sb_1.append(usAge);
                                    }
                                }
                                sb_1.append("|");
                            }
                            sb.append(sb_1.toString());
                        }
                        // Snapshot start and end times and the collector's scanUpdateTime are
                        // appended unchanged.
                        sb.append("&wf_st=");
                        sb.append(snapshot.startTime);
                        sb.append("&wf_et=");
                        sb.append(snapshot.endTime);
                        sb.append("&wf_vt=");
                        sb.append(wifiCollector.scanUpdateTime);
                        // Sets the flag that tells callers the connected access point was in the
                        // list; "&wf_en" is 1 for an encrypted network.
                        if (currentIdx > 0) {
                            snapshot.containsConnected = true;
                            sb.append("&wf_en=");
                            sb.append(snapshot.connectedEncrypted ? 1 : 0);
                        }
                        if (gateway != null) {
                            sb.append("&wf_gw=");
                            sb.append(gateway);
                        }
                        return sb.toString();
                    }
                } catch (Error | Exception ignored) {
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns null in runMode 4 or before setupListener.
     */
    public WifiInfo getWifiConnectionInfo() {
        if (Utils.runMode != 4 && state != null) {
            return WifiCollector.getInstance().getConnectionInfo();
        }
        return null;
    }

    /**
     * Fetch a data string (in a supplementary format) to be sent via Location API.
     * @return string representation of collection result.
     */
    public String getWifiInfoParam() {
        // Delegates to WifiCollector, returning null in runMode 4 or without a state.
        if (state != null && Utils.runMode != 4) {
            return WifiCollector.getInstance().getWifiParam();
        }
        return null;
    }

    /**
     * Report whether Wi-Fi is enabled or scanning is always available.
     * @return "&wifio=1" if so, an empty string otherwise.
     */
    @SuppressLint("NewApi")
    public String getWifiOnParam() {
        // isScanAlwaysAvailable needs API 18; NoSuchMethodError on older systems and any exception
        // fall through to the empty string, which lets callers concatenate the result.
        if (wifiManager != null) {
            try {
                if (wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable()) {
                    return "&wifio=1";
                }
            } catch (NoSuchMethodError | Exception ignored) {}
        }
        return "";
    }

    /**
     * Averages the ages, in seconds, of the first 16 entries with a non-zero level, leaving out
     * the single oldest one. Example: ages 2, 3 and 10 give (15 - 10) / 2 = 2. With one usable
     * entry its age is returned; with none, or with no boot clock, the result is 0. results must
     * not be null.
     */
    public long getAverageAge(ScanResultSnapshot results) {
        if (results.size() == 0) {
            return 0;
        }
        long now = 0;
        try {
            now = SystemClock.elapsedRealtimeNanos() / 1000;
        } catch (Error | Exception ignore) {}
        boolean ageEnabled = now > 0;
        if (!ageEnabled) {
            return 0;
        }
        int len = results.scanResults.size();
        if (len > 16) {
            len = 16;
        }
        long sumAge = 0;
        long maxAge = 0;
        int n = 0;
        for (int i = 0; i < len; i++) {
            if ((results.scanResults.get(i) != null) && (results.scanResults.get(i).level != 0) && ageEnabled) {
                n += 1;
                long age = 0;
                try {
                    age = (now - results.scanResults.get(i).timestamp) / 1000000;
                } catch (Exception | Error ignored) {}
                sumAge += age;
                if (age > maxAge) {
                    maxAge = age;
                }
            }
        }
        // Average without the oldest entry
        if (n > 1) {
            return (sumAge - maxAge) / (n - 1);
        }
        return maxAge;
    }

    /**
     * Returns true when the oldest age or the average age among the first 16 entries, each times
     * 1000, is above maxAgeUsec. Example: ages 2 and 4 with a limit of 3000 give 4000 > 3000, so
     * true. Returns false without a boot clock or with an empty list.
     */
    public final boolean isWifiDataStale(ScanResultSnapshot snapshot, long maxAgeUsec) {
        long now = 0;
        try {
            now = SystemClock.elapsedRealtimeNanos() / 1000;
        } catch (Error | Exception ignored) {}
        boolean ageEnabled = now > 0;
        if (!ageEnabled) {
            return false;
        }
        if (snapshot.scanResults == null || snapshot.scanResults.size() == 0) {
            return false;
        }
        int len = snapshot.scanResults.size();
        if (len > 16) {
            len = 16;
        }
        long sumAge = 0;
        long maxAge = 0;
        for (int i = 0; i < len; i++) {
            if ((snapshot.scanResults.get(i) != null) && (snapshot.scanResults.get(i).level != 0) && ageEnabled) {
                long thisAge = 0;
                try {
                    thisAge = (now - snapshot.scanResults.get(i).timestamp) / 1000000;
                } catch (Exception | Error ignored) {}
                sumAge += thisAge;
                if (thisAge > maxAge) {
                    maxAge = thisAge;
                }
            }
        }
        // The sum is divided by len, not by the number of usable entries, so null or zero-level
        // entries pull the average down.
        long averageAge = sumAge / len;
        if (maxAge * 1000 <= maxAgeUsec && averageAge * 1000 <= maxAgeUsec) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Like buildWifiParams, but adds no SSIDs, has no ages switch, and needs currentBSSID already
     * free of colons to match. Every entry with a non-zero level must have a BSSID. With locParam
     * true, only the "&wf=" list is returned, which may be an empty string; otherwise null means
     * nothing was emitted.
     */
    public String buildWifiLocParam(ScanResultSnapshot results, int maxWifiListSize,
                                    String currentBSSID, boolean locParam, int limit) {

        if (state == null || results.size() < 1) {
            return null;
        }
        ArrayList<Long> agelist = new ArrayList<Long>();
        long now = 0;
        try {
            now = SystemClock.elapsedRealtimeNanos() / 1000;
        } catch (Error e) {
        }
        boolean ageEnabled = (now > 0) ? true : false;
        StringBuffer sb = new StringBuffer(512);
        int async = 1, len = results.scanResults.size(), nWifis = 0;
        long maxAge100Ms = 0;
        int i, currentIdx = 0;
        for (i = 0; i < len; i++) {
            if ((results.scanResults.get(i) != null) && (results.scanResults.get(i).level != 0)) {
                ++nWifis;
                if (async == 1) {
                    sb.append("&wf=");
                    async = 0;
                } else {
                    sb.append("|");
                }
                String bssid = results.scanResults.get(i).BSSID.replace(":", "");
                sb.append(bssid);
                if (currentBSSID != null && bssid.equals(currentBSSID)) {
                    currentIdx = nWifis;
                }

                int signal = results.scanResults.get(i).level;
                if (signal < 0) {
                    signal = -signal;
                }
                sb.append(String.format(Locale.CHINA, ";%d;", signal));

                if (ageEnabled == true) {
                    long age = 0;
                    try {
                        age = (now - results.scanResults.get(i).timestamp) / 1000000;
                    } catch (Throwable e) {
                    }
                    agelist.add(age);
                    if (age > maxAge100Ms) {
                        maxAge100Ms = age;
                    }
                }
                // The break comes after the entry is written, so the list holds maxWifiListSize +
                // 1 entries: with a size of 5, six are emitted and i stops at the sixth one's
                // index.
                if (nWifis > maxWifiListSize) {
                    break;
                }
            }
        }
        if (!locParam) {
            if (currentIdx > 0) {
                sb.append("&wf_n=");
                sb.append(currentIdx);
            }
            if (nWifis > maxWifiListSize) {
                // The supplement runs only when the main list was cut and limit exceeds
                // maxWifiListSize + 1. It resumes after the last written index and stops once it
                // writes an entry at an index of at least limit.
                if (limit > maxWifiListSize + 1) {
                    boolean firstSupplement = true;
                    for (i = i + 1; i < len; i++) {
                        ScanResult scan = results.scanResults.get(i);
                        if (scan == null || scan.level == 0) {
                            continue;
                        }
                        if (firstSupplement) {
                            sb.append("&wf2=");
                            firstSupplement = false;
                        } else {
                            sb.append("|");
                        }
                        String bssid = results.scanResults.get(i).BSSID.replace(":", "");
                        sb.append(bssid);
                        int signal = results.scanResults.get(i).level;
                        if (signal < 0) {
                            signal = -signal;
                        }
                        sb.append(String.format(Locale.CHINA, ";%d;", signal));
                        if (i >= limit) {
                            break;
                        }
                    }
                }
            }
            // async is still 1 only if no entry was emitted.
            if (async == 1) {
                return null;
            }
            // Same age encoding as in buildWifiParams: the first age is absolute and later ones
            // are differences from it, blank when zero.
            if (maxAge100Ms > 10 && agelist.size() > 0 && agelist.get(0) > 0) {
                StringBuffer sb_1 = new StringBuffer(128);
                sb_1.append("&wf_ut=");
                Iterator<Long> localIterator = agelist.iterator();
                boolean isFirst = true;
                long lastAge = agelist.get(0);
                while (localIterator.hasNext()) {
                    long localAge = ((Long) localIterator.next()).longValue();
                    if (isFirst) {
                        sb_1.append(localAge);
                        isFirst = false;
                    } else {
                        long usAge = localAge - lastAge;
                        if (usAge != 0) {
                            sb_1.append("" + usAge);
                        }
                    }
                    sb_1.append("|");
                }
                sb.append(sb_1.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Turns each CellInfo into an entry, keeps the first in place, sorts the rest by ascending
     * signalStrength, cuts to limit, and serializes the result as a CellValueList protobuf encoded
     * in Base64. A null cellInfo throws here; collectCellInfo catches that.
     */
    public final String buildCellParam(List<CellInfo> cellInfo, TelephonyManager telephonyManager,
                         int maxCellListSize, int []cellQualitySwitch, boolean allOff, int limit) {
        List<CellInfoEntry> cells = new ArrayList<>();
        String cellList = null;
        // Continues only when maxCellListSize is 1 or the remote cellUploadMode is 1.
        if (maxCellListSize != 1 && RemoteConfig.getInstance().cellUploadMode != 1) {
            return null;
        }
        boolean hideAll = false;
        // In hideAll mode the common info block is dropped, and each per-cell field is sent only
        // when its cellQualitySwitch slot is 1.
        if (RemoteConfig.getInstance().cellUploadMode != 1 && allOff) {
            hideAll = true;
        }
        for (CellInfo info : cellInfo) {
            CellInfoEntry cellInfoEntry = null;
            // Type codes: GSM 1, CDMA 2, LTE 3, WCDMA 4, TD-SCDMA 5, NR 6; cellState 1 marks the
            // registered serving cell.
            if (info instanceof CellInfoGsm) {
                cellInfoEntry = new CellInfoEntry();
                CellInfoGsm cellInfoGsm = (CellInfoGsm) info;
                CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();

                cellInfoEntry.cellType = 1;
                if (info.isRegistered())
                    cellInfoEntry.cellState = 1;
                // From API 28 MCC and MNC come as strings, which may be null; older APIs return
                // ints where Integer.MAX_VALUE means unknown and is mapped to null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cellInfoEntry.mcc = identityGsm.getMccString();
                    cellInfoEntry.mnc = identityGsm.getMncString();
                    cellInfoEntry.connectionStatus = info.getCellConnectionStatus();
                } else {
                    cellInfoEntry.mcc = (identityGsm.getMcc() == Integer.MAX_VALUE) ? null : String.valueOf(identityGsm.getMcc());
                    cellInfoEntry.mnc = (identityGsm.getMnc() == Integer.MAX_VALUE) ? null : String.valueOf(identityGsm.getMnc());
                }
                // Converts the cell's boot-time stamp to wall-clock time. Example: elapsedRealtime
                // 100000 and a cell stamp of 98000 give an age of 2000 ms, so timestamp = now -
                // 2000; before API 30 the stamp is in nanoseconds and is divided by 1,000,000.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    } else {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    }
                } catch (Error e) {
                    cellInfoEntry.timestamp = System.currentTimeMillis();
                }

            } else if (info instanceof CellInfoCdma) {
                cellInfoEntry = new CellInfoEntry();
                CellInfoCdma cellInfoCdma = (CellInfoCdma) info;
                CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                cellInfoEntry.cellType = 2;
                // For CDMA the system ID is stored as the MNC, and the MCC is the first three
                // characters of the network operator string.
                cellInfoEntry.mnc = (identityCdma.getSystemId() == Integer.MAX_VALUE) ? null : String.valueOf(identityCdma.getSystemId());
                if (info.isRegistered())
                    cellInfoEntry.cellState = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cellInfoEntry.connectionStatus = info.getCellConnectionStatus();
                }
                try {
                    String operator = telephonyManager.getNetworkOperator();
                    if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
                        cellInfoEntry.mcc = operator.substring(0, 3);
                    }

                } catch (Exception e) {
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    } catch (Error e) {
                        cellInfoEntry.timestamp = System.currentTimeMillis();
                    }
                } else {
                    try {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    } catch (Error e) {
                        cellInfoEntry.timestamp = System.currentTimeMillis();
                    }
                }

            } else if (info instanceof CellInfoWcdma) {
                cellInfoEntry = new CellInfoEntry();
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) info;
                CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                cellInfoEntry.cellType = 4;
                if (info.isRegistered())
                    cellInfoEntry.cellState = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cellInfoEntry.mcc = identityWcdma.getMccString();
                    cellInfoEntry.mnc = identityWcdma.getMncString();
                    cellInfoEntry.connectionStatus = info.getCellConnectionStatus();
                } else {
                    cellInfoEntry.mcc = (identityWcdma.getMcc() == Integer.MAX_VALUE) ? null : String.valueOf(identityWcdma.getMcc());
                    cellInfoEntry.mnc = (identityWcdma.getMnc() == Integer.MAX_VALUE) ? null : String.valueOf(identityWcdma.getMnc());
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    } else {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    }
                } catch (Error e) {
                    cellInfoEntry.timestamp = System.currentTimeMillis();
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoTdscdma) {
                // TD-SCDMA and NR are matched only on API 29 and later, where their classes exist.
                cellInfoEntry = new CellInfoEntry();
                CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) info;
                CellIdentityTdscdma identityTdscdma = cellInfoTdscdma.getCellIdentity();
                cellInfoEntry.cellType = 5;
                if (info.isRegistered())
                    cellInfoEntry.cellState = 1;
                cellInfoEntry.mcc = identityTdscdma.getMccString();
                cellInfoEntry.mnc = identityTdscdma.getMncString();
                cellInfoEntry.connectionStatus = info.getCellConnectionStatus();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    } else {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        cellInfoEntry.timestamp = System.currentTimeMillis() - ageMs;
                    }
                } catch (Error e) {
                    cellInfoEntry.timestamp = System.currentTimeMillis();
                }

            } else if (info instanceof CellInfoLte) {
                final CellInfoLte cellInfoLte = (CellInfoLte) info;
                final CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                final CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();

                // LteCellEntry carries the LTE radio fields; Integer.MAX_VALUE in any field means
                // unavailable and keeps it out of the protobuf.
                final LteCellEntry lte = new LteCellEntry();
                lte.cellType = 3;
                if (info.isRegistered())
                    lte.cellState = 1;
                lte.ci = cellIdentityLte.getCi();
                lte.pci = cellIdentityLte.getPci();
                lte.tac = cellIdentityLte.getTac();
                lte.timingAdvance = cellSignalStrengthLte.getTimingAdvance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    lte.mcc = cellIdentityLte.getMccString();
                    lte.mnc = cellIdentityLte.getMncString();
                    lte.connectionStatus = info.getCellConnectionStatus();
                    // getBandwidth exists from API 28.
                    lte.bandwidth = cellIdentityLte.getBandwidth();

                } else {
                    if (cellIdentityLte.getMcc() != Integer.MAX_VALUE) {
                        lte.mcc = String.valueOf(cellIdentityLte.getMcc());
                    }
                    if (cellIdentityLte.getMnc() != Integer.MAX_VALUE) {
                        lte.mnc = String.valueOf(cellIdentityLte.getMnc());
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getEarfcn exists from API 24.
                    lte.earfcn = cellIdentityLte.getEarfcn();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Math.abs(Integer.MAX_VALUE) stays Integer.MAX_VALUE, so the unavailable
                    // marker survives the sign flip.
                    lte.rssi = Math.abs(cellSignalStrengthLte.getRssi());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lte.rsrp = Math.abs(cellSignalStrengthLte.getRsrp());
                    // signalStrength holds the absolute RSRP so that SignalComparator ranks
                    // stronger cells first.
                    lte.signalStrength = lte.rsrp;
                    lte.rsrq = cellSignalStrengthLte.getRsrq();
                    int rssnr = cellSignalStrengthLte.getRssnr();
                    // When the cell API gives no RSSNR for the registered cell, getLteRssnr is
                    // invoked by reflection on the overall signal strength; on failure the value
                    // stays Integer.MAX_VALUE.
                    if (rssnr == Integer.MAX_VALUE && info.isRegistered()) {
                        // Fall back to the collector's own telephony manager
                        try {
                            if (this.telephonyManager != null) {
                                rssnr = Utils.invokeIntMethod(this.telephonyManager.getSignalStrength(), "getLteRssnr");
                            }
                        } catch (Exception e) {
                        }
                    }
                    lte.sinr = rssnr;
                    lte.cqi = cellSignalStrengthLte.getCqi();

                }

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        lte.timestamp = System.currentTimeMillis() - ageMs;
                    } else {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        lte.timestamp = System.currentTimeMillis() - ageMs;
                    }
                } catch (Error e) {
                    lte.timestamp = System.currentTimeMillis();
                }
                cellInfoEntry = lte;

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                final NrCellEntry nr = new NrCellEntry();
                final CellSignalStrengthNr cellSignalStrengthNr;
                CellIdentityNr cellIdentityNr = null;
                try {
                    // getCellIdentity returns the base CellIdentity type, so it is cast; if that
                    // throws, the identity fields stay at the entry's defaults.
                    cellIdentityNr = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength();
                if (cellIdentityNr != null) {
                    nr.cellType = 6;
                    nr.mcc = cellIdentityNr.getMccString();
                    nr.mnc = cellIdentityNr.getMncString();
                    nr.nci = cellIdentityNr.getNci();
                    nr.pci = cellIdentityNr.getPci();
                    nr.tac = cellIdentityNr.getTac();
                    // An unavailable TAC is first retried through getHwTac by reflection. If that
                    // call throws, hwTac stays -1, which also skips the string parsing below; only
                    // a returned Integer.MAX_VALUE leads to parsing.
                    if (nr.tac == Integer.MAX_VALUE) {
                        int hwTac = -1;
                        try {
                            hwTac = Utils.invokeIntMethod(cellIdentityNr, "getHwTac");
                        } catch (Throwable e) {

                        }
                        try {
                            nr.tac = hwTac;
                        } catch (Throwable e) {
                        }
                    }
                    if (nr.tac == Integer.MAX_VALUE) {
                        // Parse the TAC from the identity's string form
                        try {
                            // Spaces are removed and every "mNrTac=<value>}" match is parsed, the
                            // last one winning: "...mNrTac=12345}" gives 12345, and an unparsable
                            // value gives -1.
                            String nr1 = cellIdentityNr.toString();
                            int parsedTac = -1;
                            if (nr1 != null && nr1.contains("mNrTac")) {
                                String result = nr1.replace(" ", "");
                                Pattern p = Pattern.compile("mNrTac=(.+?)\\}");
                                Matcher m = p.matcher(result);
                                while (m.find()) {
                                    if (m.groupCount() >= 1) {
                                        String tacStr = m.group(1);
                                        try {
                                            parsedTac = Integer.parseInt(tacStr);
                                        } catch (Throwable e) {
                                            parsedTac = -1;
                                        }
                                    }
                                }
                            }
                            nr.tac = parsedTac;
                        } catch (Throwable e) {
                        }
                    }
                    nr.nrarfcn = cellIdentityNr.getNrarfcn();
                }
                // Registration, connection status and signal fields are filled even when the
                // identity could not be read.
                if (info.isRegistered()) {
                    nr.cellState = 1;
                }
                nr.connectionStatus = info.getCellConnectionStatus();
                // Absolute SS-RSRP also goes into signalStrength for sorting; Integer.MAX_VALUE
                // markers survive Math.abs.
                nr.ssRsrp = Math.abs(cellSignalStrengthNr.getSsRsrp());
                nr.signalStrength = Math.abs(cellSignalStrengthNr.getSsRsrp());
                nr.ssRsrq = Math.abs(cellSignalStrengthNr.getSsRsrq());
                nr.ssSinr = cellSignalStrengthNr.getSsSinr();
                nr.csiRsrp = Math.abs(cellSignalStrengthNr.getCsiRsrp());
                nr.csiRsrq = Math.abs(cellSignalStrengthNr.getCsiRsrq());
                nr.csiSinr = cellSignalStrengthNr.getCsiSinr();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        long ageMs = SystemClock.elapsedRealtime() - info.getTimestampMillis();
                        nr.timestamp = System.currentTimeMillis() - ageMs;
                    } else {
                        long ageMs = (SystemClock.elapsedRealtimeNanos() - info.getTimeStamp()) / 1000000;
                        nr.timestamp = System.currentTimeMillis() - ageMs;
                    }
                } catch (Error e) {
                    nr.timestamp = System.currentTimeMillis();
                }
                cellInfoEntry = nr;
            }

            cells.add(cellInfoEntry);
        }

        // The sort works on a subList view, so it reorders the backing list in place while index 0
        // stays first. Example: five cells with limit 3 keep cell 0, sort cells 1 to 4, then keep
        // the first three.
        if (cells.size() == 0) {
            return null;
        } else if (cells.size() != 1) {
            // Keep the first cell in place and sort the rest by signal strength
            Collections.sort(cells.subList(1, cells.size()), new SignalComparator());
            cells.size();
            // A single cell skips this branch, so limit does not cut a one-element list.
            cells = cells.subList(0, Math.min(cells.size(), limit));
        }
        // Reached with an empty list when limit is 0.
        if (cells.size() == 0) {

            return null;
        }
        CellValueList cellValueList = new CellValueList();
        for (CellInfoEntry e : cells) {
            CellValue cell = new CellValue();
            CellCommonValue cellCommonValue = new CellCommonValue();
            int cellType = e.cellType;

            cellCommonValue.hasCellType = true;
            cellCommonValue.cellType = cellType;
            String mcc = e.mcc;
            // MCC and MNC are sent as UTF-8 bytes and left out when null.
            if (mcc != null) {
                ByteStringMicro mccBytes;
                try {
                    mccBytes = new ByteStringMicro(mcc.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException("UTF-8 not supported?");
                }
                cellCommonValue.hasMcc = true;
                cellCommonValue.mcc = mccBytes;
            }
            String mnc = e.mnc;
            if (mnc != null) {
                ByteStringMicro mncBytes;
                try {
                    mncBytes = new ByteStringMicro(mnc.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException("UTF-8 not supported?");
                }
                cellCommonValue.hasMnc = true;
                cellCommonValue.mnc = mncBytes;
            }
            int cellState = e.cellState;

            cellCommonValue.hasCellState = true;
            cellCommonValue.cellState = cellState;

            long timeStamp = e.timestamp;
            cellCommonValue.hasTimeStamp = true;
            cellCommonValue.timeStamp = timeStamp;

            int connectionStatus = e.connectionStatus;
            // Integer.MAX_VALUE means no connection status, so the field is left unset.
            if (Integer.MAX_VALUE != connectionStatus) {
                cellCommonValue.hasCellConnectionStatus = true;
                cellCommonValue.cellConnectionStatus = connectionStatus;
            }
            // In hideAll mode the cell carries only its type-specific block, without the common
            // info.
            if (hideAll == false) {
                cell.hasCommonInfo = true;
                cell.commonInfo = cellCommonValue;
            }
            if (e instanceof LteCellEntry) {
                LteCellValue cellValue = new LteCellValue();
                LteCellEntry entry = (LteCellEntry) e;
                int ci = entry.ci;
                // LTE fields use switch slots 0 to 10 in the order ci, pci, tac, earfcn,
                // bandwidth, rssi, rsrp, rsrq, sinr, cqi, timing advance; slots are read only in
                // hideAll mode.
                if (ci != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[0] == 1)) {
                    cellValue.hasCi = true;
                    cellValue.ci = ci;
                }
                int pci = entry.pci;
                if (pci != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[1] == 1)) {
                    cellValue.hasPci = true;
                    cellValue.pci = pci;
                }
                int tac = entry.tac;
                if (tac != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[2] == 1)) {
                    cellValue.hasTac = true;
                    cellValue.tac = tac;
                }
                int earfcn = entry.earfcn;
                if (earfcn != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[3] == 1)) {
                    cellValue.hasEarfcn = true;
                    cellValue.earfcn = earfcn;
                }
                int bandwidth = entry.bandwidth;
                if (bandwidth != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[4] == 1)) {
                    cellValue.hasBandwidth = true;
                    cellValue.bandwidth = bandwidth;
                }
                int rssi = entry.rssi;
                if (rssi != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[5] == 1)) {
                    cellValue.hasRssi = true;
                    cellValue.rssi = rssi;
                }
                int rsrp = entry.rsrp;
                if (rsrp != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[6] == 1)) {
                    cellValue.hasRsrp = true;
                    cellValue.rsrp = rsrp;
                }
                int rsrq = entry.rsrq;
                if (rsrq != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[7] == 1)) {
                    cellValue.hasRsrq = true;
                    cellValue.rsrq = rsrq;
                }
                int sinr = entry.sinr;
                if (sinr != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[8] == 1)) {
                    cellValue.hasSinr = true;
                    cellValue.sinr = sinr;
                }
                int cqi = entry.cqi;
                if (cqi != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[9] == 1)) {
                    cellValue.hasCqi = true;
                    cellValue.cqi = cqi;
                }
                int timingAdvance = entry.timingAdvance;
                if (timingAdvance != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[10] == 1)) {
                    cellValue.hasTimingAdvance = true;
                    cellValue.timingAdvance = timingAdvance;
                }
                cell.hasLteInfo = true;
                cell.lteInfo = cellValue;
            } else if (e instanceof NrCellEntry) {
                NrCellValue cellValue = new NrCellValue();
                NrCellEntry entry = (NrCellEntry) e;
                long nci = entry.nci;
                // NR shares slots 0 to 2 for nci, pci and tac and uses 11 to 17 for the rest, so
                // cellQualitySwitch needs 18 entries when hideAll is on and NR cells appear.
                if (nci != Long.MAX_VALUE && (hideAll == false || cellQualitySwitch[0] == 1)) {
                    cellValue.hasNci = true;
                    cellValue.nci = nci;
                }
                int pci = entry.pci;
                if (pci != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[1] == 1)) {
                    cellValue.hasPci = true;
                    cellValue.pci = pci;
                }
                int tac = entry.tac;
                if (tac != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[2] == 1)) {
                    cellValue.hasTac = true;
                    cellValue.tac = tac;
                }
                int nrarfcn = entry.nrarfcn;
                if (nrarfcn != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[11] == 1)) {
                    cellValue.hasNrarfcn = true;
                    cellValue.nrarfcn = nrarfcn;
                }
                int ssRsrp = entry.ssRsrp;
                if (ssRsrp != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[12] == 1)) {
                    cellValue.hasSsRsrp = true;
                    cellValue.ssRsrp = ssRsrp;
                }
                int ssRsrq = entry.ssRsrq;
                if (ssRsrq != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[13] == 1)) {
                    cellValue.hasSsRsrq = true;
                    cellValue.ssRsrq = ssRsrq;
                }
                int ssSinr = entry.ssSinr;
                if (ssSinr != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[14] == 1)) {
                    cellValue.hasSsSinr = true;
                    cellValue.ssSinr = ssSinr;
                }
                int csiRsrp = entry.csiRsrp;
                if (csiRsrp != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[15] == 1)) {
                    cellValue.hasCsiRsrp = true;
                    cellValue.csiRsrp = csiRsrp;
                }
                int csiRsrq = entry.csiRsrq;
                if (csiRsrq != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[16] == 1)) {
                    cellValue.hasCsiRsrq = true;
                    cellValue.csiRsrq = csiRsrq;
                }
                int csiSinr = entry.csiSinr;
                if (csiSinr != Integer.MAX_VALUE && (hideAll == false || cellQualitySwitch[17] == 1)) {
                    cellValue.hasCsiSinr = true;
                    cellValue.csiSinr = csiSinr;
                }
                cell.hasNrInfo = true;
                cell.nrInfo = cellValue;
            }
            if (cellValueList.cellValues.isEmpty()) {
                cellValueList.cellValues = new ArrayList<>();
            }
            cellValueList.cellValues.add(cell);
        }
        // The buffer is sized exactly to the serialized length; the checks after writeTo make sure
        // the writer wrote into this flat array and filled it completely.
        byte[] arrayOfByte = new byte[cellValueList.getSerializedSize()];
        int sizeOfBuffer = arrayOfByte.length;
        try {
            CodedOutputStreamMicro localCodedWriter = CodedOutputStreamMicro.newInstance(arrayOfByte, 0, sizeOfBuffer);
            cellValueList.writeTo(localCodedWriter);
            if (localCodedWriter.output != null) {
                throw new UnsupportedOperationException("spaceLeft() can only be called on CodedOutputStreams that are writing to a flat array.");
            }
            if (localCodedWriter.limit - localCodedWriter.position != 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
        } catch (IOException localCodedOutputStreamSizeMismatch) {

            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");

        }
        // Flag 0 is Base64.DEFAULT, which inserts line breaks; buildLocationParam strips them.
        cellList = Base64.encodeToString(arrayOfByte, 0);


        return cellList;
    }

    /**
     * Builds a key from fixed offsets and letter separators: cid 100, lac 10, mnc 0 and mcc 460
     * give "123H55K54Q663". currentCell must not be null, and cid is added as a long.
     */
    public String formatCellKey(CellRecord currentCell) {
         return new StringBuffer(128)
                    .append(currentCell.cid + 23L).append("H")
                    .append(currentCell.lac + 45).append("K")
                    .append(currentCell.mnc + 54).append("Q")
                    .append(currentCell.mcc + 203).toString();
    }

    /**
     * Check whether the Wi-Fi network is connected.
     * @return true if connected, false otherwise or on error.
     */
    public boolean isWifiConnected() {
        // getNetworkInfo may return null; the resulting exception is caught and reported as not
        // connected.
        try {
            if (connectivityManager != null) {
                return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
        } catch (Exception | Error e) {
        }
        return false;
    }

}
