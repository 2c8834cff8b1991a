package com.torberia.android.shared.constant;

/**
 * Intent action names. A receiver matching the old string stops firing if a value changes.
 */
public class ActionConstants {
	
	/** Open intent's related action.
	 */
	public static final String OPEN_INTENT_ACTION="torberia_open_intent_action";

	
	
}
