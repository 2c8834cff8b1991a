package com.torberia.android.service.abstracts;

import android.app.IntentService;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torberia.android.db.DatabaseHelperORM;

/**
 * Abstract database intent service, which provides helper creation on first use and closing in
 * onDestroy
 */
public abstract class ADBIntentService extends IntentService {

	private DatabaseHelperORM mDbHelper;

	public ADBIntentService(String name) {
		super(name);
	}

	protected DatabaseHelperORM getHelper() {
		if (mDbHelper == null) {
			mDbHelper = OpenHelperManager.getHelper(this, DatabaseHelperORM.class);
		}
		return mDbHelper;
	}

	@Override
	public void onDestroy() {
		if (mDbHelper != null) {
			OpenHelperManager.releaseHelper();
			mDbHelper = null;
		}
		super.onDestroy();
	}

}
