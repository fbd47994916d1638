package com.neusoft.track.thread;

import android.os.Looper;

/**
 * 拥有自己 Looper 的线程
 */
public class LooperThread extends Thread {
	private Looper looper;

	/**
	 * 构造函数
	 * @param name thread's name
	 */
	public LooperThread(String name) {

		super(name);
	}
	
	@Override
	public void run() {
		Looper.prepare();

		// The lock and notify() pair with the wait in getLooper(), which blocks until looper is
		// set here.
		synchronized (this) {
			looper = Looper.myLooper();
			try {
				notify();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		Looper.loop(); // make it run forever, can be stopped by quit()
	}

	public Looper getLooper() {
		// Before start() or after the thread ends there is no looper, so null is returned.
		// Interrupts during the wait are ignored and the wait is retried.
		if (!isAlive())
			return null;

		synchronized (this) {
			while (isAlive() && looper == null)
				try {
					wait();
				} catch (InterruptedException e) {
				}
		}
		return looper;
	}

	/**
	 * Returns false when no looper is available. Otherwise quit() ends Looper.loop() in run().
	 */
	public boolean quit() {

		Looper _looper = null;
		_looper = getLooper();

		boolean result = false;

		if (_looper != null) {
			_looper.quit();
			result = true;
		}

		return result;
	}

}
