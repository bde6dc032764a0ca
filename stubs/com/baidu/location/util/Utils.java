package com.baidu.location.util;

/**
 * Stand-in for the location SDK's settings and helpers that ScanCollector reads (no registry serves
 * the SDK).
 */
public class Utils {
    /** 4 turns Wi-Fi collection off. */
    public static int runMode = 0;
    /** 1 builds the cell list. */
    public static int maxCellListSize = 1;
    /** Which LTE / NR fields are sent while cellAllOff hides the rest: index 0-10 LTE, 0-2 and 11-17 NR. */
    public static int[] cellQualitySwitch = new int[18];
    public static boolean cellAllOff = false;
    public static int cellListLimit = 10;

    /** Calls the public no-argument method {@code name} of {@code target} and returns its int. */
    public static int invokeIntMethod(Object target, String name) throws Exception {
        return (Integer) target.getClass().getMethod(name).invoke(target);
    }
}
