/*
 * Callback contract that receives the Beverage a delete action concerns.
 */
package com.torberia.android.interfaces;

import com.torberia.android.model.Beverage;

public interface DeleteDrinkListener
{
    void onDeleteDrink(Beverage beverage);
}
