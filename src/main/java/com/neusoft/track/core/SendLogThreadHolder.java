/*
 * Hands out one shared looper thread, starting a fresh one when none exists yet or the last one
 * has ended; the method is synchronized so two callers at once cannot each start a thread.
 */
package com.neusoft.track.core;

import com.neusoft.track.thread.HandlerLooperThread;

/**
 * Holds the thread that sends the track logs. SendLogRunnable quits it when the sending is done;
 * the next request starts a new one.
 */
public class SendLogThreadHolder {

	private static HandlerLooperThread thread;

	public static synchronized HandlerLooperThread getThread() {
		if (thread == null || !thread.isAlive()) {
			thread = new HandlerLooperThread("SendLogThread");
			thread.start();
		}
		return thread;
	}
}
