/*
 * Carries one beverage entry, made of an index, an alcohol fraction, a fluid amount with its unit,
 * and a type, and moves it through Android Parcels and Bundles. Both enums travel as the ints from
 * getIndex and come back through findByIndex, so each getIndex/findByIndex pair must agree. The
 * Bundle path is keyed by the KEY_ constants, while the Parcel path depends only on the order in
 * which fields are written and read.
 */
package com.torberia.android.shared.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.interfaces.BundleCompatible;

public class SharedBeverage implements Parcelable, BundleCompatible {
	public static final String KEY_INDEX = "index";
	public static final String KEY_PERCENT_ALC = "percent_alc";
	public static final String KEY_FLUID_VALUE = "fluid_value";
	public static final String KEY_FLUID_UNIT = "fluid_unit";
	public static final String KEY_TYPE = "type";

	private int index;
	/**
	 * Stored as a fraction: toDescription multiplies it by 100, so 0.05 is shown as 5%.
	 */
	private double percentAlc;
	private double fluidValue;
	private FluidUnitEnum fluidUnit;
	private BeverageType type;

	public SharedBeverage(int index, double percentAlc, double fluidValue, FluidUnitEnum fluidUnit, BeverageType type) {
		this.index = index;
		this.percentAlc = percentAlc;
		this.fluidValue = fluidValue;
		this.fluidUnit = fluidUnit;
		this.type = type;
	}

	public SharedBeverage(Bundle bundle) {
		this.fromBundle(bundle);
	}

	private SharedBeverage(Parcel in) {
		this.readFromParcel(in);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public double getPercentAlc() {
		return percentAlc;
	}

	public void setPercentAlc(double percentAlc) {
		this.percentAlc = percentAlc;
	}

	public double getFluidValue() {
		return fluidValue;
	}

	public void setFluidValue(double fluidValue) {
		this.fluidValue = fluidValue;
	}

	public FluidUnitEnum getFluidUnit() {
		return fluidUnit;
	}

	public void setFluidUnit(FluidUnitEnum fluidUnit) {
		this.fluidUnit = fluidUnit;
	}

	public BeverageType getType() {
		return type;
	}

	public void setType(BeverageType type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match readFromParcel exactly, because a Parcel has no keys.
		// fluidUnit and type must be non-null, since their getIndex is called.
		dest.writeInt(this.index);
		dest.writeDouble(this.percentAlc);
		dest.writeDouble(this.fluidValue);

		dest.writeInt(this.fluidUnit.getIndex());
		dest.writeInt(this.type.getIndex());
	}

	private void readFromParcel(Parcel in) {
		this.index = in.readInt();
		this.percentAlc = in.readDouble();
		this.fluidValue = in.readDouble();

		this.fluidUnit = FluidUnitEnum.findByIndex(in.readInt());
		this.type = BeverageType.findByIndex(in.readInt());
	}

	/**
	 * createFromParcel goes through the private Parcel constructor, which reads the fields back in
	 * the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public SharedBeverage[] newArray(int size) {
			return new SharedBeverage[size];
		}

		@Override
		public SharedBeverage createFromParcel(Parcel in) {
			return new SharedBeverage(in);
		}
	};

	@Override
	public void fromBundle(Bundle bundle) {
		// Missing keys read as Bundle defaults of 0 or 0.0, so an empty Bundle passes index 0 to
		// both findByIndex calls.
		this.index = bundle.getInt(KEY_INDEX);
		this.percentAlc = bundle.getDouble(KEY_PERCENT_ALC);
		this.fluidValue = bundle.getDouble(KEY_FLUID_VALUE);

		this.fluidUnit = FluidUnitEnum.findByIndex(bundle.getInt(KEY_FLUID_UNIT));
		this.type = BeverageType.findByIndex(bundle.getInt(KEY_TYPE));
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();

		bundle.putInt(KEY_INDEX, this.index);
		bundle.putDouble(KEY_PERCENT_ALC, this.percentAlc);
		bundle.putDouble(KEY_FLUID_VALUE, this.fluidValue);

		bundle.putInt(KEY_FLUID_UNIT, this.fluidUnit.getIndex());
		bundle.putInt(KEY_TYPE, this.type.getIndex());

		return bundle;
	}

	public String toDescription(Context context) {
		// With percentAlc 0.05 and fluidValue 330, this joins the formatted 5, "%, ", the
		// formatted 330 and the unit's localized name, with no space before the unit.
		return TypeUtil.getNicelyStringDouble(this.percentAlc * 100) + "%, " + TypeUtil.getNicelyStringDouble(this.fluidValue) + context.getString(fluidUnit.getNameResId());
	}
}
