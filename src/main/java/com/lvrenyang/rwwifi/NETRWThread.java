package com.lvrenyang.rwwifi;

import com.lvrenyang.rwbuf.RxBuffer;
import com.lvrenyang.rwbuf.StreamRWThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to a network printer: Open connects and starts this thread, which reads everything
 * the printer sends into readBuffer; write sends and read takes from readBuffer.
 */
public class NETRWThread extends StreamRWThread {

	public static final RxBuffer readBuffer = new RxBuffer(4096);
	public static Socket socket;
	public static OutputStream os;

	private NETRWThread(Socket s) throws IOException {
		super(s.getInputStream(), readBuffer);
	}

	/** Connects to ip:port, waiting at most timeout ms. */
	public static boolean Open(String ip, int port, int timeout) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), timeout);
			os = s.getOutputStream();
			readBuffer.clear();
			new NETRWThread(s).start();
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
		return readBuffer.read(buf, len, timeout);
	}
}
