/*
 * Root callback interface whose single onReady method reaches both the BLE central and beacon
 * callback types.
 */
package com.brinovia.controler;

public interface FscCallbacks {

     void onReady();
}
