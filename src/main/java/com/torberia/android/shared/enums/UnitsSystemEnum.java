/*
 * Pairs each units system with a numeric index and a string resource id, and maps an index back to
 * its system.
 */
package com.torberia.android.shared.enums;

import com.torberia.android.shared.R;

/** Enums for units system
 */
public enum UnitsSystemEnum {

	IMPERIAL(1,R.string.units_imperial),
	INTERNATIONAL(2,R.string.units_international);
	
	private int index;
	private int nameResId;
	
	UnitsSystemEnum(int index,int nameResId) {
		this.index=index;
		this.nameResId=nameResId;
	}
	
	public int getIndex() { return index; }
	public int getNameResId() { return nameResId; }
	
	public static UnitsSystemEnum findByIndex(int index) {
		
		UnitsSystemEnum unitsSystemEnum;
		
		switch(index) {
		// default sits above case 1 and falls through into it, so any index other than 2, such as
		// 0 or 5, yields IMPERIAL.
		default :
		case 1 :
			unitsSystemEnum=UnitsSystemEnum.IMPERIAL;
			break;
		case 2 :
			unitsSystemEnum=UnitsSystemEnum.INTERNATIONAL;
			break;
		}
		
		return unitsSystemEnum;
		
	}
	
}
