package com.example.Tobaccoprinter;

/** The Bluetooth service that Data.mBTService holds; nothing in the app sets or reads it. */
public class BlueToothService {
}
