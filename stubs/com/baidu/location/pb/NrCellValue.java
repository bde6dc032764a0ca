/*
 * nci goes out as int64 and every other field as int32, each only when its has flag is true, so a
 * value assigned without its flag is left out.
 */
package com.baidu.location.pb;

import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/** Stand-in for the location SDK's NR cell block: fields 1-10 in declaration order. */
public class NrCellValue extends MessageMicro {
    public boolean hasNci;
    public long nci;
    public boolean hasPci;
    public int pci;
    public boolean hasTac;
    public int tac;
    public boolean hasNrarfcn;
    public int nrarfcn;
    public boolean hasSsRsrp;
    public int ssRsrp;
    public boolean hasSsRsrq;
    public int ssRsrq;
    public boolean hasSsSinr;
    public int ssSinr;
    public boolean hasCsiRsrp;
    public int csiRsrp;
    public boolean hasCsiRsrq;
    public int csiRsrq;
    public boolean hasCsiSinr;
    public int csiSinr;

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (hasNci) {
            output.writeInt64(1, nci);
        }
        if (hasPci) {
            output.writeInt32(2, pci);
        }
        if (hasTac) {
            output.writeInt32(3, tac);
        }
        if (hasNrarfcn) {
            output.writeInt32(4, nrarfcn);
        }
        if (hasSsRsrp) {
            output.writeInt32(5, ssRsrp);
        }
        if (hasSsRsrq) {
            output.writeInt32(6, ssRsrq);
        }
        if (hasSsSinr) {
            output.writeInt32(7, ssSinr);
        }
        if (hasCsiRsrp) {
            output.writeInt32(8, csiRsrp);
        }
        if (hasCsiRsrq) {
            output.writeInt32(9, csiRsrq);
        }
        if (hasCsiSinr) {
            output.writeInt32(10, csiSinr);
        }
    }
}
