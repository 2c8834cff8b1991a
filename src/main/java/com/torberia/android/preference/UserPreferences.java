/*
 * Reads and writes this app's private SharedPreferences file, named after the class, which holds a
 * single flag telling whether an alarm has been started.
 */
package com.torberia.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for preferences, if they are our types or unique for users
 */
public class UserPreferences {

	public static final String BASIC_TAG = UserPreferences.class.getName();

	public static final String KEY_IS_ALARM_STARTED = "is_alarm_started";

	public static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(BASIC_TAG, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getSP(context).edit();
	}

	public static void setAlarmStarted(Context context, boolean isStarted) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(KEY_IS_ALARM_STARTED, isStarted);
		// commit writes to storage before returning; its boolean result is not checked.
		editor.commit();
	}

	public static boolean isAlarmStarted(Context context) {
		// Returns false when the key has never been written.
		return getSP(context).getBoolean(KEY_IS_ALARM_STARTED, false);
	}

}
