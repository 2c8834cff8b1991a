/*
 * Callback that receives a result of type T once some work has ended.
 */
package com.zalrolix.android.interfaces;

public interface OnEndListener<T> {

	public void onEndListener(T result);
	
}
