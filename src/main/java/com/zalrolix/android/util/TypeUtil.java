/*
 * Static helpers for strings, lists, arrays, number formatting, email checks, EditText input and
 * reading streams. convertStreamToString and convertDpiToPixels use the same logic as StreamUtil
 * and MeasureUtil.
 */
package com.zalrolix.android.util;

import android.content.Context;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeUtil {

	/**
	 * False for null and for "", true for anything else, including whitespace.
	 */
	public static boolean isStringNotNull(String str) {
		return (!(str == null || str.equals("")));
	}

	/**
	 * True for a null list as well as for an empty one.
	 */
	public static boolean isListEmpty(List<?> list) {
		return !(list != null && !list.isEmpty());
	}

	/**
	 * For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
	 */
	public static int convertDpiToPixels(Context context, double x) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (x * scale + 0.5f);
	}

	public static int convertBoolToInt(boolean value) {
		return (!value) ? 0 : 1;
	}

	/**
	 * Only positive values map to true, so negative values give false.
	 */
	public static boolean convertIntToBool(int value) {
		return value > 0;
	}

	public static int[] convertBoolArrToIntArr(boolean[] boolArr) {
		int[] intArr = new int[boolArr.length];
		for (int i = 0; i < boolArr.length; i++) {
			intArr[i] = convertBoolToInt(boolArr[i]);
		}
		return intArr;
	}

	public static boolean[] convertIntArrToBoolArr(int[] intArr) {
		boolean[] boolArr = new boolean[intArr.length];
		for (int i = 0; i < intArr.length; i++) {
			boolArr[i] = convertIntToBool(intArr[i]);
		}
		return boolArr;
	}

	/*
	 * makes from i = 5 ; "05"
	 */
	public static String numberToStringWithZero(long i) {
		String str = "" + i;
		// Only 0 to 9 are padded, so negative numbers and numbers of 10 or more come back
		// unchanged.
		if (i >= 0 && i < 10) {
			str = "0" + str;
		}

		return str;
	}
	
	/**
	 * Joins the values with ", " and then cuts the trailing separator, so [1, 2] gives "1, 2" and
	 * an empty list gives "".
	 */
	public static String convertLongListToString(List<Long> longs) {
		String result = "";
		for (Long l : longs) {
			result += l + ", ";
		}
		if (!result.equals("")) {
			result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	/*
	 * makes from i = 5 ; "05"
	 */
	public static String numberWithZero(int i) {
		String str = String.valueOf(i);
		if (i < 10) {
			str = "0" + str;
		}

		return str;
	}

	/**
	 * A null list gives null; otherwise each element is unboxed in order.
	 */
	public static long[] convertLongListToLongArray(List<Long> list) {
		long[] result;
		if (list != null) {
			result = new long[list.size()];
			for (int i = 0; i < list.size(); i++) {
				result[i] = list.get(i);
			}
		} else {
			result = null;
		}
		return result;
	}

	public static ArrayList<Long> convertLongArrayToLongArrayList(long[] array) {
		ArrayList<Long> result;
		if (array != null) {
			result = new ArrayList<Long>();
			for (long i : array) {
				result.add(i);
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * A null value never matches, but a null element reached before a match throws.
	 */
	public static boolean containsValues(String[] values, String value) {
		boolean result = false;
		for (String example : values) {
			if (example.equals(value)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isEmailValid(String email) {
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 125 seconds gives "02:05". Minutes are not capped, so 6000 seconds gives "100:00".
	 */
	public static String convertTimeToString(int timeInSeconds) {
		int minutes = timeInSeconds / 60;
		int seconds = timeInSeconds % 60;

		return numberWithZero(minutes) + ":"
				+ numberWithZero(seconds);
	}

	public static boolean isEditTextNonEmpty(EditText et) {
		return TypeUtil.isStringNotNull(et.getText().toString());
	}

	/**
	 * When the text is empty, shows message through Util.showLongNotification or
	 * Util.showNotification, depending on longMessage, and then returns false.
	 */
	public static boolean isEditTextNonEmptyAndShowNotif(Context context,
			EditText et, String message, boolean longMessage) {
		boolean result;
		if (TypeUtil.isStringNotNull(et.getText().toString())) {
			result = true;
		} else {
			if (longMessage) {
				Util.showLongNotification(context, message);
			} else {
				Util.showNotification(context, message);
			}
			result = false;
		}
		return result;
	}
	
	public static String getNicelyStringDouble(double val){
		String result;
    	// Whole values print without decimals, so 3.0 gives "3". Other values keep at most two
    	// decimals, cut toward zero with a dot separator, so 2.679 gives "2.67".
    	if(val == (int)val){
    		result = String.format("%d",(int)val);
    	}else{
    		DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    		df.setRoundingMode(RoundingMode.DOWN);
    		result = df.format(val);
    	}
    	return result;
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = "";
		try {
			try {
				// Each line gets "\n" appended, including the last, so "a\r\nb" comes back as
				// "a\nb\n". An IOException is printed and the partial text is returned.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
