/*
 * Grid view that picks its number of columns from the device class and the orientation, and sizes
 * the columns to fill its width. A global layout listener added in the constructor recomputes the
 * columns only when the action bar height or the orientation differs from the last values seen. It
 * then applies them and reports the count and width to an optional callback. setSettings supplies
 * the column counts for each case, the spacing and the callback; until it is called, one column
 * and zero spacing are used. The context must be an Activity with an action bar, since every
 * layout pass reads its height.
 */
package com.zalrolix.android.views;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.zalrolix.android.util.CompatibilityUtil;
import com.zalrolix.android.util.PathUtil;

public class DynColGridView extends GridView {

    private static final String BASIC_TAG = DynColGridView.class.getName();

    public interface OnLayoutChangeCallback {
        void onLayoutChange(int colNum, int colWidth);
    }

    private DesiredColNums mDesColNums;
    private int mColNum = 1;
    private int mHorizontalSpacing;
    /**
     * Starts at 0. On the first layout pass, an action bar height of 0 with an unchanged
     * orientation skips the computation.
     */
    private int mActionBarSize = 0;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private OnLayoutChangeCallback mOnLayoutChangeCallback;

    public DynColGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        PathUtil.buildPath(new String[]{BASIC_TAG, "constructor"});

        // Taken from the current configuration, so the first layout pass does not count as an
        // orientation change.
        mOrientation = getOrientation();

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // These checks run on every global layout pass and compare against the
                        // saved values.
                        int tempActionbarSize = getActionbarSize();
                        int tempOrientation = getOrientation();

                        // Recompute columns only when the action bar size or orientation changed
                        if (mActionBarSize != tempActionbarSize
                                || tempOrientation != mOrientation) {
                            mActionBarSize = tempActionbarSize;
                            mOrientation = tempOrientation;
                            // CompatibilityUtil decides between tablet and phone. Each case falls
                            // back to DEF_COL_NUM when setSettings has not been called.
                            if (!CompatibilityUtil.isTablet(getContext())) {
                                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                    mColNum = mDesColNums != null ? mDesColNums.getPhonePortrait() : DesiredColNums.DEF_COL_NUM;
                                } else {
                                    mColNum = mDesColNums != null ? mDesColNums.getPhoneLandscape() : DesiredColNums.DEF_COL_NUM;
                                }
                            } else {
                                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                    mColNum = mDesColNums != null ? mDesColNums.getTabletPortrait() : DesiredColNums.DEF_COL_NUM;
                                } else {
                                    mColNum = mDesColNums != null ? mDesColNums.getTabletLandscape() : DesiredColNums.DEF_COL_NUM;
                                }
                            }
                            // The spacing between columns is taken off the width before it is
                            // shared. With width 1080, 3 columns and spacing 10:
                            // (1080 - 2 * 10) / 3 = 353.
                            int itemWidth = (int) ((getWidth() - (mColNum - 1)
                                    * mHorizontalSpacing) / (double) mColNum);
                            // These calls request a new layout and fire the listener again. The
                            // saved size and orientation now match, so the computation does not
                            // repeat.
                            setNumColumns(mColNum);
                            setColumnWidth(itemWidth);

                            if (mOnLayoutChangeCallback != null) {
                                mOnLayoutChangeCallback.onLayoutChange(mColNum, itemWidth);
                            }
                        }
                    }
                });
    }

    /**
     * Must be called before the first pass that recomputes the columns. Values set later take
     * effect only at the next action bar or orientation change.
     */
    public void setSettings(DesiredColNums desColNums, int horizontalSpacing,
                            OnLayoutChangeCallback callback) {
        mDesColNums = desColNums;
        mHorizontalSpacing = horizontalSpacing;
        mOnLayoutChangeCallback = callback;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private int getActionbarSize() {
        // Requires the context to be an Activity whose action bar is present.
        ActionBar actionBar = ((Activity) getContext()).getActionBar();

        return actionBar.getHeight();
    }

    public static class DesiredColNums {
        public static final int DEF_COL_NUM = 1;

        private int mPhonePortrait = DEF_COL_NUM;
        private int mPhoneLandscape = DEF_COL_NUM;
        private int mTabletPortrait = DEF_COL_NUM;
        private int mTabletLandscape = DEF_COL_NUM;

        /**
         * Any non-positive numbers will be taken as DEF_COL_NUM.
         */
        public DesiredColNums(int phonePortrait, int phoneLandscape,
                              int tabletPortrait, int tabletLandscape) {
            super();
            // A count of 0 or less becomes 1, so the width division in the layout listener never
            // divides by zero.
            mPhonePortrait = phonePortrait <= 0 ? DEF_COL_NUM : phonePortrait;
            mPhoneLandscape = phoneLandscape <= 0 ? DEF_COL_NUM : phoneLandscape;
            mTabletPortrait = tabletPortrait <= 0 ? DEF_COL_NUM : tabletPortrait;
            mTabletLandscape = tabletLandscape <= 0 ? DEF_COL_NUM : tabletLandscape;
        }

        public int getPhonePortrait() {
            return mPhonePortrait;
        }

        public int getPhoneLandscape() {
            return mPhoneLandscape;
        }

        public int getTabletPortrait() {
            return mTabletPortrait;
        }

        public int getTabletLandscape() {
            return mTabletLandscape;
        }
    }
}
