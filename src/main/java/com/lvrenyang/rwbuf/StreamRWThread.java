package com.lvrenyang.rwbuf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a link's input stream into an RxBuffer until the link closes. BTRWThread and NETRWThread
 * start one for each link they open.
 */
public class StreamRWThread extends Thread {

	private final InputStream is;
	private final RxBuffer rxBuffer;

	public StreamRWThread(InputStream is, RxBuffer rxBuffer) {
		this.is = is;
		this.rxBuffer = rxBuffer;
	}

	@Override
	public void run() {
		byte[] tmp = new byte[256];
		try {
			int n;
			while ((n = is.read(tmp)) > 0) {
				for (int i = 0; i < n; i++) {
					rxBuffer.writeByte(tmp[i]);
				}
			}
		} catch (IOException e) {
			// the link is closed
		}
	}

	/** Returns len when the bytes went out, -1 when there is no link or it failed. */
	public static int write(OutputStream os, byte[] buf, int off, int len) {
		if (os == null) {
			return -1;
		}
		try {
			os.write(buf, off, len);
			os.flush();
			return len;
		} catch (IOException e) {
			return -1;
		}
	}
}
