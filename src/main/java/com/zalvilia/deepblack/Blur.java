/*
 * Blurs a bitmap in software: its pixels go into one int array, a box blur runs along every row
 * and then along every column, and a new ARGB_8888 bitmap of the same size is built from the
 * result.
 */
package com.zalvilia.deepblack;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	private static final int RADIUS = 8;

	/**
	 * Returns a blurred copy of the same size (a box blur across, then down), or null when it can't.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) return null;
		try {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			// The inner pass reads h rows of w pixels one apart, and the outer pass reads w
			// columns of h pixels w apart, because pixel (x,y) sits at index y*w+x.
			pixels = boxBlur(boxBlur(pixels, h, w, 1, w), w, h, w, 1);
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			// Throwable also catches running out of memory for the pixel arrays, so that case
			// gives null as well.
			return null;
		}
	}

	// Averages each pixel with its RADIUS neighbours on either side along its line.
	private static int[] boxBlur(int[] src, int lines, int length, int step, int lineStep) {
		int[] out = new int[src.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends of the line, so n counts only the pixels
				// summed: with RADIUS 8, i=0 sums 0..8 and n is 9.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
					int c = src[l * lineStep + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return out;
	}
}
