package com.normefen.LeYinPrint;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A .txt opened in the ticket editor: GBK unless a byte-order mark names the encoding. */
@RunWith(RobolectricTestRunner.class)
public class TextFileReadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String read(byte[] mark, byte[] text) throws Exception {
        File file = folder.newFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(mark);
        bytes.write(text);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
        return classpublic.readTextFile(file.getPath());
    }

    @Test
    public void followsByteOrderMarkAndDropsIt() throws Exception {
        assertEquals("价签", read(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "价签".getBytes("UTF-8")));
        assertEquals("价签", read(new byte[]{(byte) 0xFE, (byte) 0xFF}, "价签".getBytes("UTF-16BE")));
        assertEquals("价签", read(new byte[]{(byte) 0xFF, (byte) 0xFE}, "价签".getBytes("UTF-16LE")));
    }
}
