// Stand-in for Google Play services (Wearable nodes) in this build: one device, the phone or the watch.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
