// Stand-in for Google Play services (Wearable listener service) in this build: MessageApi.sendMessage starts
// the app's services that declare BIND_LISTENER_INTENT_ACTION, with the message in the intent's extras;
// each start delivers it to onMessageReceived on the main thread, then the service stops itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public static final String BIND_LISTENER_INTENT_ACTION = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_PATH = "com.google.android.gms.wearable.MESSAGE_PATH";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.MESSAGE_DATA";
    static final String EXTRA_SOURCE_NODE = "com.google.android.gms.wearable.MESSAGE_SOURCE_NODE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PATH)) {
            onMessageReceived(new MessageEvent(intent.getStringExtra(EXTRA_PATH),
                    intent.getByteArrayExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_SOURCE_NODE)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
