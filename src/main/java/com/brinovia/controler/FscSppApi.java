/*
 * Public interface that declares no methods and extends no other type.
 */
package com.brinovia.controler;

public  interface FscSppApi {
}
