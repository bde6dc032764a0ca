package com.telrovex.sdk;

/**
 * 标签打印
 */
public class LabelPrint {
}
