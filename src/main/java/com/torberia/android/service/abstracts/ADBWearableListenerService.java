package com.torberia.android.service.abstracts;

import com.google.android.gms.wearable.WearableListenerService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torberia.android.db.DatabaseHelperORM;

/**
 * Abstract database wearable listener service, which provides helper creation on first use and
 * closing in onDestroy
 */
public abstract class ADBWearableListenerService extends WearableListenerService {

	private DatabaseHelperORM mDbHelper;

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
