/*
 * Builds and shows a Toast in one call, passing the duration straight through, so callers give
 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.zalvilia.deepblack;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
