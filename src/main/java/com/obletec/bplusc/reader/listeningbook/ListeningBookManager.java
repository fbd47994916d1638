/*
 * Holds one application-wide audio-focus owner and two kinds of stop listeners: a single slot for
 * the reader or listening-book service, and a list for the radio. setServiced and setPlaying
 * interrupt the radio list, while setPlaybackActive interrupts the slot. Each side then requests
 * or abandons music focus through requestAudioFocus. Focus changes from the system are recorded in
 * hasFocus and re-broadcast, and release drops focus only while it is believed held.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

/**
 * Audio focus of the application's players (read-aloud in the readers, the listening-book
 * service and the radio). Focus changes are broadcast as
 * "...audiofocusManager.losefocus_bplusc" and "...getfocus_bplusc". When one side starts
 * playing, the focus listeners of the other side are told to stop: the listener set by a reader
 * or the listening-book service, and the listeners added by the radio.
 */
public class ListeningBookManager {
	static final String ACTION_LOSE_FOCUS = "com.solraren.client.linsteningbook.audiofocusManager.losefocus_bplusc";
	static final String ACTION_GET_FOCUS = "com.solraren.client.linsteningbook.audiofocusManager.getfocus_bplusc";

	/**
	 * Created lazily by the synchronized getInstance; the first caller's context is the one kept
	 * for the process.
	 */
	private static ListeningBookManager instance;

	private Context context;
	private AudioManager audioManager;
	private FocusListener focusListener;
	private ArrayList<FocusListener> addedListeners = new ArrayList<FocusListener>();
	/**
	 * Whether the last request was granted or a gain has arrived; release reads it to decide
	 * whether to abandon focus.
	 */
	private boolean hasFocus;

	private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			Logger.d("ListeningBookManager", "onAudioFocusChange " + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				hasFocus = true;
				sendAction(ACTION_GET_FOCUS);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Transient loss counts as full loss; other changes, such as ducking, leave
				// hasFocus as it was and send nothing.
				hasFocus = false;
				sendAction(ACTION_LOSE_FOCUS);
			}
		}
	};

	private ListeningBookManager(Context context) {
		// The application context is kept when available, so the singleton holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized ListeningBookManager getInstance(Context context) {
		if (instance == null) {
			instance = new ListeningBookManager(context);
		}
		return instance;
	}

	/**
	 * Requests (true) or gives up (false) the music stream's audio focus. Returns whether the
	 * request was granted.
	 */
	public boolean requestAudioFocus(boolean request) {
		int result;
		if (request) {
			result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		} else {
			result = audioManager.abandonAudioFocus(focusChangeListener);
		}
		// Abandoning always leaves hasFocus false, even when abandonAudioFocus succeeds; a request
		// sets it only when granted.
		hasFocus = request && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * The listener of the reader or service that plays now; null removes it.
	 */
	public void setFocusListener(FocusListener listener) {
		this.focusListener = listener;
	}

	/**
	 * Adds a radio listener; null removes the listeners added before.
	 */
	public void addFocusListener(FocusListener listener) {
		if (listener == null) {
			// Null clears all radio listeners, and a listener already present is not added twice.
			addedListeners.clear();
		} else if (!addedListeners.contains(listener)) {
			addedListeners.add(listener);
		}
	}

	/**
	 * Broadcasts an action to the application's players.
	 */
	public void sendAction(String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Read-aloud starts (true): the radio is told to stop.
	 */
	public void setPlaying(boolean playing) {
		// Only true has an effect. The loop runs over a copy, so a listener that adds or clears
		// listeners inside onInterrupted does not disturb it.
		if (playing) {
			for (FocusListener listener : new ArrayList<FocusListener>(addedListeners)) {
				listener.onInterrupted();
			}
		}
	}

	/**
	 * The radio starts (true) or stops playing: the reader or listening-book service is told to
	 * stop, and the focus is requested or given up. Returns whether the request was granted.
	 */
	public boolean setPlaybackActive(boolean active) {
		// The slot listener is told only when the radio starts, before focus is requested.
		if (active && focusListener != null) {
			focusListener.onInterrupted();
		}
		return requestAudioFocus(active);
	}

	/**
	 * The listening-book service starts (true) or stops playing: the radio is told to stop, and
	 * the focus is requested or given up.
	 */
	public boolean setServiced(boolean serviced) {
		setPlaying(serviced);
		return requestAudioFocus(serviced);
	}

	/**
	 * Gives up the focus and forgets the reader's listener.
	 */
	public void release() {
		if (hasFocus) {
			requestAudioFocus(false);
		}
		focusListener = null;
	}
}
