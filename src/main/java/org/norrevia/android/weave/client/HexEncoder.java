package org.norrevia.android.weave.client;

/**
 * The lower-case hex digits that a byte's two nibbles are written with.
 */
class HexEncoder {
    public final byte[] encodingTable = WeaveUtil.toBytes("0123456789abcdef");
}
