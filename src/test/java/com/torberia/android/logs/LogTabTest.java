package com.torberia.android.logs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.fragment.DeleteDrinkFragment;
import com.torberia.android.screen.DetailedHistoryActivity;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.shared.enums.BeverageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J10: the Logs tab lists the user's drinks, newest first; row 0 opens the detailed history, a long press the delete dialog. */
@RunWith(RobolectricTestRunner.class)
public class LogTabTest {

    @Test
    public void logsTabListsDrinksAndOpensHistoryAndDelete() {
        ParseUser user = Home.signIn();
        long now = System.currentTimeMillis();
        Home.drink(user.getObjectId(), BeverageType.WINE, now - 3_600_000);
        Home.drink(user.getObjectId(), BeverageType.BEER, now - 60_000);
        ActivityController<HomeActivity> home = Home.start();
        HomeActivity activity = home.get();
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        ListView lv = activity.findViewById(R.id.lv_fragment_log);
        Home.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3 && lv.getChildCount() == 3);

        assertEquals("Beer", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_item_log_beverage_name)).getText().toString());
        assertEquals("Wine", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_item_log_beverage_name)).getText().toString());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals(DetailedHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        Home.idle();
        DeleteDrinkFragment dialog = (DeleteDrinkFragment) activity.getFragmentManager().findFragmentByTag(DeleteDrinkFragment.BASIC_TAG);
        TextView msg = dialog.getView().findViewById(R.id.tv_fragment_delete_drink_msg);
        assertEquals(true, msg.getText().toString().startsWith("Delete Beer"));
        home.pause().stop().destroy();
    }
}
