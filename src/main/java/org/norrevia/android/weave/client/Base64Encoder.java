/*
 * Turns base64 text into bytes. The constructor builds a 128-entry reverse table from the
 * 64-symbol alphabet, and encode walks the string four symbols at a time, skipping whitespace,
 * writing three bytes per group to an output stream. The last four characters are decoded on their
 * own so that '=' padding can cut the final group to one or two bytes. encode returns the number
 * of bytes written.
 */
package org.norrevia.android.weave.client;

import java.io.IOException;
import java.io.OutputStream;

class Base64Encoder {
    public final byte[] alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    /**
     * Indexed by character code: characters not in the alphabet keep value 0, and codes of 128 or
     * more fall outside the array.
     */
    public final byte[] decodeTable = new byte[128];

    public Base64Encoder() {
        int i = 0;
        while (i < this.alphabet.length) {
            // Builds the reverse mapping, so the symbol at index i decodes to the 6-bit value i.
            this.decodeTable[this.alphabet[i]] = (byte) i;
            i++;
        }
    }

    public final boolean isWhitespace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    /**
     * Returns the first index at or after i that is not whitespace, or end if there is none.
     */
    public final int skipWhitespace(String str, int i, int end) {
        while (i < end && isWhitespace(str.charAt(i))) {
            i++;
        }
        return i;
    }

    public int encode(String str, OutputStream outputStream) throws IOException {
        int length = str.length();
        // Trailing whitespace is trimmed first so that the last four characters really are the
        // final group.
        while (length > 0 && isWhitespace(str.charAt(length - 1))) {
            length--;
        }
        // the last four characters are handled separately because of padding
        int end = length - 4;
        int pos = skipWhitespace(str, 0, end);
        int count = 0;
        while (pos < end) {
            // Each pass reads four symbols, skipping whitespace between them, and packs their 24
            // bits into three bytes.
            byte b1 = this.decodeTable[str.charAt(pos)];
            int pos2 = skipWhitespace(str, pos + 1, end);
            byte b2 = this.decodeTable[str.charAt(pos2)];
            int pos3 = skipWhitespace(str, pos2 + 1, end);
            byte b3 = this.decodeTable[str.charAt(pos3)];
            int pos4 = skipWhitespace(str, pos3 + 1, end);
            byte b4 = this.decodeTable[str.charAt(pos4)];
            // write keeps only the low 8 bits. For example, values 19, 22, 5 and 46 give 77, then
            // (352|1) masked to 97, then (320|46) masked to 110.
            outputStream.write((b1 << 2) | (b2 >> 4));
            outputStream.write((b2 << 4) | (b3 >> 2));
            outputStream.write((b3 << 6) | b4);
            // Counts the bytes written so far, three per full group.
            count += 3;
            pos = skipWhitespace(str, pos4 + 1, end);
        }
        // The loop stops before end, so the final group starts exactly there; whitespace inside
        // these last four characters is not skipped.
        char c1 = str.charAt(end);
        char c2 = str.charAt(length - 3);
        char c3 = str.charAt(length - 2);
        char c4 = str.charAt(length - 1);
        // '=' in third place means two padding characters, so only one byte is formed, from the
        // first 12 bits.
        if (c3 == '=') {
            outputStream.write((this.decodeTable[c2] >> 4) | (this.decodeTable[c1] << 2));
            return count + 1;
        }
        // One padding character yields two bytes from the first 18 bits.
        if (c4 == '=') {
            byte b5 = this.decodeTable[c1];
            byte b6 = this.decodeTable[c2];
            byte b7 = this.decodeTable[c3];
            outputStream.write((b5 << 2) | (b6 >> 4));
            outputStream.write((b7 >> 2) | (b6 << 4));
            return count + 2;
        }
        // With no padding, the last group is a full three bytes.
        byte b9 = this.decodeTable[c1];
        byte b10 = this.decodeTable[c2];
        byte b11 = this.decodeTable[c3];
        byte b12 = this.decodeTable[c4];
        outputStream.write((b9 << 2) | (b10 >> 4));
        outputStream.write((b10 << 4) | (b11 >> 2));
        outputStream.write(b12 | (b11 << 6));
        return count + 3;
    }
}
