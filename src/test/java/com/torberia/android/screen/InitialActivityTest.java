package com.torberia.android.screen;

import android.app.Application;
import android.content.Intent;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;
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

import java.util.Arrays;
import java.util.List;

import static com.torberia.android.SharedSteps.idle;
import static com.torberia.android.SharedSteps.idleUntil;
import static com.torberia.android.SharedSteps.signedUpUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 and J18: the watch app from InitialActivity, with the phone's side put in the data layer by WearApiUtil. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GoogleApiClient phone;
    private ActivityController<InitialActivity> watch;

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
    public void showsOneRowPerPhoneBeverageWithItsActionPage() {
        phoneSignedIn(true);
        startWatch();
        assertEquals("Beer|500 ml|5%|Add", screen());
        page(0, 1);
        assertEquals("Change", screen());
        page(1, 0);
        assertEquals("Wine|200 ml|12%|Add", screen());
    }

    @Test
    public void changedBeverageUpdatesTheGridAndSignOutShowsTheMessagePage() {
        phoneSignedIn(true);
        startWatch();
        Beverage shot = new Beverage(0.4, 40, FluidUnitEnum.ML, BeverageType.SHOT, "u");
        Wearable.DataApi.putDataItem(phone, WearApiUtil.getBeverageRequest(shot.toSharedBeverage(0), 0));
        idleUntil(() -> screen().startsWith("Shot"));
        assertEquals("Shot|40 ml|40%|Add", screen());

        Wearable.DataApi.putDataItem(phone, WearApiUtil.getUserStateRequest(false));
        idleUntil(() -> screen().startsWith("Not signed in"));
    }

    @Test
    public void signedOutPhoneShowsTheMessagePage() {
        phoneSignedIn(false);
        watch = Robolectric.buildActivity(InitialActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals("Not signed in|Sign in on your phone to see your beverages here.", screen());
    }

    @Test
    public void editedBeverageGoesToThePhonesWearService() {
        ParseUser user = signedUpUser(false);
        phoneSignedIn(true);
        startWatch();
        page(0, 1).findViewById(R.id.fl_fragment_action_beverage).performClick();

        Intent open = shadowOf(watch.get()).getNextStartedActivity();
        ActivityController<ChangeBeverageActivity> change = Robolectric.buildActivity(ChangeBeverageActivity.class, open).setup();
        idle();
        ListView rows = change.get().findViewById(R.id.wlv_activity_change_beverage);
        rows.getChildAt(0).findViewById(R.id.tv_item_value_switcher_increase).performClick();
        rows.getChildAt(1).findViewById(R.id.tv_item_value_switcher_decrease).performClick();
        rows.getChildAt(2).findViewById(R.id.tv_item_value_switcher_ok).performClick();
        assertTrue(change.get().isFinishing());

        shadowOf(watch.get()).receiveResult(open, shadowOf(change.get()).getResultCode(), shadowOf(change.get()).getResultIntent());
        change.pause().stop().destroy();
        idle();
        assertEquals("OK", informed());
        assertTrue(screen().startsWith("Beer|"));

        Intent message;
        do {
            message = shadowOf(app).getNextStartedService();
        } while (!message.getComponent().getClassName().equals(WearService.class.getName()));
        ServiceController<WearService> service = Robolectric.buildService(WearService.class, message).create().startCommand(0, 1);
        ParseQuery<ParseObject> saved = ParseQuery.<ParseObject>getQuery(Beverage.CLASS_NAME).whereEqualTo("user_id", user.getObjectId());
        idleUntil(() -> !saved.find().isEmpty());
        service.destroy();
        ParseObject bev = saved.find().get(0);
        assertEquals(0.06, bev.getDouble("percent_alc"), 1e-9);
        assertEquals(495, bev.getDouble("fluid_value"), 1e-9);
        assertEquals(BeverageType.BEER.getIndex(), bev.getInt("type"));
    }

    @Test
    public void noConnectedPhoneShowsTheFailure() {
        phoneSignedIn(true);
        startWatch();
        phone.disconnect();
        gvp().findViewById(R.id.btn_fragment_beverage_add).performClick();
        idle();
        assertEquals("Failed", informed());
    }

    /** A connected phone client built as WearClientFragment builds it; WearApiUtil puts the beverages and the user state. */
    private void phoneSignedIn(boolean logged) {
        phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        idle();
        List<Beverage> bevs = Arrays.asList(new Beverage(0.05, 500, FluidUnitEnum.ML, BeverageType.BEER, "u"),
                new Beverage(0.12, 200, FluidUnitEnum.ML, BeverageType.WINE, "u"));
        boolean[] sent = {false};
        WearApiUtil.sendBeveragesInBackground(app, phone, bevs, null, result -> sent[0] = result == null);
        idleUntil(() -> sent[0]);
        Wearable.DataApi.putDataItem(phone, WearApiUtil.getUserStateRequest(logged));
        idle();
    }

    private void startWatch() {
        watch = Robolectric.buildActivity(InitialActivity.class).setup();
        idleUntil(() -> screen().startsWith("Beer"));
    }

    private GridViewPager gvp() {
        return watch.get().findViewById(R.id.gvp_initial);
    }

    private GridViewPager page(int row, int column) {
        gvp().setCurrentItem(row, column);
        idle();
        return gvp();
    }

    private String screen() {
        idle();
        return text(gvp());
    }

    private String informed() {
        InformFragment inform = (InformFragment) watch.get().getFragmentManager().findFragmentByTag(InformFragment.BASIC_TAG);
        return ((TextView) inform.getDialog().findViewById(R.id.tv_fragment_inform_message)).getText().toString();
    }

    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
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
