/*
 * Backs a list of the user's logged beverages that is filled page by page from the database, ten
 * rows at a time, ordered on the timestamp column. Position 0 is always a detailed-history row,
 * and the loaded beverages follow it. While more pages may exist, the last row is a progress row,
 * and binding it in getView starts the next background load. The load's end callback appends the
 * rows, decides whether the end was reached and notifies, which also shows or hides the empty
 * view. The loaded items and the end flag are saved to and restored from a Bundle.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.db.DBCalls;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.util.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class LogBeverageAdapter extends BaseAdapter {
    /**
     * Prefix for the method labels built with PathUtil.buildPath and passed to LogUtil.
     */
    private static final String BASIC_TAG = BeverageAdapter.class.getName();

    private static final String BUNDLE_ITEMS = "items";
    private static final String BUNDLE_HAS_REACHED_LIMIT = "has_reached_limit";

    /**
     * View type ids must run from 0 to getViewTypeCount() minus one, so these three fill 0 to 2;
     * position 0 is always the detailed-history row.
     */
    private static final int VIEW_TYPE_DETAILED_HISTORY = 0;
    private static final int VIEW_TYPE_PROGRESS = 1;
    private static final int VIEW_TYPE_NORMAL = 2;

    /**
     * Page size for each database load; a page that returns fewer rows than this marks the end of
     * the history.
     */
    private static final int ITEMS_PER_LOAD = 10;

    private View vEmpty;

    private Context mContext;
    private DatabaseHelperORM mDbHelper;
    private Picasso mPicasso;
    private Resources mRes;

    private ArrayList<Beverage> mItems;
    private LayoutInflater mInflater;
    private FluidUnitEnum mFluidUnit;
    private String mUserId;
    /**
     * Set by the load's start listener and cleared by its end listener, so getView does not start
     * a second load while one is running.
     */
    private boolean mIsInProgress;
    /**
     * Once true, no further pages are requested and the progress row is no longer shown; it
     * survives recreation through the saved Bundle.
     */
    private boolean mHasReachedLimit;

    private String mKeyDays;
    private String mKeyHours;
    private String mKeyMinutes;
    private String mKeySeconds;

    private static class ViewHolder {
        TextView tvName;
        TextView tvFluid;
        TextView tvAlcPercent;
        TextView tvTimeAgo;
        ImageView iv;
    }

    public LogBeverageAdapter(Context context, Bundle savedInstance, DatabaseHelperORM dbHelper, String userId,
                              Picasso picasso, View empty, FluidUnitEnum fluidUnit) {
        final String METHOD_LABEL = PathUtil.buildPath(BASIC_TAG, "constructor");

        mHasReachedLimit = false;
        mIsInProgress = false;
        mContext = context;
        mDbHelper = dbHelper;
        mUserId = userId;
        mPicasso = picasso;
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        mRes = context.getResources();
        mKeyDays = mRes.getString(R.string.time_left_days);
        mKeyHours = mRes.getString(R.string.time_left_hours);
        mKeyMinutes = mRes.getString(R.string.time_left_minutes);
        mKeySeconds = mRes.getString(R.string.time_left_seconds);
        vEmpty = empty;
        mFluidUnit = fluidUnit;

        // Restored items replace the empty list, so after recreation the pages already loaded are
        // kept and, if there are any, no new load starts.
        if (savedInstance != null &&
                savedInstance.containsKey(BUNDLE_ITEMS)) {
            LogUtil.log(Log.INFO, METHOD_LABEL, "has saved instance state");

            mItems = savedInstance.getParcelableArrayList(BUNDLE_ITEMS);
            mHasReachedLimit = savedInstance.getBoolean(BUNDLE_HAS_REACHED_LIMIT);
        }

        // The first load runs only when nothing was restored and the end was not already reached.
        if (mItems.isEmpty() &&
                !mHasReachedLimit) {
            nextLoad();
        }
    }

    /**
     * The host must call this from its own state saving, or the constructor's restore branch will
     * find no items.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(BUNDLE_ITEMS, mItems);
        outState.putBoolean(BUNDLE_HAS_REACHED_LIMIT, mHasReachedLimit);
    }

    private void nextLoad() {
        // The offset is the number of items already loaded, so each call asks for the next page;
        // with 20 loaded it requests 10 rows starting at offset 20.
        DBCalls.getBeveragesInBackground(mContext, mDbHelper, mUserId, -1L, -1L, "timestamp",
                false, mItems.size(), ITEMS_PER_LOAD, new OnStartListener() {
                    @Override
                    public void onStart() {
                        mIsInProgress = true;
                    }
                }, new OnEndListener<ArrayList<Beverage>>() {
                    @Override
                    public void onEndListener(ArrayList<Beverage> items) {
                        if (!TypeUtil.isListEmpty(items)) {
                            mItems.addAll(items);

                            // A short page means the database has nothing more. A full page of 10
                            // keeps paging, and the next call then gets an empty result, which
                            // also sets the limit.
                            if (items.size() != ITEMS_PER_LOAD) {
                                mHasReachedLimit = true;
                            }
                        } else {
                            mHasReachedLimit = true;
                        }

                        // Cleared before notifying so that the next bind of the progress row can
                        // start another load.
                        mIsInProgress = false;
                        notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getCount() {
        // One extra row for the detailed-history header, so item i of the list shows at position i
        // + 1.
        return mItems.size() + 1;
    }

    @Override
    public Beverage getItem(int position) {
        // Returns null for the header and progress rows; beverage rows map back to the list by
        // subtracting the header row.
        return (getItemViewType(position) == VIEW_TYPE_NORMAL) ? mItems.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Neither add nor remove notifies the list view; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void add(int location, Beverage bev) {
        mItems.add(location, bev);
    }

    public void add(Beverage bev) {
        mItems.add(bev);
    }

    /**
     * Matches by unique id and removes only the first match; a beverage that is not in the list
     * leaves it unchanged.
     */
    public void remove(Beverage bev) {
        if (!TypeUtil.isListEmpty(mItems)) {
            int z = mItems.size();

            for (int i = 0; i < z; i++) {
                if (mItems.get(i).getUniqueId().equals(bev.getUniqueId())) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position mItems.size() is the last row. It becomes the progress row only while more
        // pages may exist and at least two items are loaded. With 10 items the count is 11:
        // positions 1 to 9 are beverage rows and position 10 is the progress row.
        int result = VIEW_TYPE_NORMAL;

        if (position == 0) {
            result = VIEW_TYPE_DETAILED_HISTORY;
        } else if (mItems.size() > 1 &&
                position == mItems.size() &&
                !mHasReachedLimit) {
            result = VIEW_TYPE_PROGRESS;
        }

        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // The progress row cannot be clicked.
        return getItemViewType(position) != VIEW_TYPE_PROGRESS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int VIEW_TYPE = getItemViewType(position);

        switch (VIEW_TYPE) {
            case VIEW_TYPE_DETAILED_HISTORY:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_log_detailed_history, null);
                }

                break;
            case VIEW_TYPE_PROGRESS:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_log_progress, null);
                }

                // Binding the progress row is what triggers paging: when the user scrolls to the
                // end, the next page loads unless a load is already running.
                if (!mIsInProgress) {
                    nextLoad();
                }

                break;
            case VIEW_TYPE_NORMAL:
                // The ViewHolder stored in the tag saves the findViewById lookups when a row view
                // is recycled.
                ViewHolder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_log_beverage, null);
                    holder = new ViewHolder();
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_name);
                    holder.tvFluid = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_fluid);
                    holder.tvAlcPercent = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_alc_percent);
                    holder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_time_ago);
                    holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_log_beverage);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Beverage beverage = getItem(position);
                BeverageType type = beverage.getType();
                holder.tvName.setText(type.getStringResId());
                // The amount is converted from the unit stored with the beverage to the display
                // unit currently chosen.
                holder.tvFluid.setText(TypeUtil.getNicelyStringDouble(BACCalculator.fluidConversion(beverage.getFluidUnit(),
                        mFluidUnit, beverage.getFluidValue())) + " " + mContext.getString(mFluidUnit.getNameResId()));
                // The alcohol share is stored as a fraction, so 0.05 times 100 shows as 5 followed
                // by a percent sign.
                holder.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble((beverage.getPercentAlc() * 100)) + "%");

                Calendar calNow = Calendar.getInstance();
                // Elapsed milliseconds since the beverage's timestamp, formatted with the
                // localized day, hour, minute and second labels read in the constructor.
                holder.tvTimeAgo.setText(TimeUtil.getTimeLeft(mContext, calNow.getTimeInMillis() - beverage.getTimestamp(),
                        mKeyDays, mKeyHours, mKeyMinutes, mKeySeconds));

                mPicasso.load(type.getSmallIconResId()).into(holder.iv);

                break;
            default:
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The empty view is updated on every change, including the one after each page load.
        vEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);

        super.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller affect this adapter.
     */
    public ArrayList<Beverage> getItems() {
        return mItems;
    }

    /**
     * Does not refresh the rows; call notifyDataSetChanged to redraw the amounts in the new unit.
     */
    public void setFluidUnit(FluidUnitEnum fluidUnit) {
        mFluidUnit = fluidUnit;
    }
}
