/*
 * A number that steps up or down by a fixed amount and prints itself with a unit suffix.
 * fromBeverage builds one beverage's editable pair, alcohol first and fluid second, and callers
 * read the edited numbers back by those positions.
 */
package com.torberia.android.model;

import android.content.Context;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.shared.model.SharedBeverage;

import java.util.ArrayList;
import java.util.List;

public class ValueSwitcher {

    private double value;
    private String unit;
    private double increaseBy;

    // *******************************************************************************************
    // region Create

    public ValueSwitcher(double initialValue, String unit, double increaseBy) {
        this.value = initialValue;
        this.unit = unit;
        this.increaseBy = increaseBy;
    }

    // endregion Create
    // *******************************************************************************************
    // region Public functions

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getIncreaseBy() {
        return increaseBy;
    }

    public void setIncreaseBy(double increaseBy) {
        this.increaseBy = increaseBy;
    }

    public void increase() {
        value += increaseBy;
    }

    public void decrease() {
        value -= increaseBy;
        // Clamped rather than rejected: a value of 3 with a step of 5 becomes 0, not -2.
        if (value < 0) value = 0;
    }

    public double getCurrentValue() {
        return value;
    }

    public String getCurrentValueFormatted() {
        return TypeUtil.getNicelyStringDouble(value) + unit;
    }

    public static List<ValueSwitcher> fromBeverage(Context context, SharedBeverage bev) {
        List<ValueSwitcher> res = new ArrayList<>();
        // Alcohol is stored as a fraction and shown as a percentage, so 0.05 becomes 5.0, stepped
        // by 1.
        res.add(new ValueSwitcher(bev.getPercentAlc() * 100, "%", 1));
        // Position 1 holds the fluid amount, stepped by 5 and labelled with the localized name of
        // its unit.
        res.add(new ValueSwitcher(bev.getFluidValue(), context.getString(bev.getFluidUnit().getNameResId()), 5));
        return res;
    }

    // endregion Public functions
}
