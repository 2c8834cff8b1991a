/*
 * Opens the app's SQLite database through OrmLite and creates the beverage and pending-delete
 * tables on first open. When the stored version differs from DB_VERSION, onUpgrade drops both
 * tables and recreates them, so all stored rows are lost. The DAOs for both tables are created on
 * first request, reused afterwards and dropped on close, so the next getter after close builds new
 * ones.
 */
package com.torberia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalrolix.android.util.PathUtil;
import com.torberia.android.model.Beverage;
import com.torberia.android.model.ObjectForDelete;
import com.torberia.android.util.LogUtil;

import java.sql.SQLException;

public class DatabaseHelperORM extends OrmLiteSqliteOpenHelper {

	private static final String BASIC_TAG = DatabaseHelperORM.class.getName();

	private static final String DB_NAME = "alcohol_tracker.db";

	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DB_VERSION = 1;

	/**
	 * Cached DAOs; null until their getter first runs, and null again after close.
	 */
	private RuntimeExceptionDao<Beverage, Long> beverageRED = null;
    private RuntimeExceptionDao<ObjectForDelete, Long> objectForDeleteRED = null;

	public DatabaseHelperORM(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		String TAG = PathUtil.buildPath(BASIC_TAG, "onCreate");
		LogUtil.log(Log.INFO, TAG, "create fresh database");

		try {
			TableUtils.createTable(connectionSource, Beverage.class);
            TableUtils.createTable(connectionSource, ObjectForDelete.class);
		} catch (SQLException e) {
			LogUtil.log(Log.ERROR, TAG, "Can't create database");
			// Wrapped because this override cannot throw SQLException, so opening the database
			// fails instead.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		String TAG = PathUtil.buildPath(BASIC_TAG, "onUpgrade");

		LogUtil.log(Log.INFO, TAG, String.format("oldVersion: %s, newVersion: %s", oldVersion, newVersion));
		try {
			// The true flag ignores errors, so a missing table does not stop the rebuild.
			TableUtils.dropTable(connectionSource, Beverage.class, true);
            TableUtils.dropTable(connectionSource, ObjectForDelete.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			LogUtil.log(Log.ERROR, TAG, "Can't drop databases");
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<Beverage, Long> getBeverageDao() {
		if (beverageRED == null) {
			beverageRED = getRuntimeExceptionDao(Beverage.class);
		}
		return beverageRED;
	}

    public RuntimeExceptionDao<ObjectForDelete, Long> getObjectForDeleteDao() {
        if (objectForDeleteRED == null) {
            objectForDeleteRED = getRuntimeExceptionDao(ObjectForDelete.class);
        }
        return objectForDeleteRED;
    }

	@Override
	public void close() {
		super.close();
		// Clearing the cache makes the getters fetch new DAOs rather than reuse the ones from
		// before close.
		beverageRED = null;
		objectForDeleteRED = null;
	}

}
