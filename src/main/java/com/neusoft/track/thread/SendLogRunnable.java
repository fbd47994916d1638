/*
 * Run as a task, it asks the thread held by SendLogThreadHolder, if one is set, to quit, logging
 * before and after.
 */
package com.neusoft.track.thread;

import com.neusoft.track.core.SendLogThreadHolder;
import com.neusoft.track.util.TrackLog;

public class SendLogRunnable implements Runnable{

	@Override
	public void run() {
		TrackLog.info("TrackBase", "zxc SendLogRunnable.run() start");
		if(SendLogThreadHolder.getThread() != null){
			SendLogThreadHolder.getThread().quit();
		}
		TrackLog.info("TrackBase", "zxc SendLogRunnable.run() end");
	}
}
