/*
 * Holds a zero constant and a helper that copies a slice of a byte array into a new array.
 */
package com.telrovex.sdk.utils;

import java.util.HashMap;

public class PrintUtils {

    public static final int defaultValue = 0;

    static {
        new HashMap<>();
    }

    /**
     * A zero length gives an empty array, and a range past the end of the source throws from
     * System.arraycopy.
     */
    public static byte[] copyRange(byte[] original, int from, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(original, from, copy, 0, length);
        return copy;
    }


}
