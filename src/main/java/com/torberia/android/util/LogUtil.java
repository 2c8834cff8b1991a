package com.torberia.android.util;

import android.util.Log;

import com.torberia.android.interfaces.Loggable;
import com.torberia.android.model.LogRecordPair;

import java.util.List;

public class LogUtil {

	/**
	 * level is an android.util.Log priority such as Log.INFO (4) or Log.ERROR (6). A null message
	 * is logged as "null".
	 */
	public static void log(int level, String tag, String msg) {
		Log.println(level, tag, String.valueOf(msg));
	}

	/**
	 * Gives {key: value, key: "value"}, quoting the values of string pairs that are not null.
	 */
	public static String getLog(LogRecordPair[] pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i++) {
			LogRecordPair pair = pairs[i];
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(pair.getKey()).append(": ");
			if (pair.isString() && pair.getValue() != null) {
				sb.append('"').append(pair.getValue()).append('"');
			} else {
				sb.append(pair.getValue());
			}
		}
		return sb.append("}").toString();
	}

	/**
	 * Gives [item, item] with each item's toLog(). A null list gives "null".
	 */
	public static String getLogFromList(List<? extends Loggable> items) {
		if (items == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(items.get(i).toLog());
		}
		return sb.append("]").toString();
	}

}
