// Stand-in for Google Play services (Wearable messages) in this build: a message to a connected node starts
// the app's WearableListenerServices with it.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class MessageApi {
    public static final class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
                                                        byte[] data) {
        return new PendingResult<>(new SendMessageResult(Wearable.send(client, nodeId, path, data)));
    }
}
