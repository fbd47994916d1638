/*
 * Adds a lazily created Handler on the inherited looper, so tasks can be posted to run on this
 * thread.
 */
package com.neusoft.track.thread;

import android.os.Handler;

public class HandlerLooperThread extends LooperThread{
	private Handler handler;
	
	public HandlerLooperThread(String name) {
		super(name);
	}

	/**
	 * post a new task to thread.
	 * 
	 * @param _runnable execution task
	 */
	public void post2(Runnable _runnable) {
		// Tasks posted before the thread starts or after it ends are silently dropped.
		if(isAlive()){
			getHandler().post(_runnable);
		}
	}
	
	public Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler(getLooper()); 
		} 
		return this.handler;
	} 

	@Override
	public boolean quit() {
		this.handler = null; 
		return super.quit(); 
	}
}
