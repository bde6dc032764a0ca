package com.example.Tobaccoprinter.utils;

/**
 * 打印设备工具类
 */
public class PrinterDeviceUtils {
}
