package com.torberia.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.AccountChooserActivity;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseUser;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.screen.LoginActivity;
import com.torberia.android.screen.SettingsActivity;
import com.torberia.android.service.ReceiveWearMessageService;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: waiting for background work, made-up users and their drinks, the phone app started
 * at LoginActivity and signed in, a listening watch.
 */
public final class SharedSteps {

    private SharedSteps() {
    }

    /** A condition to wait for; it may throw what the waiting test throws. */
    public interface Condition<E extends Exception> {
        boolean holds() throws E;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, giving background tasks (AsyncTasks, services) time on their threads, until the
     * condition holds right after a run (at most ~10 s).
     */
    public static <E extends Exception> void idleUntil(Condition<E> condition) throws E {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out: the condition never held");
    }

    /** Signs up a fresh Parse user (the current user), with weight 70 kg, male, metric, or no values at all. */
    public static ParseUser signedUpUser(boolean withValues) {
        return signedUpUser("user" + System.nanoTime(), withValues ? 70 : 0);
    }

    /** Signs up a Parse user of that name (the current user), male, metric, of that weight; weight 0 sets no values. */
    public static ParseUser signedUpUser(String username, double weightKg) {
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword("pw");
        if (weightKg > 0) {
            UserUtil.setValues(user, weightKg, SexEnum.MALE, UnitsSystemEnum.INTERNATIONAL);
        }
        user.signUpInBackground(e -> assertNull(e));
        idle();
        return user;
    }

    /** The app's DB helper; callers release it with OpenHelperManager.releaseHelper(). */
    public static DatabaseHelperORM db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelperORM.class);
    }

    /** Gives the drink a fresh unique id and stores it in the DB. */
    public static Beverage storeInDb(DatabaseHelperORM db, Beverage drink) {
        drink.generateUniqueId();
        drink.createOrUpdate(db);
        return drink;
    }

    /** Stores a drink of that type's usual values, of the user at that time, in the DB. */
    public static Beverage drinkInDb(DatabaseHelperORM db, String userId, BeverageType type, long timestamp) {
        Beverage drink = new Beverage(type.getPercentAlc(), type.getFluidValue(), FluidUnitEnum.ML, type, userId);
        drink.setTimestamp(timestamp);
        return storeInDb(db, drink);
    }

    /** Stores a drink of that type's usual values, of the user at that time, in the local DB and on Parse. */
    public static Beverage drinkInDbAndOnParse(String userId, BeverageType type, long timestamp) {
        Beverage drink = drinkInDb(db(), userId, type, timestamp);
        OpenHelperManager.releaseHelper();
        drink.toParseObject().saveEventually();
        return drink;
    }

    /** Launches the phone app and follows it to HomeActivity. */
    public static ActivityController<HomeActivity> startHome() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** Home's menu opens the settings screen for a result; returns it, started from Home's intent. */
    public static ActivityController<SettingsActivity> openSettings(HomeActivity home, Intent[] started) {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        started[0] = shadowOf(home).getNextStartedActivity();
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, started[0]).setup();
        idle();
        return sc;
    }

    /** Selects the Logs tab and waits for its list to show the first page of drinks. */
    public static ListView openLog(HomeActivity activity) {
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        ListView lv = activity.findViewById(R.id.lv_fragment_log);
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 && lv.getChildCount() > 1);
        return lv;
    }

    public static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** Clicks sign-in, runs the chooser that the Plus resolution names and hands its result back. */
    public static void signInThroughChooser(LoginActivity login) {
        login.findViewById(R.id.btn_fragment_login_sign_in).performClick();
        ShadowActivity.IntentSenderRequest req = shadowOf(login).getLastIntentSenderRequest();
        Intent chooserIntent = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, chooserIntent).setup().get();
        login.onActivityResult(req.requestCode, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** A Wearable client on the watch, connected: it runs in the watch's message service. */
    public static GoogleApiClient connectedWatchClient() {
        Service onWatch = Robolectric.buildService(ReceiveWearMessageService.class).create().get();
        GoogleApiClient client = new GoogleApiClient.Builder(onWatch).addApi(Wearable.API).build();
        client.blockingConnect();
        return client;
    }

    /** A connected watch client that keeps the data items the phone puts, by path. */
    public static GoogleApiClient watch(final Map<String, DataMap> items) {
        GoogleApiClient watch = connectedWatchClient();
        Wearable.DataApi.addListener(watch, events -> {
            for (DataEvent e : events) {
                items.put(e.getDataItem().getUri().getPath(), DataMapItem.fromDataItem(e.getDataItem()).getDataMap());
            }
        });
        return watch;
    }
}
