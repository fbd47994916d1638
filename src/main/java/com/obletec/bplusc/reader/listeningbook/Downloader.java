/*
 * Runs one download at a time, each on a new thread. start ends the previous download by setting
 * the stop status and interrupting its thread, then launches a worker that streams the HTTP
 * response into the buffer file. The worker checks isCancelled before each report, so a replaced
 * or released download stops reporting once the check sees the cancellation. A resume offset in
 * milliseconds is turned into bytes with BitRateConstants.byteRate, which must match the bitrate
 * of the stream being fetched.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a chapter's audio on a worker thread into the buffer file that OnlinePlayer plays
 * ("downloadingMedia.dat" in files/Reader_solraren/Books/), and reports the total size, the bytes
 * downloaded so far, the end of the download and errors back to the player. A download that
 * starts at an offset (milliseconds) asks the server for the bytes from that position on.
 */
public class Downloader {
	/** Status set by the player to end the current download. */
	public static final int STATUS_STOPPED = 31;
	private static final int STATUS_RUNNING = 1;

	private OnlinePlayer player;
	private File bufferFile;
	/**
	 * Volatile so the worker thread sees a status written on another thread.
	 */
	private volatile int status;
	private Thread thread;

	private Downloader(OnlinePlayer player) {
		this.player = player;
		File dir = new File(player.getContext().getApplicationContext().getFilesDir(), "Reader_solraren/Books");
		// If the folder cannot be created, opening the file later throws, and that is reported
		// like a failed download.
		dir.mkdirs();
		bufferFile = new File(dir, "downloadingMedia.dat");
	}

	public static Downloader create(OnlinePlayer player) {
		return new Downloader(player);
	}

	public File getBufferFile() {
		return bufferFile;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Ends the running download, if any, and starts a new one of url from offsetMs.
	 */
	public void start(final String url, final long offsetMs) {
		// stop() interrupts the old worker before the status is set back to running for the new
		// one.
		stop();
		status = STATUS_RUNNING;
		thread = new Thread(new Runnable() {
			public void run() {
				// The worker passes its own thread, because the field may already point to a newer
				// worker by the time the old one checks.
				download(url, offsetMs, Thread.currentThread());
			}
		}, "ListeningDownloader");
		thread.start();
	}

	public void stop() {
		status = STATUS_STOPPED;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void release() {
		stop();
		player = null;
	}

	/**
	 * The status is shared, so after a restart an old worker sees running again. Its interrupted
	 * flag is what marks it as cancelled, and release also ends it by clearing the player.
	 */
	private boolean isCancelled(Thread self) {
		return status == STATUS_STOPPED || self.isInterrupted() || player == null;
	}

	private void download(String url, long offsetMs, Thread self) {
		HttpURLConnection connection = null;
		InputStream in = null;
		FileOutputStream out = null;
		long downloaded = 0;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// With byteRate 8 (64 kbps), an offset of 30000 ms becomes 240000 bytes and the
			// request asks for "bytes=240000-". An offset of 0 sends no Range header.
			long offsetBytes = (long) (offsetMs * BitRateConstants.byteRate);
			if (offsetBytes > 0) {
				connection.setRequestProperty("Range", "bytes=" + offsetBytes + "-");
			}
			int code = connection.getResponseCode();
			// Both 200 and 206 are accepted. If the server ignores the Range and answers 200, the
			// whole file is downloaded.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("http " + code);
			}
			// The content length is -1 when the server does not give one, and the total is then
			// reported as -1.
			long length = connection.getContentLength();
			if (isCancelled(self)) {
				return;
			}
			// The player measures the whole chapter, so the bytes skipped by the offset count too.
			player.setTotalSize(length < 0 ? -1 : length + (code == HttpURLConnection.HTTP_PARTIAL ? offsetBytes : 0));
			in = connection.getInputStream();
			// The file is overwritten on every start, so it holds only the bytes from the offset
			// on.
			out = new FileOutputStream(bufferFile, false);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (isCancelled(self)) {
					return;
				}
				out.write(buffer, 0, read);
				// Each chunk is flushed so the player can read it while the download continues.
				out.flush();
				downloaded += read;
				// Counts only the bytes of this download, not the skipped offset.
				player.notifyDownloadedBytes(downloaded);
			}
			if (!isCancelled(self)) {
				player.onDownloadComplete();
			}
		} catch (Exception e) {
			Logger.info("Downloader", "download failed: " + e.toString());
			if (!isCancelled(self)) {
				// The player is marked offline before it gets the error type.
				player.setNetworkState(false);
				// 1: no connection could be made; 2: the connection broke off during the download.
				player.reportException(downloaded == 0 ? 1 : 2);
			}
		} finally {
			// Close errors are ignored, and the connection is always disconnected, even after a
			// cancel or a failure.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
