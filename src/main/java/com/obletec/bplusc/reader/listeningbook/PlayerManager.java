/*
 * Process-wide registry for the listening-book player and the screens that follow it. getInstance
 * lazily creates the single instance. Screens then register playback callbacks and radio program
 * listeners in two lists that skip null and duplicate entries. getPlayer hands out a DefaultPlayer
 * until setPlayer installs another player, so callers never receive null. release empties the
 * callback lists and the single playback callback, but leaves player, active and clock as they
 * were.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

import com.obletec.bplusc.reader.fm.OnProgramSelectedListener;

import java.util.ArrayList;

/**
 * Holds the listening-book player, its sleep timer and the screens that follow playback: the
 * playback callbacks and the radio's program listeners.
 */
public class PlayerManager {
	private static PlayerManager instance;

	private Context context;
	/** The player PlayerService plays with; null while the service is not running. */
	public ListenPlayer player;
	/** True once a chapter has been started. */
	public boolean active;
	private ClockTimer clock;
	private PlaybackCallback playbackCallback;
	private PlaybackCallback pauseListener;
	private PlaybackCallback stopListener;
	private ClockCallback clockHandler;
	private ArrayList<PlaybackCallback> playbackCallbacks = new ArrayList<PlaybackCallback>();
	private ArrayList<OnProgramSelectedListener> programListeners = new ArrayList<OnProgramSelectedListener>();

	/**
	 * Synchronized, so two threads asking at once cannot each create an instance. The static field
	 * is never cleared here.
	 */
	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * The player; one is created while none is set, so the screens can always ask for the state.
	 */
	public ListenPlayer getPlayer() {
		// The DefaultPlayer created here stays in the field. Later calls return the same object
		// until setPlayer replaces it.
		if (player == null) {
			player = new DefaultPlayer();
		}
		return player;
	}

	public void setPlayer(ListenPlayer player) {
		this.player = player;
	}

	public void setClock(ClockTimer clock) {
		this.clock = clock;
	}

	/**
	 * The screen that currently shows playback.
	 */
	public void setPlaybackCallback(PlaybackCallback callback) {
		this.playbackCallback = callback;
	}

	public PlaybackCallback getPlaybackListener() {
		return playbackCallback;
	}

	public PlaybackCallback getPauseListener() {
		return pauseListener;
	}

	public PlaybackCallback getStopListener() {
		return stopListener;
	}

	public ClockCallback getClockHandler() {
		return clockHandler;
	}

	public void addPlaybackCallback(PlaybackCallback callback) {
		// Null and already registered callbacks are ignored. A screen that registers itself again,
		// for example on every resume, stays in the list once.
		if (callback != null && !playbackCallbacks.contains(callback)) {
			playbackCallbacks.add(callback);
		}
	}

	/**
	 * Same as addPlaybackCallback; both names lead to the one list.
	 */
	public void addCallback(PlaybackCallback callback) {
		addPlaybackCallback(callback);
	}

	public void removePlaybackCallback(PlaybackCallback callback) {
		// Removing a callback that was never added does nothing; ArrayList.remove matches with
		// equals.
		playbackCallbacks.remove(callback);
	}

	public ArrayList<PlaybackCallback> getPlaybackCallbacks() {
		// Returns the live list itself, so whatever the caller adds or removes changes this
		// manager's list.
		return playbackCallbacks;
	}

	public void addProgramSelectedListener(OnProgramSelectedListener listener) {
		if (listener != null && !programListeners.contains(listener)) {
			programListeners.add(listener);
		}
	}

	public void addProgramListener(OnProgramSelectedListener listener) {
		addProgramSelectedListener(listener);
	}

	public void setProgramSelectedListener(OnProgramSelectedListener listener) {
		// Despite its name this adds rather than replaces: a listener set earlier stays registered
		// alongside the new one.
		addProgramSelectedListener(listener);
	}

	public void removeProgramSelectedListener(OnProgramSelectedListener listener) {
		programListeners.remove(listener);
	}

	public void removeProgramListener(OnProgramSelectedListener listener) {
		removeProgramSelectedListener(listener);
	}

	public ArrayList<OnProgramSelectedListener> getProgramSelectedListeners() {
		// Also the live list, not a copy.
		return programListeners;
	}

	/**
	 * The listening screen, closed when another reader takes the audio focus.
	 */
	public ListeningBookActivity getPlayerPage() {
		return ListeningBookActivity.getInstance();
	}

	/**
	 * The chapter list of the book being played, closed with the listening screen.
	 */
	public ListeningChapterListWithOneIconTextBlock getReaderPage() {
		return ListeningChapterListWithOneIconTextBlock.getInstance();
	}

	/**
	 * Forgets every callback and listener; the player itself stays with PlayerService.
	 */
	public void release() {
		// Only these three are reset; pauseListener, stopListener, clockHandler and clock keep
		// their values.
		playbackCallback = null;
		playbackCallbacks.clear();
		programListeners.clear();
	}
}
