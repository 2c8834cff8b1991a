/*
 * Queries and updates the beverage and pending-delete tables through the helper's cached DAOs.
 * Each query has a synchronous form and an InBackground form that passes the same call to a
 * WorkerTask along with the start and end listeners, and the end listener receives the result. SQL
 * errors are printed and turned into null, -1 or a skipped step rather than thrown, so callers
 * must check results. The unique-recent query builds on the plain beverage query, and the update
 * replaces a user's whole set of rows.
 */
package com.torberia.android.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.task.WorkerTask;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.model.Beverage;
import com.torberia.android.model.DatePeriod;
import com.torberia.android.model.ObjectForDelete;
import com.torberia.android.shared.enums.BeverageType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DBCalls {

    /**
     * Captures every argument as a final for the worker; the query itself runs in getBeverages
     * when the task executes.
     */
    public static void getBeveragesInBackground(Context context, final DatabaseHelperORM dbHelper, final String userId, final long timestampGreaterThan, final long timestampLessThan, final String orderBy, final boolean orderAsc, final long offset, final long limit, OnStartListener onStartListener, OnEndListener<ArrayList<Beverage>> onEndListener) {

        WorkerTask<ArrayList<Beverage>> task = new WorkerTask<ArrayList<Beverage>>(context, new WorkerTask.Worker<ArrayList<Beverage>>() {

            @Override
            public ArrayList<Beverage> doWork() {
                return getBeverages(dbHelper, userId, timestampGreaterThan, timestampLessThan, orderBy, orderAsc, offset, limit);
            }
        }, onStartListener, onEndListener);

        task.execute();
    }

    /**
     * Returns one user's beverages, optionally narrowed and paged: a timestamp of 0 or below, a
     * null orderBy, an offset below 0 or a limit of 0 or below turns that part off. The range is
     * half-open, so with 1000 and 2000 a row at 1000 is included and one at 2000 is not. Returns
     * null when the query fails.
     */
    public static ArrayList<Beverage> getBeverages(DatabaseHelperORM dbHelper, String userId, long timestampGreaterThan, long timestampLessThan, String orderBy, boolean orderAsc, long offset, long limit) {

        ArrayList<Beverage> beverages;

        QueryBuilder<Beverage, Long> qBuilder = dbHelper.getBeverageDao().queryBuilder();

        try {
            Where<Beverage, Long> where = qBuilder.where();

            where.eq("user_id", userId);

            if (timestampGreaterThan > 0) {
                where.and().ge("timestamp", timestampGreaterThan);
            }

            if (timestampLessThan > 0) {
                where.and().lt("timestamp", timestampLessThan);
            }

        } catch (SQLException e1) {
            // A failure while building the filter is only printed; the query below still runs with
            // whatever conditions were added before it.
            e1.printStackTrace();
        }

        if (orderBy != null) {
            qBuilder.orderBy(orderBy, orderAsc);
        }

        // Zero counts as a valid offset, so only -1 or less skips it.
        if (offset > -1) {
            try {
                qBuilder.offset(offset);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (limit > 0) {
            qBuilder.limit(limit);
        }

        try {
            beverages = new ArrayList<>(qBuilder.query());
        } catch (SQLException e) {
            e.printStackTrace();
            // Null rather than an empty list tells the caller the query failed.
            beverages = null;
        }

        return beverages;
    }

    public static void getAllUniqueRecentBeveragesInBackground(Context context, final DatabaseHelperORM dbHelper, final String userId, final long timestampGreaterThan, final long timestampLessThan, final String orderBy, final boolean orderAsc, OnStartListener onStartListener, OnEndListener<ArrayList<Beverage>> onEndListener) {

        WorkerTask<ArrayList<Beverage>> task = new WorkerTask<ArrayList<Beverage>>(context, new WorkerTask.Worker<ArrayList<Beverage>>() {

            @Override
            public ArrayList<Beverage> doWork() {
                return getAllUniqueRecentBeverages(dbHelper, userId, timestampGreaterThan, timestampLessThan, orderBy, orderAsc);
            }
        }, onStartListener, onEndListener);
        task.execute();
    }

    /**
     * Keeps the first stored row of each type in query order, so with orderBy timestamp descending
     * that is the latest one. It then adds an unsaved default for each type from getAllTypes not
     * yet seen. Example: rows beer(t=3), wine(t=2), beer(t=1) give beer t=3 and wine t=2, followed
     * by defaults for the remaining types.
     */
    public static ArrayList<Beverage> getAllUniqueRecentBeverages(DatabaseHelperORM dbHelper, String userId, long timestampGreaterThan, long timestampLessThan, String orderBy, boolean orderAsc) {

        // Offset and limit of -1 fetch every matching row.
        ArrayList<Beverage> dbItems = getBeverages(dbHelper, userId, timestampGreaterThan, timestampLessThan, orderBy, orderAsc, -1, -1);

        // Indexed by type index, so every type index must be below 6 or the lookup throws.
        boolean [] bevChecked = new boolean[6];
        ArrayList<Beverage> beverages = new ArrayList<>();

        // A failed query (null) or an empty one leaves only the defaults added below.
        if (!TypeUtil.isListEmpty(dbItems)) {
            for (Beverage bev : dbItems) {
                if (!bevChecked[bev.getType().getIndex()]) {
                    beverages.add(bev);
                    bevChecked[bev.getType().getIndex()] = true;
                }
            }
        }

        for (BeverageType type : BeverageType.getAllTypes()) {
            if (!bevChecked[type.getIndex()]) {

                // Filled from the type's own default values and not saved here.
                Beverage bev = new Beverage();
                bev.setPercentAlc(type.getPercentAlc());
                bev.setFluidValue(type.getFluidValue());
                bev.setFluidUnit(type.getFluidUnit());
                bev.setType(type);
                bev.setUserId(userId);

                beverages.add(bev);
                bevChecked[type.getIndex()] = true;
            }
        }

        return beverages;
    }

    /**
     * Replaces the stored beverages of userId with the given list. It first deletes every row for
     * that user, then creates or updates each given beverage inside a single batch call.
     */
    public static void updateBeveragesInBackground(Context context, final DatabaseHelperORM dbHelper, final String userId, final List<Beverage> beverages, OnStartListener onStartListener, OnEndListener<Void> onEndListener) {

        WorkerTask<Void> task = new WorkerTask<Void>(context, new WorkerTask.Worker<Void>() {

            @Override
            public Void doWork() {

                RuntimeExceptionDao<Beverage, Long> dao = dbHelper.getBeverageDao();

                DeleteBuilder<Beverage, Long> delBuilder = dao.deleteBuilder();
                try {
                    delBuilder.where().eq("user_id", userId);
                    delBuilder.delete();
                } catch (SQLException e) {
                    // A failed delete is only printed and the inserts still run, so older rows can
                    // remain beside the new ones.
                    e.printStackTrace();
                }

                dao.callBatchTasks(new Callable<Void>() {
                    public Void call() throws Exception {
                        for (Beverage bev : beverages) {
                            bev.createOrUpdate(dbHelper);
                        }
                        return null;
                    }
                });

                return null;
            }
        }, onStartListener, onEndListener);
        task.execute();
    }

    public static void getAllObjectsForDeleteInBackground(Context context, final DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<List<ObjectForDelete>> onEndListener) {

        WorkerTask<List<ObjectForDelete>> task = new WorkerTask<List<ObjectForDelete>>(context, new WorkerTask.Worker<List<ObjectForDelete>>() {

            @Override
            public List<ObjectForDelete> doWork() {
                return getAllObjectsForDelete(dbHelper);
            }
        }, onStartListener, onEndListener);

        task.execute();
    }

    /**
     * Returns every pending-delete record, with no filter.
     */
    public static List<ObjectForDelete> getAllObjectsForDelete(DatabaseHelperORM dbHelper) {
        return dbHelper.getObjectForDeleteDao().queryForAll();
    }

    /**
     * Removes every row from the pending-delete table; errors are printed and not rethrown.
     */
    public static void clearObjectsForDelete(DatabaseHelperORM dbHelper) {
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), ObjectForDelete.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the records matching all three columns. Returns the number removed: 0 when none
     * match and -1 when the delete fails.
     */
    public static int deleteObjectForDelete(DatabaseHelperORM dbHelper, String className, String uniqueColumnName, String uniqueColumnValue) {

        int deletedRows;

        RuntimeExceptionDao<ObjectForDelete, Long> dao = dbHelper.getObjectForDeleteDao();
        DeleteBuilder<ObjectForDelete, Long> delBuilder = dao.deleteBuilder();
        try {
            delBuilder.where().eq("class_name", className).and().eq("unique_column_name", uniqueColumnName).and().eq("unique_column_value", uniqueColumnValue);
            deletedRows = delBuilder.delete();
        } catch (SQLException e) {
            deletedRows = -1;
            e.printStackTrace();
        }

        return deletedRows;
    }

    public static void deleteObjectForDeleteInBackground(Context context, final DatabaseHelperORM dbHelper, final String className, final String uniqueColumnName, final String uniqueColumnValue, OnStartListener onStartListener, OnEndListener<Integer> onEndListener) {

        WorkerTask<Integer> task = new WorkerTask<Integer>(context, new WorkerTask.Worker<Integer>() {

            @Override
            public Integer doWork() {
                return deleteObjectForDelete(dbHelper, className, uniqueColumnName, uniqueColumnValue);
            }
        }, onStartListener, onEndListener);

        task.execute();
    }

    /**
     * Finds the earliest and latest timestamp over all beverage rows, across every user, in one
     * raw MIN/MAX query. An empty table gives NULL for both, which becomes -1, so the method
     * returns null. It also returns null when either value is 0 or less, or when the query fails.
     */
    public static DatePeriod getDatePeriodForBeverages(DatabaseHelperORM dbHelper) {

        DatePeriod datePeriod;

        QueryBuilder<Beverage, Long> qBuilder = dbHelper.getBeverageDao().queryBuilder();
        qBuilder.selectRaw(String.format("MIN(%s)", "timestamp"), String.format("MAX(%s)", "timestamp"));

        try {
            // The aggregate query returns one row whose two columns are the MIN and the MAX, as
            // strings.
            String results[] = qBuilder.queryRawFirst();
            long minTimestamp = results[0] != null ? Long.valueOf(results[0]) : -1;
            long maxTimestamp = results[1] != null ? Long.valueOf(results[1]) : -1;

            if (minTimestamp > 0 && maxTimestamp > 0) {
                datePeriod = new DatePeriod(minTimestamp, maxTimestamp);
            } else {
                datePeriod = null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            datePeriod = null;
        }

        return datePeriod;
    }

    public static void getDatePeriodForBeveragesInBackground(Context context, final DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<DatePeriod> onEndListener) {

        WorkerTask<DatePeriod> task = new WorkerTask<DatePeriod>(context, new WorkerTask.Worker<DatePeriod>() {

            @Override
            public DatePeriod doWork() {
                return getDatePeriodForBeverages(dbHelper);
            }
        }, onStartListener, onEndListener);

        task.execute();
    }
}
