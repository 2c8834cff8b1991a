/*
 * Feeds a wearable list in which every stored value switcher gets a row with decrease and increase
 * buttons, followed by one trailing OK row. The row kind is chosen from the position alone, the
 * +/- buttons update the item and its text in place, and the OK button hands control back through
 * OnOKClickListener. getAll returns the same list the caller passed in, so the caller can read the
 * adjusted values from it.
 */
package com.torberia.android.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.torberia.android.R;
import com.torberia.android.model.ValueSwitcher;

import java.util.List;

public class ValueSwitcherAdapter extends WearableListView.Adapter {
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_OK = 1;

	private Context mContext;
	private List<ValueSwitcher> mItems; 
	private LayoutInflater mInflater;
	private OnOKClickListener mOnOKClickListener;

	public ValueSwitcherAdapter(Context context, List<ValueSwitcher> items, OnOKClickListener onOKClickListener) {
		this.mContext = context;
		this.mItems = items;
		this.mInflater = LayoutInflater.from(mContext);
		this.mOnOKClickListener = onOKClickListener;
	}

	@Override
	public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		WearableListView.ViewHolder holder = null;
		switch (type) {
		case TYPE_NORMAL:
			holder = new WearableListView.ViewHolder(this.mInflater.inflate(R.layout.item_value_switcher, null));
			break;
		case TYPE_OK:
			holder = new WearableListView.ViewHolder(this.mInflater.inflate(R.layout.item_value_switcher_ok, null));
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
		// Views are recycled, so both click listeners are set again on every bind to capture this
		// position's item and TextSwitcher, replacing the listeners left from an earlier position.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_NORMAL:
			final ValueSwitcher item = this.mItems.get(position);
			final TextSwitcher ts = (TextSwitcher) viewHolder.itemView
					.findViewById(R.id.ts_item_value_switcher_value);
			ts.setText(item.getCurrentValueFormatted());

			((TextView) viewHolder.itemView.findViewById(R.id.tv_item_value_switcher_decrease))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.decrease();
							ts.setText(item.getCurrentValueFormatted());
						}
					});

			((TextView) viewHolder.itemView.findViewById(R.id.tv_item_value_switcher_increase))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.increase();
							ts.setText(item.getCurrentValueFormatted());
						}
					});
			
			viewHolder.itemView.setTag(position);
			break;
			
		case TYPE_OK:
			((TextView) viewHolder.itemView.findViewById(R.id.tv_item_value_switcher_ok))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ValueSwitcherAdapter.this.mOnOKClickListener.onOKClick();
						}
					});
			
			break;
		}
	}

	@Override
	public int getItemCount() {
		// 1 more for the "OK"
		return this.mItems.size() + 1;
	}
	
	public List<ValueSwitcher> getAll(){
		return this.mItems;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions below the list size are value rows and the one just past the end is OK: with 3
		// items, positions 0–2 are normal and position 3, the fourth counted by getItemCount, is
		// the OK row.
		return this.mItems.size() > position ? TYPE_NORMAL : TYPE_OK;
	}
	
	/**
	 * Implemented by the list's owner to act once the user confirms the values.
	 */
	public interface OnOKClickListener {
		public void onOKClick();
	}

}
