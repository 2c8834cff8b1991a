/*
 * Supplies the pages of a two-dimensional wearable pager: one row per beverage, with the
 * beverage's details in column 0 and a page that opens the change-beverage screen in column 1.
 * When no list was given, the grid shrinks to a single page carrying the not-logged-in message, so
 * getRowCount, getColumnCount and getFragment all branch on the same null check.
 */
package com.torberia.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.torberia.android.R;
import com.torberia.android.fragment.ActionBeverageFragment;
import com.torberia.android.fragment.BeverageFragment;
import com.torberia.android.fragment.MessageFragment;
import com.torberia.android.shared.model.SharedBeverage;

import java.util.List;

public class GridPagerBevsAdapter extends FragmentGridPagerAdapter {
	public static final String BASIC_TAG = GridPagerBevsAdapter.class.getName(); 
	private static final int DEF_ROWS_COUNT = 1;
	private static final int COLUMN_COUNT = 2;
	private static final int DEF_COLUMN_COUNT = 1;
	
	private Context mContext;
	// Beverages shown one per row; null when the user is not logged in
	private List<SharedBeverage> mBevs;
	 	
	public GridPagerBevsAdapter(Context context, FragmentManager fm, List<SharedBeverage> bevs) {
        super(fm);
        this.mContext = context;
        this.mBevs = bevs;
    }

	@Override
	public Fragment getFragment(int row, int column) {
		Fragment fragment = null;
		if(this.mBevs != null) {
			SharedBeverage bev = this.mBevs.get(row);
			
			switch (column) {
			case 0:
				fragment = BeverageFragment.getInstance(bev);
				break;
			case 1:
				fragment = ActionBeverageFragment.getInstance(bev);
				break;
			}
		} else {
			fragment = MessageFragment.getInstance(
								this.mContext.getString(R.string.tv_user_not_logged_title),
								this.mContext.getString(R.string.tv_user_not_logged_message));
		}

        return fragment;
	}

	@Override
	public int getRowCount() {
		// A null list gives a 1×1 grid, and an empty list gives zero rows; with three beverages
		// the pager sees three rows of two columns.
		return this.mBevs != null ? this.mBevs.size() : DEF_ROWS_COUNT;
	}

	@Override
	public int getColumnCount(int row) {
		return this.mBevs != null ? COLUMN_COUNT : DEF_COLUMN_COUNT;
	}
}
