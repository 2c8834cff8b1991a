/*
 * Turns a duration in milliseconds into at most two units of text, formats dates with android
 * DateFormat patterns, and computes past instants. The hour letter used in the patterns is chosen
 * once, when the class loads.
 */
package com.zalrolix.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public static final int ONE_SECOND_IN_MILLIS = 1000;
	public static final int ONE_MINUTE_IN_MILLIS = 60000;
	public static final int ONE_HOUR_IN_MILLIS = 3600000;
	public static final int ONE_DAY_IN_MILLIS = 86400000;
	public static final String DATE_PATTERN_DATE_ONLY = "dd/MM/yyyy";
	public static final String DATE_PATTERN_DATE_ONLY_EXTENDED = "dd/MM/yyyy EEE";
	/**
	 * Holds H when CompatibilityUtil.isJellyBeanMR2() is true and k otherwise. Each pattern below
	 * writes it twice to give a two-digit hour.
	 */
	private static final String HOUR_CHAR = CompatibilityUtil.isJellyBeanMR2() ? "H" : "k";
	public static final String DATE_PATTERN_FULL_DATE = String.format("dd/MM/yyyy %s%s:mm:ss", HOUR_CHAR, HOUR_CHAR);
	public static final String DATE_PATTERN_FULL_DATE_NO_SECONDS = String.format("dd/MM/yyyy %s%s:mm", HOUR_CHAR, HOUR_CHAR);
	public static final String DATE_PATTERN_TIME_ONLY = String.format("%s%s:mm:ss", HOUR_CHAR, HOUR_CHAR);
	public static final String DATE_PATTERN_TIME_ONLY_NO_SECONDS = String.format("%s%s:mm", HOUR_CHAR, HOUR_CHAR);
	
	/**
	 * Splits the duration into days, hours, minutes and seconds, then joins the two largest
	 * nonzero units with a space. Each unit is written as the number followed directly by its key.
	 * With keys d, h, m, s: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "1d 1h";
	 * 61000 gives "1m 1s"; anything under one second gives "0s".
	 */
	public static String getTimeLeft(Context context, long timeMillis,
			String daysKey, String hoursKey, String minutesKey, String secondsKey) {
		String timeLeft = "";
		int days = (int) (timeMillis / ONE_DAY_IN_MILLIS);
		if (days > 0) {
			// The divisor is a whole number of days no larger than timeMillis, so the remainder is
			// the part below one day. The long cast keeps the product from overflowing int.
			timeMillis = timeMillis % ((long) ONE_DAY_IN_MILLIS * days);
		}
		int hours = (int) (timeMillis / ONE_HOUR_IN_MILLIS);
		if (hours > 0) {
			timeMillis = timeMillis % (ONE_HOUR_IN_MILLIS * hours);
		}
		int minutes = (int) (timeMillis / ONE_MINUTE_IN_MILLIS);
		if (minutes > 0) {
			timeMillis = timeMillis % (ONE_MINUTE_IN_MILLIS * minutes);
		}
		int seconds = (int) (timeMillis / ONE_SECOND_IN_MILLIS);
		if (days > 0) {
			timeLeft += days + daysKey;
		}
		if (hours > 0) {
			boolean isRes = TypeUtil.isStringNotNull(timeLeft);
			timeLeft += (isRes ? " " : "") + hours + hoursKey;
			if (isRes) {
				return timeLeft;
			}
		}
		if (minutes > 0) {
			boolean isRes = TypeUtil.isStringNotNull(timeLeft);
			timeLeft += (isRes ? " " : "") + minutes + minutesKey;
			if (isRes) {
				return timeLeft;
			}
		}
		if (seconds > 0) {
			boolean isRes = TypeUtil.isStringNotNull(timeLeft);
			timeLeft += (isRes ? " " : "") + seconds + secondsKey;
			if (isRes) {
				return timeLeft;
			}
		}
		if (!TypeUtil.isStringNotNull(timeLeft)) {
			timeLeft = seconds + secondsKey;
		}
		return timeLeft;
	}

	public static String getFormatedDate(Calendar cal, String pattern) {
		return DateFormat.format(pattern, cal).toString();
	}
	
	public static String getFormatedDate(long timeInMillis, String pattern){
		return DateFormat.format(pattern, timeInMillis).toString();
	}
	
	public static String getFormatedDate(Date date, String pattern){
		return DateFormat.format(pattern, date).toString();
	}
	
	/**
	 * Moves the current time back by offset units of calField; for example,
	 * (Calendar.DAY_OF_MONTH, 3) gives the instant three days ago.
	 */
	public static final long getTimeAgoInMillis(int calField, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(calField, - offset);

        return cal.getTimeInMillis();
    }
	
}
