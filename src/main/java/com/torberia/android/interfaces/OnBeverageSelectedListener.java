/*
 * Contract through which a chosen shared beverage is handed to its listener.
 */
package com.torberia.android.interfaces;

import com.torberia.android.shared.model.SharedBeverage;

public interface OnBeverageSelectedListener {
    public void onBeverageSelect(SharedBeverage bev);
}
