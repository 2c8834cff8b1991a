/*
 * Supplies a ViewPager with one page per beverage, showing its icon, name, alcohol percentage and
 * fluid amount in the chosen unit. Pages are built fresh in instantiateItem and tagged with a
 * holder that remembers their index. When the unit changes, setFluidUnit followed by
 * notifyDataSetChanged makes ViewPager call getItemPosition for each page, which rewrites only the
 * fluid text in place. The list is a private copy that replaceAtTop can reorder.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;

import java.util.ArrayList;
import java.util.List;

public class NewBeverageAdapter extends PagerAdapter {

    private static class ViewHolder {
        ImageView iv;
        TextView tvName;
        TextView tvFluid;
        TextView tvAlcPercent;
        /**
         * Index of the beverage this page was built for, read back in getItemPosition.
         */
        int position;
    }

    private Context mContext;
    private List<Beverage> mItems;
    private LayoutInflater mInflater;
    private FluidUnitEnum mFluidUnit;

    public NewBeverageAdapter(Context context, List<Beverage> items, FluidUnitEnum fluidUnit) {
        mContext = context;
        // Copies the given list, so later adds and replacements here do not change the caller's
        // list.
        mItems = new ArrayList<>(items);
        mInflater = LayoutInflater.from(context);
        mFluidUnit = fluidUnit;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = (ViewPager) container;
        // A new view is built for every page; pages are not recycled.
        View view = getView(position);
        pager.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public int getItemPosition(Object object) {
        // ViewPager calls this for each page after notifyDataSetChanged. The fluid text is
        // rewritten for the current unit, and the default result keeps the page, so no page is
        // rebuilt.
        if (object instanceof View) {
            Object viewTag = ((View) object).getTag();

            if (viewTag != null &&
                    viewTag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewTag;

                Beverage bev = getItem(holder.position);

                if (bev != null) {
                    setFluidValue(holder, bev);
                }
            }
        }

        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void add(int location, Beverage bev) {
        mItems.add(location, bev);
    }

    public void add(Beverage bev) {
        mItems.add(bev);
    }

    /**
     * Removes the first beverage with the same type and puts newBev at index 0. With [beer, wine,
     * shot] and a new wine, the list becomes [new wine, beer, shot]. If no type matches, the list
     * is left as it is, and the pager is not notified.
     */
    public void replaceAtTop(Beverage newBev) {
        int z = mItems.size();

        for (int i = 0; i < z; i++) {
            Beverage bev = mItems.get(i);

            if (bev.getType() == newBev.getType()) {
                mItems.remove(i);
                add(0, newBev);

                break;
            }
        }
    }

    public View getView(int position) {
        View convertView = mInflater.inflate(R.layout.item_beverage_new, null);
        ViewHolder holder = new ViewHolder();
        holder.iv = (ImageView) convertView.findViewById(R.id.iv_beverage_new_icon);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_beverage_new_name);
        holder.tvFluid = (TextView) convertView.findViewById(R.id.tv_item_beverage_new_fluid);
        holder.tvAlcPercent = (TextView) convertView.findViewById(R.id.tv_item_beverage_new_alc_percent);
        Beverage beverage = getItem(position);
        BeverageType type = beverage.getType();
        holder.iv.setImageResource(type.getIconResId());
        holder.tvName.setText(type.getStringResId());
        holder.tvAlcPercent.setText(TypeUtil.getNicelyStringDouble((beverage.getPercentAlc() * 100)) + "%");

        setFluidValue(holder, beverage);

        holder.position = position;

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Shared by getView and getItemPosition, so the fluid amount is formatted the same way on
     * first build and after a unit change.
     */
    private void setFluidValue(ViewHolder holder, Beverage beverage) {
        holder.tvFluid.setText(TypeUtil.getNicelyStringDouble(BACCalculator.fluidConversion(beverage.getFluidUnit(),
                mFluidUnit, beverage.getFluidValue())) + " " + mContext.getString(mFluidUnit.getNameResId()));
    }

    public List<Beverage> getBevs() {
        return mItems;
    }

    public Beverage getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        return (index >= 0 && index < mItems.size()) ? mItems.get(index) : null;
    }

    /**
     * Takes effect for existing pages on the next notifyDataSetChanged, through getItemPosition.
     */
    public void setFluidUnit(FluidUnitEnum fluidUnit) {
        mFluidUnit = fluidUnit;
    }

}
