/*
 * Checks DBCalls queries against a local database: each test stores drinks through
 * SharedSteps.drinkInDb with chosen users, types and timestamps, then compares the timestamps,
 * types or counts of the results. The helper is taken before each test and released after it, so
 * getHelper and releaseHelper stay paired.
 */
package com.torberia.android.logs;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torberia.android.db.DBCalls;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.model.DatePeriod;
import com.torberia.android.shared.enums.BeverageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The DB queries the log, its paging, the graph and the history rest on. */
@RunWith(RobolectricTestRunner.class)
public class DbQueriesTest {

    private DatabaseHelperORM db;

    @Before
    public void open() {
        db = db();
    }

    @After
    public void close() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void beveragesAreTheUsersInAHalfOpenRangeOrderedAndPaged() {
        drinkInDb(db, "a", BeverageType.WINE, 1000);
        drinkInDb(db, "a", BeverageType.BEER, 2000);
        drinkInDb(db, "a", BeverageType.SHOT, 3000);
        drinkInDb(db, "b", BeverageType.BEER, 2000);

        // A range from 1000 to 3000 returns 1000 and 2000, so the end is excluded, and user b's
        // drink at 2000 never appears; -1 bounds mean no limit.
        assertEquals(List.of(1000L, 2000L), times(DBCalls.getBeverages(db, "a", 1000, 3000, "timestamp", true, -1, -1)));
        assertEquals(List.of(3000L, 2000L, 1000L), times(DBCalls.getBeverages(db, "a", -1, -1, "timestamp", false, -1, -1)));
        // Of the descending 3000, 2000, 1000, the last arguments 1, 1 leave only 2000, and 3, 10
        // leave nothing.
        assertEquals(List.of(2000L), times(DBCalls.getBeverages(db, "a", -1, -1, "timestamp", false, 1, 1)));
        assertEquals(List.of(), times(DBCalls.getBeverages(db, "a", -1, -1, "timestamp", false, 3, 10)));
    }

    @Test
    public void uniqueRecentBeveragesKeepTheNewestOfATypeThenTemplates() {
        drinkInDb(db, "a", BeverageType.BEER, 1000);
        drinkInDb(db, "a", BeverageType.BEER, 3000);
        drinkInDb(db, "a", BeverageType.WINE, 2000);

        List<Beverage> unique = DBCalls.getAllUniqueRecentBeverages(db, "a", -1, -1, "timestamp", false);

        // Two types give five entries: the newest beer, the wine, then three more, the last with
        // timestamp 0; a row count of 3 shows that building the list stored nothing.
        assertEquals(5, unique.size());
        assertEquals(BeverageType.BEER, unique.get(0).getType());
        assertEquals(3000L, unique.get(0).getTimestamp());
        assertEquals(BeverageType.WINE, unique.get(1).getType());
        assertEquals(0L, unique.get(4).getTimestamp());
        assertEquals(3, db.getBeverageDao().countOf());
    }

    @Test
    public void datePeriodSpansTheFirstToTheLastDrinkAndIsNullWithoutDrinks() {
        // getDatePeriodForBeverages takes no user and gives null on an empty table.
        assertNull(DBCalls.getDatePeriodForBeverages(db));

        drinkInDb(db, "a", BeverageType.BEER, 5000);
        drinkInDb(db, "a", BeverageType.WINE, 2000);
        drinkInDb(db, "a", BeverageType.SHOT, 9000);
        DatePeriod period = DBCalls.getDatePeriodForBeverages(db);

        // The bounds are the smallest and largest timestamps, whatever order the rows were stored
        // in.
        assertEquals(2000L, period.getStartMillis());
        assertEquals(9000L, period.getEndMillis());
    }

    private static List<Long> times(List<Beverage> beverages) {
        List<Long> result = new ArrayList<>();
        for (Beverage b : beverages) {
            result.add(b.getTimestamp());
        }
        return result;
    }
}
