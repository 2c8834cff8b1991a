/*
 * Drives the Logs tab's delete dialog under Robolectric and checks where a deleted drink ends up:
 * the local database, Parse and the ObjectForDelete queue. The helper deleteFirstRow does the
 * shared setup and checks. It stores a wine and a newer beer and can cut the network. It then
 * long-presses the beer row, confirms the dialog and checks the list, the graph's calories and the
 * stored beverages. The online and offline tests then look up the returned beer on Parse and in
 * the queue. A third test removes the beer from Parse first and expects the delete to end in a
 * toast, leaving both the row and the database entry.
 */
package com.torberia.android.logs;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.fragment.DeleteDrinkFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.model.ObjectForDelete;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.shared.enums.BeverageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** the delete dialog removes the drink from the DB and Parse, or queues it when offline; log and graph drop it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDrinkTest {

    @Test
    public void onlineDeleteLeavesDbParseLogAndGraph() {
        // The beer is already gone locally here; online, no Parse object with its unique id is
        // left and nothing is queued for later.
        Beverage beer = deleteFirstRow(true);
        assertEquals(0, parse(beer).size());
        DatabaseHelperORM db = db();
        assertEquals(0, db.getObjectForDeleteDao().countOf());
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void offlineDeleteQueuesAnObjectForDelete() {
        Beverage beer = deleteFirstRow(false);
        // Offline the Parse object survives; instead one queue entry names its class, key column
        // and key value, so the delete can be replayed later.
        assertEquals(1, parse(beer).size());
        DatabaseHelperORM db = db();
        List<ObjectForDelete> queued = db.getObjectForDeleteDao().queryForAll();
        // The helper is released right after the read, so a failing assertion below cannot leave
        // it held.
        OpenHelperManager.releaseHelper();
        assertEquals(1, queued.size());
        assertEquals("Beverage", queued.get(0).getClassName());
        assertEquals("unique_id", queued.get(0).getUniqueColumnName());
        assertEquals(beer.getUniqueId(), queued.get(0).getUniqueColumnValue());
    }

    @Test
    public void onlineDeleteOfADrinkParseLacksKeepsIt() {
        ParseUser user = signedUpUser(true);
        Beverage beer = drinkInDbAndOnParse(user.getObjectId(), BeverageType.BEER, System.currentTimeMillis() - 60_000);
        // Removing the beer from Parse before the dialog runs means the online delete finds
        // nothing to remove.
        ParseObject.deleteAll(parse(beer));
        ActivityController<HomeActivity> home = startHome();
        ListView lv = openLog(home.get());
        // Position 1 is the newest drink, the beer; row 0 is not a drink.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        idle();
        DeleteDrinkFragment dialog = (DeleteDrinkFragment) home.get().getFragmentManager().findFragmentByTag(DeleteDrinkFragment.BASIC_TAG);
        dialog.getView().findViewById(R.id.btn_fragment_delete_drink_delete).performClick();
        // Waits for the toast rather than for a list change, since the list is expected to stay as
        // it is.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("no results found for query", ShadowToast.getTextOfLatestToast());
        // Two rows (row 0 and the beer) and one stored beverage show the local delete did not
        // happen either.
        assertEquals(2, lv.getAdapter().getCount());
        DatabaseHelperORM db = db();
        assertEquals(1, db.getBeverageDao().countOf());
        OpenHelperManager.releaseHelper();
        home.pause().stop().destroy();
    }

    /** Starts the app with a wine and a newer beer, deletes the beer through the Logs tab and checks what both share. */
    private static Beverage deleteFirstRow(boolean online) {
        ParseUser user = signedUpUser(true);
        long now = System.currentTimeMillis();
        // Wine an hour ago and beer a minute ago, so the beer is newest and sits at list position
        // 1.
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.WINE, now - 3_600_000);
        Beverage beer = drinkInDbAndOnParse(user.getObjectId(), BeverageType.BEER, now - 60_000);
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network info the app sees itself as offline, which is the path the
            // offline test checks.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        ActivityController<HomeActivity> home = startHome();
        HomeActivity activity = home.get();
        ListView lv = openLog(activity);
        TextView calories = activity.findViewById(R.id.tv_fragment_graph_calories);
        // The calories text is read only once it is filled, so the later inequality compares two
        // loaded values.
        idleUntil(() -> calories.getText().length() > 0);
        String caloriesBefore = calories.getText().toString();

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        idle();
        DeleteDrinkFragment dialog = (DeleteDrinkFragment) activity.getFragmentManager().findFragmentByTag(DeleteDrinkFragment.BASIC_TAG);
        dialog.getView().findViewById(R.id.btn_fragment_delete_drink_delete).performClick();
        // Three rows before (row 0, beer, wine) become two once the beer leaves the list.
        idleUntil(() -> lv.getAdapter().getCount() == 2);

        assertEquals(BeverageType.WINE, ((Beverage) lv.getAdapter().getItem(1)).getType());
        // A changed calorie figure shows the graph was refreshed without the beer.
        assertNotEquals(caloriesBefore, calories.getText().toString());
        DatabaseHelperORM db = db();
        List<Beverage> left = db.getBeverageDao().queryForAll();
        OpenHelperManager.releaseHelper();
        assertEquals(1, left.size());
        assertEquals(BeverageType.WINE, left.get(0).getType());
        home.pause().stop().destroy();
        // The beer is returned so callers can look it up on Parse and in the queue by its unique
        // id.
        return beer;
    }

    private static List<ParseObject> parse(Beverage b) {
        // Queries by the same unique_id column that the queued entry names.
        return ParseQuery.getQuery("Beverage").whereEqualTo("unique_id", b.getUniqueId()).find();
    }
}
