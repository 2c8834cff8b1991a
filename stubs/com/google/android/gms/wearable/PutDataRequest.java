// Stand-in for Google Play services (Wearable data requests) in this build: a path and the bytes to store.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
