/*
 * Converts between ints, bytes and uppercase hexadecimal text with bit masks, and none of these
 * methods validates its input. hexToBytes uses hexCharToNibble for each character, while the two
 * encoders index HEX_DIGITS by nibble.
 */
package com.normefen.LeYinPrint;

public class ConvertHelper {

    public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    // int 转4字节
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // Big-endian order: intToBytes(0x12345678) gives {0x12, 0x34, 0x56, 0x78}.
        src[3] = (byte) (value & 0xFF);
        src[2] = (byte) ((value & 0xFF00) >> 8);
        src[1] = (byte) ((value & 0xFF0000) >> 16);
        src[0] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    // 字节转十六进制
    public static String byteToHex(byte b) {
        byte[] buf = new byte[2];
        // The mask drops sign extension: for (byte)0xF0, b >> 4 is -1, and -1 & 0x0f is 15, which
        // gives 'F'.
        buf[0] = HEX_DIGITS[(b >> 4) & 0x0f];
        buf[1] = HEX_DIGITS[b & 0x0f];

        return new String(buf);
    }

    // 字节数组转十六进制
    public static String bytesToHex(byte[] bytes) {
        byte[] buf = new byte[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) { // 利用位运算进行转换
            buf[index++] = HEX_DIGITS[(b >> 4) & 0x0f];
            buf[index++] = HEX_DIGITS[b & 0x0f];
        }

        return new String(buf);
    }

    // 十六进制转字节数组
    public static byte[] hexToBytes(String hex) {
        char[] chars = hex.toCharArray();
        // An odd-length string loses its last character; "ABC" gives one byte.
        byte[] bytes = new byte[chars.length / 2];
        int byteCount = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte newByte = 0x00;
            newByte |= hexCharToNibble(chars[byteCount]);
            // For "A5", 10 shifted left by 4 is 0xA0, and OR-ing in 5 gives 0xA5.
            newByte = (byte) (newByte << 4);
            byteCount++;
            newByte |= hexCharToNibble(chars[byteCount]);
            byteCount++;
            bytes[i] = newByte;
        }

        return bytes;
    }


    public static int hexCharToNibble(char ch) {
        int nibble;
        // Anything below 'A' is treated as a digit, 'A' through '`' as uppercase and the rest as
        // lowercase; the final mask keeps only the low four bits.
        if (ch < 'a') {
            if (ch < 'A') {
                nibble = (ch - '0');
            } else {
                nibble = (ch - 'A' + 0xa);
            }
        } else {
            nibble = (ch - 'a' + 0xa);
        }

        return nibble & 0x0f;
    }
}
