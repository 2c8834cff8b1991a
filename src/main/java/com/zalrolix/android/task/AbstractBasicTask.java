/*
 * Base AsyncTask that takes no input, has String as its progress type and produces T, adding
 * optional start and end listeners and a working flag. onPreExecute calls the start listener and
 * then sets the flag. onPostExecute clears the flag before passing the result to the end listener,
 * and both run on the UI thread. Listeners must be set before execute so that onPreExecute sees
 * them.
 */
package com.zalrolix.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;

public abstract class AbstractBasicTask<T> extends AsyncTask<Void, String, T> {
	
	private OnStartListener onStartListener;
	private OnEndListener<T> onEndListener;
	
	protected Context context;
	private boolean isWorking;
	
	public AbstractBasicTask(Context context) {
		this.context = context;
		this.isWorking = false;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onStartListener != null){
			onStartListener.onStart();
		}
		isWorking = true;
	}
	
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		isWorking = false;
		if (onEndListener != null){
			onEndListener.onEndListener(result);
		}
	}
	
	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}
	
	public void setOnEndListener(OnEndListener<T> onEndListener) {
		this.onEndListener = onEndListener;
	}
	
	public boolean isWorking() {
		return isWorking;
	}
	
}
