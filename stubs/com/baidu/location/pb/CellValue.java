/*
 * Each block goes out as a nested message and only when its has flag is true, so assigning a block
 * without its flag leaves it out.
 */
package com.baidu.location.pb;

import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/** Stand-in for the location SDK's cell message: common block 1, LTE block 2, NR block 3. */
public class CellValue extends MessageMicro {
    public boolean hasCommonInfo;
    public CellCommonValue commonInfo;
    public boolean hasLteInfo;
    public LteCellValue lteInfo;
    public boolean hasNrInfo;
    public NrCellValue nrInfo;

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (hasCommonInfo) {
            output.writeMessage(1, commonInfo);
        }
        if (hasLteInfo) {
            output.writeMessage(2, lteInfo);
        }
        if (hasNrInfo) {
            output.writeMessage(3, nrInfo);
        }
    }
}
