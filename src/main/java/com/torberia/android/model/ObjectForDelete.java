/*
 * Describes one row queued for deletion elsewhere. It records the row's class name plus a column
 * name and value that identify it. Rows are stored through ORMLite in their own table under a
 * generated id. The synchronous createOrUpdate and delete go through the helper's ObjectForDelete
 * DAO, and the run…Task methods call those same methods inside a WorkerTask, passing the caller's
 * start and end listeners along.
 */
package com.torberia.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.task.WorkerTask;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.interfaces.DBCompatible;
import com.torberia.android.interfaces.Loggable;
import com.torberia.android.util.LogUtil;

@DatabaseTable
public class ObjectForDelete implements Loggable, DBCompatible {

	public static final String DB_COL_ID = "id";
	public static final String DB_COL_CLASS_NAME = "class_name";
	public static final String DB_COL_UNIQUE_COLUMN_NAME = "unique_column_name";
	public static final String DB_COL_UNIQUE_COLUMN_VALUE = "unique_column_value";

	/**
	 * Assigned by the database on insert; delete looks the row up by this value, so a record is
	 * only removable after it has been saved.
	 */
	@DatabaseField(columnName = DB_COL_ID, generatedId = true)
	private long id;

	@DatabaseField(columnName = DB_COL_CLASS_NAME)
	private String className;

	@DatabaseField(columnName = DB_COL_UNIQUE_COLUMN_NAME)
	private String uniqueColumnName;

	@DatabaseField(columnName = DB_COL_UNIQUE_COLUMN_VALUE)
	private String uniqueColumnValue;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor and then fills
	 * the annotated fields.
	 */
	public ObjectForDelete() {

	}

	/**
	 * All three values are stored as given, with no checks for null or empty strings.
	 */
	public ObjectForDelete(String className, String uniqueColumnName, String uniqueColumnValue) {
		super();
		this.className = className;
		this.uniqueColumnName = uniqueColumnName;
		this.uniqueColumnValue = uniqueColumnValue;
	}

	public long getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUniqueColumnName() {
		return uniqueColumnName;
	}

	public void setUniqueColumnName(String uniqueColumnName) {
		this.uniqueColumnName = uniqueColumnName;
	}

	public String getUniqueColumnValue() {
		return uniqueColumnValue;
	}

	public void setUniqueColumnValue(String uniqueColumnValue) {
		this.uniqueColumnValue = uniqueColumnValue;
	}

	@Override
	public String toLog() {
		LogRecordPair[] recordPairs = new LogRecordPair[] {
				new LogRecordPair(DB_COL_ID, String.valueOf(id), false),
				new LogRecordPair(DB_COL_CLASS_NAME, className, true),
				new LogRecordPair(DB_COL_UNIQUE_COLUMN_NAME, uniqueColumnName, true),
				new LogRecordPair(DB_COL_UNIQUE_COLUMN_VALUE, uniqueColumnValue, true) };
		return LogUtil.getLog(recordPairs);
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(DatabaseHelperORM dbHelper) {
		// ORMLite decides between insert and update from the id, and the returned status reports
		// which one happened.
		return dbHelper.getObjectForDeleteDao().createOrUpdate(this);
	}

	@Override
	public int delete(DatabaseHelperORM dbHelper) {
		// Returns the number of rows removed, so 0 means no row with this id was stored.
		return dbHelper.getObjectForDeleteDao().deleteById(id);
	}

	@Override
	public void runCreateOrUpdateTask(Context context, final DatabaseHelperORM dbHelper, OnStartListener responseStartListener, OnEndListener<Dao.CreateOrUpdateStatus> responseEndListener) {
		new WorkerTask<Dao.CreateOrUpdateStatus>(context, new WorkerTask.Worker<Dao.CreateOrUpdateStatus>() {
			@Override
			public Dao.CreateOrUpdateStatus doWork() {
				// Runs inside the task's worker, so the DAO call happens wherever WorkerTask runs
				// its work.
				return createOrUpdate(dbHelper);
			}
		}, responseStartListener, responseEndListener).execute();
	}

	@Override
	public void runDeleteTask(Context context, final DatabaseHelperORM dbHelper, OnStartListener responseStartListener, OnEndListener<Integer> responseEndListener) {
		new WorkerTask<Integer>(context, new WorkerTask.Worker<Integer>() {
			@Override
			public Integer doWork() {
				// The deleted-row count from delete is the task's Integer result.
				return delete(dbHelper);
			}
		}, responseStartListener, responseEndListener).execute();
	}

}
