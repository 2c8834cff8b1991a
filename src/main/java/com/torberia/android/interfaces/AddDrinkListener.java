/*
 * Callback contract that receives one Beverage when a drink is added.
 */
package com.torberia.android.interfaces;

import com.torberia.android.model.Beverage;

public interface AddDrinkListener
{
    void onAddDrink(Beverage beverage);
}
