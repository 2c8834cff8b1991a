/*
 * Converts a dp value to whole pixels using the screen density, rounding to the nearest pixel for
 * positive input.
 */
package com.zalrolix.android.util;

import android.content.Context;

public class MeasureUtil {

	public static int convertDpiToPixels(Context context, double x) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (x * scale + 0.5f);
	}
	
}
