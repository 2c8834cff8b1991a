package com.torberia.android.model;

/**
 * Span from the first to the last beverage time, in milliseconds.
 */
public class DatePeriod {

	private long startMillis;
	private long endMillis;

	public DatePeriod(long startMillis, long endMillis) {
		this.startMillis = startMillis;
		this.endMillis = endMillis;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

}
