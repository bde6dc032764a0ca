/*
 * Handles a click in the printer connection dialog. Action 3 connects to the chosen device from
 * the host's discovered list, and any other action opens PrinterManagerActivity.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 打印机连接对话框的按钮/列表点击：3 连接打印机管理中扫描到的第 which 台设备，4 打开打印机管理。
 */
public final class ReconnectClickListener implements DialogInterface.OnClickListener {
    public final Activity host;
    public final int action;

    public ReconnectClickListener(Activity host, int action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 3) {
            // The cast needs the host to be a PrinterManagerActivity, and which must be a valid
            // index into discoveredDevices.
            PrinterManagerActivity activity = (PrinterManagerActivity) host;
            activity.addDeviceAndConnect(activity.discoveredDevices.get(which));
        } else {
            host.startActivity(new Intent(host, PrinterManagerActivity.class));
        }
    }
}
