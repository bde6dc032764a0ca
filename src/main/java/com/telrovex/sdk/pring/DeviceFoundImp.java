/*
 * Empty public class with no members or behavior.
 */
package com.telrovex.sdk.pring;

public class DeviceFoundImp {
}
