package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options, with the short member names the app sets.
 * The stand-in client reports the same fix whatever they hold, so the setters keep nothing.
 */
public class LocationClientOption {
    public enum LocationMode { Battery_Saving }

    /** Coordinate type, e.g. "gcj02". */
    public String a_4;
    /** Scan span in milliseconds. */
    public int d;
    public boolean o, n, h, m, p, l_2, c, s, t;

    /** Whether the fix carries its address. */
    public void a(boolean needAddress) {
    }

    public void b(LocationMode mode) {
    }

    public void c(int first, int second, int third) {
    }
}
