package com.baidu.location.scan;

import android.content.Intent;
import android.telephony.CellInfo;

import java.util.List;

/**
 * Stand-in for the location SDK's scan callback (no registry serves the SDK): the collectors hand
 * it the Wi-Fi broadcasts and the cell changes they see. The defaults handle nothing.
 */
public class ScanCallback2 {

    public boolean handleWifiIntent(Intent intent) {
        return false;
    }

    public boolean handleCellInfo(List<CellInfo> cellInfo) {
        return false;
    }
}
