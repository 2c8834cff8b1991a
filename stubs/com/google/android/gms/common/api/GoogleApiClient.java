// Stand-in for Google Play services (GoogleApiClient) in this build: connects the added stand-in services
// in-process; connection callbacks are delivered on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The options are dropped here, whereas the library hands them to the service.
         */
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api api, O options) {
            return addApi(api);
        }

        /**
         * The scope is ignored here, while the library client asks for each added scope when it
         * connects.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;
    private volatile boolean connecting;
    // Bumped by every connect, blockingConnect and disconnect, so a stale queued connect does nothing.
    private int attempt;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int mine = ++attempt;
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectionResult failure;
            synchronized (this) {
                if (mine != attempt) {
                    return;
                }
                failure = attach();
            }
            report(failure);
        });
    }

    /**
     * This stub may run on the main thread, while the library's blockingConnect throws
     * IllegalStateException there.
     */
    public ConnectionResult blockingConnect() {
        final ConnectionResult failure;
        synchronized (this) {
            if (connected) {
                return new ConnectionResult(ConnectionResult.SUCCESS, null);
            }
            attempt++;
            failure = attach();
        }
        new Handler(Looper.getMainLooper()).post(() -> report(failure));
        return failure != null ? failure : new ConnectionResult(ConnectionResult.SUCCESS, null);
    }

    public synchronized void disconnect() {
        attempt++;
        connecting = false;
        if (connected) {
            connected = false;
            for (Api api : apis) {
                api.onDisconnect(this);
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    // Caller holds the lock. Connects every service, or none when one refuses.
    private ConnectionResult attach() {
        connecting = false;
        for (int i = 0; i < apis.size(); i++) {
            ConnectionResult failure = apis.get(i).onConnect(this);
            if (failure != null) {
                for (int j = 0; j < i; j++) {
                    apis.get(j).onDisconnect(this);
                }
                return failure;
            }
        }
        connected = true;
        return null;
    }

    private void report(ConnectionResult failure) {
        if (failure == null) {
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(failure);
            }
        }
    }
}
