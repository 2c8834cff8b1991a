/*
 * Shows one week of the user's beverages, grouped into seven day rows. The year and week number
 * travel in the fragment arguments. onActivityCreated reads them, computes the week's Sunday
 * midnight, and loads that week's beverages in the background while a progress bar replaces the
 * list. When loading ends, setAdapter splits the items by day and hands them to
 * WeeklyHistoryAdapter with the week label and the user's weight, weight unit, sex and fluid unit.
 * The host activity must supply the database helper, the Picasso instance and the ParseUser.
 */
package com.torberia.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TimeUtil;
import com.torberia.android.R;
import com.torberia.android.adapter.WeeklyHistoryAdapter;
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

public class WeeklyHistoryFragment extends AAnalyticsFragment {
	public static final String BASIC_TAG = WeeklyHistoryFragment.class.getName();
	
	private static final String BUNDLE_YEAR = "year";
	private static final String BUNDLE_WEEK_OF_YEAR = "week_of_year";
	
	private int mYear;
	private int mWeekOfYear;
	
	private ListView lv;
	private ProgressBar pb;
	
	private WeeklyHistoryAdapter mAdapter;
	
	private GotDbHelper mGotDbHelper;
	private GotPicasso mGotPicasso;
	private GotParseUser mGotParseUser;
	
	/**
	 * Storing year and week as arguments keeps them available when the system recreates the
	 * fragment.
	 */
	public static WeeklyHistoryFragment getInstance(int year, int weekOfYear) {
		WeeklyHistoryFragment frag = new WeeklyHistoryFragment();
		Bundle extras = new Bundle();
		extras.putInt(BUNDLE_YEAR, year);
		extras.putInt(BUNDLE_WEEK_OF_YEAR, weekOfYear);
		frag.setArguments(extras);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weekly_history,
				container, false);

		lv = (ListView) view.findViewById(R.id.lv_fragment_weekly_history);
		pb = (ProgressBar) view.findViewById(R.id.pb_fragment_weekly_history);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String TAG = PathUtil.buildPath(BASIC_TAG, "onActivityCreated");
		
		initArguments();
		
		// For example, with weeks starting on Monday the requested week resolves to its Monday and
		// then to the Sunday before, so the query starts on a Sunday at 00:00 local time.
		Calendar cal = getBeginCalendar();
		LogUtil.log(Log.INFO, TAG, "calendar: " + cal.toString());
		
		long begin = cal.getTimeInMillis();
		// Adding one week gives an end seven calendar days later at the same local time, so the
		// range [begin, end) covers Sunday to Saturday.
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		long end = cal.getTimeInMillis();
		
		DBCalls.getBeveragesInBackground(getActivity(),
				mGotDbHelper.getDbHelper(), mGotParseUser.getParseUser()
						.getObjectId(), begin, end, "timestamp",
				true, -1L, -1L,
				new OnStartListener() {
					@Override
					public void onStart() {
						lv.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);
					}
				}, new OnEndListener<ArrayList<Beverage>>() {
					@Override
					public void onEndListener(ArrayList<Beverage> items) {
						LogUtil.log(Log.INFO, TAG, LogUtil.getLogFromList(items));
						
						pb.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						
						// The progress bar is swapped back first; the adapter needs an attached
						// activity for getString and its context, so a detached fragment stops
						// here.
						if (isDetached() || getActivity() == null) {
							return;
						}
						
						setAdapter(items);
					}
				});
	}
	
	private Calendar getBeginCalendar() {
		// get first day of week
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone and locale, and the locale decides the
		// first day of the week and how week numbers are counted.
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.WEEK_OF_YEAR, mWeekOfYear);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The week's first day, not today's weekday, which in a week starting on Monday can be the
		// Sunday that ends the week.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		// Moves back DAY_OF_WEEK - SUNDAY days. For example, a Monday (DAY_OF_WEEK 2) moves back
		// 1 day to Sunday, and a Sunday does not move.
		cal.add(Calendar.DAY_OF_YEAR,
				-cal.get(Calendar.DAY_OF_WEEK) + Calendar.SUNDAY);
		
		return cal;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// All three casts sit in one try, so whichever cast fails, the message names every
			// required interface.
			mGotDbHelper = (GotDbHelper) activity;
			mGotPicasso = (GotPicasso) activity;
			mGotParseUser = (GotParseUser) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + GotDbHelper.class.getName()
					+ " and " + GotPicasso.class.getName() + " and "
					+ GotParseUser.class.getName());
		}
	}
	
	private void initArguments() {
		String TAG = PathUtil.buildPath(BASIC_TAG, "initArguments");

		Bundle args = getArguments();
		// getArguments must hold the bundle set by getInstance; a missing key reads as 0.
		mYear = args.getInt(BUNDLE_YEAR);
		mWeekOfYear = args.getInt(BUNDLE_WEEK_OF_YEAR);

		LogUtil.log(Log.INFO, TAG,
				String.format("%s, %s", mYear, mWeekOfYear));
	}
	
	private void setAdapter(List<Beverage> items) {
		
		String TAG = PathUtil.buildPath(BASIC_TAG, "setAdapter");
		
		// The label runs from the Sunday to the Saturday six days later; subtracting six days
		// afterwards puts the calendar back on the Sunday for the day loop.
		Calendar cal = getBeginCalendar();
		String day1 = TimeUtil.getFormatedDate(cal, "dd/MM/yyyy");
		cal.add(Calendar.DAY_OF_YEAR, 6);
		String day7 = TimeUtil.getFormatedDate(cal, "dd/MM/yyyy");
		
		String dateStr = getString(R.string.week_date_str, day1, day7);
		
		cal.add(Calendar.DAY_OF_YEAR, -6);
		
		List<Pair<String, List<Beverage>>> pairs = new ArrayList<Pair<String,List<Beverage>>>();
		
		// Each pass covers one day as a half-open range, so a beverage at exactly midnight belongs
		// to the new day and items outside the week land in no row. Every day scans the whole
		// list, so each item is checked seven times.
		for (int i = 0; i < 7; i++) {
			
			String dayStr = TimeUtil.getFormatedDate(cal,
					"EEE - dd/MM/yyyy");
			
			// Every day gets a row, even when its list stays empty.
			Pair<String, List<Beverage>> pair = new Pair<String, List<Beverage>>(dayStr,
					new ArrayList<Beverage>());
			
			long begin = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_YEAR, 1);
			long end = cal.getTimeInMillis();
			
			for (Beverage bev : items) {
				if (bev.getTimestamp() >= begin && bev.getTimestamp() < end) {
					pair.second.add(bev);
				}
			}
			
			pairs.add(pair);
		}
		
		for (Pair<String, List<Beverage>> pair : pairs) {
			LogUtil.log(Log.INFO, TAG,
					String.format("%s, %s", pair.first, LogUtil.getLogFromList(pair.second)));
		}
		
		ParseUser currUser = mGotParseUser.getParseUser();
		
		// Sex is looked up from the stored index with SexEnum.findByIndex, and the fluid unit
		// comes from the user's official units system through getUserFluidUnit.
		mAdapter = new WeeklyHistoryAdapter(
				getActivity(),
				mGotPicasso.getPicasso(),
				pairs,
				dateStr,
				UserUtil.getOfficialUserWeight(currUser),
				UserUtil.getOfficialUserWeightUnit(currUser),
				SexEnum.findByIndex(currUser.getInt("sex")), getUserFluidUnit());
		lv.setAdapter(mAdapter);
	}
	
	private FluidUnitEnum getUserFluidUnit() {
		return UserUtil.getFluidUnit(UserUtil
				.getOfficialUnitsSystem(mGotParseUser.getParseUser()));
	}
	
}
