package com.baidu.location.scan;

/**
 * Stand-in for the location SDK's cell entry that ScanCollector fills from a CellInfo. Unknown
 * values stay Integer.MAX_VALUE, so an unknown signal sorts last.
 */
public class CellInfoEntry {
    public int cellType;
    public int cellState;
    public String mcc;
    public String mnc;
    public int connectionStatus = Integer.MAX_VALUE;
    public long timestamp;
    public int signalStrength = Integer.MAX_VALUE;
}
