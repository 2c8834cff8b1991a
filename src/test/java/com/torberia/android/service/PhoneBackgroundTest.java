/*
 * Covers the phone's background work under Robolectric: the BAC alarm service and its
 * notification, the flush of queued deletes on connectivity, drinks sent from the watch through
 * WearService, and the notification action that opens the watch app. addDrink puts a backdated
 * beer in the DB and on Parse. notificationAfterAlarm schedules the alarm and runs its service on
 * the alarm's own intent. runListener takes the data-layer service start out of the app's
 * started-service queue. Queries by unique_id check the Parse server or its local datastore.
 */
package com.torberia.android.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torberia.android.R;
import com.torberia.android.db.DBCalls;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.preference.UserPreferences;
import com.torberia.android.screen.HomeActivity;
import com.torberia.android.screen.InitialActivity;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.model.SharedBeverage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import static com.torberia.android.SharedSteps.connectedWatchClient;
import static com.torberia.android.SharedSteps.db;
import static com.torberia.android.SharedSteps.drinkInDbAndOnParse;
import static com.torberia.android.SharedSteps.idle;
import static com.torberia.android.SharedSteps.idleUntil;
import static com.torberia.android.SharedSteps.signedUpUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the BAC notification, pending deletes, drinks from the watch and opening the watch app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // a positive BAC posts notification 1001 with the BAC and the watch action.
    @Test
    public void alarmWithDrinksShowsBacNotification() {
        signedUpUser(true);
        addDrink(ParseUser.getCurrentUser().getObjectId(), 30);
        Notification n = notificationAfterAlarm();
        assertNotNull(n);
        // The regex pins the format to a leading 0, a point and digits, e.g. "Your BAC is 0.034%".
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Your BAC is 0\\.\\d+%"));
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(n).getActions();
        // The watch action is first among the wearable extender's actions.
        assertEquals("Add drink", actions.get(0).title.toString());
    }

    // zero BAC cancels the alarm and marks it stopped; with no user nothing happens.
    @Test
    public void alarmAtZeroCancelsAndWithoutUserDoesNothing() {
        signedUpUser(true);
        // With no drinks the BAC is zero: no notification, the alarm is cancelled and the started
        // flag is cleared.
        assertNull(notificationAfterAlarm());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(UserPreferences.isAlarmStarted(app));

        ParseUser.logOut();
        // notificationAfterAlarm schedules the alarm again; with no user, the service leaves that
        // alarm and the flag in place.
        assertNull(notificationAfterAlarm());
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertTrue(UserPreferences.isAlarmStarted(app));
    }

    // once connected, queued deletes leave Parse (server and local datastore) and the queue empties.
    @Test
    public void connectivityDeletesQueuedObjects() {
        String user = signedUpUser(true).getObjectId();
        // queued is 10 minutes old and kept is 20; only queued goes into the delete table.
        Beverage queued = addDrink(user, 10), kept = addDrink(user, 20);
        DatabaseHelperORM db = db();
        try {
            queued.toObjectForDelete().createOrUpdate(db);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network is kept so it can be restored after going offline.
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            // While offline, the broadcast leaves the one queued delete in place.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(1, DBCalls.getAllObjectsForDelete(db).size());

            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Back online, the same broadcast empties the queue.
            idleUntil(() -> DBCalls.getAllObjectsForDelete(db).isEmpty());
        } finally {
            // Releases db()'s helper even when an assertion fails.
            OpenHelperManager.releaseHelper();
        }
        // queued is gone from both the server and the local datastore while kept remains, so only
        // queued rows are deleted.
        assertTrue(parseBevs(queued, false).isEmpty());
        assertTrue(parseBevs(queued, true).isEmpty());
        assertEquals(1, parseBevs(kept, false).size());
    }

    // a drink sent from the watch is saved (DB, Parse) and shown by Home's graph.
    @Test
    public void drinkFromWatchIsSavedAndShownOnHome() {
        String user = signedUpUser(true).getObjectId();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView bac = home.get().findViewById(R.id.tv_fragment_graph_bac_2);
        // Home shows "0" before anything is added; waiting for it makes the later change
        // detectable.
        idleUntil(() -> "0".equals(bac.getText().toString()));
        GoogleApiClient watch = connectedWatchClient();
        try {
            // From the watch client, the first connected node is the phone.
            String phone = Wearable.NodeApi.getConnectedNodes(watch).await().getNodes().get(0).getId();
            // The drink travels as a bundle, turned into DataMap bytes for the message body.
            SharedBeverage shot = new SharedBeverage(0, 0.4, 40, FluidUnitEnum.ML, BeverageType.SHOT);
            Wearable.MessageApi.sendMessage(watch, phone, "/add_beverage_from_wear",
                    DataMap.fromBundle(shot.toBundle()).toByteArray());
            // Sending only queues a start of WearService; runListener runs it.
            ServiceController<WearService> service = runListener(WearService.class);
            idleUntil(() -> !"0".equals(bac.getText().toString()));
            service.destroy();
            List<Beverage> saved = DBCalls.getBeverages(home.get().getDbHelper(), user, -1, -1, null, true, -1, -1);
            assertEquals(BeverageType.SHOT, saved.get(0).getType());
            // One server row matches the saved drink's unique id.
            assertEquals(1, parseBevs(saved.get(0), false).size());
        } finally {
            watch.disconnect();
            home.pause().stop().destroy();
        }
    }

    // with no user the watch's drink is dropped.
    @Test
    public void drinkFromWatchWithoutUserIsDropped() {
        ParseUser.logOut();
        GoogleApiClient watch = connectedWatchClient();
        try {
            String to = Wearable.NodeApi.getConnectedNodes(watch).await().getNodes().get(0).getId();
            SharedBeverage beer = new SharedBeverage(0, 0.05, 500, FluidUnitEnum.ML, BeverageType.BEER);
            Wearable.MessageApi.sendMessage(watch, to, "/add_beverage_from_wear", DataMap.fromBundle(beer.toBundle()).toByteArray());
            // Counted after the send but before WearService runs, so any save would raise the
            // count.
            int before = new ParseQuery<>("Beverage").find().size();
            runListener(WearService.class).destroy();
            idle();
            assertEquals(before, new ParseQuery<>("Beverage").find().size());
        } finally {
            watch.disconnect();
        }
    }

    // the notification's watch action sends /start_wear_app; the watch's listener opens InitialActivity.
    @Test
    public void watchActionOpensWatchApp() throws Exception {
        signedUpUser(true);
        addDrink(ParseUser.getCurrentUser().getObjectId(), 30);
        Notification n = notificationAfterAlarm();
        ServiceController<SendWearMessageService> sender = null;
        try {
            // Firing the action's PendingIntent starts SendWearMessageService, which then runs
            // from that intent.
            new NotificationCompat.WearableExtender(n).getActions().get(0).actionIntent.send();
            Intent send = shadowOf(app).getNextStartedService();
            sender = Robolectric.buildService(SendWearMessageService.class, send).create().startCommand(0, 1);
            // The watch-side listener takes /start_wear_app and starts InitialActivity.
            runListener(ReceiveWearMessageService.class).destroy();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(InitialActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            if (sender != null) {
                // Disconnects the service's private client by field name before destroy; renaming
                // the field breaks this.
                Field client = SendWearMessageService.class.getDeclaredField("mGoogleApiClient");
                client.setAccessible(true);
                ((GoogleApiClient) client.get(sender.get())).disconnect();
                sender.destroy();
            }
        }
    }

    /** A drink taken minutesAgo, in the DB and on Parse. */
    private Beverage addDrink(String userId, int minutesAgo) {
        // The L keeps the product long. 30 minutes gives 1,800,000 ms, and an int product would
        // overflow past about 35,791 minutes.
        return drinkInDbAndOnParse(userId, BeverageType.BEER, System.currentTimeMillis() - minutesAgo * 60000L);
    }

    private List<ParseObject> parseBevs(Beverage bev, boolean local) {
        ParseQuery<ParseObject> q = new ParseQuery<>("Beverage");
        q.whereEqualTo("unique_id", bev.getUniqueId());
        // With local true, the query reads Parse's local datastore instead of the server.
        return (local ? q.fromLocalDatastore() : q).find();
    }

    /** Sets the BAC alarm, runs the service on the alarm's intent and gives notification 1001. */
    private Notification notificationAfterAlarm() {
        ShowCurrentBACService.setupAlarm(app);
        // The alarm's PendingIntent holds the service intent, and running it directly takes the
        // place of waiting for the alarm.
        Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<ShowCurrentBACService> c =
                Robolectric.buildService(ShowCurrentBACService.class, alarm).create().startCommand(0, 1);
        // The service stops itself when done; waiting for that keeps the notification from being
        // read too early.
        idleUntil(() -> shadowOf(c.get()).isStoppedBySelf());
        c.destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when the service posted no notification with id 1001.
        return shadowOf(nm).getNotification(1001);
    }

    private org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs the started listener service of that class, as the data layer started it. */
    private <S extends android.app.Service> ServiceController<S> runListener(Class<S> type) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains started-service intents until one matches and discards the others; the
            // found[0] check stops before later intents are taken.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Built from the found intent, so the service sees what the data layer sent it.
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
    }
}
