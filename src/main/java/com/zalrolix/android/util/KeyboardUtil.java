/*
 * Hides or shows the soft keyboard through InputMethodManager. The overloads find the window token
 * from a focused view, an Activity or a Fragment, and all hiding ends in the IBinder overload.
 */
package com.zalrolix.android.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	/**
	 * A null view, for example when nothing has focus, means nothing is hidden.
	 */
	public static void hideKeyboard(Context context, View vCurrFocus) {
		if (vCurrFocus != null)
			hideKeyboard(context, vCurrFocus.getWindowToken());
	}

	public static void hideKeyboard(Context context, IBinder iBinder) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(iBinder, 0);
	}
	
	public static void hideKeyboard(Activity activity){
		hideKeyboard(activity, activity.getCurrentFocus());
	}
	
	/**
	 * For a detached fragment getActivity returns null, and the Activity overload then throws.
	 */
	public static void hideKeyboard(Fragment fragment){
		hideKeyboard(fragment.getActivity());
	}

	/**
	 * toggleSoftInputFromWindow toggles, so if the keyboard is already visible this call may hide
	 * it.
	 */
	public static void showKeyboard(Context context, IBinder iBinder) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(iBinder, InputMethodManager.SHOW_FORCED,
				0);
	}
	
}
