/*
 * Status bean with no fields; toString always returns the same fixed status text.
 */
package com.telrovex.sdk.bean;

public class PrintStatus {

    @Override
    public String toString() {
        return "PrintStatus{printType=-1, isPaperWalkingType=false, isSuspend=false, isPaper=false, isMovementType=false, isPrintHeadType=false, isChargeType=false, isBluetoothConnectivityType=false, isUSBConnectionType=false, electricQuantity=4, cacheSize=0, currentPrintingNumber=0, isRFIDOverflow=false, rfidContent=}";
    }
}
