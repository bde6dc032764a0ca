package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix: D0 is its address, D0.d the city name. */
public class BDLocation {
    public final Address D0 = new Address();

    public static class Address {
        /** City name, e.g. "济南市"; null when the fix has none. */
        public String d;
    }
}
