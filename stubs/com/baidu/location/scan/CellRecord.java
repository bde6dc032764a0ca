package com.baidu.location.scan;

/** Stand-in for the location SDK's record of the serving cell, and when it was seen. */
public class CellRecord {
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    public long time;
}
