/*
 * Pads the start of a grid with mColNum blank cells, each mHeaderHeight tall, so the first row is
 * empty space and every data position is shifted by mColNum. getCount, getItem and getView add or
 * remove that offset, and subclasses draw only the data cells through getItemView.
 */
package com.zalrolix.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.List;

public abstract class HeaderAdapter<T> extends FilterAdapter<T> {

	/* INTS */
	private final int EMPTY_VIEW_INDEX = 0;
	private final int NORMAL_VIEW_INDEX = 1;

	/* HELPERS */
	protected Context mContext;

	/* MEMBERS */
	protected int mColNum;
	protected int mHeaderHeight;

	public HeaderAdapter(Context context, List<T> objects, int colNum, int headerHeight) {
		super(objects);

		mContext = context;
		mColNum = colNum;
		mHeaderHeight = headerHeight;
	}

	@Override
	public int getCount() {
		return super.getCount() + mColNum;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With mColNum 3, positions 0 to 2 are blank cells and position 3 maps to the first
		// filtered item.
		return position < mColNum ? EMPTY_VIEW_INDEX : NORMAL_VIEW_INDEX;
	}

	@Override
	public T getItem(int position) {
		return getItemViewType(position) == NORMAL_VIEW_INDEX ? super.getItem(position - mColNum) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (getItemViewType(position) == EMPTY_VIEW_INDEX) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight);
			view = new View(mContext);
			view.setLayoutParams(params);
		} else {
			// The unshifted adapter position is passed on, so the subclass must subtract mColNum
			// itself or use getItem.
			view = getItemView(position, convertView, parent);
		}

		return view;
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * Only stores the value; no notify is sent here.
	 */
	public void setColNum(int colNum) {
		mColNum = colNum;
	}

	public int getColNum() {
		return mColNum;
	}

	public void setHeaderHeight(int headerHeight) {
		mHeaderHeight = headerHeight;
	}

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

}
