/*
 * Callback with no arguments, run when some work starts.
 */
package com.zalrolix.android.interfaces;

public interface OnStartListener {

	public void onStart();
	
}
