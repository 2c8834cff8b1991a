// Stand-in for com.parse.PushService (parse-android, whose served build lacks
// setDefaultPushCallback): records the activity that opened pushes would start.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

    static volatile Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
