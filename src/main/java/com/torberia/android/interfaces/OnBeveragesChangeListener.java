/*
 * Callback contract that receives the updated list of beverages after a change.
 */
package com.torberia.android.interfaces;

import com.torberia.android.model.Beverage;

import java.util.List;

public interface OnBeveragesChangeListener
{
    void onBeveragesChange(List<Beverage> beverages);
}
