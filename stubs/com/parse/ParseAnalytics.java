// Stand-in for com.parse.ParseAnalytics (parse-android): records the app-opened events.
package com.parse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParseAnalytics {

    static final List<Intent> APP_OPENED = Collections.synchronizedList(new ArrayList<Intent>());

    /**
     * Recorded in memory only; Parse would send it.
     */
    public static void trackAppOpened(Intent intent) {
        APP_OPENED.add(intent);
    }
}
