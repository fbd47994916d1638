/*
 * Counts down by reposting one Runnable on the main looper. The tick computes the time left from a
 * fixed end time and then either reports progress and reschedules itself, or marks the timer
 * stopped and reports time-up. start, cancel and release all work through the running flag and
 * removeCallbacks.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Sleep timer of the players: counts down on the main thread, tells its callback the time left
 * once a second and tells it once more when the time is up.
 */
public class ClockTimer {
	private static final long TICK = 1000L;

	/**
	 * Bound to the main looper, so ticks and callbacks run on the main thread whichever thread
	 * calls start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ClockCallback callback;
	private long endTime;
	private boolean running;

	private Runnable tick = new Runnable() {
		public void run() {
			// Stops a tick that runs after cancel has cleared the flag.
			if (!running) {
				return;
			}
			// uptimeMillis does not advance during deep sleep, so the countdown pauses while the
			// device sleeps.
			long left = endTime - SystemClock.uptimeMillis();
			if (left <= 0) {
				running = false;
				if (callback != null) {
					callback.onPlaybackError(ClockTimer.this);
				}
			} else {
				if (callback != null) {
					callback.onProgress(left);
				}
				// The last wait is shortened to the time left. start(2500) reports 2500, 1500 and
				// 500, then reaches time-up after 500 ms.
				handler.postDelayed(this, Math.min(TICK, left));
			}
		}
	};

	public void setCallback(ClockCallback callback) {
		this.callback = callback;
	}

	public void setListener(ClockCallback callback) {
		setCallback(callback);
	}

	/**
	 * Starts counting down timeMs milliseconds; a running count is replaced.
	 */
	public void start(long timeMs) {
		handler.removeCallbacks(tick);
		endTime = SystemClock.uptimeMillis() + timeMs;
		running = true;
		// The first tick runs synchronously, so onProgress fires inside start, and start(0)
		// reports time-up at once.
		tick.run();
	}

	/**
	 * Sets a new time left; the timer starts if it was not running.
	 */
	public void setTime(long timeMs) {
		start(timeMs);
	}

	public void cancel() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void stop() {
		cancel();
	}

	public void release() {
		cancel();
		// Drops the callback as well, so reusing the timer needs setCallback again first.
		callback = null;
	}
}
