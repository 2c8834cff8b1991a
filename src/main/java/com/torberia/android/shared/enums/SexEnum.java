/*
 * Pairs each sex value with a numeric index and a string resource id, and maps an index back to
 * its value.
 */
package com.torberia.android.shared.enums;

import com.torberia.android.shared.R;

/** Enums for sex
 */
public enum SexEnum {

	MALE(1,R.string.sex_unit_male),
	FEMALE(2,R.string.sex_unit_female);
	
	private int index;
	private int nameResId;
	
	SexEnum(int index,int nameResId) {
		this.index=index;
		this.nameResId=nameResId;
	}
	
	public int getIndex() { return index; }
	public int getNameResId() { return nameResId; }
	
	public static SexEnum findByIndex(int index) {
		
		SexEnum sexEnum;
		
		switch(index) {
		// default falls through into case 1, so any index other than 2, such as 0, yields MALE.
		default :
		case 1 :
			sexEnum=SexEnum.MALE;
			break;
		case 2 :
			sexEnum=SexEnum.FEMALE;
			break;
		}
		
		return sexEnum;
		
	}
	
}
