/*
 * Pairs each weight unit with a numeric index and a string resource id, and maps an index back to
 * its unit.
 */
package com.torberia.android.shared.enums;

import com.torberia.android.shared.R;

/** Enums for weight units
 */
public enum WeightUnitEnum {

	KG(1,R.string.weight_unit_kg),
	LBS(2,R.string.weight_unit_lbs);
	
	private int index;
	private int nameResId;
	
	WeightUnitEnum(int index,int nameResId) {
		this.index=index;
		this.nameResId=nameResId;
	}
	
	public int getIndex() { return index; }
	public int getNameResId() { return nameResId; }
	
	public static WeightUnitEnum findByIndex(int index) {
		
		WeightUnitEnum weightUnitEnum;
		
		switch(index) {
		// default falls through into case 1, so any index other than 2, such as 0 or 3, yields KG.
		default :
		case 1 :
			weightUnitEnum=WeightUnitEnum.KG;
			break;
		case 2 :
			weightUnitEnum=WeightUnitEnum.LBS;
			break;
		}
		
		return weightUnitEnum;
		
	}
	
}
