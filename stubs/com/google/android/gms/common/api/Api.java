// Stand-in for Google Play services (API descriptors) in this build. Each stand-in service (Wearable.API,
// Plus.API) overrides the two hooks GoogleApiClient calls when it connects and disconnects.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api {
    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    // Returns null when the client may use this service, else why it may not.
    public ConnectionResult onConnect(GoogleApiClient client) {
        return null;
    }

    public void onDisconnect(GoogleApiClient client) {
    }

    @Override
    public String toString() {
        return name;
    }
}
