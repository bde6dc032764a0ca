/*
 * Loads the native brinovia library when first used, so createRandom runs in native code.
 */
package com.brinovia.bean;

public class EncryptInfo {

    static {
        System.loadLibrary("brinovia");
    }

    public static native EncryptInfo createRandom(String address);

}
