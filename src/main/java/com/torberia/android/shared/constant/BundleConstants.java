package com.torberia.android.shared.constant;

/**
 * Bundle keys. The sender and the reader must both use the same constant.
 */
public class BundleConstants {
	
	/** User's login state bundle's key
	 */
	public static final String KEY_IS_USER_LOGGED="is_user_logged";
	
	/** Shared beverage bundle's key
	 */
	public static final String KEY_SHARED_BEVERAGE="shared_beverage";
	/**
	 * Holds several beverages, kept separate from the single-beverage key above.
	 */
	public static final String KEY_SHARED_BEVERAGES="shared_beverages";
	
}
