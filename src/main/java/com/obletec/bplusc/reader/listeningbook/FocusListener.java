/*
 * A single callback that a player implements to stop when another player interrupts it.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Told by ListeningBookManager when another player of the application starts playing.
 */
public interface FocusListener {

	void onInterrupted();
}
