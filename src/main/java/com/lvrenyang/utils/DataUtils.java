/*
 * Byte-array helpers that join several arrays into one or render bytes as uppercase, 0x-prefixed
 * hex text with sixteen bytes per line.
 */
package com.lvrenyang.utils;

import java.util.Locale;

public class DataUtils {

    /**
     * Sums all lengths first to size the result, then copies in order; for example, {1,2} and {3}
     * give {1,2,3}.
     */
    public static byte[] concat(byte[][] buffers) {
        int len = 0;
        for (int i = 0; i < buffers.length; i++) {
            len += buffers[i].length;
        }
        byte[] rv = new byte[len];
        int key = 0;
        for (int i = 0; i < buffers.length; i++) {
            for (int j = 0; j < buffers[i].length; j++) {
                rv[key++] = buffers[i][j];
            }
        }
        return rv;
    }
    
    public static String toHexString(byte[] data) {
    	StringBuilder sb = new StringBuilder();
    	
    	for(int i=0; i<data.length; ++i) {
    		// Masking with 0xFF turns negative bytes into 00 to FF, so -1 prints as 0xFF and 10
    		// pads to 0x0A.
    		String hs = Integer.toHexString(data[i] & 0xFF).toUpperCase(Locale.getDefault());
    		sb.append((hs.length() == 1 ? "0x0"+hs : "0x"+hs) );
    		sb.append( (i%16 == 15) ? "\n" : " ");
    	}
    	
    	return sb.toString();
    }
    
    public static String toHexStringRange(byte[] data, int off, int len) {
    	StringBuilder sb = new StringBuilder();
    	
    	for(int i=0; i<len; ++i) {
    		String hs = Integer.toHexString(data[i+off] & 0xFF).toUpperCase(Locale.getDefault());
    		sb.append((hs.length() == 1 ? "0x0"+hs : "0x"+hs) );
    		// The count starts at off, so a break follows every sixteenth printed byte, using CRLF
    		// here.
    		sb.append( (i%16 == 15) ? "\r\n" : " ");
    	}
    	
    	return sb.toString();
    }
}
