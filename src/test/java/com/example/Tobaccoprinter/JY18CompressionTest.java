/*
 * Compresses two inputs with JY18Compression: a repetitive text of 2000 "row n " entries and 300
 * seeded random bytes. For each result it checks that the zlib header declares a 4096-byte window.
 * It then inflates the result back and checks that it matches the input exactly, with nothing left
 * over.
 */
package com.example.Tobaccoprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Inflater;

import org.junit.Test;

public class JY18CompressionTest {

    @Test
    public void givesZlibStreamsWithA4KWindowThatInflateBack() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("row ").append(i % 37).append(' ');
        }
        byte[] noise = new byte[300];
        new Random(7).nextBytes(noise);
        for (byte[] input : new byte[][] {text.toString().getBytes(StandardCharsets.UTF_8), noise}) {
            byte[] compressed = new JY18Compression().compress(input);
            // The high nibble of the zlib CMF byte is the base-2 log of the window minus 8: a
            // first byte of 0x48 shifts down to 4, and 1 << (4 + 8) is 4096.
            assertEquals(4096, 1 << ((compressed[0] >> 4) + 8));
            Inflater inflater = new Inflater();
            inflater.setInput(compressed);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                out.write(buffer, 0, inflater.inflate(buffer));
            }
            // Zero remaining input means the compressed array ends exactly where the zlib stream
            // ends, with no trailing bytes.
            assertEquals(0, inflater.getRemaining());
            assertArrayEquals(input, out.toByteArray());
        }
    }
}
