/*
 * Beacon callback interface that adds no methods, so it carries every BLE central callback plus
 * the inherited onReady.
 */
package com.brinovia.controler;

public interface FscBeaconCallbacks extends FscBleCentralCallbacks {
}
