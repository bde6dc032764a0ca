package com.lvrenyang.rwbt;

import android.bluetooth.BluetoothSocket;

import com.lvrenyang.rwbuf.RxBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Bluetooth link to a printer: Open connects the socket and starts this thread, which reads
 * everything the printer sends into rxBuffer; write sends and read takes from rxBuffer.
 */
public class BTRWThread extends Thread {

	public static final RxBuffer rxBuffer = new RxBuffer(4096);
	public static BluetoothSocket socket;
	public static OutputStream os;

	private final InputStream is;

	private BTRWThread(InputStream is) {
		this.is = is;
	}

	public static boolean Open(BluetoothSocket s) {
		try {
			if (!s.isConnected()) {
				s.connect();
			}
			os = s.getOutputStream();
			rxBuffer.clear();
			new BTRWThread(s.getInputStream()).start();
		} catch (IOException e) {
			return false;
		}
		socket = s;
		return true;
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
	public static int write(byte[] buf, int off, int len) {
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

	public static int read(byte[] buf, int len, int timeout) {
		return rxBuffer.read(buf, len, timeout);
	}
}
