/*
 * Serializable base type with no members that Ibeacon and Monitor extend.
 */
package com.brinovia.bean;

import java.io.Serializable;

public class FeasyBeacon implements  Serializable {
}
