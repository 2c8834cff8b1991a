/*
 * Backs a list of beverages, showing each one's type name, its volume converted into the adapter's
 * display unit, and its alcohol content as a percentage. The adapter keeps its own copy of the
 * list it is given, which callers then change through add, replaceAtTop and getBevs. None of these
 * methods, nor setFluidUnit, notifies observers, so the host must call notifyDataSetChanged for
 * rows to redraw.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;

import java.util.ArrayList;
import java.util.List;

public class BeverageAdapter extends BaseAdapter {

    private List<Beverage> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private FluidUnitEnum mFluidUnit;

    public BeverageAdapter(Context context, List<Beverage> items, FluidUnitEnum fluidUnit) {
        mContext = context;
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list throws here.
        mItems = new ArrayList<Beverage>(items);
        mInflater = LayoutInflater.from(context);
        mFluidUnit = fluidUnit;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Beverage getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted.
        return position;
    }

    public void add(int location, Beverage bev) {
        mItems.add(location, bev);
    }

    public void add(Beverage bev) {
        mItems.add(bev);
    }

    /**
     * Replaces the first beverage of the same type as newBev and puts the replacement at position
     * 0. For [Beer, Wine, Beer] and a new Wine, the result is [newWine, Beer, Beer]. If no type
     * matches, the list is unchanged and newBev is not added.
     */
    public void replaceAtTop(Beverage newBev) {
        Beverage bev;
        for (int i = 0, z = mItems.size(); i < z; i++) {
            bev = mItems.get(i);
            if (bev.getType() == newBev.getType()) {
                mItems.remove(i);
                add(0, newBev);
                // Only the first matching beverage is replaced.
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_beverage, null);

            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_beverage_name);
            holder.tvFluid = (TextView) convertView.findViewById(R.id.tv_item_beverage_fluid);
            holder.tvAlcPercent = (TextView) convertView.findViewById(R.id.tv_item_beverage_alc_percent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Beverage beverage = getItem(position);
        BeverageType type = beverage.getType();
        holder.tvName.setText(type.getStringResId());
        // The stored volume keeps its own unit and is converted to mFluidUnit only for display.
        holder.tvFluid.setText(TypeUtil.getNicelyStringDouble(BACCalculator.fluidConversion(beverage.getFluidUnit(), mFluidUnit,
                beverage.getFluidValue())) + " "
                + mContext.getString(mFluidUnit.getNameResId()));
        // Alcohol is stored as a fraction, so 0.05 shows as 5 followed by %.
        holder.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble(beverage.getPercentAlc() * 100) + "%");

        return convertView;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it alter the rows.
     */
    public List<Beverage> getBevs() {
        return mItems;
    }

    public void setFluidUnit(FluidUnitEnum mFluidUnit) {
        this.mFluidUnit = mFluidUnit;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvFluid;
        TextView tvAlcPercent;
    }

}
