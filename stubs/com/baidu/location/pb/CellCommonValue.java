/*
 * cellType, cellState and cellConnectionStatus go out as int32, timeStamp as int64, and mcc and
 * mnc as bytes. Each is written only when its has flag is true, so a value assigned without its
 * flag is left out.
 */
package com.baidu.location.pb;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/** Stand-in for the location SDK's common cell block: fields 1-6 in declaration order. */
public class CellCommonValue extends MessageMicro {
    public boolean hasCellType;
    public int cellType;
    public boolean hasMcc;
    public ByteStringMicro mcc;
    public boolean hasMnc;
    public ByteStringMicro mnc;
    public boolean hasCellState;
    public int cellState;
    public boolean hasTimeStamp;
    public long timeStamp;
    public boolean hasCellConnectionStatus;
    public int cellConnectionStatus;

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (hasCellType) {
            output.writeInt32(1, cellType);
        }
        if (hasMcc) {
            output.writeBytes(2, mcc);
        }
        if (hasMnc) {
            output.writeBytes(3, mnc);
        }
        if (hasCellState) {
            output.writeInt32(4, cellState);
        }
        if (hasTimeStamp) {
            output.writeInt64(5, timeStamp);
        }
        if (hasCellConnectionStatus) {
            output.writeInt32(6, cellConnectionStatus);
        }
    }
}
