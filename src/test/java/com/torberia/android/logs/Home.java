package com.torberia.android.logs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.screen.LoginActivity;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test set-up for the log jobs: a signed-in user with drinks, and the phone app started at LoginActivity. */
final class Home {

    private static int users;

    private Home() {
    }

    /** Signs up a fresh Parse user whose values are set; it becomes the current user. */
    static ParseUser signIn() {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername("log_user_" + (++users) + "_" + System.nanoTime());
        user.setPassword("secret");
        UserUtil.setValues(user, 70, SexEnum.MALE, UnitsSystemEnum.INTERNATIONAL);
        user.signUpInBackground(e -> { });
        idle();
        return user;
    }

    /** Stores a drink of the user at that time in the local DB and on Parse. */
    static Beverage drink(String userId, BeverageType type, long timestamp) {
        Beverage b = new Beverage(type.getPercentAlc(), type.getFluidValue(), FluidUnitEnum.ML, type, userId);
        b.setTimestamp(timestamp);
        b.generateUniqueId();
        b.createOrUpdate(db());
        OpenHelperManager.releaseHelper();
        b.toParseObject().saveEventually();
        return b;
    }

    /** The app's DB helper; callers release it with OpenHelperManager.releaseHelper(). */
    static DatabaseHelperORM db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelperORM.class);
    }

    /** Launches the phone app and follows it to HomeActivity. */
    static ActivityController<HomeActivity> start() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** Selects the Logs tab and waits for its list to show the first page of drinks. */
    static ListView openLog(HomeActivity activity) {
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        ListView lv = activity.findViewById(R.id.lv_fragment_log);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 && lv.getChildCount() > 1);
        return lv;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
