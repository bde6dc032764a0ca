/*
 * Every field goes out as int32 and only when its has flag is true, so a value assigned without
 * its flag is left out of the encoded bytes.
 */
package com.baidu.location.pb;

import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/** Stand-in for the location SDK's LTE cell block: fields 1-11 in declaration order. */
public class LteCellValue extends MessageMicro {
    public boolean hasCi;
    public int ci;
    public boolean hasPci;
    public int pci;
    public boolean hasTac;
    public int tac;
    public boolean hasEarfcn;
    public int earfcn;
    public boolean hasBandwidth;
    public int bandwidth;
    public boolean hasRssi;
    public int rssi;
    public boolean hasRsrp;
    public int rsrp;
    public boolean hasRsrq;
    public int rsrq;
    public boolean hasSinr;
    public int sinr;
    public boolean hasCqi;
    public int cqi;
    public boolean hasTimingAdvance;
    public int timingAdvance;

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (hasCi) {
            output.writeInt32(1, ci);
        }
        if (hasPci) {
            output.writeInt32(2, pci);
        }
        if (hasTac) {
            output.writeInt32(3, tac);
        }
        if (hasEarfcn) {
            output.writeInt32(4, earfcn);
        }
        if (hasBandwidth) {
            output.writeInt32(5, bandwidth);
        }
        if (hasRssi) {
            output.writeInt32(6, rssi);
        }
        if (hasRsrp) {
            output.writeInt32(7, rsrp);
        }
        if (hasRsrq) {
            output.writeInt32(8, rsrq);
        }
        if (hasSinr) {
            output.writeInt32(9, sinr);
        }
        if (hasCqi) {
            output.writeInt32(10, cqi);
        }
        if (hasTimingAdvance) {
            output.writeInt32(11, timingAdvance);
        }
    }
}
