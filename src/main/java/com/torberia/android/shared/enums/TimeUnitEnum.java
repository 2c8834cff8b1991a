package com.torberia.android.shared.enums;

/** Enums for time units
 */
public enum TimeUnitEnum {

	/**
	 * Carries no index, so any code relying on ordinal() breaks if these are reordered.
	 */
	MINUTE,
	HOUR
	
}
