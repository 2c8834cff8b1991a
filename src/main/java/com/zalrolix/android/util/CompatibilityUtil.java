package com.zalrolix.android.util;

import android.os.Build;

public class CompatibilityUtil {

	/**
	 * Android 4.2 (API 17) or later.
	 */
	public static boolean isJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * Android 4.3 (API 18) or later.
	 */
	public static boolean isJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

}
