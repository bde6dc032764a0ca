package com.google.protobuf.micro;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the protobuf-micro runtime: writes protocol buffer wire format (varints and
 * length-delimited fields) into a flat array. With no array it only counts.
 */
public final class CodedOutputStreamMicro {
    /** Always null: this stand-in writes to flat arrays only. */
    public final OutputStream output = null;
    public final byte[] buffer;
    public final int limit;
    public int position;

    CodedOutputStreamMicro(byte[] buffer, int offset, int limit) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = limit;
    }

    public static CodedOutputStreamMicro newInstance(byte[] buffer, int offset, int length) {
        return new CodedOutputStreamMicro(buffer, offset, offset + length);
    }

    private void writeRawByte(int value) throws IOException {
        // A full array throws a plain IOException here, whereas protobuf-micro throws
        // OutOfSpaceException, its IOException subclass.
        if (position == limit) {
            throw new IOException("out of space");
        }
        // Skipping the store for a null array is this stub's counting mode; protobuf-micro always
        // stores the byte.
        if (buffer != null) {
            buffer[position] = (byte) value;
        }
        position++;
    }

    private void writeRawVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    private void writeTag(int field, int wireType) throws IOException {
        writeRawVarint((field << 3) | wireType);
    }

    public void writeInt32(int field, int value) throws IOException {
        writeTag(field, 0);
        writeRawVarint(value);
    }

    public void writeInt64(int field, long value) throws IOException {
        writeTag(field, 0);
        writeRawVarint(value);
    }

    public void writeBytes(int field, ByteStringMicro value) throws IOException {
        writeTag(field, 2);
        writeRawVarint(value.size());
        for (int i = 0; i < value.size(); i++) {
            writeRawByte(value.byteAt(i));
        }
    }

    public void writeMessage(int field, MessageMicro value) throws IOException {
        writeTag(field, 2);
        writeRawVarint(value.getSerializedSize());
        value.writeTo(this);
    }
}
