/*
 * Checks the Logs tab of HomeActivity: a non-drink row 0, then the user's drinks newest first.
 * Clicking row 0 starts DetailedHistoryActivity, and long-pressing a drink opens
 * DeleteDrinkFragment naming it. A second test stores twelve drinks and checks that scrolling near
 * the end loads the rest, with the oldest last.
 */
package com.torberia.android.logs;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.fragment.DeleteDrinkFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.DetailedHistoryActivity;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.shared.enums.BeverageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** the Logs tab lists the user's drinks, newest first; row 0 opens the detailed history, a long press the delete dialog. */
@RunWith(RobolectricTestRunner.class)
public class LogTabTest {

    @Test
    public void logsTabListsDrinksAndOpensHistoryAndDelete() {
        ParseUser user = signedUpUser(true);
        long now = System.currentTimeMillis();
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.WINE, now - 3_600_000);
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.BEER, now - 60_000);
        ActivityController<HomeActivity> home = startHome();
        HomeActivity activity = home.get();
        ListView lv = openLog(activity);
        // Row 0 plus the beer and the wine.
        assertEquals(3, lv.getAdapter().getCount());

        // The beer, a minute old, comes before the hour-old wine.
        assertEquals("Beer", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_item_log_beverage_name)).getText().toString());
        assertEquals("Wine", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_item_log_beverage_name)).getText().toString());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of launching it, so the target class name
        // is compared.
        assertEquals(DetailedHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        idle();
        DeleteDrinkFragment dialog = (DeleteDrinkFragment) activity.getFragmentManager().findFragmentByTag(DeleteDrinkFragment.BASIC_TAG);
        TextView msg = dialog.getView().findViewById(R.id.tv_fragment_delete_drink_msg);
        // The dialog message begins with the long-pressed drink's name.
        assertTrue(msg.getText().toString().startsWith("Delete Beer"));
        home.pause().stop().destroy();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ParseUser user = signedUpUser(true);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            // Drinks from one to twelve minutes old; the twelfth and oldest is the shot, so it is
            // the last one loaded.
            drinkInDbAndOnParse(user.getObjectId(), i == 12 ? BeverageType.SHOT : BeverageType.BEER, now - i * 60_000L);
        }
        ActivityController<HomeActivity> home = startHome();
        ListView lv = openLog(home.get());

        // Selecting row 10 brings the end of the list into view, which is what the test expects to
        // load the next page.
        lv.setSelection(10);
        // 13 rows means row 0 and all twelve drinks are now in the adapter.
        idleUntil(() -> lv.getAdapter().getCount() == 13);
        assertEquals(BeverageType.SHOT, ((Beverage) lv.getAdapter().getItem(12)).getType());
        home.pause().stop().destroy();
    }
}
