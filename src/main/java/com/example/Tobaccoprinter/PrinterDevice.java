package com.example.Tobaccoprinter;

/**
 * One row of the printer manager: a paired or added printer and whether the service holds its link.
 */
public class PrinterDevice {
    public String name;
    // 蓝牙地址 (MAC)
    public String code;
    public boolean connected;
    public String lastConnected;

    public PrinterDevice(String name, String code, boolean connected, String lastConnected) {
        this.name = name;
        this.code = code;
        this.connected = connected;
        this.lastConnected = lastConnected;
    }
}
