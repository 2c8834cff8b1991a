package com.zalrolix.android.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

	/**
	 * Shows the message as a short Toast, so call it on a thread with a Looper.
	 */
	public static void showNotification(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongNotification(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
