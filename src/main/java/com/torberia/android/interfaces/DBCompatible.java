/*
 * Contract for objects that save or delete themselves through the ORMLite helper. They can do this
 * synchronously, returning the DAO status or row count, or as background tasks that report through
 * start and end listeners.
 */
package com.torberia.android.interfaces;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.torberia.android.db.DatabaseHelperORM;

public interface DBCompatible
{
    Dao.CreateOrUpdateStatus createOrUpdate(DatabaseHelperORM dbHelper);

    int delete(DatabaseHelperORM dbHelper);

    void runCreateOrUpdateTask(Context context, DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<Dao.CreateOrUpdateStatus> onEndListener);

    void runDeleteTask(Context context, DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<Integer> onEndListener);
}
