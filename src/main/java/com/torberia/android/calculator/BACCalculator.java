/*
 * Estimates blood alcohol concentration from beverages, body weight, sex and elapsed time, and how
 * many hours remain until it reaches zero. Both public estimators prepare their inputs the same
 * way: they sum alcohol ounces over the beverages, convert kilograms to pounds and pick a ratio by
 * sex, then pass these to a private formula. calculateBACLevelAtTime splits a timestamped list
 * into drinking sessions and evaluates only the session that covers the requested moment.
 */
package com.torberia.android.calculator;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.TimeUnitEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;

import java.util.List;

public class BACCalculator {

    public static final double ALCOHOL_DISTRIBUTION_RATIO_MEN = 0.73;
    public static final double ALCOHOL_DISTRIBUTION_RATIO_WOMEN = 0.66;
    
    /**
     * Worked example: one 12 oz beverage at percentAlc 0.05 gives 0.6 oz, and a 180 lb male gives
     * a divisor of 131.4, so after 1 hour the result is 5.14*0.6/131.4 - 0.015, about 0.0235 -
     * 0.015 = 0.0085. The result is not clamped, so long periods give negative values.
     */
    public static double calculateBAC(List<Beverage> beverages, double weightValue, WeightUnitEnum weightUnit, SexEnum sex, double periodValue, TimeUnitEnum periodUnit) {
        double liqOuncesAlc = 0;
        for (Beverage bev : beverages) {
            // Any fluid unit other than ML is taken to be ounces already.
            liqOuncesAlc += calculateLiqOunces((bev.getFluidUnit() == FluidUnitEnum.ML) ? mlToOunce(bev.getFluidValue()) : bev.getFluidValue(),
                    bev.getPercentAlc());
        }
        
        double weightPounds;
        if (weightUnit == WeightUnitEnum.KG) {
            weightPounds = kgToPound(weightValue);
        } else {
            weightPounds = weightValue;
        }
       
        double alcDistrRatio;
        // Every sex value other than MALE, including null, gets the women ratio.
        if (sex == SexEnum.MALE) {
            alcDistrRatio = ALCOHOL_DISTRIBUTION_RATIO_MEN;
        } else {
            alcDistrRatio = ALCOHOL_DISTRIBUTION_RATIO_WOMEN;
        }
        
        // Any period unit other than MINUTE is used as hours unchanged.
        return realCalculateBAC(liqOuncesAlc, weightPounds, alcDistrRatio, (periodUnit == TimeUnitEnum.MINUTE) ? minutesToHrs(periodValue) : periodValue);
    }
    
    private static double realCalculateBAC(double liqOuncesAlc, double weightPounds, double alcDistrRatio, double periodHours) {        
        return ((5.14 * liqOuncesAlc / (weightPounds * alcDistrRatio)) - (0.015 * periodHours));
    }
    
    
    
    /**
     * Takes the same inputs as calculateBAC and returns the hours from the end of the given period
     * until the estimate reaches zero, which is negative once that point has passed.
     */
    public static double calculateSoberTimeLeftHrs(List<Beverage> beverages, double weightValue, WeightUnitEnum weightUnit, SexEnum sex, double periodValue, TimeUnitEnum periodUnit) {
        double liqOuncesAlc = 0;
        for (Beverage bev : beverages) {
            liqOuncesAlc += calculateLiqOunces((bev.getFluidUnit() == FluidUnitEnum.ML) ? mlToOunce(bev.getFluidValue()) : bev.getFluidValue(),
                    bev.getPercentAlc());
        }

        double weightPounds;
        if (weightUnit == WeightUnitEnum.KG) {
            weightPounds = kgToPound(weightValue);
        } else {
            weightPounds = weightValue;
        }

        double alcDistrRatio;
        if (sex == SexEnum.MALE) {
            alcDistrRatio = ALCOHOL_DISTRIBUTION_RATIO_MEN;
        } else {
            alcDistrRatio = ALCOHOL_DISTRIBUTION_RATIO_WOMEN;
        }

        return realCalculateSoberTimeLeftHrs(liqOuncesAlc, weightPounds, alcDistrRatio, (periodUnit == TimeUnitEnum.MINUTE) ? minutesToHrs(periodValue) : periodValue);
    }
    
    
    /**
     * calculate time left, returned in hours
     * @return - hours
     */
    private static double realCalculateSoberTimeLeftHrs(double liqOuncesAlc, double weightPounds, double alcDistrRatio, double periodHours) {
        double bacDropPerHour = 0.015;

        // Divides the peak estimate by the hourly drop, then subtracts the hours already elapsed.
        // With the 0.0235 peak from the calculateBAC example, this is about 1.56 hours in total,
        // so 0.56 hours remain after a one-hour period.
        return (((5.14 * liqOuncesAlc) / (weightPounds * alcDistrRatio)) / bacDropPerHour) - periodHours;
    }
    
    
    /**
     * Beverages must be ordered by timestamp, in the same milliseconds as timeSpecified. Returns 0
     * for an empty list or when timeSpecified comes before the first beverage.
     */
    public static double calculateBACLevelAtTime(List<Beverage> allBeverages, double weightValue, WeightUnitEnum weightUnit,
            SexEnum sex, long timeSpecified) {
        if (TypeUtil.isListEmpty(allBeverages)) {
            return 0;
        }

        // Index of the first beverage in the current session; it moves forward whenever the
        // session would be fully sober before the next beverage.
        int lastPositionSober = 0;
        Beverage curr = null, next = null;

        if (allBeverages.get(0).getTimestamp() <= timeSpecified) {                                          
            for (int i = 0, z = allBeverages.size(); i < z; i++) {
                curr = allBeverages.get(i);
                if (curr.getTimestamp() > timeSpecified) {
                    if (lastPositionSober == i) {
                        // already sober again before this beverage
                        return 0;
                    }
                    // Uses the beverages from the session start up to, but excluding, the first
                    // one after timeSpecified, with the period running from the session start to
                    // timeSpecified.
                    return calculateBAC(allBeverages.subList(lastPositionSober, i), weightValue, weightUnit, sex, ((timeSpecified - allBeverages.get(lastPositionSober).getTimestamp()) / 1000.0 / 60.0), TimeUnitEnum.MINUTE);
                }
                if (i < z - 1) {
                    next = allBeverages.get(i + 1); // set next beverage
                } else {
                    next = null;
                }

                if (next != null) { // the beverage is not the last one from the list
                    // Hours left after curr, computed from the session start with the time elapsed
                    // up to curr, converted to milliseconds so they can be added to the timestamp.
                    double soberTimeLeftMillis = calculateSoberTimeLeftHrs(allBeverages.subList(lastPositionSober, i + 1), weightValue, 
                            weightUnit, sex, ((curr.getTimestamp() - allBeverages.get(lastPositionSober).getTimestamp()) / 1000.0 / 60.0), TimeUnitEnum.MINUTE) * 60 * 60 * 1000;
                    
                    // Once sobriety arrives before the next beverage, the earlier drinks no longer
                    // count and that next beverage opens a new session.
                    if ((curr.getTimestamp() + soberTimeLeftMillis) < next.getTimestamp()) {                        
                        lastPositionSober = i + 1;
                    }
                } else {
                    // Every beverage is at or before timeSpecified, so the whole last session is
                    // evaluated, and a negative result is clamped to 0.
                    double bac = calculateBAC(allBeverages.subList(lastPositionSober, allBeverages.size()), weightValue, weightUnit, sex, ((timeSpecified - allBeverages.get(lastPositionSober).getTimestamp()) / 1000.0 / 60.0), TimeUnitEnum.MINUTE);
                    return (bac < 0) ? 0 : bac;
                }
            }
        }

        return 0;
    }
    
    
    private static double calculateLiqOunces(double oz, double percentAlc) {
        return (oz * percentAlc);
    }

    public static double mlToOunce(double ml) {
        // Example: 330 ml * 0.0340 gives 11.22 ounces; ounceToMl divides by the same factor, so
        // the two round-trip.
        return ml * 0.0340;
    }
    
    public static double ounceToMl(double ounce) {
        return ounce / 0.0340;
    }

    public static double kgToPound(double kg) {
        return kg * 2.2;
    }
    
    public static double poundToKg(double pound) {
        return pound / 2.2;
    }
    
    
    public static double minutesToHrs(double minutes) {
        return minutes / 60;
    }
    
    
    /**
     * Returns the weight unchanged when either unit is null or both units match; otherwise any
     * source unit other than KG is treated as pounds.
     */
    public static double weightConversion(WeightUnitEnum from, WeightUnitEnum to, double weight) {
        if (from != null && to != null && from != to) {
            if (from == WeightUnitEnum.KG) {
                weight = kgToPound(weight);
            } else {
                weight = poundToKg(weight);
            }
        }
        
        return weight;
    }
    
    public static double fluidConversion(FluidUnitEnum from, FluidUnitEnum to, double fluid) {
        if (from != null && to != null && from != to) {
            if (from == FluidUnitEnum.ML) {
                fluid = mlToOunce(fluid);
            } else {
                fluid = ounceToMl(fluid);
            }
        }
        
        return fluid;
    }
}
