/*
 * Backs one day's history list. Row 0 is a summary with the date, total calories, drink count and
 * a BAC value. Each following row shows one beverage: its name, converted volume, alcohol
 * percentage, clock time and a small icon loaded through Picasso. A beverage's list index is its
 * position minus one. The weight, weight unit, sex and display fluid unit are fixed at
 * construction and are passed to the calculators for the summary.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.android.util.TimeUtil;
import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.calculator.CalorieCalculator;
import com.torberia.android.fragment.GraphFragment;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DailyHistoryAdapter extends BaseAdapter {

    /**
     * View type ids must stay between 0 and getViewTypeCount() minus 1 for the list to recycle
     * views by type.
     */
    private static final int ITEM_VIEW_TYPE_TOTAL = 0;
    private static final int ITEM_VIEW_TYPE_NORMAL = 1;

    private List<Beverage> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mRes;
    private Picasso mPicasso;

    private String mDateStr;
    private double mWeight;
    private WeightUnitEnum mWeightUnit;
    private SexEnum mSex;
    private FluidUnitEnum mFluidUnit;

    /**
     * @param items list ordered by date
     */
    public DailyHistoryAdapter(Context context, Picasso picasso, List<Beverage> items, String dateStr, double weight,
                               WeightUnitEnum weightUnit, SexEnum sex, FluidUnitEnum fluidUnit) {
        mContext = context;
        mPicasso = picasso;
        // A null list becomes an empty one, which leaves only the summary row.
        mItems = items != null ? new ArrayList<Beverage>(items) : new ArrayList<Beverage>();
        mInflater = LayoutInflater.from(context);
        mRes = mContext.getResources();
        mDateStr = dateStr;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mSex = sex;
        mFluidUnit = fluidUnit;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so summary and beverage rows are never recycled into each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_VIEW_TYPE_TOTAL : ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // One extra row for the summary, so an empty day has a count of 1.
        return mItems.size() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The summary row is disabled and takes no taps.
        return getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public Beverage getItem(int position) {
        // Shifted by one for the summary: position 3 gives mItems index 2, and position 0 gives
        // null.
        return getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL ? mItems.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE_TOTAL:
                ViewHolderTotal holderTotal;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_history_total, null);

                    holderTotal = new ViewHolderTotal();
                    holderTotal.tvDay = (TextView) convertView.findViewById(R.id.tv_item_history_total_date);
                    holderTotal.tvMaxBac = (TextView) convertView.findViewById(R.id.tv_item_history_total_max_bac);
                    holderTotal.tvCalories = (TextView) convertView.findViewById(R.id.tv_item_history_total_calories);
                    holderTotal.tvDrinks = (TextView) convertView.findViewById(R.id.tv_item_history_total_drinks);
                    convertView.setTag(holderTotal);
                } else {
                    // getItemViewType makes sure the recycled view is of the same type, so its tag
                    // holds a ViewHolderTotal.
                    holderTotal = (ViewHolderTotal) convertView.getTag();
                }

                // The summary values are recomputed from the whole list on every bind.
                setTotalValues(holderTotal);
                break;
            case ITEM_VIEW_TYPE_NORMAL:
                ViewHolderNormal holderNormal;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_log_beverage, null);

                    holderNormal = new ViewHolderNormal();
                    holderNormal.tvName = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_name);
                    holderNormal.tvFluid = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_fluid);
                    holderNormal.tvAlcPercent = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_alc_percent);
                    holderNormal.tvTimeAgo = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_time_ago);
                    holderNormal.iv = (ImageView) convertView.findViewById(R.id.iv_item_log_beverage);
                    convertView.setTag(holderNormal);
                } else {
                    holderNormal = (ViewHolderNormal) convertView.getTag();
                }

                Beverage beverage = getItem(position);
                BeverageType type = beverage.getType();

                holderNormal.tvName.setText(type.getStringResId());
                holderNormal.tvFluid.setText(TypeUtil.getNicelyStringDouble(BACCalculator.fluidConversion(beverage.getFluidUnit(), mFluidUnit,
                        beverage.getFluidValue())) + " "
                        + mContext.getString(mFluidUnit.getNameResId()));
                holderNormal.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble(beverage.getPercentAlc() * 100) + "%");
                // Shows the drink's clock time without seconds.
                holderNormal.tvTimeAgo.setText(TimeUtil.getFormatedDate(beverage.getTime(), TimeUtil.DATE_PATTERN_TIME_ONLY_NO_SECONDS));
                mPicasso.load(type.getSmallIconResId()).into(holderNormal.iv);
                break;
        }

        return convertView;
    }

    /**
     * Fills the summary row from the whole beverage list and the user values stored at
     * construction.
     */
    private void setTotalValues(ViewHolderTotal vh) {
        vh.tvDay.setText(mDateStr);
        vh.tvCalories.setText(mRes.getString(R.string.total_calories,
                TypeUtil.getNicelyStringDouble(CalorieCalculator.calculateCalories(mItems))));
        vh.tvDrinks.setText(mRes.getString(R.string.total_drinks,
                mItems.size()));
        // The value shown as max BAC is the level computed at the last beverage's timestamp, so it
        // depends on the list being ordered by date. An empty day shows 0 without calling the
        // calculator.
        double maxBac = mItems.isEmpty() ? 0 : BACCalculator.calculateBACLevelAtTime(mItems, mWeight, mWeightUnit, mSex, mItems
                .get(mItems.size() - 1).getTimestamp());
        vh.tvMaxBac.setText(mRes.getString(R.string.max_bac, GraphFragment.getBACFormatted(maxBac)));
    }

    private static class ViewHolderNormal {
        TextView tvName;
        TextView tvFluid;
        TextView tvAlcPercent;
        TextView tvTimeAgo;
        ImageView iv;
    }

    private static class ViewHolderTotal {
        TextView tvDay;
        TextView tvCalories;
        TextView tvDrinks;
        TextView tvMaxBac;
    }

}
