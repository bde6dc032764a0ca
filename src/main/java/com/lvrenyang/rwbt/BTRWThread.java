package com.lvrenyang.rwbt;

import android.bluetooth.BluetoothSocket;

import com.lvrenyang.rwbuf.RxBuffer;
import com.lvrenyang.rwbuf.StreamRWThread;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Bluetooth link to a printer: Open connects the socket and starts this thread, which reads
 * everything the printer sends into rxBuffer; write sends and read takes from rxBuffer.
 */
public class BTRWThread extends StreamRWThread {

	public static final RxBuffer rxBuffer = new RxBuffer(4096);
	public static BluetoothSocket socket;
	public static OutputStream os;

	private BTRWThread(BluetoothSocket s) throws IOException {
		super(s.getInputStream(), rxBuffer);
	}

	public static boolean Open(BluetoothSocket s) {
		try {
			if (!s.isConnected()) {
				s.connect();
			}
			os = s.getOutputStream();
			rxBuffer.clear();
			new BTRWThread(s).start();
		} catch (IOException e) {
			return false;
		}
		socket = s;
		return true;
	}

	public static int write(byte[] buf, int off, int len) {
		return write(os, buf, off, len);
	}

	public static int read(byte[] buf, int len, int timeout) {
		return rxBuffer.read(buf, len, timeout);
	}
}
