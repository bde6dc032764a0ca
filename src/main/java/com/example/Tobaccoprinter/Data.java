/*
 * Holds static state shared across the app: a list of SmokeInfo records and a Bluetooth service.
 */
package com.example.Tobaccoprinter;

import java.util.ArrayList;

public class Data {
    public static ArrayList<SmokeInfo> smokeData = new ArrayList<SmokeInfo>();
    public static BlueToothService mBTService = null;
}
