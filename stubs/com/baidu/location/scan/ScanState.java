package com.baidu.location.scan;

import com.baidu.location.scan.collector.CellCollector;
import com.baidu.location.scan.collector.WifiCollector;

/**
 * Stand-in for the location SDK's scan state (no registry serves the SDK): which collectors run,
 * the callback they report to, and the latest Wi-Fi and cell data they hold.
 */
public class ScanState {
    public enum Mode { GET_ALL_DATA }

    public static ScanCallback2 callback;

    public Mode mode;
    public boolean cellEnabled = true;
    public boolean wifiEnabled = true;
    public boolean started;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** When the latest Wi-Fi results arrived, in ms since the epoch; 0 if none did. */
    public long getLastScanTime() {
        return WifiCollector.getInstance().scanUpdateTime;
    }

    /** The current cell if it was seen within the last {@code maxAgeMs}, else null. */
    public CellRecord getCell(int maxAgeMs) {
        CellRecord cell = CellCollector.getInstance().currentCell;
        return cell != null && System.currentTimeMillis() - cell.time <= maxAgeMs ? cell : null;
    }
}
