/*
 * Pairs each fluid unit with a numeric index and a string resource id, and maps an index back to
 * its unit.
 */
package com.torberia.android.shared.enums;

import com.torberia.android.shared.R;

/** Enums for fluid units
 */
public enum FluidUnitEnum {

	OUNCE(1,R.string.fluid_unit_ounces),
	ML(2,R.string.fluid_unit_ml);
	
	private int index;
	private int nameResId;
	
	FluidUnitEnum(int index,int nameResId) {
		this.index=index;
		this.nameResId=nameResId;
	}
	
	public int getIndex() { return index; }
	public int getNameResId() { return nameResId; }
	
	public static FluidUnitEnum findByIndex(int index) {
		
		FluidUnitEnum fluidUnitEnum;
		
		switch(index) {
		// default sits above case 1 and falls through into it, so any index other than 2, such as
		// 0 or 3, yields OUNCE.
		default :
		case 1 :
			fluidUnitEnum=FluidUnitEnum.OUNCE;
			break;
		case 2 :
			fluidUnitEnum=FluidUnitEnum.ML;
			break;
		}
		
		return fluidUnitEnum;
		
	}
	
}
