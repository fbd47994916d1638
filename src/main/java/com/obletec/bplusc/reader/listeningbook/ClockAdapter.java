/*
 * Passes ClockTimer events on to PlayerService. Ticks reach the service's clockHandler only when
 * one is set, and the time-up event stops playback even when there is no handler.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * PlayerService's sleep timer: the ticks go on to the screen's clock handler, and at the end the
 * playback stops.
 */
class ClockAdapter implements ClockCallback {
	final PlayerService service;

	ClockAdapter(PlayerService service) {
		this.service = service;
	}

	public void onProgress(long leftTime) {
		if (service.clockHandler != null) {
			service.clockHandler.onProgress(leftTime);
		}
	}

	public void onPlaybackError(ClockTimer clock) {
		if (service.clockHandler != null) {
			service.clockHandler.onPlaybackError(clock);
		}
		service.stopPlayback();
	}
}
