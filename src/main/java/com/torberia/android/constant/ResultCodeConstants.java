/*
 * Result codes that report changed user settings or a user log-out.
 */
package com.torberia.android.constant;

public class ResultCodeConstants {

    public static final int SUCCESS_CHANGED_USER_SETTINGS = 1001;
    public static final int USER_LOG_OUT = 1002;

}
