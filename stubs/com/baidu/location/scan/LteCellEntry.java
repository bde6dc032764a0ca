package com.baidu.location.scan;

/** Stand-in for the location SDK's LTE cell entry; unknown values stay Integer.MAX_VALUE. */
public class LteCellEntry extends CellInfoEntry {
    public int ci = Integer.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int tac = Integer.MAX_VALUE;
    public int timingAdvance = Integer.MAX_VALUE;
    public int bandwidth = Integer.MAX_VALUE;
    public int earfcn = Integer.MAX_VALUE;
    public int rssi = Integer.MAX_VALUE;
    public int rsrp = Integer.MAX_VALUE;
    public int rsrq = Integer.MAX_VALUE;
    public int sinr = Integer.MAX_VALUE;
    public int cqi = Integer.MAX_VALUE;
}
