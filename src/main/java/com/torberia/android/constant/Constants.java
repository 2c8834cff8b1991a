/*
 * Shared app-wide constants: a debug switch, a look-back timestamp, local-broadcast action and
 * extra keys, and share and base web addresses.
 */
package com.torberia.android.constant;

import com.zalrolix.android.util.TimeUtil;

import java.util.Calendar;

public class Constants {

    public static final boolean IS_DEBUG = false;

    /**
     * Computed once when the class loads, from the Calendar.MONTH field and 3, so it stays fixed
     * for the whole life of the process.
     */
    public static final long LOOK_TIME_AGO_IN_MILLIS = TimeUtil.getTimeAgoInMillis(Calendar.MONTH, 3);

    public static final String LOCAL_BROADCAST_BUNDLE_BEVERAGE = "local_broadcast_bundle_beverage";
    public static final String LOCAL_BROADCAST_MESSAGE_ADD_DRINK = "local_broadcast_message_add_drink";
    public static final String LOCAL_BROADCAST_MESSAGE_REMOVE_DRINK = "local_broadcast_message_remove_drink";
    public static final String LOCAL_BROADCAST_MESSAGE_REMOTELY_ADD_DRINK = "local_broadcast_message_remotely_add_drink";
    public static final String LOCAL_BROADCAST_MESSAGE_CHANGED_USER_SETTINGS = "local_broadcast_message_changed_user_settings";

    /**
     * Format template whose four %s slots are filled in order with bac, calories, sober time and
     * client id.
     */
    public static final String SHARE_URL = "http://drinktracker.example/share.html?bac=%s&calories=%s&sober_time=%s&g_plus_client_id=%s";

    public static final String BASIC_URL = "http://drinktracker.example";

}
