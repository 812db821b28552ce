/*
 * Scales bitmaps through Bitmap.createScaledBitmap with filtering on, so shrunk images are
 * smoothed rather than pixel-sampled.
 */
package com.bravebex.boothcore.util;

import android.graphics.Bitmap;

public class BitmapUtils {
	/**
	 * A filtered copy of the bitmap at the given size.
	 */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
