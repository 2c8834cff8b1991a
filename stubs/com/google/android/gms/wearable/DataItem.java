// Stand-in for Google Play services (Wearable data items) in this build: wear://<node id><path> and the
// DataMap's bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }
}
