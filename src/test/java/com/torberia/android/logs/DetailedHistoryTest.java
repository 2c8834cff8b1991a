/*
 * Checks how DetailedHistoryActivity pages through stored drinks. Its ViewPager holds one page per
 * day, from the first drink's day to the last, and opens on the last. Choosing the second
 * action-bar navigation item turns it into one weekly page. Each page's adapter is reached through
 * list, which takes the fragment at the pager's current item and waits for its adapter. text reads
 * a row's TextView, and at builds local timestamps. Day pages put a total row before the drinks,
 * and the week tests pin the positions of day headers and drinks, including a week that spans New
 * Year. With no drinks a toast is expected.
 */
package com.torberia.android.logs;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.DetailedHistoryActivity;
import com.torberia.android.shared.enums.BeverageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** the detailed history pages through the DB's date period by day and, from the action-bar list, by week. */
@RunWith(RobolectricTestRunner.class)
public class DetailedHistoryTest {

    @Test
    public void pagesDaysAndWeeksOfTheDrinks() {
        ParseUser user = signedUpUser(true);
        // A Wednesday-noon wine and a Friday-evening beer two days later give three day pages, the
        // empty Thursday included.
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.WINE, at(2025, Calendar.JUNE, 11, 12));
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.BEER, at(2025, Calendar.JUNE, 13, 20));
        ActivityController<DetailedHistoryActivity> history = Robolectric.buildActivity(DetailedHistoryActivity.class).setup();
        ViewPager pager = history.get().findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        // Index 2, the last of three, is the newest day.
        assertEquals(2, pager.getCurrentItem());
        ListAdapter day = list(pager, R.id.lv_fragment_daily_history);
        assertEquals(2, day.getCount());
        assertEquals(BeverageType.BEER, ((Beverage) day.getItem(1)).getType());
        // Getting view 0 with no convert view inflates the total row so its texts can be read.
        View total = day.getView(0, null, pager);
        assertEquals("13/06/2025 Fri", text(total, R.id.tv_item_history_total_date));
        assertEquals("Drinks: 1", text(total, R.id.tv_item_history_total_drinks));
        // Only checked to be non-zero, so exact calorie and BAC numbers can change without
        // breaking this test.
        assertNotEquals("Calories: 0 kcal", text(total, R.id.tv_item_history_total_calories));
        assertNotEquals("Max BAC: 0%", text(total, R.id.tv_item_history_total_max_bac));

        history.get().getActionBar().setSelectedNavigationItem(1);
        // Week mode is in place once the pager shrinks to the single week holding both drinks.
        idleUntil(() -> pager.getAdapter().getCount() == 1);
        ListAdapter week = list(pager, R.id.lv_fragment_weekly_history);
        assertEquals(15, week.getCount());
        // Each drink follows its own day's header: the wine right after Wednesday's, the beer
        // right after Friday's.
        assertEquals("Wed - 11/06/2025", week.getItem(7));
        assertEquals(BeverageType.WINE, ((Beverage) week.getItem(8)).getType());
        assertEquals("Fri - 13/06/2025", week.getItem(11));
        assertEquals(BeverageType.BEER, ((Beverage) week.getItem(12)).getType());
        // The week's total row counts both drinks.
        assertEquals("Drinks: 2", text(week.getView(0, null, pager), R.id.tv_item_history_total_drinks));
        history.pause().stop().destroy();
    }

    @Test
    public void daysAndWeeksAcrossNewYear() {
        ParseUser user = signedUpUser(true);
        // A Monday late-night wine and a Thursday early-morning beer on the other side of New Year
        // give four day pages.
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.WINE, at(2024, Calendar.DECEMBER, 30, 22));
        drinkInDbAndOnParse(user.getObjectId(), BeverageType.BEER, at(2025, Calendar.JANUARY, 2, 1));
        ActivityController<DetailedHistoryActivity> history = Robolectric.buildActivity(DetailedHistoryActivity.class).setup();
        ViewPager pager = history.get().findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter() != null);

        assertEquals(4, pager.getAdapter().getCount());
        // Page 1 is the day after the wine, which holds no drink.
        pager.setCurrentItem(1);
        idle();
        // Only the total row is listed, and the empty-day text is shown.
        assertEquals(1, list(pager, R.id.lv_fragment_daily_history).getCount());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        TextView empty = page.getView().findViewById(R.id.tv_fragment_daily_history_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        history.get().getActionBar().setSelectedNavigationItem(1);
        idleUntil(() -> pager.getAdapter().getCount() == 1);
        ListAdapter week = list(pager, R.id.lv_fragment_weekly_history);
        // Both drinks land in one weekly page although it spans two years, with the same row count
        // as the week above.
        assertEquals(15, week.getCount());
        assertEquals("Mon - 30/12/2024", week.getItem(3));
        assertEquals(BeverageType.WINE, ((Beverage) week.getItem(4)).getType());
        assertEquals("Thu - 02/01/2025", week.getItem(9));
        assertEquals(BeverageType.BEER, ((Beverage) week.getItem(10)).getType());
        history.pause().stop().destroy();
    }

    @Test
    public void noDrinksSaysSo() {
        signedUpUser(true);
        ActivityController<DetailedHistoryActivity> history = Robolectric.buildActivity(DetailedHistoryActivity.class).setup();
        // With nothing stored, the activity reports it by toast instead of building pages.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No beverages found", ShadowToast.getTextOfLatestToast());
        history.pause().stop().destroy();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static long at(int year, int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and the
        // result depends only on the arguments and the default time zone. The month is zero-based,
        // as in the Calendar constants.
        cal.clear();
        cal.set(year, month, day, hour, 0);
        return cal.getTimeInMillis();
    }

    /** The adapter of the list on the pager's current page, once its drinks have loaded. */
    static ListAdapter list(ViewPager pager, int listId) {
        // instantiateItem is used here to get the fragment at the current position so its list can
        // be read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ListView lv = page.getView().findViewById(listId);
        // The adapter is set only once the page has loaded its drinks, so waiting for it avoids
        // reading an empty list.
        idleUntil(() -> lv.getAdapter() != null);
        return lv.getAdapter();
    }
}
