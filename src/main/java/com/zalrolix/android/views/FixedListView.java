/*
 * Vertical LinearLayout that adds a view for every adapter row at once, with no scrolling or
 * recycling. setAdapter registers an observer, so each data change rebuilds all the rows. An
 * optional empty view is shown instead when the adapter has no rows.
 */
package com.zalrolix.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class FixedListView extends LinearLayout {

    private BaseAdapter adapter;
    private View emptyView;


    public FixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }


    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                reloadViews();
            }
        });
        reloadViews();
    }

    public void reloadViews() {
        removeAllViews();
        int newChildCount = adapter.getCount();
        if (newChildCount > 0) {
            setVisibility(VISIBLE);
            if (null != emptyView) {
                emptyView.setVisibility(GONE);
            }
            for (int i = 0; i < newChildCount; i++) {
                // Passing null as convertView makes the adapter create a new view for each row.
                addView(adapter.getView(i, null, this));
            }
        } else if (null != emptyView) {
            setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }

    }


    /**
     * Sets a view to display when the data set is empty
     *
     * @param emptyView the view to display
     */
    public void setEmptyView(View emptyView) {
        // The view is only stored here; its visibility changes at the next reloadViews.
        this.emptyView = emptyView;
    }

    public View getViewAt(int position) {
        return getChildAt(position);
    }

}
