/*
 * Phases OnlinePlayer moves through, from buffering the first part of a download to playing,
 * pausing and reaching the end of what has been downloaded so far.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * States of the streaming player (OnlinePlayer).
 */
public enum PlayerState {
	/** No media player is playing the buffer. */
	UNINITIALIZED,
	/** Downloading the first part of the buffer before playback starts. */
	BUFFERING,
	/** Playback caught up with the download and waits for more data. */
	CONTINUE_BUFFERING,
	PLAYING,
	PAUSE,
	/** The media player reached the end of the part downloaded so far. */
	PART_COMPLETE,
}
