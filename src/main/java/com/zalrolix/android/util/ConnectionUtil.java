/*
 * Checks for an active network and can show a short toast when there is none.
 */
package com.zalrolix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionUtil {
	
	/**
	 * True whenever the system reports an active network, even one that cannot reach the internet.
	 */
	public static boolean hasConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	
	public static boolean checkConnectionAndShowNotif(Context context) {
		return checkConnectionAndShowNotif(context, "You're not currently connected to the internet");
	}
	
	/**
	 * The toast appears only on a false result, and Toast needs a thread with a Looper, normally
	 * the UI thread.
	 */
	public static boolean checkConnectionAndShowNotif(Context context, String notif){
		boolean hasConnection = hasConnection(context);
		if (!hasConnection){
			Toast.makeText(context, notif, Toast.LENGTH_SHORT).show();
		}
		return hasConnection;
	}
	
}
