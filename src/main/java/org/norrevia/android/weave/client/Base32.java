package org.norrevia.android.weave.client;

/**
 * The RFC 4648 base32 alphabet (A-Z, 2-7) as a lookup indexed by character - '0'; lower-case
 * letters read as upper-case, every other character as 255.
 */
class Base32 {
    public static final int[] lookup = new int['z' - '0' + 1];

    static {
        java.util.Arrays.fill(lookup, 255);
        for (int i = 0; i < 26; i++) {
            lookup['A' + i - '0'] = i;
            lookup['a' + i - '0'] = i;
        }
        for (int i = 0; i < 6; i++) {
            lookup['2' + i - '0'] = 26 + i;
        }
    }
}
