/*
 * Contract for objects that can supply a DatabaseHelperORM instance.
 */
package com.torberia.android.interfaces;

import com.torberia.android.db.DatabaseHelperORM;

public interface GotDbHelper {
    DatabaseHelperORM getDbHelper();
}
