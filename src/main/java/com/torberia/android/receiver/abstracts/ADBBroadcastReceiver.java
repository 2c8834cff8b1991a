/*
 * Gives broadcast receivers one lazily opened ORMLite helper that they must release themselves.
 */
package com.torberia.android.receiver.abstracts;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torberia.android.db.DatabaseHelperORM;

/**
 * Abstract database broadcast receiver, which provides helper closing and
 * creation
 */
public abstract class ADBBroadcastReceiver extends BroadcastReceiver {

	private DatabaseHelperORM mDbHelper;

	protected DatabaseHelperORM getHelper(Context context) {
		if (mDbHelper == null) {
			// OpenHelperManager counts each getHelper call, so each one must be matched by a
			// release.
			mDbHelper = OpenHelperManager.getHelper(context, DatabaseHelperORM.class);
		}
		return mDbHelper;
	}

	protected void releaseHelper() {
		if (mDbHelper != null) {
			OpenHelperManager.releaseHelper();
			// Clearing the field lets a later getHelper open a new helper.
			mDbHelper = null;
		}
	}

}
