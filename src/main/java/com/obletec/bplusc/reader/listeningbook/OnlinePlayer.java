/*
 * Plays an audio chapter from a file that a Downloader fills while playback runs. Whenever the
 * current MediaPlayer reaches the end of the data it was prepared with, a new one is built on the
 * grown file. Download progress enters through setTotalSize, notifyDownloadedBytes,
 * onDownloadComplete and reportException, which move playerState between BUFFERING, PLAYING,
 * CONTINUE_BUFFERING and UNINITIALIZED and post player work to the handler. Positions are
 * milliseconds relative to startOffset, where the buffer file begins, and
 * BitRateConstants.byteRate turns them into byte counts that are compared against downloadedBytes.
 * startStreaming2 must run before any player method, and the object cannot be used after release.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OnlinePlayer {
	/**
	 * Streams a listening book: the download is buffered into a file that is
	 * played while downloading.
	 * */
	private final String tag = "StreamingMediaPlayer";
	private final String tagPrefix = tag + ".";
	public boolean started;
	BookItem bookItem;
	Context context;
	/**
	 * Absolute position in milliseconds at which the buffer file starts; -1 means unset, so the
	 * next startStreaming2 adopts its argument.
	 */
	long startOffset = -1;
	boolean downloadComplete;
	private long totalBytes;
	public long downloadedBytes;
	public long totalDuration;
	private boolean restartingDownload = false;
	/**
	 * Playback position inside the buffer file, reset to playedPosition when the two drift more
	 * than 500 ms apart.
	 */
	int curPosition;

	/**
	 * Last in-file position seen while the player was actually playing, as recorded by
	 * getPlayPosition.
	 */
	private long playedPosition;
	/**
	 * Created on the constructing thread's looper, so every posted player task runs on that
	 * thread; release sets it to null, and posts are then skipped.
	 */
	protected Handler handler = new Handler();
	String sourceUrl;
	/**
	 * Absolute position the caller asked for; startMediaPlayer seeks to requestedOffset minus
	 * startOffset.
	 */
	private long requestedOffset;
	/**
	 * Last seek target, which getPlayPosition returns while no player exists.
	 */
	private long seekPosition;
	int seekCount;
	protected boolean playCompleted;

	// Media states...
	public PlayerState playerState = PlayerState.UNINITIALIZED;
	boolean networkConnected = true;
	private int bitRate = 32;
	/**
	 * Scales the 4000-byte margin in transferBufferToMediaPlayerDuringDownloading: 1 at a bit rate
	 * of 32, 2 at 64 and 4 at 128.
	 */
	private int bitRateFactor = 1;

	EventHandler eventHandler = null;
	Downloader downloader = null;

	protected MediaPlayer mediaPlayer = null;
	MediaPlayer tmpPlayer = null;
	private MediaPlayer fileMediaPlayer = null;
	FileInputStream fileInputStream;
	/**
	 * Checked at the top of each download callback, which returns at once when it is set.
	 */
	private boolean interrupted;
	private boolean pendingFlag = false;

	MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);

	MediaPlayer.OnCompletionListener transferCompletionListener = new TransferCompletionListener(this);

	MediaPlayer.OnPreparedListener transferPreparedListener = new TransferPreparedListener(this);
	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);

	MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	/**
	 * Last task posted by scheduleTransfer, kept so that restartPlayback and resetState can remove
	 * it from the handler.
	 */
	protected Runnable pendingTask;

	public OnlinePlayer(Context context) {
		this.context = context;
		eventHandler = new EventHandler(this);
		// A leftover partial download from an earlier run is deleted; if the directory is missing
		// it is created instead.
		String cacheDir = context.getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/Reader_solraren/Books/";
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		} else {
			File medFile = new File(cacheDir, "downloadingMedia.dat");
			if (medFile != null && medFile.exists()) {
				medFile.delete();
			}
		}
		downloader = Downloader.create(this);

	}

	/**
	 * Only the first call after construction or resetState fixes startOffset, because startOffset
	 * is replaced only while it is -1; later calls change only requestedOffset. For example, a
	 * first call with 5000 sets both to 5000, and a later doReconnect with 25000 leaves
	 * startOffset at 5000, so the player seeks 20000 into the file. A startO of -1 yields a
	 * requestedOffset of 0 and, if still unset, a startOffset of 0.
	 */
	public void startStreaming2(String sourceUrl, long startO, BookItem book) {
		Logger.info(tag, tagPrefix + ".startStreaming(), enter offset = " + String.valueOf(startO));
		if (startOffset == -1) {
			startOffset = startO;
		}
		if (startOffset < 0) {
			Logger.info(tag, tagPrefix + ".startStreaming(), mOffset: " + startOffset + " <0,!!!!!");
			startOffset = 0;
		}
		if (startO == -1) {
			requestedOffset = 0;
		} else {
			requestedOffset = startO;
		}
		this.sourceUrl = sourceUrl;
		bitRate = book.getBitRate();
		// Any other bit rate keeps the factor from the previous call, or the initial 1.
		if (bitRate == -1) {
			bitRateFactor = 1;
		}
		if (bitRate == 32) {
			bitRateFactor = 1;
		}
		if (bitRate == 64) {
			bitRateFactor = 2;
		}
		if (bitRate == 128) {
			bitRateFactor = 4;
		}
		// Counters are cleared before downloader.start so that progress for this stream is
		// measured from zero.
		playerState = PlayerState.UNINITIALIZED;
		downloadComplete = false;
		downloadedBytes = 0;
		curPosition = 0;
		networkConnected = true;
		bookItem = book;
		downloader.start(sourceUrl, requestedOffset);
		// BUFFERING makes notifyDownloadedBytes start a player once 40960 bytes have arrived.
		playerState = PlayerState.BUFFERING;
	}

	/**
	 * Only the download is halted; an existing player is left untouched.
	 */
	public void stop() {
		downloader.setStatus(31);
		downloader.stop();
	}

	PlayerState getState() {
		return playerState;
	}

	/**
	 * Order matters: stop and resetState use the downloader and handler, so they run before
	 * handler is nulled and before clearListeners releases the downloader.
	 */
	public void release() {
		stop();
		resetState();
		mediaPlayer = null;
		tmpPlayer = null;
		handler = null;
		clearListeners();
		pendingTask = null;
		eventHandler = null;
	}

	private void clearListeners() {
		if (downloader != null) {
			downloader.release();
		}
		preparedListener = null;
		transferCompletionListener = null;
		completionListener = null;
		errorListener = null;
	}

	public void reportException(int type) {
		Logger.info(tag, tagPrefix + ".reportException," + "type: " + type);
		if (interrupted) {
			Logger.info(tag, tagPrefix + " has interruptted, return");
			return;
		}
		// Types 1, 6 and 8 are treated as a lost connection (type 2) whenever a player exists or
		// the state is past the buffering phases. Any other type is forwarded unchanged to the
		// event handler as a message code.
		if ((type == 1) || (type == 8) || (type == 6)) {
			if ((this.mediaPlayer != null)
					|| ((this.playerState != PlayerState.BUFFERING) && (this.playerState != PlayerState.CONTINUE_BUFFERING))) {
				type = 2;
			}
		}
		// A lost connection marks the network as down and is handled by reConnect2, not sent to
		// the event handler.
		if (type == 2) {
			this.networkConnected = false;
			reConnect2();
		} else if (this.eventHandler != null) {
			this.eventHandler.sendEmptyMessage(type);
		}
	}

	public void setTotalSize(long size) {
		Logger.info(tag, tagPrefix + ", total size:" + size);
		if (interrupted) {
			Logger.info(tag, tagPrefix + " has interruptted, return");
			return;
		}
		playerState = PlayerState.BUFFERING;
		totalBytes = size;
		// Duration in milliseconds derived from the byte count; getPlayPosition caps at it and
		// seekTo2 scales progress against it.
		totalDuration = (long) (totalBytes / BitRateConstants.byteRate);
		Logger.verbose(tag, tagPrefix + " total time: " + totalDuration);
	}

	public void setNetworkState(boolean connected) {
		Logger.info(tag, tagPrefix + ".setNetworkState, enter, state: " + connected);
		networkConnected = connected;
	}

	public void notifyDownloadedBytes(long bytes) {
		Logger.info(tag, tagPrefix + ".notifyDownloadedBytes, bytes: " + bytes);
		if (interrupted) {
			Logger.info(tag, tagPrefix + " has interruptted, return");
			return;
		}
		downloadedBytes = bytes;
		Logger.info(tag, tagPrefix + " mMediaState: " + playerState);
		if (playerState == PlayerState.BUFFERING) {
			// builds up a initial buffer to start playback.
			long bytesDiff = (long) (startOffset * BitRateConstants.byteRate);
			long bytesRemained = totalBytes - bytesDiff;
			if (bytesRemained < 40960) {
			}
			// In BUFFERING only the bytes downloaded count, so the first 40960 bytes of the buffer
			// file start playback whatever the offset.
			boolean enoughDownloaded = downloadedBytes >= 40960;
			if (enoughDownloaded) {
				// The state becomes PLAYING before the post, so later progress calls do not post a
				// second StartPlayerTask.
				playerState = PlayerState.PLAYING;
				if (handler != null) {
					handler.post(new StartPlayerTask(this));
				}
			}
		} else if (playerState == PlayerState.CONTINUE_BUFFERING) {
			// need to transfer file to media player.
			if (Math.abs(curPosition - playedPosition) > 500) {
				curPosition = (int) playedPosition;
			}
			// Bytes available past the current in-file position; with curPosition at 0 this is
			// just downloadedBytes.
			long newLen = downloadedBytes - (long) (curPosition * BitRateConstants.byteRate);
			long bytesRemained = totalBytes - (long) (curPosition * BitRateConstants.byteRate);
			if (bytesRemained < 40960) {
			}
			boolean enoughDownloaded = (newLen >= 40960);
			if (enoughDownloaded) {
				// Leaving CONTINUE_BUFFERING here means each stall posts TransferBufferTask only
				// once.
				playerState = PlayerState.UNINITIALIZED;
				if (handler != null) {
					handler.post(new TransferBufferTask(this));
				}
			}

		}
	}

	public void onDownloadComplete() {
		Logger.info(tag, tagPrefix + ", download complete...");
		if (interrupted) {
			Logger.info(tag, tagPrefix + " has interruptted, return");
			return;
		}
		downloadComplete = true;
		// A finished download completes the buffer, so a player is started even if fewer than
		// 40960 bytes ever arrived; if playback was stalled, the transfer to the full file is
		// scheduled instead.
		if (playerState == PlayerState.BUFFERING) {
			// builds up a initial buffer to start playback.
			if (handler != null) {
				handler.post(new RestartPlayerTask(this));
			}
		} else if (playerState == PlayerState.CONTINUE_BUFFERING) {
			// need to transfer file to media player.
			scheduleTransfer();
		}
	}

	public Context getContext() {
		return context;
	}

	public long getOffset() {
		return startOffset;
	}

	/**
	 * Reports a lost connection to the event handler while no player exists.
	 * */
	private void reConnect2() {
		// Reports only while no player exists: message 2 while buffering, 1 when uninitialized,
		// and nothing in any other state. A running player is left alone, and because
		// networkConnected is now false, the buffer check in
		// transferBufferToMediaPlayerDuringDownloading later reconnects.
		if (mediaPlayer == null) {
			Logger.info(tag, "reConnect(), mMediaPlayer == null");
			if (eventHandler != null) {
				if ((playerState == PlayerState.BUFFERING) || (playerState == PlayerState.CONTINUE_BUFFERING)) {
					eventHandler.sendEmptyMessage(2);
				} else if (playerState == PlayerState.UNINITIALIZED) {
					eventHandler.sendEmptyMessage(1);
				}
			}
		} else {
			Logger.info(tag, tagPrefix + " disconnected, now playing, paused");
		}

	}

	final void showDialog() {
		Logger.debug(tag, "showDialog in Listening");
	}

	/**
	 * Builds the first player on the buffer file, which createMediaPlayer has already prepared.
	 * After a seek-driven restartDownload the file begins at the new offset, so the seek is
	 * skipped and the flag is cleared. Otherwise it seeks to requestedOffset minus startOffset,
	 * which is 0 for a fresh start. On failure mediaPlayer becomes null, and createMediaPlayer has
	 * already called restartPlayback.
	 */
	final void startMediaPlayer() {
		try {
			mediaPlayer = createMediaPlayer(downloader.getBufferFile());
			if (mediaPlayer != null) {
				if (!restartingDownload) {
					mediaPlayer.seekTo(((int) requestedOffset) - ((int) startOffset));
				} else {
					restartingDownload = false;
				}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
				mediaPlayer.setOnPreparedListener(preparedListener);
				Logger.verbose(tag, "completeListenerDuringPlaying 1");
				mediaPlayer.setOnCompletionListener(completionListener);
			}
		} catch (Exception e) {
			Logger.info(tag, tagPrefix + "startMediaPlayer(),exception: e= " + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Any failure, such as no bookItem yet, leaves the single-space result, so logging through
	 * this method never throws.
	 */
	String describePlayer(MediaPlayer player) {
		String string = " ";
		try {
			string = bookItem.getContentId() + "_" + bookItem.getChapterId() + " offset " + startOffset / 1000
					+ " played " + (player.getCurrentPosition() / 1000) + " mpTotal " + player.getDuration() / 1000
					+ " total " + totalDuration / 1000;
		} catch (Exception e) {

		}
		return string;
	}

	/**
	 * Runs when a player reaches the end of its data while the download continues, and chooses
	 * between waiting, reconnecting and rebuilding the player on the grown file.
	 */
	final void transferBufferToMediaPlayerDuringDownloading() {
		try {
			if (mediaPlayer != null) {
				curPosition = mediaPlayer.getCurrentPosition();
				Logger.info(tag, tagPrefix + " curPosition: " + curPosition);
			}
			if (Math.abs(curPosition - playedPosition) > 500) {
				curPosition = (int) (playedPosition);
			}

			// Bytes of the file already played.
			long lastRangeBytes = (long) (curPosition * BitRateConstants.byteRate);
			Logger.info(tag, tagPrefix + " current download bytes:" + downloadedBytes);
			Logger.info(tag, tagPrefix + " lastRangeBytes:" + lastRangeBytes);
			// There is too little new data when the download is no more than 4000 bytes times
			// bitRateFactor beyond the played point; at a bit rate of 64 that margin is 8000
			// bytes.
			if ((downloadedBytes <= lastRangeBytes + bitRateFactor * 4000)) {
				if (!networkConnected) {
					Logger.info(tag, tagPrefix + " network disconnected");
					// Absolute position passed to doReconnect; for example, startOffset 5000 and
					// curPosition 20000 restart the stream from 25000.
					long diff = startOffset + curPosition;
					doReconnect(diff);
					curPosition = 0;

				} else {
					// In this waiting state, notifyDownloadedBytes re-enters this method through
					// TransferBufferTask once 40960 bytes lie ahead.
					playerState = PlayerState.CONTINUE_BUFFERING;
					Logger.info(tag, tagPrefix + " set to continue buffering state");
				}
				Logger.info(tag, tagPrefix + ".transferBufferToMediaPlayerDuringDownloading");
				return;
			} else {
				Logger.info(tag, tagPrefix + " can transfer file");
			}
			
			// UNINITIALIZED while rebuilding, so progress callbacks that arrive meanwhile neither
			// start nor transfer a player.
			playerState = PlayerState.UNINITIALIZED;
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;

				// The new player is prepared over the file as it is now, so its duration covers
				// everything downloaded so far.
				mediaPlayer = createMediaPlayer(downloader.getBufferFile());

				Logger.info(tag, "----------------current size:" + downloader.getBufferFile().length());
				mediaPlayer.seekTo(curPosition);
				// 4. Set audio stream type.
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
				// 5. Set prepared listener:
				mediaPlayer.setOnPreparedListener(transferPreparedListener);
				// 6. Set Completion ;
				Logger.verbose(tag, "completeListenerDuringPlaying 3");
				mediaPlayer.setOnCompletionListener(completionListener);
			} else {
				// Without a previous player there is no position to continue from, so the state
				// returns to BUFFERING and notifyDownloadedBytes can start one.
				playerState = PlayerState.BUFFERING;
				Logger.verbose(tag, "qxc!!!!!!");
				Logger.info(tag, tagPrefix
						+ ".transferBufferToMediaPlayerDuringDownloading, should not come here");
			}
		} catch (Exception e) {
			Logger.error(tag, "Error updating to newly loaded content.", e);
		}
	}

	/**
	 * Broadcasts an intent whose action is the given string; nothing is sent without a context.
	 */
	public void notifyChange(String what) {
		Logger.debug("ListeningBook", " notifyChange  " + what);
		Intent newintent = new Intent(what);
		if (context != null) {
			context.sendBroadcast(newintent);
		}
	}

	/**
	 * Swaps in a player over the complete file at the old player's position. The new player is
	 * prepared and positioned before the old one is released, so the switch happens in one step.
	 * Completion then goes to transferCompletionListener, and the local curPosition shadows the
	 * field, which stays unchanged.
	 */
	final void transferBufferToMediaPlayer() {
		try {
			// 1. Create a temp media player.
			MediaPlayer tmp = createMediaPlayer(downloader.getBufferFile());
			if (tmp != null) {
				int curPosition = 0;
				if (mediaPlayer != null) {
					curPosition = mediaPlayer.getCurrentPosition();
				}
				Logger.debug("ListeningBook", " transferBufferToMediaPlayer " + "curPosition " + curPosition / 1000
						+ " total " + this.totalDuration / 1000);

				tmp.seekTo(curPosition);

				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = null;
				// 3. Store it in mediaPlayer.
				mediaPlayer = tmp;
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnCompletionListener(transferCompletionListener);
				Logger.debug("ListeningBook", describePlayer(mediaPlayer) + " transferBufferToMediaPlayer");
			}
		} catch (Exception e) {
			Logger.verbose(tag, tagPrefix + " Error updating to newly loaded content." + e.toString());
		}
	}

	/**
	 * Called when createMediaPlayer fails: drops the player and any pending transfer, then streams
	 * again from requestedOffset while startOffset stays as it was.
	 */
	private void restartPlayback() {
		downloader.setStatus(31);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerState = PlayerState.UNINITIALIZED;
		handler.removeCallbacks(pendingTask);
		this.startStreaming2(sourceUrl, requestedOffset, bookItem);
	}

	/**
	 * Creates and synchronously prepares a player over the buffer file. On an IO, argument or
	 * runtime error it sends message 5, calls restartPlayback and returns null; a null file yields
	 * an unprepared player instead. The input stream is closed in every case.
	 */
	MediaPlayer createMediaPlayer(File bufferedFile) {
		fileMediaPlayer = new MediaPlayer();
		try {
			if ((bufferedFile != null)) {
				this.fileInputStream = new FileInputStream(bufferedFile);
				fileMediaPlayer.setDataSource(this.fileInputStream.getFD());
				fileMediaPlayer.prepare();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.verbose(tag, tagPrefix + " IOException.....");
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(5);
			}
			fileMediaPlayer.reset();
			fileMediaPlayer = null;
		} catch (IllegalArgumentException e) {
			Logger.verbose(tag, tagPrefix + " IllegalArgumentException");
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(5);
			}
			fileMediaPlayer.reset();
			fileMediaPlayer = null;
		} catch (RuntimeException e) {
			Logger.verbose(tag, tagPrefix + " RuntimeException");
			if (eventHandler != null) {
				eventHandler.sendEmptyMessage(5);
			}
			fileMediaPlayer.reset();
			fileMediaPlayer = null;
		} finally {
			Logger.verbose(tag, tagPrefix + " finally...///..//");
			if (this.fileInputStream != null) {
				try {
					this.fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.verbose(tag, tagPrefix + " close file failed");
				}
				this.fileInputStream = null;
			}
		}
		if (fileMediaPlayer == null) {
			restartPlayback();
		}
		return fileMediaPlayer;
	}

	final void scheduleTransfer() {
		// Recorded in pendingTask so that it can be cancelled later.
		pendingTask = new ScheduleTransferTask(this);
		if (handler != null) {
			handler.post(pendingTask);
		}
	}

	/**
	 * Used when a seek target lies outside the downloaded range. The new download starts at the
	 * target, so startOffset and requestedOffset both move there, and the flag makes
	 * startMediaPlayer skip its seek. Because startOffset is no longer -1, startStreaming2 keeps
	 * it.
	 */
	final void restartDownload(long startOffset) {
		this.restartingDownload = true;
		this.startOffset = startOffset;
		this.requestedOffset = startOffset;
		this.downloader.setStatus(31);
		this.downloader.stop();
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.playerState = PlayerState.UNINITIALIZED;
		Logger.warn(tag, " need starting new download ");
		this.startStreaming2(this.sourceUrl, this.startOffset, this.bookItem);
	}

	public boolean isPlayerActive() {
		return this.playerState == PlayerState.PLAYING || playerState == PlayerState.BUFFERING
				|| playerState == PlayerState.PAUSE || playerState == PlayerState.CONTINUE_BUFFERING;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.PLAYING;
	}

	protected void seekTo2(int time, int newProgress) {
		Logger.info(tag, tagPrefix + " seekTo() enter");
		Logger.verbose(tag, tagPrefix + " seekTo() enter progress=" + time);
		Logger.verbose("qxc", "mSeekToNumber!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + seekPosition);
		long seekToPos;
		// A time of 1000 or less is read as progress out of newProgress, so 250 of 1000 with a
		// totalDuration of 600000 seeks to 150000 ms; larger values are absolute milliseconds.
		if (time <= 1000) {
			seekToPos = time * totalDuration / newProgress;
		} else {
			seekToPos = time;
		}
		Logger.verbose(tag, tagPrefix + " seekTo() enter seekToPos=" + seekToPos);
		long seekToPosBytes = (long) (seekToPos * BitRateConstants.byteRate);
		Logger.verbose(tag, tagPrefix + " seekTo() enter seekToPosBytes=" + seekToPosBytes);

		seekPosition = seekToPos;
		long playerPos = 0;
		if (mediaPlayer != null) {
			playerPos = mediaPlayer.getDuration();
			Logger.verbose(tag, tagPrefix + " seekTo() enter playerPos=" + playerPos);

		}
		// Absolute byte end of what the current player was prepared with, its duration plus
		// startOffset; with no player this equals offsetBytes, so the plain-seek branch below is
		// reached only when a player exists.
		long currentPlayPosBytes = (long) ((playerPos + startOffset) * BitRateConstants.byteRate);
		Logger.verbose(tag, tagPrefix + " seekTo() enter currentPlayPosBytes=" + currentPlayPosBytes);

		long currentDownloadPosBytes = downloadedBytes + (long) (startOffset * BitRateConstants.byteRate);
		Logger.verbose(tag, tagPrefix + " seekTo() enter currentDownloadPosBytes=" + currentDownloadPosBytes);
		long offsetBytes = (long) (startOffset * BitRateConstants.byteRate);
		Logger.verbose(tag, tagPrefix + " seekTo() enter offsetBytes=" + offsetBytes);
		// Targets between startOffset and the downloaded end are served from the file. For
		// example, with startOffset 60000 and a player duration of 30000, a target of 75000
		// becomes a plain seek to 15000. A target past that duration but already downloaded
		// rebuilds the player, and anything else needs a fresh download.
		if ((seekToPosBytes < currentDownloadPosBytes) && (seekToPosBytes >= offsetBytes)) {
			if (seekToPosBytes < currentPlayPosBytes) {
				Logger.info(tag, tagPrefix + " seek to  loaded range ");
				mediaPlayer.seekTo((int) (seekToPos - startOffset));
			} else {
				Logger.info(tag, tagPrefix + " seek to  buffered range, need to replace file");
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				tmpPlayer = createMediaPlayer(downloader.getBufferFile());
				if (tmpPlayer == null) {
					Logger.verbose(tag, tagPrefix + " create tmpPlayer failed!!!!!");
				} else {
					tmpPlayer.seekTo((int) (seekToPos - startOffset));
					mediaPlayer = tmpPlayer;
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnErrorListener(errorListener);
					mediaPlayer.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.setOnPreparedListener(preparedListener);
					// Once the download is complete, the rebuilt player covers the whole file, so
					// its completion goes to transferCompletionListener.
					if (this.downloadComplete) {
						mediaPlayer.setOnCompletionListener(transferCompletionListener);
					} else {
						Logger.verbose(tag, "completeListenerDuringPlaying 2");
						mediaPlayer.setOnCompletionListener(completionListener);
					}
				}
			}
		} else {
			Logger.info(tag, tagPrefix + " seek to unbuffered range ");
			if (networkConnected) {
				restartDownload(seekToPos);
			} else {
				// Without a network the unbuffered seek is reported as message 7, and playback is
				// left as it is.
				eventHandler.sendEmptyMessage(7);
			}
		}
	}

	/**
	 * Releases the player and broadcasts one of two actions, depending on whether
	 * ListeningBookActivity currently has an instance.
	 */
	protected void onPlaybackComplete() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerState = PlayerState.UNINITIALIZED;
		playCompleted = true;
		if (ListeningBookActivity.getInstance() != null) {
			notifyChange("com.solraren.client.listeningbook.palyedcomplete");
		} else {
			notifyChange("com.solraren.client.listeningbook.servicepalyedcomplete");
		}
	}

	/**
	 * Ends with startOffset at -1, so the next startStreaming2 adopts its offset; pendingTask is
	 * removed through the handler, which must still exist.
	 */
	protected void resetState() {
		downloadComplete = false;
		networkConnected = true;
		playCompleted = false;
		startOffset = 0;
		requestedOffset = 0;
		seekPosition = 0;
		startOffset = -1;
		downloadedBytes = 0;
		this.totalBytes = 0;
		if (pendingTask != null) {
			handler.removeCallbacks(pendingTask);
		}

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		downloader.setStatus(31);
		this.downloader.stop();
		playerState = PlayerState.UNINITIALIZED;
	}

	protected void pause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playerState = PlayerState.PAUSE;
			}
		}
	}

	/**
	 * With no player it restarts streaming from startOffset; after resetState that is -1, which
	 * startStreaming2 turns into 0.
	 */
	protected void togglePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playerState = PlayerState.PAUSE;
			} else {
				mediaPlayer.start();
				playerState = PlayerState.PLAYING;
			}
		} else {
			startStreaming2(sourceUrl, startOffset, bookItem);
		}
	}

	/**
	 * Releases the current player and restarts streaming from the given offset.
	 **/
	private void doReconnect(long offset) {
		Logger.info(tag, "doReconnect: " + offset);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		startStreaming2(this.sourceUrl, offset, bookItem);

	}

	/**
	 * Returns the absolute position: startOffset plus the player's position, capped at
	 * totalDuration, so 5000 + 12000 gives 17000. The in-file part is stored as playedPosition
	 * only while the player is playing, and the drift checks fall back to it. Without a player the
	 * last seek target is returned.
	 */
	protected long getPlayPosition() {
		long r = 0;
		if (mediaPlayer != null) {
			r = startOffset + mediaPlayer.getCurrentPosition();
			if (r > totalDuration) {
				r = totalDuration;
			}
			if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
				playedPosition = r - startOffset;
			}
		} else {
			r = seekPosition;
		}
		return r;
	}

	public long getPosition() {
		return getPlayPosition();
	}

	public void resetPlayedPosition() {
		playedPosition = 0;
	}

	/**
	 * Halts the download, pauses a playing player without releasing it, and broadcasts a finish
	 * action.
	 */
	final void finishActivity() {
		Logger.debug(tag, tagPrefix + "finishListeningbookActivity, enter");
		stop();

		if (mediaPlayer != null) {
			if (playerState == PlayerState.PLAYING) {
				mediaPlayer.pause();
			}
		}

		playerState = PlayerState.UNINITIALIZED;
		notifyChange("com.solraren.client.linsteningbook.finishliteningself");
	}

}
