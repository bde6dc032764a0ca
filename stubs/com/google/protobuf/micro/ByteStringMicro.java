package com.google.protobuf.micro;

/**
 * Stand-in for the protobuf-micro runtime that ScanCollector serialises its cell list with (no
 * registry serves it): an immutable byte string, written as a length-delimited field.
 */
public final class ByteStringMicro {
    private final byte[] bytes;

    public ByteStringMicro(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }
}
