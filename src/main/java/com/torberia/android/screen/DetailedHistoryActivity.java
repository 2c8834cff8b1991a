/*
 * Shows drink history as swipeable pages, one per day or per week, chosen from the action bar's
 * list navigation. The date period covered by beverages loads in the background, and only then is
 * the pager adapter built. Each page maps its position to a date offset from the period start, and
 * a new adapter is built whenever the view type changes. The activity also hands its database
 * helper, Picasso instance and current Parse user to its fragments through the Got* interfaces.
 */
package com.torberia.android.screen;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.Util;
import com.torberia.android.R;
import com.torberia.android.adapter.CustomSpinnerAdapter;
import com.torberia.android.db.DBCalls;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.fragment.DailyHistoryFragment;
import com.torberia.android.fragment.WeeklyHistoryFragment;
import com.torberia.android.interfaces.GotDbHelper;
import com.torberia.android.interfaces.GotParseUser;
import com.torberia.android.interfaces.GotPicasso;
import com.torberia.android.model.DatePeriod;
import com.torberia.android.screen.abstracts.ADBActivity;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class DetailedHistoryActivity extends ADBActivity implements ActionBar.OnNavigationListener,
		GotDbHelper, GotPicasso, GotParseUser {

	public static final String BASIC_TAG = DetailedHistoryActivity.class.getName();

	/**
	 * These values double as positions in detailed_history_navig_arr, since the selected item
	 * position is stored directly in mCurrView.
	 */
	public static final int DAILY_VIEW = 0;
	public static final int WEEKLY_VIEW = 1;

	private CustomSpinnerAdapter<String> mNavigAdapter;
	private Picasso mPicasso;

	private PagesAdapter mPagesAdapter;
	/**
	 * Stays null until the background load finishes, so the pager has no adapter before then.
	 */
	private DatePeriod mPeriodBevs;
	private ViewPager viewPager;

	private int mCurrPosition;
	private int mCurrView = DAILY_VIEW;
	private ParseUser mCurrUser;

	public static Intent getIntent(Context context) {
		return new Intent(context, DetailedHistoryActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PathUtil.buildPath(BASIC_TAG, "onCreate");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		initNavigAdapter();
		// If list navigation reports an initial selection of position 0, it matches the default
		// mCurrView and no rebuild happens.
		getActionBar().setListNavigationCallbacks(mNavigAdapter, this);
		setContentView(R.layout.activity_detailed_history);
		initVariables();
		initUI();
		initListeners();
		// The adapter can only be built once the period is known, so it is created in the end
		// listener.
		DBCalls.getDatePeriodForBeveragesInBackground(this, getHelper(), new OnStartListener() {

			@Override
			public void onStart() {
			}
		}, new OnEndListener<DatePeriod>() {

			@Override
			public void onEndListener(DatePeriod dp) {
				mPeriodBevs = dp;
				setPagesAdapter();
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Rebuilding only on a real change keeps the pager position when the same item is picked
		// again.
		if (mCurrView != itemPosition) {
			mCurrView = itemPosition;
			setPagesAdapter();
		}
		return true;
	}

	private void initNavigAdapter() {
		mNavigAdapter = new CustomSpinnerAdapter<String>(this, getResources().getStringArray(R.array.detailed_history_navig_arr));
	}

	/**
	 * initiate variables
	 */
	private void initVariables() {
		mPicasso = Picasso.with(this);
		mCurrUser = ParseUser.getCurrentUser();
	}

	/**
	 * initiate user interface
	 */
	private void initUI() {
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	private void initListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrPosition = position;
			}
		});
	}

	private void setPagesAdapter() {
		// Also reached while the background load is still running, so switching views before it
		// finishes shows the no-beverages message.
		if (mPeriodBevs != null) {
			mPagesAdapter = new PagesAdapter(getFragmentManager());
			viewPager.setAdapter(mPagesAdapter);
			// Opens on the last page, which is the end of the period.
			viewPager.setCurrentItem(mPagesAdapter.getCount() - 1);
		} else {
			Util.showNotification(this, getString(R.string.msg_no_beverages_found));
		}
	}

	@Override
	public DatabaseHelperORM getDbHelper() {
		return getHelper();
	}

	private class PagesAdapter extends FragmentStatePagerAdapter {

		public PagesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Position counts days or weeks from the period start; e.g. daily position 2 is two
			// days after the start.
			Calendar cal = getCalendar(mCurrView, mPeriodBevs.getStartMillis(), position);
			switch (mCurrView) {
			case DAILY_VIEW:
				fragment = DailyHistoryFragment.getInstance(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR));
				break;
			case WEEKLY_VIEW:
				// Uses the week year, not the calendar year, because a week near a year boundary
				// can belong to the next year; for example, 31 December may fall in week 1.
				fragment = WeeklyHistoryFragment.getInstance(cal.getWeekYear(), cal.get(Calendar.WEEK_OF_YEAR));
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			int total = 0;
			// Recomputed on every call from the current view type, so a new adapter sees the new
			// count.
			final long start = mPeriodBevs.getStartMillis();
			final long end = mPeriodBevs.getEndMillis();
			switch (mCurrView) {
			case DAILY_VIEW:
				total = getTotal(start, end, Calendar.DAY_OF_YEAR);
				break;
			case WEEKLY_VIEW:
				total = getTotal(start, end, Calendar.WEEK_OF_YEAR);
				break;
			default:
				break;
			}
			return total;
		}
	}

	/**
	 * Counts how many steps of the field it takes to move the start past the end's day or week.
	 * Example: start on day 10 and end on day 12 counts 10, 11 and 12, giving
	 * 3 pages.
	 */
	private int getTotal(long start, long end, int field) {
		int result = 0;
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(start);
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(end);
		// The equality test counts the end's own day even when the start's time of day is later.
		// Example: start 10 Mar 18:00 and end 12 Mar 09:00 step through the 10th and 11th while
		// before the end, then the 12th by equality, stopping at 3.
		while (startCal.before(endCal) || startCal.get(field) == endCal.get(field)) {
			startCal.add(field, 1);
			result++;
		}
		return result;
	}

	private Calendar getCalendar(int viewType, long startDateInMillis, int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDateInMillis);
		// Calendar.add carries across month and year ends, so large positions move into later
		// months or years.
		cal.add(viewType == DAILY_VIEW ? Calendar.DAY_OF_YEAR : Calendar.WEEK_OF_YEAR, position);
		return cal;
	}

	@Override
	public Picasso getPicasso() {
		return mPicasso;
	}

	@Override
	public ParseUser getParseUser() {
		return mCurrUser;
	}
}
