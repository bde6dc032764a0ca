package com.lvrenyang.rwwifi;

import com.lvrenyang.rwbuf.RxBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to a network printer: Open connects and starts this thread, which reads everything
 * the printer sends into readBuffer; write sends and read takes from readBuffer.
 */
public class NETRWThread extends Thread {

	public static final RxBuffer readBuffer = new RxBuffer(4096);
	public static Socket socket;
	public static OutputStream os;

	private final InputStream is;

	private NETRWThread(InputStream is) {
		this.is = is;
	}

	/** Connects to ip:port, waiting at most timeout ms. */
	public static boolean Open(String ip, int port, int timeout) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), timeout);
			os = s.getOutputStream();
			readBuffer.clear();
			new NETRWThread(s.getInputStream()).start();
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
					readBuffer.writeByte(tmp[i]);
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
		return readBuffer.read(buf, len, timeout);
	}
}
