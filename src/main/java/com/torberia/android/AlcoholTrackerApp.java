/*
 * Application subclass that sets up the Parse client at process start: the local data store is
 * enabled before initialization, pushes open LoginActivity by default, and the device installation
 * is saved in the background. It also hands out Google Analytics trackers.
 */
package com.torberia.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torberia.android.screen.LoginActivity;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class AlcoholTrackerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable local data store.
        Parse.enableLocalDatastore(this);

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        PushService.setDefaultPushCallback(this, LoginActivity.class);

        ParseInstallation.getCurrentInstallation().saveEventually();
    }

    public synchronized Tracker getTracker() {
        // Each call builds a new Tracker from the app_tracker XML configuration; nothing is cached
        // between calls.
        return GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
    }

}
