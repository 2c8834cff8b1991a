package com.torberia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberia.android.R;

/**
 * Centered row of page dots, one per page, where the dot of the selected page is drawn
 * differently.
 */
public class DotsView extends LinearLayout {

	public DotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Replaces the dots with count new ones, none of them selected.
	 */
	public void setDots(int count) {
		removeAllViews();
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_2);
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setPadding(padding, 0, padding, 0);
			iv.setImageResource(R.drawable.ic_dot_default);
			addView(iv);
		}
	}

	/**
	 * A position with no dot, such as 0 when there are none, leaves every dot unselected.
	 */
	public void setSelectedPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(
					i == position ? R.drawable.ic_dot_selected : R.drawable.ic_dot_default);
		}
	}
}
