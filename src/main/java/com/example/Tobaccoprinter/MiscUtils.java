package com.example.Tobaccoprinter;

/**
 * Small helpers shared across the app.
 */
public final class MiscUtils {

    private MiscUtils() {
    }

    /** value * scale / divisor + offset, e.g. an upload's 0-100 % shown as 30-90 % of a share. */
    public static int scaleAndOffset(int value, int scale, int divisor, int offset) {
        return value * scale / divisor + offset;
    }
}
