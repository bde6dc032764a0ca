package com.baidu.location.scan;

/** Stand-in for the location SDK's NR cell entry; unknown values stay at their type's maximum. */
public class NrCellEntry extends CellInfoEntry {
    public long nci = Long.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int tac = Integer.MAX_VALUE;
    public int nrarfcn = Integer.MAX_VALUE;
    public int ssRsrp = Integer.MAX_VALUE;
    public int ssRsrq = Integer.MAX_VALUE;
    public int ssSinr = Integer.MAX_VALUE;
    public int csiRsrp = Integer.MAX_VALUE;
    public int csiRsrq = Integer.MAX_VALUE;
    public int csiSinr = Integer.MAX_VALUE;
}
