package com.torberia.android.screen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseUser;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.util.UserUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the phone-screen tests: waiting for background work, made-up users, a listening watch. */
final class PhoneSteps {

    /** Runs the main looper, giving AsyncTasks time on their thread, until done holds (at most ~10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs up a fresh Parse user (the current user), with weight 70 kg, male, or no values at all. */
    static ParseUser signedUpUser(boolean withValues) {
        ParseUser user = new ParseUser();
        user.setUsername("user" + System.nanoTime());
        user.setPassword("pw");
        if (withValues) {
            UserUtil.setValues(user, 70, SexEnum.MALE, UnitsSystemEnum.INTERNATIONAL);
        }
        user.signUpInBackground(e -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** A connected watch node that keeps the data items the phone puts, by path. */
    static GoogleApiClient watch(final Map<String, DataMap> items) {
        GoogleApiClient watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        watch.blockingConnect();
        Wearable.DataApi.addListener(watch, events -> {
            for (DataEvent e : events) {
                items.put(e.getDataItem().getUri().getPath(), DataMapItem.fromDataItem(e.getDataItem()).getDataMap());
            }
        });
        return watch;
    }
}
