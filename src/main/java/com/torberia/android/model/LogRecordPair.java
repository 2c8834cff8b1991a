package com.torberia.android.model;

/**
 * One field of a log line: its name, its value as text, and whether the value is a string (logged
 * in quotes) rather than a number.
 */
public class LogRecordPair {

	private String key;
	private String value;
	private boolean isString;

	public LogRecordPair(String key, String value, boolean isString) {
		this.key = key;
		this.value = value;
		this.isString = isString;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean isString() {
		return isString;
	}

}
