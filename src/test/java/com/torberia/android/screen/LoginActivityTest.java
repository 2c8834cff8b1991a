/*
 * Checks LoginActivity's routing and its Google+ sign-in under Robolectric, then inspects the
 * Parse user, the toasts, the watch's data items, the alarm and the local database. Most tests log
 * out of Parse, build the activity, idle, and read the activity it started next; routeOf wraps
 * that read for the routing checks. The sign-in flows go through addGoogleAccount and
 * signInThroughChooser, and a watch client gathers the data items the phone puts.
 */
package com.torberia.android.screen;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.AccountChooserActivity;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.wearable.DataMap;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.AlcoholTrackerApp;
import com.torberia.android.R;
import com.torberia.android.db.DBCalls;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The first test checks that this context is the app's own Application subclass.
     */
    private Context app = RuntimeEnvironment.getApplication();

    /** Launches LoginActivity; returns the class name of the screen it moved on to, or null. */
    private static String routeOf(ActivityController<LoginActivity> c) {
        idle();
        // A null intent means LoginActivity stayed on its sign-in screen.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startSetsUpParseAndRoutesByCurrentUser() {
        assertTrue(app instanceof AlcoholTrackerApp);
        // An _Installation row already exists, so app start has registered with Parse before any
        // activity runs.
        assertFalse(new ParseQuery<>("_Installation").find().isEmpty());

        ParseUser.logOut();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.btn_fragment_login_sign_in).getVisibility());
        // With no user, the button shows and no screen is started.
        assertNull(routeOf(c));

        // Each case gets a fresh LoginActivity: signedUpUser(true) routes to Home, and false
        // routes to first settings.
        signedUpUser(true);
        assertEquals(HomeActivity.class.getName(), routeOf(Robolectric.buildActivity(LoginActivity.class).setup()));
        signedUpUser(false);
        assertEquals(LoginSettingsActivity.class.getName(), routeOf(Robolectric.buildActivity(LoginActivity.class).setup()));
    }

    @Test
    public void newGooglePlusUserSignsUpTellsWatchAndGoesToFirstSettings() throws Exception {
        ParseUser.logOut();
        // A fresh address on each run keeps the sign-up from matching an existing Parse user.
        addGoogleAccount("ann.lee." + System.nanoTime() + "@gmail.com");
        Map<String, DataMap> watchItems = new HashMap<>();
        // watch() fills watchItems with what the phone puts, keyed by data item path.
        GoogleApiClient watch = watch(watchItems);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        idle();

        signInThroughChooser(login);
        // Sign-up is asynchronous; the activity finishing marks its end.
        idleUntil(login::isFinishing);

        assertEquals(LoginSettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ParseUser user = ParseUser.getCurrentUser();
        // Google+ users get this username suffix, and the stored name has more text after the
        // person's name.
        assertTrue(user.getUsername().endsWith("_googleplus"));
        assertTrue(user.getString(UserUtil.KEY_NAME).startsWith("Ann Lee "));
        // Exactly one _User row has this username, so the sign-up made no duplicate.
        assertEquals(1, new ParseQuery<>("_User").whereEqualTo("username", user.getUsername()).find().size());
        assertEquals("Signed up, welcome!", ShadowToast.getTextOfLatestToast());
        // The phone told the watch the user is logged in, put at least beverage 0, and scheduled
        // an alarm.
        assertTrue(watchItems.get("/user_state").getBoolean("is_user_logged"));
        assertTrue(watchItems.containsKey("/beverage/0"));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        c.pause().stop().destroy();
        watch.disconnect();
    }

    @Test
    public void returningUserGetsParseBeveragesInPlaceOfLocalOnesAndGoesHome() throws Exception {
        ParseUser.logOut();
        addGoogleAccount("bo.kim." + System.nanoTime() + "@gmail.com");
        // Running the chooser selects the account, so the Plus client below can connect and read
        // the person.
        Robolectric.buildActivity(AccountChooserActivity.class).setup();
        GoogleApiClient plus = new GoogleApiClient.Builder(app).addApi(Plus.API).build();
        plus.blockingConnect();
        Person person = Plus.PeopleApi.getCurrentPerson(plus);
        plus.disconnect();
        // The user signs up from the same Google+ person, then logs out, so LoginActivity must
        // recognise them on its own.
        ParseUser user = UserUtil.createParseUserFromGooglePlus(person);
        user.signUpInBackground(e -> { });
        idle();
        ParseUser.logOut();
        // A beer saved for this user on Parse and a wine stored only locally; after login the DB
        // should hold just the beer.
        Beverage remote = new Beverage(0.05, 500, FluidUnitEnum.ML, BeverageType.BEER, user.getObjectId());
        remote.generateUniqueId();
        remote.saveEventuallyParseObject();
        DatabaseHelperORM db = db();
        Beverage local = new Beverage(0.12, 200, FluidUnitEnum.ML, BeverageType.WINE, user.getObjectId());
        storeInDb(db, local);

        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        idleUntil(c.get()::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        // Exactly one row survives, and its unique id is the Parse beer's, so the local wine was
        // replaced.
        List<Beverage> stored = DBCalls.getBeverages(db, user.getObjectId(), -1, -1, null, true, -1, -1);
        assertEquals(1, stored.size());
        assertEquals(remote.getUniqueId(), stored.get(0).getUniqueId());
        // Releases the helper that db() took.
        OpenHelperManager.releaseHelper();
        c.pause().stop().destroy();
    }

    @Test
    public void withoutGoogleAccountSignInStopsAndButtonWorksAgain() throws Exception {
        ParseUser.logOut();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        idle();

        // No Google account was added, so the chooser has nothing to pick and sign-in stops.
        signInThroughChooser(login);
        idle();

        assertTrue(login.findViewById(R.id.btn_fragment_login_sign_in).isEnabled());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.ll_activity_login_progress).getVisibility());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(login.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void withoutConnectionSignInShowsMessage() {
        ParseUser.logOut();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();

        c.get().findViewById(R.id.btn_fragment_login_sign_in).performClick();

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // No intent sender was launched, so the Google sign-in flow never started.
        assertNull(shadowOf(c.get()).getLastIntentSenderRequest());
        c.pause().stop().destroy();
    }
}
