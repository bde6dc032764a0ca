/*
 * Decodes base64 text into bytes by passing it to a shared Base64Encoder, whose encode method
 * writes the decoded bytes into an in-memory stream that is then returned as an array.
 */
package org.norrevia.android.weave.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class Base64 {
    public static final Base64Encoder encoder = new Base64Encoder();

    public Base64() {
    }

    public static byte[] decode(String str) {
        // The buffer is sized at three bytes per four characters, so 8 characters reserve 6 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((str.length() / 4) * 3);
        try {
            encoder.encode(str, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
    }
}
