/*
 * Base activity that creates an analytics helper in onCreate and reports a screen view on every
 * onStart, so subclasses must call super.onCreate first.
 */
package com.torberia.android.screen.abstracts;

import android.app.Activity;
import android.os.Bundle;

import com.torberia.android.model.MVPAnalytics;

public abstract class AAnalyticsActivity extends Activity
{
	protected MVPAnalytics mAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAnalytics = new MVPAnalytics(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mAnalytics.sendScreenView(false);
	}
}
