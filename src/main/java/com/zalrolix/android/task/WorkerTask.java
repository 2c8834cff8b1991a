/*
 * Runs a Worker's doWork on the AsyncTask background thread and hands its return value to the end
 * listener on the UI thread. The listeners given to the constructor may be null because the base
 * class checks them, but the worker is called without a check.
 */
package com.zalrolix.android.task;

import android.content.Context;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;

public class WorkerTask<T> extends AbstractBasicTask<T> {

	public static interface Worker<T> {

		public T doWork();
		
	}
	
	private Worker<T> worker;
	
	public WorkerTask(Context context,
			Worker<T> worker, OnStartListener onStartListener, OnEndListener<T> onEndListener) {
		super(context);
		this.worker = worker;
		setOnStartListener(onStartListener);
		setOnEndListener(onEndListener);
	}
	
	@Override
	protected T doInBackground(Void... params) {
		return worker.doWork();
	}


}
