/*
 * start must run first: a missing TelephonyManager returns early, leaving started false and no
 * listener registered, and forceGetCellFirst has to be set before start for the immediate read.
 * Each update keeps only the first registered GSM, WCDMA or LTE entry, shifting the old current
 * cell into lastCell and appending to cellHistory, then passes the full list to
 * ScanState.callback.
 */
package com.baidu.location.scan.collector;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.location.scan.CellRecord;
import com.baidu.location.scan.ScanState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's cell collector (no registry serves the SDK): listens for cell
 * changes, keeps the registered GSM, WCDMA or LTE cell as the current one, hands the changes to the
 * scan callback, and formats the current cell as "&cl=mcc|mnc|lac|cid".
 */
public class CellCollector {
    private static final CellCollector INSTANCE = new CellCollector();

    public int cellMaxAgeTime;
    public boolean forceGetCellFirst;
    public int displayCount;
    public boolean displayOption;
    public boolean started;
    public boolean available;
    public TelephonyManager telephonyManager;
    public CellStateListener stateListener;
    public CellRecord currentCell;
    public CellRecord lastCell;
    public List<CellRecord> cellHistory;

    public static CellCollector getInstance() {
        return INSTANCE;
    }

    public class CellStateListener extends PhoneStateListener {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            update(cellInfo);
        }
    }

    public void start(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        available = telephonyManager != null;
        if (!available) {
            return;
        }
        cellHistory = new ArrayList<>();
        stateListener = new CellStateListener();
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CELL_INFO);
        if (forceGetCellFirst) {
            try {
                update(telephonyManager.getAllCellInfo());
            } catch (SecurityException ignored) {
                // no location permission: the listener reports later
            }
        }
        started = true;
    }

    /** The first cell is read once at start; there is no later forced request to stop. */
    public void stopForcedRequest() {
    }

    void update(List<CellInfo> cellInfo) {
        if (cellInfo == null) {
            return;
        }
        for (CellInfo info : cellInfo) {
            CellRecord cell = toRecord(info);
            if (cell != null && info.isRegistered()) {
                lastCell = currentCell;
                currentCell = cell;
                if (cellHistory != null) {
                    cellHistory.add(cell);
                }
                break;
            }
        }
        if (ScanState.callback != null) {
            ScanState.callback.handleCellInfo(cellInfo);
        }
    }

    private static CellRecord toRecord(CellInfo info) {
        CellRecord cell = new CellRecord();
        if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getTac(), id.getCi());
        } else if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid());
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid());
        } else {
            return null;
        }
        return cell;
    }

    private static void set(CellRecord cell, String mcc, String mnc, int lac, long cid) {
        cell.mcc = mcc == null ? -1 : Integer.parseInt(mcc);
        cell.mnc = mnc == null ? -1 : Integer.parseInt(mnc);
        cell.lac = lac;
        cell.cid = cid;
        cell.time = System.currentTimeMillis();
    }

    /** The cell as "&cl=mcc|mnc|lac|cid", or an empty string without one. */
    public String getCellParam(CellRecord cell) {
        if (cell == null) {
            return "";
        }
        return "&cl=" + cell.mcc + "|" + cell.mnc + "|" + cell.lac + "|" + cell.cid;
    }
}
