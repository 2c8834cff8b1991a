package com.torberia.android.util;

/**
 * Utility class for:
 * - A list of methods for constructing URLs to be used by the application
 */
public class UrlBuilder {

    public static String getShareUrl(String bacString, String caloriesString,
                                     String soberTimeString, String gPlusClientId) {
        return String.format("http://app.example/share.html?bac=%s&calories=%s&sober_time=%s&g_plus_client_id=%s",
                bacString, caloriesString, soberTimeString, gPlusClientId);
    }

}
