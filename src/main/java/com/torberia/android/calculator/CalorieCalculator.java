/*
 * Estimates kilocalories from the alcohol in beverages by summing a per-beverage estimate over a
 * list.
 */
package com.torberia.android.calculator;

import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.FluidUnitEnum;

import java.util.List;

public class CalorieCalculator {

    public static double calculateCalories(List<Beverage> beverages) {
        double result = 0d;
        
        for (Beverage bev : beverages) {
            result += calculateCalories(bev);
        }
        
        return result;
    }
    
    // 0.8 - density of ethanol (g/ml).
    // 7 - kilocalories per gram of alcohol.
    public static double calculateCalories(Beverage beverage) {
        // Fluid given in ounces is converted to millilitres first. Example: 500 ml with percentAlc
        // 0.05 gives 500*0.05*0.8*7 = 140 kcal.
        double fluidMl = (beverage.getFluidUnit() == FluidUnitEnum.ML) ? beverage.getFluidValue() : BACCalculator.ounceToMl(beverage.getFluidValue());
        return fluidMl * beverage.getPercentAlc() * 0.8 * 7;
    }
    
    
}
