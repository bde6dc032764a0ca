/*
 * The constructor allocates a byte array of the given size, held only in a local variable.
 */
package com.lvrenyang.rwbuf;

public class ProtocolHandler {
	
	public ProtocolHandler (int size) {
		final byte[] buf = new byte[size];
	}
}
