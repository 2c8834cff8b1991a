// Stand-in for Google Play services (Wearable data items) in this build; the items live in Wearable's
// in-process data layer.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult implements Result {
        private final Status status;
        private final DataItem item;

        DataItemResult(Status status, DataItem item) {
            this.status = status;
            this.item = item;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return item;
        }
    }

    DataApi() {
    }

    /**
     * Returns nothing here, unlike Play services, which returns a PendingResult of Status. A
     * listener added while the client is not connected is dropped without notice.
     */
    public void addListener(GoogleApiClient client, DataListener listener) {
        Wearable.listen(client, listener, true);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        Wearable.listen(client, listener, false);
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return new PendingResult<>(Wearable.put(client, request));
    }

    // A missing item gives a successful result whose item is null.
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(Wearable.get(client, uri));
    }
}
