// Stand-in for Google Play services (Wearable API, the device link) in this build: one in-memory data layer
// between two paired devices, the phone and the watch, each one node that always sees the other as connected.
// Both apps are one APK here: a client whose Activity or Service runs in a ":watch" process (manifest) is on
// the watch, any other on the phone. A device's data items stay after the client that put them disconnects.
package com.google.android.gms.wearable;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wearable {
    public static final Api API = new Api("Wearable.API") {
        @Override
        public ConnectionResult onConnect(GoogleApiClient client) {
            join(client);
            return null;
        }

        @Override
        public void onDisconnect(GoogleApiClient client) {
            leave(client);
        }
    };
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static final Status OK = new Status(0, null);
    private static final Status NOT_CONNECTED = new Status(13, "Wearable client is not connected");
    private static final Node PHONE = new Node("phone");
    private static final Node WATCH = new Node("watch");
    private static final Map<GoogleApiClient, Node> connected = new LinkedHashMap<>();
    private static final Map<GoogleApiClient, List<DataApi.DataListener>> listeners = new HashMap<>();
    // Data items by node id + path.
    private static final Map<String, DataItem> items = new HashMap<>();

    private Wearable() {
    }

    private static synchronized void join(GoogleApiClient client) {
        Context context = client.getContext();
        String process = null;
        try {
            // A client whose context is neither an Activity nor a Service counts as the phone.
            if (context instanceof Activity) {
                process = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).processName;
            } else if (context instanceof Service) {
                process = context.getPackageManager().getServiceInfo(new ComponentName(context, context.getClass()), 0).processName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not a declared component: the phone's.
        }
        connected.put(client, device(process));
    }

    private static Node device(String process) {
        return process != null && process.endsWith(":watch") ? WATCH : PHONE;
    }

    private static Node other(Node device) {
        return device == PHONE ? WATCH : PHONE;
    }

    private static synchronized void leave(GoogleApiClient client) {
        connected.remove(client);
        listeners.remove(client);
    }

    /**
     * Returns false and registers nothing for a client that is not connected. Adding a listener
     * that is already registered moves it to the end instead of adding it twice.
     */
    static synchronized boolean listen(GoogleApiClient client, DataApi.DataListener listener, boolean add) {
        if (!connected.containsKey(client)) {
            return false;
        }
        List<DataApi.DataListener> own = listeners.computeIfAbsent(client, c -> new ArrayList<>());
        own.remove(listener);
        if (add) {
            own.add(listener);
        }
        return true;
    }

    static synchronized NodeApi.GetConnectedNodesResult nodes(GoogleApiClient client) {
        Node own = connected.get(client);
        return new NodeApi.GetConnectedNodesResult(own != null ? OK : NOT_CONNECTED,
                own != null ? Collections.singletonList(other(own)) : new ArrayList<>());
    }

    static synchronized DataApi.DataItemResult get(GoogleApiClient client, Uri uri) {
        if (!connected.containsKey(client)) {
            return new DataApi.DataItemResult(NOT_CONNECTED, null);
        }
        // The key is the node id followed by the path, so the phone and the watch can each hold an
        // item at the same path.
        return new DataApi.DataItemResult(OK, items.get(uri.getAuthority() + uri.getPath()));
    }

    static DataApi.DataItemResult put(GoogleApiClient client, PutDataRequest request) {
        final Node own;
        final DataItem item;
        synchronized (Wearable.class) {
            own = connected.get(client);
            if (own == null) {
                return new DataApi.DataItemResult(NOT_CONNECTED, null);
            }
            Uri uri = new Uri.Builder().scheme("wear").authority(own.getId()).path(request.path).build();
            item = new DataItem(uri, request.data);
            items.put(uri.getAuthority() + uri.getPath(), item);
        }
        // The other device's listeners, as registered when the change arrives on the main thread.
        onMain(() -> {
            List<DataApi.DataListener> targets = new ArrayList<>();
            synchronized (Wearable.class) {
                for (Map.Entry<GoogleApiClient, List<DataApi.DataListener>> e : listeners.entrySet()) {
                    if (connected.get(e.getKey()) != own) {
                        targets.addAll(e.getValue());
                    }
                }
            }
            for (DataApi.DataListener listener : targets) {
                listener.onDataChanged(new DataEventBuffer(
                        Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
            }
        });
        // The result is ready at once, and listeners hear of the change only after the main thread
        // runs the posted task.
        return new DataApi.DataItemResult(OK, item);
    }

    // Starts the target device's WearableListenerServices, as the system would, with the message in the intent.
    static Status send(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        final Node own;
        synchronized (Wearable.class) {
            own = connected.get(client);
            // Only the other device's id is accepted as a target; the sender's own id fails as
            // well.
            if (own == null || !other(own).getId().equals(nodeId)) {
                return own == null ? NOT_CONNECTED : new Status(4000, "Target node not connected: " + nodeId);
            }
        }
        final Context context = client.getContext();
        onMain(() -> {
            Intent query = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                    .setPackage(context.getPackageName());
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
                // Services that run in the sender's own device process are skipped, so a message
                // only reaches the other device.
                if (device(info.serviceInfo.processName) == own) {
                    continue;
                }
                Intent start = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                        .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                        .putExtra(WearableListenerService.EXTRA_PATH, path)
                        .putExtra(WearableListenerService.EXTRA_DATA, data)
                        .putExtra(WearableListenerService.EXTRA_SOURCE_NODE, own.getId());
                context.startService(start);
            }
        });
        return OK;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
