package com.google.protobuf.micro;

import java.io.IOException;

/**
 * Stand-in for the protobuf-micro runtime: a message writes its fields; its size is what a
 * counting stream sees it write.
 */
public abstract class MessageMicro {

    public abstract void writeTo(CodedOutputStreamMicro output) throws IOException;

    public int getSerializedSize() {
        CodedOutputStreamMicro counter = new CodedOutputStreamMicro(null, 0, Integer.MAX_VALUE);
        try {
            writeTo(counter);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return counter.position;
    }
}
