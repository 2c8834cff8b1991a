package com.torberia.android.screen.abstracts;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torberia.android.db.DatabaseHelperORM;

/**
 * Analytics activity that also provides the database helper, created on first use and released
 * in onDestroy.
 */
public abstract class ADBActivity extends AAnalyticsActivity
{
	private DatabaseHelperORM mDbHelper;

	protected DatabaseHelperORM getHelper() {
		if (mDbHelper == null) {
			mDbHelper = OpenHelperManager.getHelper(this, DatabaseHelperORM.class);
		}
		return mDbHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a helper this activity opened is released.
		if (mDbHelper != null) {
			OpenHelperManager.releaseHelper();
			mDbHelper = null;
		}
	}
}
