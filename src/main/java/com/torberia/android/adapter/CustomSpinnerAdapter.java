/*
 * Adapts a list or array of items for a spinner, drawing each item as a CustomTextView holding its
 * toString text. The closed spinner shows larger white text, and the dropdown shows smaller black
 * text with padding. init reads these sizes once from resources when either constructor runs.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalrolix.android.util.TypeUtil;
import com.torberia.android.R;
import com.torberia.android.shared.view.CustomTextView;

import java.util.List;

public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {

    private int mNormalTextSize;
    private int mDropdownPadding;
    private int mDropdownTextSize;
    private Resources mRes;

    public CustomSpinnerAdapter(Context context, List<T> items) {
        // Resource id 0 is passed because both view methods are overridden and build their own
        // text views instead of inflating one.
        super(context, 0, items);
        init();
    }

    public CustomSpinnerAdapter(Context context, T[] items) {
        super(context, 0, items);
        init();
    }

    private void init() {
        mRes = getContext().getResources();
        mNormalTextSize = mRes.getDimensionPixelSize(R.dimen.text_size_15);
        mDropdownTextSize = mRes.getDimensionPixelSize(R.dimen.text_size_10);
        // 5 dp converted to pixels, used as the padding on all four sides of each dropdown row.
        mDropdownPadding = TypeUtil.convertDpiToPixels(getContext(), 5.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomTextView tv;

        if (convertView == null) {
            tv = new CustomTextView(getContext());
            // The size is given in pixels because getDimensionPixelSize has already applied the
            // screen density.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            tv.setTextColor(Color.WHITE);
            convertView = tv;
        } else {
            // A recycled view keeps the styling it got when it was created, so only its text is
            // updated.
            tv = (CustomTextView) convertView;
        }

        tv.setText(getItem(position).toString());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        CustomTextView tv;

        if (convertView == null) {
            tv = new CustomTextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDropdownTextSize);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(mDropdownPadding, mDropdownPadding, mDropdownPadding, mDropdownPadding);
            convertView = tv;
        } else {
            tv = (CustomTextView) convertView;
        }

        tv.setText(getItem(position).toString());

        return convertView;
    }
}
