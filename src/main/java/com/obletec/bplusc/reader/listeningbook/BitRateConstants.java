package com.obletec.bplusc.reader.listeningbook;

/**
 * Byte rate of the audio stream being played.
 */
public class BitRateConstants {
	/**
	 * Bytes per millisecond of the chosen bitrate: 4 for 32 kbps, 8 for 64 kbps and 16 for 128
	 * kbps. ListeningBookManager2 sets it when it picks the stream.
	 */
	public static float byteRate = 4;

	/**
	 * Divides a duration in seconds into milliseconds (BookItem.getDuration() / SCALE).
	 */
	public static final float SCALE = 0.001f;
}
