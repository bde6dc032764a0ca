/*
 * Interface implemented by FscBeaconApiImp that declares no methods of its own.
 */
package com.brinovia.controler;

public interface FscBeaconApi {
}
