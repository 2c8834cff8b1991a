/*
 * Defines four fixed path strings, each starting with a slash, grouped under one comment as sync
 * paths; nothing here computes or checks them.
 */
package com.torberia.android.shared.constant;

public class WearApiConstants {

	
	/** Sync paths
	 */
	public static final String PATH_USER_STATE="/user_state";
	public static final String PATH_BEVERAGE="/beverage";
	public static final String PATH_ADD_BEVERAGE_FROM_WEAR="/add_beverage_from_wear";
	public static final String PATH_START_WEAR_APP="/start_wear_app";
	
}
