package com.baidu.location.dispatch;

import android.os.Handler;

/**
 * Stand-in for the location SDK's dispatcher of cell changes (no registry serves the SDK): while
 * enabled, ScanCollector sends message 1 to its handler on each cell change. The SDK's location
 * engine, which would set both, is not rebuilt.
 */
public class CellUpdateNotifier {
    private static final CellUpdateNotifier INSTANCE = new CellUpdateNotifier();

    public boolean enabled;
    public Handler handler;

    public static CellUpdateNotifier getInstance() {
        return INSTANCE;
    }
}
