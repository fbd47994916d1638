/*
 * Softens a bitmap with a separable box blur, a row pass followed by a column pass, run twice;
 * repeated box passes approach a Gaussian-like falloff.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.graphics.Bitmap;

/**
 * Blurs cover images for backgrounds.
 */
public class BitmapBlur {

	/**
	 * Box-blurs the bitmap twice with the given radius, horizontally and vertically. With
	 * canReuseInBitmap the (mutable) bitmap itself is changed, otherwise a copy is. Returns null
	 * for a radius below 1.
	 */
	public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		// The copy is made mutable so setPixels can write to it. With canReuseInBitmap, the
		// caller's bitmap must already be mutable.
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Two buffers take turns: rows go from pix into tmp, then columns go from tmp back into
		// pix, so each pass leaves its result in pix.
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along rows or columns, channel by
	 * channel, clamping at the edges.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// The window holds 2r+1 samples, for example 5 for radius 2.
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			// The starting window is centred on position 0. Clamping repeats the edge pixel, so
			// with radius 2 the first pixel is counted three times.
			for (int i = -radius; i <= radius; i++) {
				int p = src[index(line, clamp(i, len), w, horizontal)];
				// The unsigned shift keeps alpha in 0..255; a signed shift would sign-extend
				// opaque pixels to negative values.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Integer division truncates, so each channel's average rounds down.
				dst[index(line, i, w, horizontal)] = ((a / div) << 24) | ((r / div) << 16)
						| ((g / div) << 8) | (b / div);
				// Slides the window one step: the sample at i-radius leaves and the one at
				// i+radius+1 enters. Each output therefore costs the same whatever the radius.
				// With radius 1 at i=0, index clamp(-1)=0 leaves and index 2 enters.
				int out = src[index(line, clamp(i - radius, len), w, horizontal)];
				int in = src[index(line, clamp(i + radius + 1, len), w, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		// A horizontal line is a row (stride 1) and a vertical line is a column (stride w).
		return horizontal ? line * w + i : i * w + line;
	}
}
