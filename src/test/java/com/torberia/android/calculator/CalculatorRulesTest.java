/*
 * Checks the calculators against hand-worked numbers: one 12 oz 5% beer for a 180 lb male gives
 * PEAK, and every expected BAC is PEAK scaled by the sex ratio, minus 0.015 per hour since the
 * session began. The tests call BACCalculator and CalorieCalculator directly, run an MVPCalculator
 * over a drink list for the graph values, and check GraphFragment's text.
 */
package com.torberia.android.calculator;

import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.TimeUnitEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the graph, share and notification rest on: BAC, calories, the BAC timeline and the BAC text. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorRulesTest {

    private static final long MIN = 60000L;
    /** 12 oz at 5% for 180 lb: 5.14 * 0.6 / (180 * 0.73) at the drink, sober 1.5647 h later. */
    private static final double PEAK = 5.14 * 0.6 / (180 * 0.73);

    private static long id;

    private static Beverage beer(long timestamp) {
        Beverage b = new Beverage(0.05, 12, FluidUnitEnum.OUNCE, BeverageType.BEER, "u");
        b.setTimestamp(timestamp);
        b.setId(++id);
        return b;
    }

    @Test
    public void bacFollowsUnitsSexAndElapsedTime() {
        List<Beverage> one = Collections.singletonList(beer(0));
        assertEquals(PEAK - 0.015, BACCalculator.calculateBAC(one, 180, WeightUnitEnum.LBS, SexEnum.MALE, 60, TimeUnitEnum.MINUTE), 1e-9);
        // 180 / 2.2 kg is the same 180 lb, and the female case expects the ratio 0.73 replaced by
        // 0.66; two hours take off 0.03.
        assertEquals(PEAK * 0.73 / 0.66 - 0.03, BACCalculator.calculateBAC(one, 180 / 2.2, WeightUnitEnum.KG, SexEnum.FEMALE, 2, TimeUnitEnum.HOUR), 1e-9);
        Beverage ml = new Beverage(0.05, 12 / 0.034, FluidUnitEnum.ML, BeverageType.BEER, "u");
        assertEquals(PEAK, BACCalculator.calculateBAC(Arrays.asList(ml), 180, WeightUnitEnum.LBS, SexEnum.MALE, 0, TimeUnitEnum.MINUTE), 1e-9);
        // Sober time is the remaining BAC divided by 0.015 per hour, that is PEAK / 0.015 hours
        // from the drink, less the hour already passed.
        assertEquals(PEAK / 0.015 - 1, BACCalculator.calculateSoberTimeLeftHrs(one, 180, WeightUnitEnum.LBS, SexEnum.MALE, 60, TimeUnitEnum.MINUTE), 1e-9);
        assertEquals(176, BACCalculator.weightConversion(WeightUnitEnum.KG, WeightUnitEnum.LBS, 80), 1e-9);
        assertEquals(80, BACCalculator.weightConversion(WeightUnitEnum.LBS, WeightUnitEnum.KG, 176), 1e-9);
        assertEquals(3.4, BACCalculator.fluidConversion(FluidUnitEnum.ML, FluidUnitEnum.OUNCE, 100), 1e-9);
        assertEquals(100, BACCalculator.fluidConversion(FluidUnitEnum.OUNCE, FluidUnitEnum.ML, 3.4), 1e-9);
    }

    @Test
    public void bacAtTimeCountsOnlyTheSessionStillGoing() {
        long t = 10 * 60 * MIN;
        // a first beer worn off by the second (3 h later); a third 20 min after the second
        List<Beverage> bevs = Arrays.asList(beer(t), beer(t + 180 * MIN), beer(t + 200 * MIN));
        assertEquals(0, BACCalculator.calculateBACLevelAtTime(bevs, 180, WeightUnitEnum.LBS, SexEnum.MALE, t - MIN), 0);
        assertEquals(0, BACCalculator.calculateBACLevelAtTime(bevs, 180, WeightUnitEnum.LBS, SexEnum.MALE, t + 120 * MIN), 0);
        // By 190 min the first beer's PEAK, about 0.0235, has long run out (after roughly 94 min),
        // so only the second counts, 10 min old: PEAK - 0.015 / 6.
        assertEquals(PEAK - 0.0025, BACCalculator.calculateBACLevelAtTime(bevs, 180, WeightUnitEnum.LBS, SexEnum.MALE, t + 190 * MIN), 1e-9);
        // Both later beers count, with elimination timed from the second, 30 min earlier, and not
        // from each drink: 2 * PEAK - 0.0075.
        assertEquals(2 * PEAK - 0.0075, BACCalculator.calculateBACLevelAtTime(bevs, 180, WeightUnitEnum.LBS, SexEnum.MALE, t + 210 * MIN), 1e-9);
        assertEquals(0, BACCalculator.calculateBACLevelAtTime(bevs, 180, WeightUnitEnum.LBS, SexEnum.MALE, t + 600 * MIN), 0);
    }

    @Test
    public void caloriesCountAlcoholInMillilitres() {
        Beverage ml = new Beverage(0.05, 330, FluidUnitEnum.ML, BeverageType.BEER, "u");
        // 330 ml at 5% is 16.5 ml of alcohol, so 92.4 means 5.6 calories per ml of alcohol.
        assertEquals(92.4, CalorieCalculator.calculateCalories(ml), 1e-9);
        assertEquals(92.4, CalorieCalculator.calculateCalories(new Beverage(0.05, 330 * 0.034, FluidUnitEnum.OUNCE, BeverageType.BEER, "u")), 1e-9);
        assertEquals(184.8, CalorieCalculator.calculateCalories(Arrays.asList(ml, ml)), 1e-9);
    }

    @Test
    public void timelineSplitsSessionsAndCurrentValuesUseTheLastOne() {
        long now = System.currentTimeMillis();
        Beverage first = beer(now - 600 * MIN), second = beer(now - 30 * MIN), third = beer(now - 10 * MIN);
        MVPCalculator calc = new MVPCalculator(180, WeightUnitEnum.LBS, SexEnum.MALE);
        calc.setBevs(Arrays.asList(first, second, third));

        assertEquals(second.getTimestamp(), calc.getStartDrinkingTime());
        assertEquals(first.getTimestamp(), calc.getMinX());
        // At the third drink the second is 20 min old: 2 * PEAK - 0.005.
        double atThird = 2 * PEAK - 0.005;
        assertEquals(atThird, calc.getMaxY(), 1e-9);
        // maxX is where that peak, falling 0.015 per hour from the third drink, reaches zero, in
        // milliseconds; the 1 ms tolerance covers the cast to long.
        assertEquals(third.getTimestamp() + (long) ((atThird / 0.015) * 3600000), calc.getMaxX(), 1);
        assertEquals(2 * PEAK - 0.0075, calc.getCurrentBAC(), 1e-9);
        // Calories count only the current session, that is the second and third beers.
        assertEquals(2 * CalorieCalculator.calculateCalories(first), calc.getCurrentCalories(), 1e-9);
        // points: rise, fall to 0, wait for the next drink, rise, value before and after the third, end
        assertEquals(8, calc.getGraphXYSeries().size());
        // Point 5 is the value just before the third beer is added: the second beer alone, 20 min
        // on.
        assertEquals(PEAK - 0.005, calc.getGraphXYSeries().getY(5).doubleValue(), 1e-9);

        calc.resetUserInfo(180, WeightUnitEnum.LBS, SexEnum.FEMALE);
        assertEquals((2 * PEAK) * 0.73 / 0.66 - 0.0075, calc.getCurrentBAC(), 1e-9);

        calc.setBevs(Arrays.asList(first));
        // With only the beer from 600 min ago there is no session going, which reads as -1, zero
        // BAC and zero calories.
        assertEquals(-1, calc.getStartDrinkingTime());
        assertEquals(0, calc.getCurrentBAC(), 0);
        assertEquals(0, calc.getCurrentCalories(), 0);
    }

    @Test
    public void bacTextKeepsThreeDecimalsTruncated() {
        assertEquals("0", GraphFragment.getBACFormatted(0));
        // Digits past the third decimal are dropped, not rounded: 0.0869 gives 0.086, and 0.0004
        // gives 0 with no trailing zeros.
        assertEquals("0.086", GraphFragment.getBACFormatted(0.0869));
        assertEquals("1.234", GraphFragment.getBACFormatted(1.23456));
        assertEquals("0", GraphFragment.getBACFormatted(0.0004));
    }
}
