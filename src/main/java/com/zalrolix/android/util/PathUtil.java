package com.zalrolix.android.util;

public class PathUtil {

	/**
	 * Joins the parts with "/", so (tag, "onCreate") gives "tag/onCreate". An array can be passed
	 * as well as separate parts.
	 */
	public static String buildPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append("/");
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

}
