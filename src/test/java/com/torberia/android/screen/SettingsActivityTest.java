/*
 * Opens SettingsActivity from Home, hands its result back by hand, and checks both outcomes. A
 * saved weight (code 1001) makes Home recompute a lower BAC. Sign-out (code 1002) clears Parse,
 * Google+ and the watch's user state, then returns to LoginActivity. openSettings fills a one-slot
 * array with the intent it started, which receiveResult needs as the request.
 */
package com.torberia.android.screen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.AccountChooserActivity;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.wearable.DataMap;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static com.torberia.android.SharedSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedWeightComesBackToHomeAndGraphRecomputes() throws Exception {
        ParseUser user = signedUpUser(true);
        DatabaseHelperORM db = db();
        // A 200 ml shot at 0.4, taken 30 minutes ago (30 × 60000 = 1,800,000 ms), gives a positive
        // BAC to compare against.
        Beverage shot = new Beverage(0.4, 200, FluidUnitEnum.ML, BeverageType.SHOT, user.getObjectId());
        shot.setTimestamp(System.currentTimeMillis() - 30 * 60000);
        storeInDb(db, shot);
        // Released before Home opens, balancing db().
        OpenHelperManager.releaseHelper();
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        TextView bac = home.findViewById(R.id.tv_fragment_graph_bac_2);
        // Waits until the graph has printed a BAC.
        idleUntil(() -> bac.getText().length() > 0);
        double before = Double.parseDouble(bac.getText().toString());

        Intent[] started = new Intent[1];
        ActivityController<SettingsActivity> sc = openSettings(home, started);
        ((EditText) sc.get().findViewById(R.id.et_fragment_settings_weight)).setText("140");
        sc.get().findViewById(R.id.btn_fragment_settings_save).performClick();
        assertTrue(sc.get().isFinishing());
        // The code is passed to Home with receiveResult, which is what makes Home reload.
        assertEquals(1001, shadowOf(sc.get()).getResultCode());
        shadowOf(home).receiveResult(started[0], 1001, null);
        idle();

        assertEquals(140, ParseUser.getCurrentUser().getDouble("weight"), 0);
        // The assertion expects the saved weight of 140 to give a lower BAC than before.
        assertTrue(Double.parseDouble(bac.getText().toString()) < before);
        sc.pause().stop().destroy();
        hc.pause().stop().destroy();
    }

    @Test
    public void signOutClearsAccountTellsWatchAndShowsSignIn() throws Exception {
        signedUpUser(true);
        addGoogleAccount("cy.dean@gmail.com");
        // The chooser selects the account so sign-out has a Google+ account to clear.
        Robolectric.buildActivity(AccountChooserActivity.class).setup();
        Map<String, DataMap> watchItems = new HashMap<>();
        GoogleApiClient watch = watch(watchItems);
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = hc.get();
        Intent[] started = new Intent[1];
        ActivityController<SettingsActivity> sc = openSettings(home, started);

        sc.get().findViewById(R.id.btn_activity_settings_sign_out).performClick();
        idle();
        assertTrue(sc.get().isFinishing());
        assertEquals(1002, shadowOf(sc.get()).getResultCode());
        // Handing 1002 to Home runs its sign-out path, which finishes Home and starts
        // LoginActivity.
        shadowOf(home).receiveResult(started[0], 1002, null);

        assertNull(ParseUser.getCurrentUser());
        assertFalse(watchItems.get("/user_state").getBoolean("is_user_logged"));
        GoogleApiClient plus = new GoogleApiClient.Builder(app).addApi(Plus.API).build();
        // A new Plus client needs sign-in again, so the account was cleared.
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, plus.blockingConnect().getErrorCode());
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, next).setup();
        idle();
        assertEquals(View.VISIBLE, lc.get().findViewById(R.id.btn_fragment_login_sign_in).getVisibility());
        // The new LoginActivity does not route on, because no Parse user is left.
        assertNull(shadowOf(lc.get()).getNextStartedActivity());
        lc.pause().stop().destroy();
        sc.pause().stop().destroy();
        hc.pause().stop().destroy();
        watch.disconnect();
    }
}
