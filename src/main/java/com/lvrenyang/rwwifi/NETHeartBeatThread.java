/*
 * Runs a looper thread whose handler, on each HeartBeatWhat message, sleeps two seconds, sends a
 * fixed three-byte request through NETRWThread and waits up to two seconds for a one-byte reply.
 * It stores the outcome in the static connected and responseValue fields, then posts the same
 * message again so the cycle repeats.
 */
package com.lvrenyang.rwwifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NETHeartBeatThread extends Thread
{
	public static int connected = 0;
	public static int responseValue = 0;

	public static final int HeartBeatWhat = 1000;

	@Override
	public void start()
	{
		super.start();
		// Spins until run() has created the handler, so posting to handler right after start()
		// returns does not hit null.
		while (!ready)
			;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		Looper.myLooper();
		handler = new NETHeartBeatHandler();
		ready = true;
		Looper.loop();
	}

	public static volatile boolean ready = false;
	/**
	 * While true, the handler keeps sleeping in two-second steps without sending or reposting.
	 */
	public static boolean paused = false;

	public static Handler handler;

	/**
	 * Held around each clear-write-read exchange so it runs as one unit against any other code
	 * taking this lock.
	 */
	public static final Lock heartBeatLock = new ReentrantLock();

	public static class NETHeartBeatHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			int nret = -1;
			int nread = -1;
			switch (msg.what)
			{
			case HeartBeatWhat:
				byte[] bytes = { 0x10, 0x04, 0x01 };
				byte[] response = new byte[1];
				while (true)
				{
					try
					{
						// An interrupt exits the loop without reposting, which stops the
						// heartbeat.
						Thread.sleep(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
					if (paused)
						continue;

					do
					{
						try
						{
							heartBeatLock.lock();
							// Clearing first keeps leftover bytes from being read as this reply.
							NETRWThread.readBuffer.clear();
							nret = NETRWThread.write(bytes, 0, bytes.length);
							nread = NETRWThread.read(response, 1, 2000);
						} finally
						{
							heartBeatLock.unlock();
						}
						// A short write marks the link down but still reposts, so the next beat
						// retries.
						if (nret != bytes.length)
						{
							connected = 0;
							responseValue = 0;
							handler.obtainMessage(HeartBeatWhat)
									.sendToTarget();
							break;
						}

						if (nread == 1)
						{
							connected = 1;
							responseValue = response[0];
						} else
						{
							connected = 0;
							responseValue = 0;
						}
						handler.obtainMessage(HeartBeatWhat).sendToTarget();
						break;
					} while (false);
					break;
				}
				break;
			}
		}
	};
}
