/*
 * Converts a type to and from SharedBeverage, with the caller supplying the beverage index.
 */
package com.torberia.android.shared.interfaces;

import com.torberia.android.shared.model.SharedBeverage;

public interface SharedBeverageCompatible {
	public SharedBeverage toSharedBeverage(int beverageIndex);

	public void fromSharedBeverage(SharedBeverage content);
}
