/*
 * Wraps the app's Google Analytics Tracker for a single screen, named by the fully qualified class
 * name of the activity or fragment that created it. The tracker is taken from the
 * AlcoholTrackerApp application. The host therefore has to run under that application class, and a
 * fragment must already be attached to an activity. sendScreenView and sendEvent build their hits
 * with HitBuilders and send them through that tracker.
 */
package com.torberia.android.model;

import android.app.Activity;
import android.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.AlcoholTrackerApp;

import java.util.Map;

public class MVPAnalytics
{
    private Tracker mTracker;
    private String mName;

    public MVPAnalytics(Activity activity)
    {
        mTracker = getTracker(activity);
        mName = activity.getClass().getName();
        init();
    }

    /**
     * Needs fragment.getActivity() to be non-null, which is why the fragment base classes create
     * this in onActivityCreated.
     */
    public MVPAnalytics(Fragment fragment)
    {
        mTracker = getTracker(fragment);
        mName = fragment.getClass().getName();
        init();
    }

    private Tracker getTracker(Activity activity)
    {
        return ((AlcoholTrackerApp) activity.getApplication()).getTracker();
    }

    private Tracker getTracker(Fragment fragment)
    {
        return ((AlcoholTrackerApp) fragment.getActivity().getApplication()).getTracker();
    }

    private void init()
    {

    }

    public void sendScreenView(boolean startNewSession)
    {
        // The screen name is set on the shared tracker, so later hits sent through it also carry
        // this name until it is changed.
        mTracker.setScreenName(mName);
        HitBuilders.AppViewBuilder appViewBuilder = new HitBuilders.AppViewBuilder();
        Map<String, String> map;
        if (startNewSession)
        {
            map = appViewBuilder.setNewSession().build();
        }
        else
        {
            map = appViewBuilder.build();
        }
        mTracker.send(map);
    }

    public void sendEvent(String category, String action, String label, Long value)
    {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        // Label and value are optional and are left off the hit when absent.
        if (TypeUtil.isStringNotNull(label))
        {
            eventBuilder.setLabel(label);
        }
        if (value != null)
        {
            eventBuilder.setValue(value);
        }
        mTracker.send(eventBuilder.build());
    }
}
