// Stand-in for com.parse.Parse (parse-android): set-up of the in-process Parse replacement.
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Parse {

    static volatile boolean localDatastore;

    public static void enableLocalDatastore(Context context) {
        localDatastore = true;
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        // The store lives in this process, so there is no server to reach with the keys.
    }

    /** Callbacks of the *InBackground calls run on the main thread, as in Parse. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
