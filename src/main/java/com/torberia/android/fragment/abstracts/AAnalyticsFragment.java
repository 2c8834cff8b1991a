/*
 * Base fragment that builds its MVPAnalytics in onActivityCreated, because the tracker is reached
 * through the host activity's application, then sends a screen view on every start.
 */
package com.torberia.android.fragment.abstracts;

import android.app.Fragment;
import android.os.Bundle;

import com.torberia.android.model.MVPAnalytics;

public abstract class AAnalyticsFragment extends Fragment
{
    protected MVPAnalytics mAnalytics;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //set mAnalytics
        mAnalytics = new MVPAnalytics(this);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        mAnalytics.sendScreenView(false);
    }
}
