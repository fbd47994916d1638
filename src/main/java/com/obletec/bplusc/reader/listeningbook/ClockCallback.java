package com.obletec.bplusc.reader.listeningbook;

/**
 * Receives the ticks of a sleep timer (ClockTimer).
 */
public interface ClockCallback {

	/**
	 * Called about once a second with the time left in milliseconds.
	 */
	void onProgress(long leftTime);

	/**
	 * Called once when the time is up: playback must stop.
	 */
	void onPlaybackError(ClockTimer clock);
}
