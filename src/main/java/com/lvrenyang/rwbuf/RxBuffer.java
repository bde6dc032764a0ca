/*
 * Circular byte buffer whose writeByte, readByte and clear all synchronize on the lock object.
 * Each index wraps to 0 at capacity, and equal indices mean empty. read copies whatever bytes are
 * ready, then polls every millisecond until it has len bytes or the timeout passes.
 */
package com.lvrenyang.rwbuf;

public class RxBuffer {
	public byte[] buffer;
	public int capacity;
	public final Object lock = new Object();

	public int writeIndex = 0;
	public int readIndex = 0;

	public RxBuffer(int capacity) {
		this.capacity = capacity;
		buffer = new byte[this.capacity];
	}

	public boolean isEmpty() {
		return (readIndex == writeIndex) ? true : false; 
	}

	public void clear() {
		synchronized (lock) {
			readIndex = writeIndex = 0;
		}
	}

	public void writeByte(byte ch) {
		synchronized (lock) {
			buffer[writeIndex] = ch;
			writeIndex++;
			// Wraps at capacity; for example, with capacity 4 the index goes 3, then 4, then back
			// to 0.
			if (writeIndex > capacity - 1)
				writeIndex = 0;
		}
	}

	/**
	 * Does not check for emptiness, so callers must, as read does with its index comparison.
	 */
	public byte readByte() {
		synchronized (lock) {
			byte ch = buffer[readIndex];
			readIndex++;
			if (readIndex > capacity - 1)
				readIndex = 0;
			return ch;
		}
	}

	/**
	 * Takes up to len bytes into buf, waiting at most timeout ms for them to arrive. Returns how
	 * many were taken.
	 */
	public int read(byte[] buf, int len, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		int n = 0;
		while (true) {
			// readByte takes the same monitor again, which Java allows because monitors are
			// reentrant.
			synchronized (lock) {
				while (n < len && readIndex != writeIndex) {
					buf[n++] = readByte();
				}
			}
			// Example with len 1 and timeout 2000: returns 1 as soon as a byte is there, or 0
			// after about 2 s. An interrupt returns early with the count taken so far.
			if (n >= len || System.currentTimeMillis() >= end) {
				return n;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return n;
			}
		}
	}
}
