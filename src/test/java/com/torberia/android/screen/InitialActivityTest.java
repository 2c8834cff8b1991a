/*
 * Drives the watch screen InitialActivity under Robolectric against a phone-side GoogleApiClient
 * that puts beverages and a signed-in flag into the Wearable data layer, then reads the watch's
 * grid back as text. Each test sets up the phone side first, either with phoneSignedIn or through
 * the real login, first-settings and Home screens in the end-to-end test, and then starts the
 * watch and waits for its first row. screen() flattens the visible texts of the grid into one
 * pipe-joined string, and inform() and informed() read the watch's confirmation dialog. The watch
 * and phone fields are shared with tearDown, which closes whatever a test opened and logs the
 * Parse user out.
 */
package com.torberia.android.screen;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.adapter.NewBeverageAdapter;
import com.torberia.android.fragment.InformFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.service.WearService;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.util.WearApiUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static com.torberia.android.SharedSteps.addGoogleAccount;
import static com.torberia.android.SharedSteps.idle;
import static com.torberia.android.SharedSteps.idleUntil;
import static com.torberia.android.SharedSteps.openSettings;
import static com.torberia.android.SharedSteps.signInThroughChooser;
import static com.torberia.android.SharedSteps.signedUpUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the watch app from InitialActivity, with the phone's side put in the data layer by WearApiUtil. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Phone-side client, set only by phoneSignedIn; it stays null in the end-to-end test, which
     * uses the real phone screens instead.
     */
    private GoogleApiClient phone;
    /**
     * Kept in a field so tearDown can still pause, stop and destroy the watch when an assertion
     * fails midway.
     */
    private ActivityController<InitialActivity> watch;

    /**
     * Runs after every test, pass or fail. The null checks cover a test that failed before
     * building a watch or phone client. The logout keeps a Parse user from leaking into the next
     * test.
     */
    @After
    public void tearDown() {
        if (watch != null) {
            watch.pause().stop().destroy();
        }
        if (phone != null) {
            phone.disconnect();
        }
        ParseUser.logOut();
    }

    @Test
    public void showsThePhonesBeveragesAfterSignInThenHomeDrinksAndSignOut() {
        // Starting logged out makes LoginActivity offer its sign-in button rather than route on at
        // once.
        ParseUser.logOut();
        // A fresh account address on each run means sign-in creates a new user, which is routed to
        // the first settings screen.
        addGoogleAccount("dee.ray." + System.nanoTime() + "@gmail.com");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        signInThroughChooser(login.get());
        // Sign-up runs in the background; once the activity is finishing, its next activity has
        // been started.
        idleUntil(login.get()::isFinishing);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        // The settings screen is built from the exact intent LoginActivity started, so any extras
        // it carries arrive too.
        ActivityController<LoginSettingsActivity> first = Robolectric.buildActivity(LoginSettingsActivity.class, next).setup();
        idle();
        first.get().findViewById(R.id.radio_btn_fragment_settings_sex_male).performClick();
        first.get().findViewById(R.id.radio_btn_fragment_settings_units_international).performClick();
        ((EditText) first.get().findViewById(R.id.et_fragment_settings_weight)).setText("71");
        // Saving starts Home; its intent is read before the settings controller is destroyed.
        first.get().findViewById(R.id.btn_fragment_settings_save).performClick();
        next = shadowOf(first.get()).getNextStartedActivity();
        first.pause().stop().destroy();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        ViewPager cards = home.get().findViewById(R.id.vp_fragment_beverages);
        // The beverage pager gets its adapter only after Home loads, so this wait keeps the later
        // getItem calls off a null adapter.
        idleUntil(() -> cards.getAdapter() != null);

        // The watch starts empty; polling for text beginning with Wine waits for Home's beverages
        // to reach it through the data layer.
        watch = Robolectric.buildActivity(InitialActivity.class).setup();
        idleUntil(() -> screen().startsWith("Wine"));
        // Row 0, column 0 is a beverage card: type, volume, percent and the Add button, joined by
        // '|'.
        assertEquals("Wine|200 ml|12%|Add", screen());
        // Column 1 of the same row is the action page, whose only visible text is Change.
        page(0, 1);
        assertEquals("Change", screen());
        // Row 4 holds a shot, so at least five rows came from Home's data.
        page(4, 0);
        assertEquals("Shot|40 ml|40%|Add", screen());

        // a shot logged now in Home's Beverages tab is the phone's newest, so it takes the watch's first row
        ((ViewPager) home.get().findViewById(R.id.pager)).setCurrentItem(1);
        // Linear search for the first SHOT card in Home's adapter; its index depends on Home's
        // order.
        int shot = 0;
        while (((NewBeverageAdapter) cards.getAdapter()).getItem(shot).getType() != BeverageType.SHOT) {
            shot++;
        }
        cards.setCurrentItem(shot);
        // Adding on Home changes the phone's data, which reaches the watch asynchronously, hence
        // the wait below.
        home.get().findViewById(R.id.btn_fragment_beverages_add).performClick();
        // Goes back to the first row so screen() reads the card that should now be the shot.
        page(0, 0);
        idleUntil(() -> screen().startsWith("Shot"));

        // openSettings fills the one-slot array with the intent it started; this test never reads
        // it.
        ActivityController<SettingsActivity> settings = openSettings(home.get(), new Intent[1]);
        settings.get().findViewById(R.id.btn_activity_settings_sign_out).performClick();
        // Signing out on the phone changes the user state, and the watch replaces its rows with
        // the message page.
        idleUntil(() -> screen().startsWith("Not signed in"));
        // These controllers are destroyed here because tearDown only knows the watch and phone
        // fields.
        settings.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void signedOutPhoneShowsTheMessagePage() {
        phoneSignedIn(false);
        watch = Robolectric.buildActivity(InitialActivity.class).setup();
        // Runs twenty idle passes and then makes one exact check, instead of polling for a prefix
        // as the other tests do.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals("Not signed in|Sign in on your phone to see your beverages here.", screen());
    }

    @Test
    public void editedBeverageGoesToThePhonesWearService() {
        // The test needs only this user's objectId, to find the row that WearService saves.
        ParseUser user = signedUpUser(false);
        phoneSignedIn(true);
        startWatch();
        // Row 0 is the beer put by phoneSignedIn; the action frame in column 1 opens
        // ChangeBeverageActivity for it.
        page(0, 1).findViewById(R.id.fl_fragment_action_beverage).performClick();

        Intent open = shadowOf(watch.get()).getNextStartedActivity();
        ActivityController<ChangeBeverageActivity> change = Robolectric.buildActivity(ChangeBeverageActivity.class, open).setup();
        idle();
        ListView rows = change.get().findViewById(R.id.wlv_activity_change_beverage);
        // The assertions expect 0.06 and 495 where the beer was sent as 0.05 and 500 ml. So the
        // increase on row 0 adds 0.01, the decrease on row 1 takes off 5 ml, and OK on row 2
        // finishes with the result.
        rows.getChildAt(0).findViewById(R.id.tv_item_value_switcher_increase).performClick();
        rows.getChildAt(1).findViewById(R.id.tv_item_value_switcher_decrease).performClick();
        rows.getChildAt(2).findViewById(R.id.tv_item_value_switcher_ok).performClick();
        assertTrue(change.get().isFinishing());

        // Robolectric does not deliver activity results by itself, so the change screen's code and
        // intent are handed back to the watch before it is destroyed.
        shadowOf(watch.get()).receiveResult(open, shadowOf(change.get()).getResultCode(), shadowOf(change.get()).getResultIntent());
        change.pause().stop().destroy();
        idle();
        // After the result, the watch shows an OK inform dialog, and the first row is still a
        // beer.
        assertEquals("OK", informed());
        assertTrue(screen().startsWith("Beer|"));

        // a second send within the first's seconds replaces its confirmation; no timer may throw
        assertNull(thrownWhile(() -> {
            InformFragment firstOk = inform();
            gvp().findViewById(R.id.btn_fragment_beverage_add).performClick();
            idle();
            InformFragment secondOk = inform();
            // The clock starts once the second dialog shows, so the 3300 ms below are counted from
            // it, not from the first.
            long shown = System.currentTimeMillis();
            // assertNotSame shows that the second send put a new fragment under the same tag
            // instead of reusing the first.
            assertNotSame(firstOk, secondOk);
            assertEquals("OK", informed());
            // both timers have run once the second's seconds are over and it is dismissed
            idleUntil(() -> System.currentTimeMillis() - shown > 3300 && inform() != secondOk);
        }));

        Intent message;
        // Skips services started for other classes. The queue must hold a WearService intent, or
        // the loop reaches null and throws.
        do {
            message = shadowOf(app).getNextStartedService();
        } while (!message.getComponent().getClassName().equals(WearService.class.getName()));
        // Runs the phone's WearService on the intent the watch caused to be started, as the system
        // would.
        ServiceController<WearService> service = Robolectric.buildService(WearService.class, message).create().startCommand(0, 1);
        // Filtering by the signed-up user's id keeps rows from other tests out.
        ParseQuery<ParseObject> saved = ParseQuery.<ParseObject>getQuery(Beverage.CLASS_NAME).whereEqualTo("user_id", user.getObjectId());
        idleUntil(() -> !saved.find().isEmpty());
        service.destroy();
        ParseObject bev = saved.find().get(0);
        assertEquals(0.06, bev.getDouble("percent_alc"), 1e-9);
        assertEquals(495, bev.getDouble("fluid_value"), 1e-9);
        // The type is stored as the enum's index.
        assertEquals(BeverageType.BEER.getIndex(), bev.getInt("type"));
    }

    @Test
    public void disconnectedWatchShowsTheFailure() throws Exception {
        phoneSignedIn(true);
        startWatch();
        // Reads the watch's private client by field name, so renaming mGoogleApiClient breaks this
        // test at getDeclaredField.
        Field client = InitialActivity.class.getDeclaredField("mGoogleApiClient");
        // Disconnecting the watch's own client makes the next Add fail without touching the phone
        // client.
        client.setAccessible(true);
        ((GoogleApiClient) client.get(watch.get())).disconnect();
        gvp().findViewById(R.id.btn_fragment_beverage_add).performClick();
        idle();
        assertEquals("Failed", informed());

        // the watch leaves before the failure's seconds are over; it goes once the watch is back
        long shown = System.currentTimeMillis();
        assertNull(thrownWhile(() -> {
            // Pause, save state and stop, as when the system leaves the activity; the wait then
            // outlasts the dialog's time while it is stopped.
            watch.pause().saveInstanceState(new Bundle()).stop();
            idleUntil(() -> System.currentTimeMillis() - shown > 3300);
        }));
        // The failure dialog is still present even though its time ran out while the watch was
        // stopped.
        assertEquals("Failed", informed());
        // Once started, resumed and idled, the watch has dismissed the dialog.
        watch.start().resume();
        idle();
        assertNull(inform());
    }

    @Test
    public void longerListFromThePhoneAddsTheWatchsRows() throws Exception {
        Field items = Wearable.class.getDeclaredField("items"); // a phone that has put only the next two beverages so far
        // get(null) reads a static field, so clearing this map empties state shared by the whole
        // process, including items put by earlier tests.
        items.setAccessible(true);
        ((Map<?, ?>) items.get(null)).clear();
        phoneSignedIn(true);
        startWatch();
        // Three beverages against the two already put, so the watch must add a row to show row 2.
        sendBeverages(new Beverage(0.05, 500, FluidUnitEnum.ML, BeverageType.BEER, "u"),
                new Beverage(0.12, 200, FluidUnitEnum.ML, BeverageType.WINE, "u"),
                new Beverage(0.4, 40, FluidUnitEnum.ML, BeverageType.SHOT, "u"));
        // Row 2 exists only if the watch grew its grid for the third beverage.
        page(2, 0);
        assertEquals("Shot|40 ml|40%|Add", screen());
    }

    /** A connected phone client built as WearClientFragment builds it; WearApiUtil puts the beverages and the user state. */
    private void phoneSignedIn(boolean logged) {
        // Same construction as the watch's client: the Wearable API on the application context.
        phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        idle();
        // Beer comes first, and startWatch waits for it at row 0.
        sendBeverages(new Beverage(0.05, 500, FluidUnitEnum.ML, BeverageType.BEER, "u"),
                new Beverage(0.12, 200, FluidUnitEnum.ML, BeverageType.WINE, "u"));
        // Put after the beverages; logged=false makes the watch show its sign-in message instead
        // of rows.
        Wearable.DataApi.putDataItem(phone, WearApiUtil.getUserStateRequest(logged));
        idle();
    }

    private void sendBeverages(Beverage... bevs) {
        // A one-element array lets the callback set the flag. Only a null result counts as
        // success; any other result leaves the flag false for idleUntil.
        boolean[] sent = {false};
        WearApiUtil.sendBeveragesInBackground(app, phone, Arrays.asList(bevs), null, result -> sent[0] = result == null);
        idleUntil(() -> sent[0]);
    }

    /** What any thread left uncaught while the steps ran. */
    private static Throwable thrownWhile(Runnable steps) {
        // Only the last uncaught throwable is kept; a later one overwrites an earlier one.
        Throwable[] thrown = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default, so exceptions on any thread without its own handler
        // land here; errors thrown by steps on the calling thread still propagate.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            steps.run();
        } finally {
            // Restored in finally so a failing step doesn't leave the capturing handler in place
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return thrown[0];
    }

    private void startWatch() {
        watch = Robolectric.buildActivity(InitialActivity.class).setup();
        // Waits for the beer put first by phoneSignedIn, so callers must have run that first.
        idleUntil(() -> screen().startsWith("Beer"));
    }

    private GridViewPager gvp() {
        return watch.get().findViewById(R.id.gvp_initial);
    }

    private GridViewPager page(int row, int column) {
        // Row comes before column; idling lets the page settle before the caller reads it or
        // clicks on it.
        gvp().setCurrentItem(row, column);
        idle();
        return gvp();
    }

    private String screen() {
        // Idles first so pending data-layer updates reach the views; each idleUntil poll that
        // calls this gets that idle too.
        idle();
        return text(gvp());
    }

    private InformFragment inform() {
        // Null when no inform dialog is attached, which the disconnected test checks for after
        // resume.
        return (InformFragment) watch.get().getFragmentManager().findFragmentByTag(InformFragment.BASIC_TAG);
    }

    private String informed() {
        // Assumes a dialog is present; with none, inform() is null and this throws.
        return ((TextView) inform().getDialog().findViewById(R.id.tv_fragment_inform_message)).getText().toString();
    }

    private static String text(View view) {
        // A hidden view and all its children add nothing, so hidden pages leave no stray
        // separators.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Example: a card whose visible texts are Shot, 40 ml, 40% and Add gives "Shot|40
        // ml|40%|Add"; the '|' goes only between non-empty pieces.
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    sb.append(sb.length() > 0 ? "|" : "").append(child);
                }
            }
        }
        return sb.toString();
    }
}
