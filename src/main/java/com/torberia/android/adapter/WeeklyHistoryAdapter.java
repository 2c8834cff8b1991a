/*
 * Flattens a list of labelled beverage groups into one scrolling list. Position 0 is a totals row;
 * then each group gets a header row followed by one row per beverage, or a single empty-message
 * row when it has none. getCount, getItemViewType and getItem each walk the groups with a running
 * position counter, so all three must stay in step with that layout. The totals row combines every
 * group into a highest BAC, a calorie total and a drink count, using the weight, weight unit and
 * sex given to the constructor. Beverage rows show the amount in the chosen fluid unit and the
 * time of day.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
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
import com.torberia.android.shared.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WeeklyHistoryAdapter extends BaseAdapter {

    /**
     * Ids must run from 0 to getViewTypeCount() minus one.
     */
    private static final int ITEM_VIEW_TYPE_TOTAL = 0;
    private static final int ITEM_VIEW_TYPE_HEADER = 1;
    private static final int ITEM_VIEW_TYPE_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_EMPTY = 3;

    private static class ViewHolderTotal {
        TextView tvDate;
        TextView tvCalories;
        TextView tvDrinks;
        TextView tvMaxBac;
    }

    private static class ViewHolderHeader {
        TextView tvName;
    }

    private static class ViewHolderItem {
        TextView tvName;
        TextView tvFluid;
        TextView tvAlcPercent;
        TextView tvTimeAgo;
        ImageView iv;
    }

    private Context mContext;
    private Picasso mPicasso;
    private Resources mRes;

    /**
     * Each pair is a group label and its beverages. The list is kept by reference, so changes made
     * by the caller show after notifyDataSetChanged.
     */
    private List<Pair<String, List<Beverage>>> mItems;
    private LayoutInflater mInflater;
    private FluidUnitEnum mFluidUnit;
    private String mDateStr;

    private double mWeight;
    private WeightUnitEnum mWeightUnit;
    private SexEnum mSex;

    private int mEmptyTextSize;
    private int mEmptyTextColor;
    private int mEmptyPadding;
    private String mEmptyText;


    /**
     * Style values for the empty row are read once here, because that row is built in code rather
     * than inflated.
     */
    public WeeklyHistoryAdapter(Context context, Picasso picasso, List<Pair<String, List<Beverage>>> items,
                                String dateStr, double weight, WeightUnitEnum weightUnit, SexEnum sex,
                                FluidUnitEnum fluidUnit) {
        mContext = context;
        mPicasso = picasso;
        mItems = items;
        mInflater = LayoutInflater.from(context);
        mRes = mContext.getResources();
        mDateStr = dateStr;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mSex = sex;
        mEmptyTextSize = mRes.getDimensionPixelSize(R.dimen.text_size_5);
        mEmptyTextColor = mRes.getColor(R.color.secondary_blue);
        mEmptyPadding = mRes.getDimensionPixelSize(R.dimen.padding_5);
        mEmptyText = mRes.getString(R.string.tv_fragment_daily_history_empty);
        mFluidUnit = fluidUnit;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // EMPTY is also the result for any position past the last row.
        int result = ITEM_VIEW_TYPE_EMPTY;

        if (position == 0) {
            result = ITEM_VIEW_TYPE_TOTAL;
        } else {
            // counter holds the position of the current group's header. Example with group A of 2
            // beverages and group B empty: headers fall at 1 and 4, A's beverages at 2 and 3, and
            // B's empty row at 5.
            int z = mItems.size();
            int counter = 1;

            for (int i = 0; i < z; i++) {
                Pair<String, List<Beverage>> pair = mItems.get(i);

                if (position == counter) {
                    result = ITEM_VIEW_TYPE_HEADER;

                    break;
                } else {
                    // An empty group takes exactly one row after its header, the empty-message
                    // row.
                    if (TypeUtil.isListEmpty(pair.second)) {
                        if (position == counter + 1) {
                            result = ITEM_VIEW_TYPE_EMPTY;

                            break;
                        }
                    }

                    // Advances counter past this group's header and body. For position 3 in the
                    // example, counter becomes 4, and 3 < 4 marks a beverage row.
                    counter += (TypeUtil.isListEmpty(pair.second) ? 1 : pair.second.size()) + 1;

                    if (position < counter) {
                        result = ITEM_VIEW_TYPE_ITEM;

                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only beverage rows can be clicked; totals, header and empty rows cannot.
        return getItemViewType(position) == ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getCount() {
        // One header per group, plus each group's beverages or one empty row, plus the totals row:
        // the example gives 2 + 2 + 1 + 1 = 6.
        int result = mItems.size();
        List<Beverage> bevs;

        for (Pair<String, List<Beverage>> pair : mItems) {
            bevs = pair.second;
            result += TypeUtil.isListEmpty(bevs) ? 1 : bevs.size();
        }

        return result + 1;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;

        // Position 0, the totals row, returns null; header rows return their label String and
        // beverage rows their Beverage.
        if (position > 0) {
            int z = mItems.size();
            int counter = 1;

            for (int i = 0; i < z; i++) {
                Pair<String, List<Beverage>> pair = mItems.get(i);

                if (position == counter) {
                    result = pair.first;

                    break;
                } else {
                    int bevsSize = (TypeUtil.isListEmpty(pair.second) ? 1 : pair.second.size());

                    // For position 2 in the example, counter is 1 and 2 < 1 + 2 + 1, so it returns
                    // index 2 - 1 - 1 = 0 of group A.
                    if (position < counter + bevsSize + 1) {
                        result = pair.second.get(position - counter - 1);

                        break;
                    } else {
                        counter += bevsSize + 1;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int VIEW_TYPE = getItemViewType(position);

        switch (VIEW_TYPE) {
            case ITEM_VIEW_TYPE_TOTAL:
                ViewHolderTotal vhTotal;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_history_total, null);
                    vhTotal = new ViewHolderTotal();
                    vhTotal.tvDate = (TextView) convertView.findViewById(R.id.tv_item_history_total_date);
                    vhTotal.tvMaxBac = (TextView) convertView.findViewById(R.id.tv_item_history_total_max_bac);
                    vhTotal.tvCalories = (TextView) convertView.findViewById(R.id.tv_item_history_total_calories);
                    vhTotal.tvDrinks = (TextView) convertView.findViewById(R.id.tv_item_history_total_drinks);
                    convertView.setTag(vhTotal);
                } else {
                    vhTotal = (ViewHolderTotal) convertView.getTag();
                }

                // The totals are recomputed over all groups each time this row is bound.
                setTotalValues(vhTotal);

                break;
            case ITEM_VIEW_TYPE_HEADER:
                ViewHolderHeader vhHeader;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_weekly_history_header, null);
                    vhHeader = new ViewHolderHeader();
                    vhHeader.tvName = (TextView) convertView.findViewById(R.id.tv_item_weekly_history_header);
                    convertView.setTag(vhHeader);
                } else {
                    vhHeader = (ViewHolderHeader) convertView.getTag();
                }

                // For header rows, getItem returns the group's label.
                vhHeader.tvName.setText((String) getItem(position));

                break;
            case ITEM_VIEW_TYPE_ITEM:
                ViewHolderItem vhItem;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_log_beverage, null);
                    vhItem = new ViewHolderItem();
                    vhItem.tvName = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_name);
                    vhItem.tvFluid = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_fluid);
                    vhItem.tvAlcPercent = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_alc_percent);
                    vhItem.tvTimeAgo = (TextView) convertView.findViewById(R.id.tv_item_log_beverage_time_ago);
                    vhItem.iv = (ImageView) convertView.findViewById(R.id.iv_item_log_beverage);
                    convertView.setTag(vhItem);
                } else {
                    vhItem = (ViewHolderItem) convertView.getTag();
                }

                Beverage beverage = (Beverage) getItem(position);
                BeverageType type = beverage.getType();
                vhItem.tvName.setText(type.getStringResId());
                vhItem.tvFluid.setText(TypeUtil.getNicelyStringDouble(BACCalculator.fluidConversion(beverage.getFluidUnit(),
                        mFluidUnit, beverage.getFluidValue())) + " " + mContext.getString(mFluidUnit.getNameResId()));
                vhItem.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble((beverage.getPercentAlc() * 100)) + "%");
                // Shows the clock time of the drink rather than the elapsed time that the log list
                // uses.
                vhItem.tvTimeAgo.setText(TimeUtil.getFormatedDate(beverage.getTime(), TimeUtil.DATE_PATTERN_TIME_ONLY_NO_SECONDS));
                mPicasso.load(type.getSmallIconResId()).into(vhItem.iv);

                break;
            case ITEM_VIEW_TYPE_EMPTY:
                CustomTextView tvEmpty;

                // The empty row is a plain CustomTextView with no holder; a recycled view of this
                // type is that same text view.
                if (convertView == null) {
                    tvEmpty = new CustomTextView(mContext);
                    tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEmptyTextSize);
                    tvEmpty.setTextColor(mEmptyTextColor);
                    tvEmpty.setBackgroundColor(Color.WHITE);
                    tvEmpty.setPadding(mEmptyPadding, mEmptyPadding, mEmptyPadding, mEmptyPadding);
                    convertView = tvEmpty;
                } else {
                    tvEmpty = (CustomTextView) convertView;
                }

                tvEmpty.setText(mEmptyText);

                break;
            default:
        }

        return convertView;
    }

    private void setTotalValues(ViewHolderTotal vh) {
        double maxBAC = 0;
        List<Beverage> bevs = new ArrayList<>();
        double bac;

        for (Pair<String, List<Beverage>> p: mItems) {
            // Groups with a null list are skipped, and an empty list contributes a BAC of 0.
            if (p.second != null) {
                // Each group's BAC is evaluated at the timestamp of its last beverage, and the
                // highest value across the groups is shown as the maximum.
                bac = p.second.isEmpty() ? 0 : BACCalculator.calculateBACLevelAtTime(p.second, mWeight,
                        mWeightUnit, mSex, p.second.get(p.second.size() - 1).getTimestamp());

                if (bac > maxBAC) {
                    maxBAC = bac;
                }

                // The beverages of all groups are merged for the calorie total and the drink
                // count.
                bevs.addAll(p.second);
            }
        }

        vh.tvDate.setText(mDateStr);
        vh.tvCalories.setText(mRes.getString(R.string.total_calories, TypeUtil.getNicelyStringDouble(
                CalorieCalculator.calculateCalories(bevs))));
        vh.tvDrinks.setText(mRes.getString(R.string.total_drinks, bevs.size()));
        vh.tvMaxBac.setText(mRes.getString(R.string.max_bac, GraphFragment.getBACFormatted(maxBAC)));
    }


}
