/*
 * Shows one calendar day's drinks for the current user as a list. The factory stores the year and
 * day of year in the arguments. Once the activity exists, these are read back and turned into a
 * window from local midnight to the next midnight, which is passed to a background beverage query.
 * The query's start callback swaps the list for a progress bar. Its end callback swaps them back
 * and builds the adapter from the results plus the user's weight, sex and fluid unit, all taken
 * from the host activity.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.torberia.android.R;
import com.torberia.android.adapter.DailyHistoryAdapter;
import com.torberia.android.db.DBCalls;
import com.torberia.android.fragment.abstracts.AAnalyticsFragment;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.GotPicasso;
import com.torberia.android.model.Beverage;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.util.LogUtil;
import com.torberia.android.util.UserUtil;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyHistoryFragment extends AAnalyticsFragment {

	private static final String BUNDLE_YEAR = "year";
	private static final String BUNDLE_DAY_OF_YEAR = "day_of_year";

	private DailyHistoryAdapter mAdapter;
	private GotDbHelper mGotDbHelper;
	private GotPicasso mGotPicasso;
	private GotParseUser mGotParseUser;

	public static final String BASIC_TAG = DailyHistoryFragment.class.getName();

	private TextView tvEmpty;
	private ListView lv;
	private ProgressBar pb;

	/**
	 * Set only by initArguments; setAdapter reads them again to build the header date.
	 */
	private int mYear;
	private int mDayOfYear;

	public static DailyHistoryFragment getInstance(int year, int dayOfYear) {
		DailyHistoryFragment fragment = new DailyHistoryFragment();
		Bundle extras = new Bundle();
		extras.putInt(BUNDLE_YEAR, year);
		extras.putInt(BUNDLE_DAY_OF_YEAR, dayOfYear);
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daily_history, container, false);

		lv = (ListView)view.findViewById(R.id.lv_fragment_daily_history);
		pb = (ProgressBar)view.findViewById(R.id.pb_fragment_daily_history);
		tvEmpty = (TextView)view.findViewById(R.id.tv_fragment_daily_history_empty);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initArguments();

		// Builds the query window for the requested day in the device time zone. For example, year
		// 2024, day 60 runs from midnight of 29 Feb to midnight of 1 Mar. Adding one DATE also
		// rolls day 366 of 2024 over to 1 Jan 2025.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.DAY_OF_YEAR, mDayOfYear);
		// Calendar.getInstance starts at the current clock time, so without clearing these fields
		// the window would begin at that time instead of at midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long begin = cal.getTimeInMillis();
		cal.add(Calendar.DATE, 1);
		long end = cal.getTimeInMillis();

		DBCalls.getBeveragesInBackground(getActivity(), mGotDbHelper.getDbHelper(), mGotParseUser.getParseUser().getObjectId(),
				begin, end, "timestamp", true, -1L, -1L, new OnStartListener() {
					
					@Override
					public void onStart() {
						lv.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);
					}
				}, new OnEndListener<ArrayList<Beverage>>() {

					@Override
					public void onEndListener(ArrayList<Beverage> items) {
						pb.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						// The query ends asynchronously, so the fragment may be detached by then.
						// The progress bar is still hidden, but the adapter is built only while an
						// activity exists, since setAdapter passes getActivity() to it.
						if (!isDetached() && getActivity() != null) {
							setAdapter(items);
						}
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Each cast throws if the activity lacks that interface, and the rethrow names all
			// three required interfaces.
			mGotDbHelper = (GotDbHelper)activity;
            mGotPicasso = (GotPicasso)activity;
            mGotParseUser = (GotParseUser)activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + GotDbHelper.class.getName() + " and "
						+ GotPicasso.class.getName() + " " + GotParseUser.class.getName());
		}
	}

	/**
	 * Requires creation through getInstance so that the arguments exist; a missing key reads as 0.
	 */
	private void initArguments() {
		String TAG = PathUtil.buildPath(BASIC_TAG, "initArguments");
		Bundle args = getArguments();
		mYear = args.getInt(BUNDLE_YEAR);
		mDayOfYear = args.getInt(BUNDLE_DAY_OF_YEAR);
		LogUtil.log(Log.INFO, TAG, String.format("%s, %s", mYear, mDayOfYear));
	}

	private void setAdapter(List<Beverage> items) {
		// Only the year and day are set because this calendar feeds just the header text, e.g.
		// 29/02/2024 Thu for day 60 of 2024.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.DAY_OF_YEAR, mDayOfYear);
		ParseUser currUser = mGotParseUser.getParseUser();
		mAdapter = new DailyHistoryAdapter(getActivity(), mGotPicasso.getPicasso(), items,
				TimeUtil.getFormatedDate(cal, "dd/MM/yyyy EEE"), UserUtil.getOfficialUserWeight(currUser),
				UserUtil.getOfficialUserWeightUnit(currUser), SexEnum.findByIndex(currUser.getInt("sex")), getUserFluidUnit());
		lv.setAdapter(mAdapter);
		// The empty message shows only when the adapter reports exactly one item; any other count
		// hides it.
		if (mAdapter.getCount() == 1) {
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * The fluid unit is derived from the user's units system instead of being read directly.
	 */
	private FluidUnitEnum getUserFluidUnit() {
		return UserUtil.getFluidUnit(UserUtil.getOfficialUnitsSystem(mGotParseUser.getParseUser()));
	}
}
