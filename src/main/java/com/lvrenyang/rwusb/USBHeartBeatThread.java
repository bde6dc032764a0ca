/*
 * Runs a looper thread whose handler checks the USB link once per message. Every 2 s, unless
 * paused, it clears USBRWThread's receive buffer, writes a three-byte command and waits up to 2000
 * ms for a one-byte reply. The exchange holds the static lock throughout, and the write also holds
 * USBRWThread.writeLock. The handler records the result in status and value, then reposts message
 * 1000, so one sendHeartBeat call keeps the checks going. start() blocks until run() has created
 * the handler.
 */
package com.lvrenyang.rwusb;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class USBHeartBeatThread extends Thread {

	public static Handler handler = null;
	/**
	 * Volatile so the spin in start() sees the write run() makes on the new thread.
	 */
	public static volatile boolean ready = false;
	public static boolean paused = false;
	public static final Lock lock = new ReentrantLock();

	/**
	 * Needs handler set by run(), so it must be called after start() returns.
	 */
	public static void sendHeartBeat() {
		Message msg = handler.obtainMessage(1000);
		handler.sendMessage(msg);
	}

	/**
	 * status is 1 after a one-byte reply and 0 on a failed write or read; value holds the reply
	 * byte, sign-extended, or 0.
	 */
	public static int status = 0, value = 0;

	@Override
	public void run() {
		Looper.prepare();

		@SuppressWarnings("unused")
		final Looper looper = Looper.myLooper();

		// Built after Looper.prepare() so it binds to this thread's looper and the blocking checks
		// run here.
		handler = new USBHeartBeatHandler();

		ready = true;

		Looper.loop();
	}

	@Override
	public void start() {
		super.start();

		// Busy-waits until run() has published the handler.
		while (!ready) {
			;// empty to wait ready
		}
	}

	@SuppressLint("HandlerLeak")
	public static class USBHeartBeatHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			final int cmdLen = 3;
			final byte[] cmdBuf = new byte[] { 0x10, 0x04, 0x01 };
			final int rspLen = 1;
			final byte[] rspBuf = new byte[rspLen];

			switch (msg.what) {
			case 1000:

				try {
					while (true) {

						// Sleeping first delays every beat by 2 s; while paused, the loop only
						// keeps sleeping.
						Thread.sleep(2000);

						if (paused) {
							continue;
						}

						int writeECode = 0, readECode = 0;
						try {
							lock.lock();
							// Clearing first drops stale bytes so the byte read next answers this
							// command.
							USBRWThread.rxBuffer.clear();
							// Holding writeLock means this write cannot interleave with other
							// writers on that monitor. The read stays outside it, so waiting for
							// the reply does not hold up those writers.
							synchronized (USBRWThread.writeLock) {
								writeECode = USBRWThread.write(cmdBuf, 0, cmdLen);
							}
							readECode = USBRWThread.read(rspBuf, rspLen, 2000);
						} finally {
							lock.unlock();
						}

						// Anything other than exactly 3 bytes written marks the link as down.
						if (writeECode != cmdLen) {
							status = 0;
							value = 0;
							// Every outcome reposts message 1000 and returns, so the next beat
							// comes only from this post.
							sendHeartBeat();
							return;
						}

						if (readECode != rspLen) {
							status = 0;
							value = 0;
							sendHeartBeat();
							return;
						}

						status = 1;
						value = rspBuf[0];
						sendHeartBeat();
						return;

					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the cycle without a repost; beats resume
					// only on a new sendHeartBeat.
					e.printStackTrace();
				}

				break;
			}
		}
	}

}
