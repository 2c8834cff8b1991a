/*
 * Keeps one user's weight, unit and sex plus an ordered beverage list, and turns them into a
 * timeline of time/BAC points for a graph. setBevs and resetUserInfo each rebuild that timeline
 * through calculate using BACCalculator, so setBevs must run before resetUserInfo because
 * calculate reads the stored beverages. The queries then read only the timeline:
 * getStartDrinkingTime finds the session still in progress, getCurrBevs collects that session's
 * beverages up to now, and current BAC, calories, graph series and axis bounds follow from these.
 */
package com.torberia.android.calculator;

import android.util.Log;

import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYSeries;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.TimeUnitEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;
import com.torberia.android.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MVPCalculator {

    private static final String BASIC_TAG = MVPCalculator.class.getName();
    
    private double mWeight;
    private WeightUnitEnum mWeightUnit;
    private SexEnum mSex;
    
    /**
     * Stored by reference and expected to be ordered by timestamp in milliseconds.
     */
    private List<Beverage> mOrigBevs;
    
    /**
     * Rebuilt in place by calculate; zero-BAC points carry a null beverage and mark session
     * starts, sober moments and the end.
     */
    private ArrayList<TimelineObject> mTCList;
    /**
     * Bounds reset to -1 on every rebuild; mMaxX becomes the final sober time and mMinX the first
     * beverage time.
     */
    private double mMaxY;
    private long mMinX;
    private long mMaxX;
    
    
    public MVPCalculator(double weight, WeightUnitEnum weightUnit, SexEnum sex) {
        setUserInfo(weight, weightUnit, sex);
    }
    
    private void setUserInfo(double weight, WeightUnitEnum weightUnit, SexEnum sex) {
        mWeight = weight;
        mWeightUnit = weightUnit;
        mSex = sex;
    }
    
    public void setBevs(List<Beverage> bevs) {
        mOrigBevs = bevs;
        calculate();
    }
    
    public void resetUserInfo(double weight, WeightUnitEnum weightUnit, SexEnum sex) {
        setUserInfo(weight, weightUnit, sex); 
        calculate();
    }
    
    private double calculateBAC(List<Beverage> bevs, double periodValue, TimeUnitEnum periodUnit) {
        return BACCalculator.calculateBAC(bevs, mWeight, mWeightUnit, mSex, periodValue, periodUnit);
    }
    
    private double calculateSoberTimeLeft(List<Beverage> bevs, double periodValue, TimeUnitEnum periodUnit) {
        return BACCalculator.calculateSoberTimeLeftHrs(bevs, mWeight, mWeightUnit, mSex, periodValue, periodUnit);
    }
    
    /**
     * Truncates toward zero, so every period passed to BACCalculator loses any partial minute.
     */
    private long millisToMinutes(double millis) {
        return (long) (millis / 1000.0 / 60.0);
    }
    
    private long hoursToMillis(double hours) {
        return (long) (hours * 60 * 60 * 1000);
    }
    
    
    private void calculate() {
        // mOrigBevs - ordered list of beverages. !has not been changed! 
        // mTCList - ordered list of time/BAC points, for building graph
        
        if (mTCList == null) {
            mTCList = new ArrayList<TimelineObject>();
        } else {
            mTCList.clear();
        }
        
        Beverage currBev, nextBev;
        double bac1, bac2;
        int lastPositionSober = 0;
        
        // set min and max graph values
        mMaxX = -1;
        mMinX = -1;
        mMaxY = -1;

        // lastPositionSober marks the first beverage of the current session, so every BAC point
        // uses only that session's beverages and the time since its first one.
        for (int i = 0, z = mOrigBevs.size(); i < z; i++) {
            currBev = mOrigBevs.get(i);
            if (i < z - 1) {
                nextBev = mOrigBevs.get(i + 1); // set next beverage
            } else {
                nextBev = null;
            }

            if (i == 0) {
                // A zero point at the first timestamp makes the graph rise from 0 to the first BAC
                // at the same x.
                mTCList.add(new TimelineObject(currBev.getTimestamp(), 0, null));
                mMinX = currBev.getTimestamp();
            }
            
            // BAC just after drinking currBev, with the time elapsed from the session start to
            // currBev.
            bac1 = calculateBAC(mOrigBevs.subList(lastPositionSober, i + 1),
                    millisToMinutes(currBev.getTimestamp() - mOrigBevs.get(lastPositionSober).getTimestamp()), TimeUnitEnum.MINUTE);

            mTCList.add(new TimelineObject(currBev.getTimestamp(), bac1, currBev));
            if (mMaxY < bac1) {
                mMaxY = bac1;
            }

            // calculate time to be sober       
            long soberTimeLeftInMillis = hoursToMillis(calculateSoberTimeLeft(mOrigBevs.subList(lastPositionSober, i + 1),
                    millisToMinutes(currBev.getTimestamp() - mOrigBevs.get(lastPositionSober).getTimestamp()), TimeUnitEnum.MINUTE));

            if (nextBev != null) { // the beverage is not the last one from the list
                // When the user is sober before the next beverage, a zero is added at the sober
                // time and another at the next timestamp, and getStartDrinkingTime later finds
                // this pair as a session start.
                if (nextBev.getTimestamp() > (currBev.getTimestamp() + soberTimeLeftInMillis)) {
                    mTCList.add(new TimelineObject((currBev.getTimestamp() + soberTimeLeftInMillis), 0, null));
                    mTCList.add(new TimelineObject(nextBev.getTimestamp(), 0, null));
                    lastPositionSober = i + 1;
                } else {
                    // Otherwise the decayed BAC of the drinks so far is recorded at the next
                    // beverage's time, and the next iteration adds a second point at that same
                    // time that includes the beverage, drawing a vertical step. Example: drinks at
                    // 0 and 30 minutes give the points 0 (0), 0 (bac1), 30 (bac2 decayed) and 30
                    // (BAC with both).
                    bac2 = calculateBAC(mOrigBevs.subList(lastPositionSober, i + 1), 
                                        millisToMinutes(nextBev.getTimestamp() - mOrigBevs.get(lastPositionSober).getTimestamp()), 
                                        TimeUnitEnum.MINUTE);

                    mTCList.add(new TimelineObject(nextBev.getTimestamp(), bac2, nextBev));
                    if (mMaxY < bac2) {
                        mMaxY = bac2;
                    }   
                }
            } else {
                // For the last beverage, the timeline ends at zero at its sober time, which also
                // becomes the right graph bound.
                long finalTime = currBev.getTimestamp() + soberTimeLeftInMillis;
                mTCList.add(new TimelineObject(finalTime, 0, null));
                mMaxX = finalTime;
            }
        }
    }
    
    public double getCurrentBAC() {
        String TAG = PathUtil.buildPath(BASIC_TAG, "getCurrentBAC");
        
        double bac = 0;
        
        List<Beverage> currBevs = getCurrBevs();
        if (!TypeUtil.isListEmpty(currBevs)) {
            LogUtil.log(Log.INFO, TAG, "curr bevs: " + LogUtil.getLogFromList(currBevs));   
            
            // The period runs from the earliest current beverage to now in whole minutes; with no
            // session in progress the result stays 0.
            bac = calculateBAC(currBevs, millisToMinutes(System.currentTimeMillis() - currBevs.get(0).getTimestamp()), TimeUnitEnum.MINUTE);
        }

        return bac;
    }
    
    
    public double getCurrentCalories() {
        double calories = 0;
        
        List<Beverage> currBevs = getCurrBevs();
        if (!TypeUtil.isListEmpty(currBevs)) {
            calories = CalorieCalculator.calculateCalories(currBevs);
        }
        
        return calories;
    }
    
    
    /**
     * Points are emitted in timeline order, and an empty timeline gives an empty series.
     */
    public XYSeries getGraphXYSeries() {
        List<Number> xGraphValues = new ArrayList<Number>();
        List<Number> yGraphValues = new ArrayList<Number>();

        if (!TypeUtil.isListEmpty(mTCList)) {
            for (TimelineObject to : mTCList) {
                xGraphValues.add(to.getTimestamp());
                yGraphValues.add(to.getBac());
            }
        }

        return new SimpleXYSeries(xGraphValues, yGraphValues, "BAC");
    }
    
    
    /**
     * Returns null when no session is in progress or when the start time is not yet past. Scanning
     * stops at the first point after now, and each beverage is added once even though the step
     * points repeat it.
     */
    private List<Beverage> getCurrBevs() {
        List<Beverage> bevs = null;

        long startDrinkingTime = getStartDrinkingTime();
        if (startDrinkingTime > 0) {
            long currTime = System.currentTimeMillis();
            long diff = currTime - startDrinkingTime;

            if (diff > 0) { // drinking session has already started
                bevs = new ArrayList<Beverage>();

                for (TimelineObject to : mTCList) {
                    if (to.getTimestamp() > currTime) {
                        return bevs;
                    }
                    if (to.getTimestamp() >= startDrinkingTime) {
                        if (to.getBeverage() != null && !bevs.contains(to.getBeverage())) {
                            bevs.add(to.getBeverage());
                        }
                    }
                }
            }
        }

        return bevs;
    }
    
    
    /**
     * Returns -1 unless the last point of the timeline, the final sober time, lies after now.
     * Scans backward for the latest zero-BAC point that is followed by a beverage point and
     * returns that beverage point's timestamp.
     */
    public long getStartDrinkingTime() {
        String TAG = PathUtil.buildPath(BASIC_TAG, "getStartDrinkingTime");
        
        long res = -1;
        
        if (!TypeUtil.isListEmpty(mTCList) && mTCList.get(mTCList.size() - 1).getTimestamp() > System.currentTimeMillis()) {
            for (int i = mTCList.size() - 1, z = mTCList.size(); i >= 0; i--) {
                if (mTCList.get(i).getBac() == 0) {
                    if (i < z - 1) {
                        TimelineObject toPrevious = mTCList.get(i + 1);
                        if (toPrevious.getBeverage() != null) {
                            res = toPrevious.getTimestamp();
                            break;
                        }
                    }
                }
            }
        }
        
        String resLog = "null";
        if (res > 0) {
            resLog = TimeUtil.getFormatedDate(res, TimeUtil.DATE_PATTERN_FULL_DATE_NO_SECONDS);
        }
        
        LogUtil.log(Log.INFO, TAG, "start drinking time: " + resLog);
        
        return res;
    }
    
    public boolean isEmpty() {
        return TypeUtil.isListEmpty(mTCList);
    }
    
    
    public double getMaxY() {
        return mMaxY;
    }
    
    public long getMaxX() {
        return mMaxX;
    }
    
    public long getMinX() {
        return mMinX;
    }
    
    
    
    
    
    /**
     * One graph point; beverage is null for the zero-BAC markers at the start, at sober times, at
     * session starts and at the end.
     */
    public static class TimelineObject {
        private long timestamp;
        private Beverage beverage;
        private double bac;
        
        public TimelineObject(long timestamp, double bac, Beverage beverage) {
            this.timestamp = timestamp;
            this.beverage = beverage;
            this.bac = bac;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
        public Beverage getBeverage() {
            return beverage;
        }
        public void setBeverage(Beverage beverage) {
            this.beverage = beverage;
        }
        public double getBac() {
            return bac;
        }
        public void setBac(double bac) {
            this.bac = bac;
        }
    }
    
}
