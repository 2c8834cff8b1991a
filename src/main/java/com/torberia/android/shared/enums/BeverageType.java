/*
 * Describes each beverage type with an index, a name string resource, a large and a small
 * drawable, an alcohol fraction and a default amount with its unit. findByIndex turns an index
 * back into a constant, and getAllTypes lists the constants in declaration order.
 */
package com.torberia.android.shared.enums;

import com.torberia.android.shared.R;

/** Beverage type object definition.
 */
public enum BeverageType {

	// BEVERAGES DETAILS FORMAT ( index , name string res , image , small image , percent of alc , fluid value , value unit ) ---
	WINE(1,R.string.beverage_wine,R.drawable.ic_beverage_wine,R.drawable.ic_beverage_wine_small,0.12,200,FluidUnitEnum.ML) ,
	BEER(2,R.string.beverage_beer, R.drawable.ic_beverage_beer, R.drawable.ic_beverage_beer_small, 0.05, 500, FluidUnitEnum.ML) ,
	LIGHT_BEER(3, R.string.beverage_light_beer, R.drawable.ic_beverage_light_beer, R.drawable.ic_beverage_light_beer_small,0.04, 500, FluidUnitEnum.ML) ,
	COCKTAIL(4, R.string.beverage_cocktail, R.drawable.ic_beverage_coctail, R.drawable.ic_beverage_coctail_small, 0.13, 150, FluidUnitEnum.ML) ,
	SHOT(5, R.string.beverage_shot, R.drawable.ic_beverage_shot, R.drawable.ic_beverage_shot_small, 0.40, 40, FluidUnitEnum.ML) ;
	
	private int index;
	private int stringResId;
	private int iconResId;
	private int smallIconResId;
	/**
	 * Held as a fraction rather than a whole percent: WINE stores 0.12, and its fluidValue of 200
	 * goes with the ML unit.
	 */
	private double percentAlc;
	private double fluidValue;
	private FluidUnitEnum fluidUnit;
	
	BeverageType(int index,int stringResId,int iconResId,int smallIconResId,double percentAlc,double fluidValue,FluidUnitEnum fluidUnit) {
		this.index=index;
		this.stringResId = stringResId;
		this.iconResId = iconResId;
		this.smallIconResId = smallIconResId;
		this.percentAlc = percentAlc;
		this.fluidValue = fluidValue;
		this.fluidUnit = fluidUnit;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getStringResId() {
		return stringResId;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	
	public int getSmallIconResId() {
		return smallIconResId;
	}
	
	public double getPercentAlc() {
		return percentAlc;
	}
	
	public double getFluidValue() {
		return fluidValue;
	}
	
	public FluidUnitEnum getFluidUnit() {
		return fluidUnit;
	}
	
	/**
	 * Indexes 1 to 5 return the matching constant. Any other value, such as 0 or 6, falls back to
	 * WINE, so the result is never null. A new type needs its own unique index and its own case
	 * here.
	 */
	public static BeverageType findByIndex(int index) {
		BeverageType beverageType;
		
		switch(index) {
		case 1:
			beverageType= WINE;
			break;
		case 2:
			beverageType=BEER;
			break;
		case 3:
			beverageType=LIGHT_BEER;
			break;
		case 4:
			beverageType=COCKTAIL;
			break;
		case 5:
			beverageType=SHOT;
			break;
		default:
			beverageType=WINE;
			break;
		}
		
		return beverageType;
	}
	
	/** Static function to get all beverage types
	 */
	public static BeverageType[] getAllTypes() {
		// Builds a new array on each call, in the same order as the declarations, so a caller can
		// change it without affecting what other callers get.
		return new BeverageType[] {WINE,BEER,LIGHT_BEER,COCKTAIL,SHOT};
	}

}
