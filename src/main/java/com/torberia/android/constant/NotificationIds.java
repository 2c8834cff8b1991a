/*
 * Holds the numeric id used for the current-BAC notification.
 */
package com.torberia.android.constant;

public class NotificationIds {

    public static final int SHOW_CURRENT_BAC = 1001;
}
