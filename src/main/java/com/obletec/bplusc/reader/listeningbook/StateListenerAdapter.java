/*
 * Focus listener for PlayerService: on interruption it pauses the service's player only when one
 * exists and is playing, leaving a missing or idle player alone.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Pauses the listening book when the radio starts playing.
 */
class StateListenerAdapter implements FocusListener {
	final PlayerService service;

	StateListenerAdapter(PlayerService service) {
		this.service = service;
	}

	public void onInterrupted() {
		if (service.player != null && service.player.isPlaying()) {
			service.player.pause();
		}
	}
}
