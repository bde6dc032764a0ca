/*
 * Interface declaring no methods, so implementing it requires nothing.
 */
package com.telrovex.sdk.pring;

public interface PrintCallback {
}
