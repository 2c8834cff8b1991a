// Stand-in for Google Play services (Wearable nodes) in this build: one connected Wearable client.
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
