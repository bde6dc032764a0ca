package com.baidu.location;

/** Stand-in for the Baidu location SDK's listener type: a(BDLocation) receives each fix. */
public abstract class BDAbstractLocationListener {
    public abstract void a(BDLocation location);
}
