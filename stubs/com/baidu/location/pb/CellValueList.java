package com.baidu.location.pb;

import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's cell list message (no registry serves the SDK): field 1, the
 * cells, repeated. The pb stand-ins number their fields in the order they are declared.
 */
public class CellValueList extends MessageMicro {
    public List<CellValue> cellValues = new ArrayList<>();

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        for (CellValue cell : cellValues) {
            output.writeMessage(1, cell);
        }
    }
}
