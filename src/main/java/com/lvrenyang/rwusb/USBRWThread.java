package com.lvrenyang.rwusb;

import com.lvrenyang.rwbuf.RxBuffer;

/**
 * The USB link to a printer over a port that USBDriver.openPort has opened: Open starts this
 * thread, which reads the bulk-in endpoint into rxBuffer; write sends on the bulk-out endpoint and
 * read takes from rxBuffer.
 */
public class USBRWThread extends Thread {

	public static final RxBuffer rxBuffer = new RxBuffer(4096);
	/** Held by whoever writes, so that writes do not interleave. */
	public static final Object writeLock = new Object();
	public static USBDriver.USBPort port;

	private final USBDriver.USBPort readPort;

	private USBRWThread(USBDriver.USBPort readPort) {
		this.readPort = readPort;
	}

	public static boolean Open(USBDriver.USBPort opened) {
		if (opened == null || opened.connection == null) {
			return false;
		}
		port = opened;
		rxBuffer.clear();
		new USBRWThread(opened).start();
		return true;
	}

	@Override
	public void run() {
		byte[] tmp = new byte[64];
		while (port == readPort) {
			int n = readPort.connection.bulkTransfer(readPort.bulkInEndpoint, tmp, tmp.length, 100);
			for (int i = 0; i < n; i++) {
				rxBuffer.writeByte(tmp[i]);
			}
		}
	}

	/** Returns len when the bytes went out, -1 when there is no port or the transfer failed. */
	public static int write(byte[] buf, int off, int len) {
		if (port == null) {
			return -1;
		}
		int n = port.connection.bulkTransfer(port.bulkOutEndpoint, buf, off, len, 2000);
		return n == len ? len : -1;
	}

	public static int read(byte[] buf, int len, int timeout) {
		return rxBuffer.read(buf, len, timeout);
	}
}
