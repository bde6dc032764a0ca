/*
 * Holds the one shared HexEncoder, reached as Hex.encoder.
 */
package org.norrevia.android.weave.client;

class Hex {
    public static final HexEncoder encoder = new HexEncoder();
}
