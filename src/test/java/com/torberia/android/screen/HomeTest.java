/*
 * Runs HomeActivity under Robolectric with a signed-up user and checks its tabs: the BAC graph,
 * the Beverages card pager with its add/edit dialog, and the shared tab bar. Most tests call
 * start. It stores drinks for a new user, lets LoginActivity produce the intent that opens
 * HomeActivity, and waits until the graph's calories and the card pager have loaded. The
 * controller it keeps is torn down after each test. Expected BAC values come from bac, the Widmark
 * formula with a 176 lb body, and are formatted with GraphFragment's own formatter. Settings
 * changes are simulated by writing new user values and returning a result for the started settings
 * intent.
 */
package com.torberia.android.screen;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.adapter.NewBeverageAdapter;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.fragment.AddDrinkFragment;
import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.ui.plot.MVPPlot;
import com.torberia.android.util.UserUtil;
import com.zalrolix.android.util.TimeUtil;
import com.androidplot.xy.XYSeries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.torberia.android.SharedSteps.db;
import static com.torberia.android.SharedSteps.idle;
import static com.torberia.android.SharedSteps.idleUntil;
import static com.torberia.android.SharedSteps.signedUpUser;
import static com.torberia.android.SharedSteps.storeInDb;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Home and its Graph and Beverages tabs, from the phone's start (a signed-in user with values set). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * One minute in milliseconds, used for drink ages.
     */
    private static final long MIN = 60000L;
    /**
     * Set by start or by a test itself; stays null if a test fails before building HomeActivity,
     * which tearDown checks.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The Google Plus id behind the user name, expected back in the share text.
     */
    private String gPlusId;

    @After
    public void tearDown() {
        // Only a built controller is shut down, so an early failure is not followed by a second
        // exception here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs a new user up (80 kg, male, metric), stores the given drinks, and starts the phone app. */
    private void start(String name, Beverage... drinks) throws Exception {
        // nanoTime keeps the name unique, so each call signs up a fresh user.
        gPlusId = name + System.nanoTime();
        ParseUser user = signedUpUser(UserUtil.createGooglePlusUsername(gPlusId), 80);
        DatabaseHelperORM db = db();
        for (Beverage b : drinks) {
            b.setUserId(user.getObjectId());
            // Drinks are stored before any activity starts, so the first load already sees them.
            storeInDb(db, b);
        }
        OpenHelperManager.releaseHelper();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // LoginActivity with a signed-in user starts the next screen; that intent is reused to
        // build HomeActivity as the app would.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.destroy();
        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = controller.get();
        // Waiting on both the calories text and the card pager's adapter means both loads have
        // finished before any assertion.
        idleUntil(() -> text(R.id.tv_fragment_graph_calories).length() > 0 && pager(R.id.vp_fragment_beverages).getAdapter() != null);
    }

    static Beverage drink(BeverageType type, double percent, double ml, long ago) {
        // percent is a fraction (0.05 for 5%) and the amount is in ml.
        Beverage b = new Beverage(percent, ml, FluidUnitEnum.ML, type, null);
        // ago is subtracted from now, so a positive value places the drink in the past.
        b.setTimestamp(System.currentTimeMillis() - ago);
        return b;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private ViewPager pager(int id) {
        return (ViewPager) home.findViewById(id);
    }

    private List<Beverage> stored() throws Exception {
        // Ascending timestamps, so index 0 is the oldest drink and the last index the newest; only
        // the current user's rows are returned.
        return home.getDbHelper().getBeverageDao().queryBuilder().orderBy("timestamp", true)
                .where().eq("user_id", ParseUser.getCurrentUser().getObjectId()).query();
    }

    private static ParseObject onParse(Beverage b) {
        List<ParseObject> found = ParseQuery.getQuery("Beverage").whereEqualTo("unique_id", b.getUniqueId()).find();
        // Exactly one Parse object per unique id is required.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private XYSeries curve() {
        for (XYSeries series : ((MVPPlot) home.findViewById(R.id.plot_fragment_graph_bac)).getSeriesSet()) {
            // The plot can hold several series; the one titled BAC is the curve, and null means
            // none was found.
            if ("BAC".equals(series.getTitle())) {
                return series;
            }
        }
        return null;
    }

    private Dialog editShownDrink() {
        // The edit button opens AddDrinkFragment for the shown card; idle lets the fragment
        // transaction run before it is looked up.
        home.findViewById(R.id.i_btn_fragment_beverages_edit).performClick();
        idle();
        return ((DialogFragment) home.getFragmentManager().findFragmentByTag(AddDrinkFragment.BASIC_TAG)).getDialog();
    }

    /** Widmark as the app has it: 80 kg = 176 lb, ml * 0.034 = oz. */
    static double bac(double alcOunces, double ratio, double hours) {
        // Worked example, the 500 ml 5% beer: 0.85 oz, so 5.14 * 0.85 / (176 * 0.73) ≈ 0.0340 at
        // the peak, less 0.015 per hour.
        return 5.14 * alcOunces / (176 * ratio) - 0.015 * hours;
    }

    @Test
    public void homeTabsAndPagerStayInStep() throws Exception {
        start("tabs");
        ActionBar bar = home.getActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(3, bar.getTabCount());
        assertEquals("Logs", ((TextView) bar.getTabAt(2).getCustomView()).getText().toString());
        // Selecting a tab moves the pager and moving the pager selects the tab; both directions
        // are checked.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager(R.id.pager).getCurrentItem());
        pager(R.id.pager).setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void graphShowsLookBackDrinksAndFollowsSettingsAndRemove() throws Exception {
        Beverage beer = drink(BeverageType.BEER, 0.05, 500, 30 * MIN);
        // A hundred days old puts the wine outside the graph's window, so only the beer counts.
        start("graph", beer, drink(BeverageType.WINE, 0.12, 200, 100L * 24 * 60 * MIN)); // the wine: before the window
        double alc = 500 * 0.034 * 0.05;
        // Peak 0.0340 less 0.015 * 0.5 h is about 0.0265, shown as "0.026".
        assertEquals("0.026", text(R.id.tv_fragment_graph_bac_2)); // the beer alone, half an hour on
        assertEquals("140 kcal", text(R.id.tv_fragment_graph_calories));
        assertEquals(3, curve().size()); // from 0 up at the drink, down to 0 when sober
        assertEquals(bac(alc, 0.73, 0), curve().getY(1).doubleValue(), 1e-9);
        // Peak over 0.015 per hour is about 2.27 h, so sober comes roughly 136 minutes after the
        // beer.
        long soberAt = beer.getTimestamp() + (long) (bac(alc, 0.73, 0) / 0.015 * 3600000);
        // The day label shows the date of the midpoint between drinking and sober time.
        assertEquals(TimeUtil.getFormatedDate((beer.getTimestamp() + soberAt) / 2, "dd/MM/yyyy EEE"), text(R.id.tv_fragment_graph_day));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(home).getNextStartedActivity();
        // A 200 lb woman in imperial units is written before the settings result returns; 0.66 is
        // the Widmark ratio used for women.
        UserUtil.setValues(ParseUser.getCurrentUser(), 200, SexEnum.FEMALE, UnitsSystemEnum.IMPERIAL);
        shadowOf(home).receiveResult(settings, 1001, null);
        idle();
        // 5.14 * 0.85 / (200 * 0.66) ≈ 0.0331, less 0.0075 for half an hour, about 0.0256.
        assertEquals(GraphFragment.getBACFormatted(5.14 * alc / (200 * 0.66) - 0.0075), text(R.id.tv_fragment_graph_bac_2));
        assertEquals(5.14 * alc / (200 * 0.66), curve().getY(1).doubleValue(), 1e-9);
        TextView card = pager(R.id.vp_fragment_beverages).getChildAt(0).findViewById(R.id.tv_item_beverage_new_fluid);
        // 500 ml * 0.034 = 17.
        assertEquals("17 oz", card.getText().toString()); // the beer, now in ounces

        // Removing the only drink in the window brings every graph reading back to zero and
        // empties the curve.
        home.onDeleteDrink(beer);
        idle();
        assertEquals("0", text(R.id.tv_fragment_graph_bac_2));
        assertEquals("0 kcal", text(R.id.tv_fragment_graph_calories));
        assertEquals(0, curve().size());
    }

    @Test
    public void graphWaitsForItsLoadWhenDrinkSettingsAndShareComeFirst() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Collecting every AsyncTask runnable instead of running it keeps the graph's load from
        // finishing while the steps below happen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            String user = signedUpUser(UserUtil.createGooglePlusUsername("early" + System.nanoTime()), 80).getObjectId();
            // Built directly, without the login intent, so its load is among the held tasks.
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            home = controller.get();
            Beverage beer = drink(BeverageType.BEER, 0.05, 500, 30 * MIN);
            beer.setUserId(user);
            storeInDb(db(), beer);
            OpenHelperManager.releaseHelper();
            home.onAddDrink(beer);
            shadowOf(home).clickMenuItem(R.id.action_settings);
            UserUtil.setValues(ParseUser.getCurrentUser(), 200, SexEnum.FEMALE, UnitsSystemEnum.IMPERIAL);
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 1001, null);
            // Menu item 0 is share; with the graph not loaded yet it must start no activity.
            shadowOf(home).clickMenuItem(0);
            idle();
            assertNull(shadowOf(home).getNextStartedActivity());

            // From now on tasks run at once, so anything the held tasks start completes too.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // The held loads run only now, and the result must already reflect the added beer and
            // the new settings.
            held.forEach(Runnable::run);
            idleUntil(() -> text(R.id.tv_fragment_graph_calories).length() > 0);
            assertEquals(GraphFragment.getBACFormatted(5.14 * 500 * 0.034 * 0.05 / (200 * 0.66) - 0.0075), text(R.id.tv_fragment_graph_bac_2));
        } finally {
            // reset restores the default executor so the override cannot leak into other tests.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void graphFlingMovesTheShownWindow() throws Exception {
        start("fling", drink(BeverageType.BEER, 0.05, 500, 20 * 60 * MIN)); // sober: the last 12 hours are shown, the beer before them
        MVPPlot plot = home.findViewById(R.id.plot_fragment_graph_bac);
        long[] shown = {0};
        // The listener records the start of the shown domain at each change.
        plot.setOnDomainBoundaryChangeListener((start, end) -> shown[0] = start);
        long t = SystemClock.uptimeMillis();
        float y = plot.getHeight() / 2f, x = plot.getWidth() * 0.2f;
        // Down, move and up, 10 ms apart, drag 60 px to the right, which is expected to show
        // earlier times.
        plot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        plot.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        plot.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 60, y, 0));
        long dragged = shown[0];
        // The drag moved the start earlier than 12 hours back, yet it is still a positive time.
        assertTrue(dragged > 0 && dragged < System.currentTimeMillis() - 12 * 60 * MIN);
        // Advancing the clock and calling computeScroll lets the fling continue, moving the start
        // further back.
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        plot.computeScroll();
        assertTrue(shown[0] < dragged);
    }

    @Test
    public void shareSendsFormattedBacAndUrl() throws Exception {
        Beverage beer = drink(BeverageType.BEER, 0.05, 500, 30 * MIN);
        start("share", beer);
        // Same sober time as in the graph test: about 2.27 h after the beer.
        long soberAt = beer.getTimestamp() + (long) (bac(500 * 0.034 * 0.05, 0.73, 0) / 0.015 * 3600000);
        shadowOf(home).clickMenuItem(0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text carries BAC, calories, sober time in ms and the user's id, each as the graph
        // computes it.
        assertEquals("My BAC is 0.026% right now. http://app.example/share.html?bac=0.026&calories=140&sober_time="
                + soberAt + "&g_plus_client_id=" + gPlusId, share.getStringExtra(Intent.EXTRA_TEXT));

        home.onDeleteDrink(beer); // sober: the share's time is five hours on
        idle();
        // The lower bound is taken before sharing and the upper bound after, so the
        // five-hours-ahead time is bracketed however the clock moves.
        long before = System.currentTimeMillis() + 5 * 60 * MIN;
        shadowOf(home).clickMenuItem(0);
        String text = shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The sober_time parameter is cut out of the text with a regex.
        long time = Long.parseLong(text.replaceAll(".*sober_time=(\\d+).*", "$1"));
        assertTrue(text, text.startsWith("My BAC is 0% right now.") && time >= before && time <= System.currentTimeMillis() + 5 * 60 * MIN);
    }

    @Test
    public void beveragesAddLogsShownDrinkAgainNow() throws Exception {
        // the newest shot stands for its type; a beer older than the pager's 12 hours gives way to the template
        start("bevs", drink(BeverageType.BEER, 0.08, 500, 13 * 60 * MIN), drink(BeverageType.SHOT, 0.5, 40, 90 * MIN),
                drink(BeverageType.SHOT, 0.4, 40, 60 * MIN));
        ViewPager vp = pager(R.id.vp_fragment_beverages);
        // Five cards, and one page dot per card.
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.dots_fragment_beverages)).getChildCount());
        // Card 0 shows the newer 40% shot, not the older 50% one.
        assertEquals("Shot", ((TextView) vp.getChildAt(0).findViewById(R.id.tv_item_beverage_new_name)).getText().toString());
        assertEquals("40%", ((TextView) vp.getChildAt(0).findViewById(R.id.tv_item_beverage_new_alc_percent)).getText().toString());
        Beverage beerCard = ((NewBeverageAdapter) vp.getAdapter()).getItem(2);
        assertEquals(BeverageType.BEER, beerCard.getType());
        // The beer card shows 5%, not the stored 8%, since that beer is past the 12 hours.
        assertEquals(0.05, beerCard.getPercentAlc(), 1e-9);

        // Starting from the Beverages page, so the switch back to page 0 shows the add also
        // returns to the graph.
        pager(R.id.pager).setCurrentItem(1);
        home.findViewById(R.id.btn_fragment_beverages_add).performClick();
        idleUntil(() -> stored().size() == 4 && pager(R.id.pager).getCurrentItem() == 0);
        // Newest by timestamp, so the re-logged shot is last.
        Beverage again = stored().get(3);
        assertEquals(BeverageType.SHOT, again.getType());
        assertTrue(System.currentTimeMillis() - again.getTimestamp() < MIN);
        // The Parse copy stores the type as its index.
        assertEquals(BeverageType.SHOT.getIndex(), onParse(again).getInt("type"));
        assertEquals(0.4, again.getPercentAlc(), 1e-9);
        // 40 * 0.034 * 1.3 = 1.768 oz; 1.5 hours counts from the first shot 90 minutes ago, and
        // the old beer no longer adds to the BAC.
        double shots = 40 * 0.034 * (0.5 + 0.4 + 0.4);
        assertEquals(GraphFragment.getBACFormatted(bac(shots, 0.73, 1.5)), text(R.id.tv_fragment_graph_bac_2));
    }

    @Test
    public void addDrinkSavesEditedDrinkAndTellsHome() throws Exception {
        start("edit");
        // Nothing is stored, so the dialog opens on a template rather than a logged drink.
        Dialog d = editShownDrink();
        EditText percent = d.findViewById(R.id.et_fragment_add_drink_percent_alc);
        EditText fluid = d.findViewById(R.id.et_fragment_add_drink_fluid);
        assertEquals("12", percent.getText().toString()); // wine, the first template
        assertEquals("200", fluid.getText().toString());
        percent.setText("14");
        fluid.setText("150");
        d.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        // Waits for both the saved row and the dialog closing.
        idleUntil(() -> stored().size() == 1 && !d.isShowing());
        Beverage saved = stored().get(0);
        assertEquals(BeverageType.WINE, saved.getType());
        assertEquals(0.14, saved.getPercentAlc(), 1e-9);
        assertEquals(150, saved.getFluidValue(), 1e-9);
        assertEquals(FluidUnitEnum.ML, saved.getFluidUnit());
        // The Parse copy holds the same fraction.
        assertEquals(0.14, onParse(saved).getDouble("percent_alc"), 1e-9);
        assertEquals("Drink added", ShadowToast.getTextOfLatestToast());
        // 150 * 0.034 * 0.14 = 0.714 oz at the peak, with 0 hours since it was just added.
        assertEquals(GraphFragment.getBACFormatted(bac(150 * 0.034 * 0.14, 0.73, 0)), text(R.id.tv_fragment_graph_bac_2));
        // Adding a drink is also expected to schedule an alarm.
        assertNotNull(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void addDrinkChecksUnitsAndTheSameCardTwice() throws Exception {
        start("twice");
        Dialog d = editShownDrink();
        ((EditText) d.findViewById(R.id.et_fragment_add_drink_percent_alc)).setText("");
        // Each invalid field raises its own toast, the empty percent first.
        d.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        assertEquals("Alcohol % can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_fragment_add_drink_percent_alc)).setText("10");
        ((EditText) d.findViewById(R.id.et_fragment_add_drink_fluid)).setText("");
        d.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        assertEquals("Quantity can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_fragment_add_drink_fluid)).setText(".");
        d.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        assertEquals("Please type a number", ShadowToast.getTextOfLatestToast());
        // Invalid input leaves the dialog open.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_fragment_add_drink_fluid)).setText("100");
        d.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        idleUntil(() -> stored().size() == 1 && !d.isShowing());

        // the saved drink, now on top, once more, in ounces since the settings changed, back to its type's values
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // A 176 lb man gives the same bac as the 80 kg setup, so only the units change.
        UserUtil.setValues(ParseUser.getCurrentUser(), 176, SexEnum.MALE, UnitsSystemEnum.IMPERIAL);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 1001, null);
        Dialog again = editShownDrink();
        // 100 ml * 0.034 = 3.4 oz.
        assertEquals("3.4", ((EditText) again.findViewById(R.id.et_fragment_add_drink_fluid)).getText().toString());
        assertEquals("oz", ((TextView) again.findViewById(R.id.tv_fragment_add_drink_fluid_unit)).getText().toString());
        // Normal values brings back 12%; the new drink's fluid ends as 6.8 oz, which is 200 ml *
        // 0.034.
        again.findViewById(R.id.btn_fragment_add_drink_normal_values).performClick();
        assertEquals("12", ((EditText) again.findViewById(R.id.et_fragment_add_drink_percent_alc)).getText().toString());
        again.findViewById(R.id.btn_fragment_add_drink_add_drink).performClick();
        idleUntil(() -> stored().size() == 2 && !again.isShowing());
        // The first drink keeps its 10% and 100 ml.
        assertEquals(0.10, stored().get(0).getPercentAlc(), 1e-9);
        assertEquals(100, stored().get(0).getFluidValue(), 1e-9);
        assertEquals(FluidUnitEnum.OUNCE, stored().get(1).getFluidUnit());
        assertEquals(6.8, stored().get(1).getFluidValue(), 1e-9);
        // 0.34 oz from the first drink plus 6.8 * 0.12 = 0.816 oz from the second, already in
        // ounces, gives 1.156 oz.
        assertEquals(GraphFragment.getBACFormatted(bac(100 * 0.034 * 0.10 + 6.8 * 0.12, 0.73, 0)), text(R.id.tv_fragment_graph_bac_2));
    }
}
